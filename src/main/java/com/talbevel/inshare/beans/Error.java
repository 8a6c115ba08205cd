package com.talbevel.inshare.beans;

/**
 * The error object of a failed reply ("error":{"errormsg":...}): the text shown to the user.
 */
public class Error {
	/**
	 * There is no setter; the value comes only from the reply.
	 */
	private String errormsg;

	public String getErrormsg() {
		return errormsg;
	}

}
