/*
 * Checked exception whose message is this class's full name, " : ", then the given text.
 */
package com.talbevel.inshare.util;

public class FileHandlingException extends Exception {
	private static final long serialVersionUID = 1L;
	private final static String message = FileHandlingException.class.getName(); 
	public FileHandlingException(String sMessage) {
		super(message + " : " + sMessage);

	}

}
