package com.ca.gateway.rest.commandline.command;

import java.util.ArrayList;
import java.util.List;

public class PathUtils {

	private static final String[] escapes = new String[] { decodeString(decodeChars("\u0014E")), decodeString(decodeChars("\u00146")),
			decodeString(decodeChars("\u001cqj8_)mg8J&}|8X!mg8N&9zvI!wfkG-}/}\\+x\u007f}\u0015h")) };

	public static String[] getPathElements(String path) {
		final List<String> result = new ArrayList<String>();
		StringBuffer buf = new StringBuffer();
		for (int c = 0; c < path.length(); ++c) {
			final char currentChar = path.charAt(c);
			if (currentChar == '/') {
				if (buf.length() > 0) {
					result.add(buf.toString());
				}
				buf = new StringBuffer();
			} else if (currentChar == '\\') {
				++c; // skip the \
				if (c < path.length()) {
					buf.append(path.charAt(c));
				} else {
					throw new IllegalArgumentException(escapes[2] + path);
				}
			} else {
				buf.append(currentChar);
			}
		}

		if (buf.length() > 0) {
			result.add(buf.toString());
		}

		return result.toArray(new String[result.size()]);
	}

	public static String getEscapedPathString(String[] elements) {
		final StringBuffer outPath = new StringBuffer();
		StringBuffer elemPath = new StringBuffer();
		for (final String elem : elements) {
			for (int c = 0; c < elem.length(); ++c) {
				final char currentChar = elem.charAt(c);
				if (currentChar == '\\') {
					elemPath.append(escapes[0]);
				} else if (currentChar == '/') {
					elemPath.append(escapes[1]);
				} else {
					elemPath.append(currentChar);
				}
			}
			outPath.append("/");
			outPath.append(elemPath.toString());
			elemPath = new StringBuffer();
		}

		return outPath.toString();
	}

	public static String getPathString(String[] elements) {
		final StringBuffer outPath = new StringBuffer();
		for (final String elem : elements) {
			outPath.append("/");
			outPath.append(elem);
		}
		return outPath.toString();
	}

	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x2f);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		final String DECODE_MASK = "H\u0019\u000f\u0018/";
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			int maskIdx = i % DECODE_MASK.length();
			chars[i] = (char) (c ^ DECODE_MASK.charAt(maskIdx));
		}
		return new String(chars).intern();
	}
}
