/*
 * Declares a generic one-argument callback whose call method takes a P and returns an R.
 */
package com.ca.gateway.rest.commandline.command;

interface ParamCallback<R, P> {
	R call(P param);
}
