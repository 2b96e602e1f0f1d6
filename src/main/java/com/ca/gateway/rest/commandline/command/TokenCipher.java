package com.ca.gateway.rest.commandline.command;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Symmetric token cipher. The key and IV are derived from random salt bytes that get transferred along with the
 * encrypted data.
 */
public final class TokenCipher {

	private TokenCipher() {
	}

	private static final Charset charset = Charset.forName(xorDecode(toXorChars("fmiL!")));
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Encrypts the bytes using the URL-safe encoding.
	 * 
	 * @param data
	 *            The data to encrypt.
	 * @return The URL safe encoded encrypted data.
	 */
	public static String encrypt(byte[] data) {
		try {
			byte[] pbkSalt = new byte[8];
			random.nextBytes(pbkSalt);

			String saltString = encodeUrlSafe(pbkSalt);

			byte[] encryptedBytes = encryptBytes(deriveKey(saltString), deriveIv(saltString), data);

			return saltString + "~" + encodeUrlSafe(encryptedBytes);
		} catch (GeneralSecurityException | IOException e) {
			throw new RuntimeException(strings[1] + e.getMessage(), e);
		}
	}

	/**
	 * Decrypts the token.
	 * 
	 * @param token
	 *            The token to decrypt.
	 * @return The byte data represented by the token.
	 */
	public static byte[] decrypt(String token) throws IOException {
		try {
			String saltString = null;
			byte[] iv = null;
			byte[] encryptedBytes = null;
			String[] tokens = token.split(strings[9]);

			if (tokens.length != 2) {
				throw new IOException(strings[7]);
			}
			saltString = tokens[0];

			if (saltString.length() < 1) {
				throw new IOException(strings[6]);
			}

			iv = deriveIv(saltString);

			encryptedBytes = decodeUrlSafe(tokens[1]);
			if (encryptedBytes.length < 16) {
				throw new IOException(strings[8]);
			}
			return decryptBytes(deriveKey(saltString), iv, encryptedBytes);
		} catch (GeneralSecurityException e) {
			throw new IOException(strings[10] + e.getMessage(), e);
		}
	}

	static Key deriveKey(String saltString)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance(strings[11]);
		digest.update(saltString.getBytes(charset));
		digest.update(strings[13].getBytes(charset));
		byte[] raw = digest.digest();
		return new SecretKeySpec(raw, 0, 16, strings[12]);
	}

	private static byte[] deriveIv(String saltString) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance(strings[3]);
		digest.update(saltString.getBytes(charset));
		byte[] raw = digest.digest();
		byte[] iv = new byte[16];
		System.arraycopy(raw, 0, iv, 0, iv.length);
		return iv;
	}

	static String encodeUrlSafe(byte[] data) {
		return new BASE64Encoder().encode(data).replace('+', '-').replace('/', '_').replaceAll(strings[2], "");
	}

	static byte[] decodeUrlSafe(String urlSafeString) throws IOException {
		String padding;
		switch (urlSafeString.length() % 4) {
		case 0:
			padding = "";
			break;
		case 1:
			padding = strings[5];
			break;
		case 2:
			padding = strings[4];
			break;
		default:
			padding = "";
		}

		urlSafeString = urlSafeString.replace('-', '+');
		urlSafeString = urlSafeString.replace('_', '/');
		urlSafeString += padding;
		
		return new BASE64Decoder().decodeBuffer(urlSafeString);
	}

	static Cipher newCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
		return Cipher.getInstance(strings[0]);
	}

	static byte[] encryptBytes(Key key, byte[] iv, byte[] data)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, InvalidAlgorithmParameterException {
		Cipher cipher = newCipher();
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv), random);
		return cipher.doFinal(data);
	}

	static byte[] decryptBytes(Key key, byte[] iv, byte[] encryptedBytes)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		Cipher cipher = newCipher();
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(encryptedBytes);
	}

	private static char[] toXorChars(String str) {
		char[] ca = str.toCharArray();
		if (ca.length < 2)
			ca[0] ^= 0x19;
		return ca;
	}

	private static String xorDecode(char[] ca) {
		for (int i = 0, len = ca.length; i < len; i++) {
			ca[i] ^= (char) (i % 5 == 0 ? 0x33 : i % 5 == 1 ? 0x39 : i % 5 == 2 ? 0x2f : i % 5 == 3 ? 0x61 : 0x19);
		}
		return new String(ca).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorChars("r||NZqz\u00001Rpj\u001a1xW]F\u000f~")),
		xorDecode(toXorChars("pVZ\r}\u0013W@\u00159VWL\u0013`CM\u0015A")),
		xorDecode(toXorChars("h\u0004s\u0012D")),
		xorDecode(toXorChars("`qnL+\u0006\u000f")),
		xorDecode(toXorChars("\u000e\u0004")),
		xorDecode(toXorChars("\u000e\u0004\u0012")),
		xorDecode(toXorChars("zWY\u0000uZ]\u000f\u0015vX\\A[9GQJAjRU[Ap@\u0019J\u000ciG@")),
		xorDecode(toXorChars("zWY\u0000uZ]\u000f\u0015vX\\A[9VA_\u0004zG\\KAm[\\\u000f\u0012x_M\u000f\u0000wW\u0019[\u0009|\u0013]N\u0015x\u0013JJ\u0011xAX[\u0004}\u0013[VAg")),
		xorDecode(toXorChars("zWY\u0000uZ]\u000f\u0015vX\\A[9GQJA|]Z]\u0018iG\\KA}RMNAp@\u0019[\u000ev\u0013JG\u000ekG")),
		xorDecode(toXorChars("T")),
		xorDecode(toXorChars("pVZ\r}\u0013W@\u00159W\\L\u0013`CM\u0015A")),
		xorDecode(toXorChars("`qnL+\u0006\u000f")),
		xorDecode(toXorChars("r||")),
		xorDecode(toXorChars("TN\u0002\u0002uZ\u0019[\u000erVW\u000f\u0002pCQJ\u00139@\\L\u0013|G\u0019\u001b\u0007 b\u0014UVUX"))};
}
