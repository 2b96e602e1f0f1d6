package com.ca.gateway.rest.commandline.command;

import org.apache.commons.cli.Option;

public class GMUOption extends Option {
	
	static final long serialVersionUID = -3251630396298217416L;

	public GMUOption(String longOpt, String description) {
		this(null, longOpt, false, description);
	}

	public GMUOption(String opt, String longOpt, boolean hasArg, String description) {
		// an empty short name is none: options are keyed by their short name, and "" would make them collide
		super("".equals(opt) ? null : opt, longOpt, hasArg, description);
	}

	/**
	 * @return an option with a long name only, that takes one value
	 */
	static GMUOption withArgument(String longOpt, String argName, String description) {
		final GMUOption option = new GMUOption(longOpt, description);
		option.setArgs(1);
		option.setArgName(argName);
		return option;
	}

}
