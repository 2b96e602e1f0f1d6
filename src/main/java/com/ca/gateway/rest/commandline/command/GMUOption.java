package com.ca.gateway.rest.commandline.command;

import org.apache.commons.cli.Option;

public class GMUOption extends Option {
	
	static final long serialVersionUID = -3251630396298217416L;

	public GMUOption(String longOpt, String description) {
		this(null, longOpt, false, description);
	}

	public GMUOption(String opt, String longOpt, boolean hasArg, String description) {
		super(opt, longOpt, hasArg, description);
	}

}
