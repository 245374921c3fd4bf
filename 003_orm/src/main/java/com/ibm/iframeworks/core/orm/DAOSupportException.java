/*
 * Unchecked exception that the ORM configuration code uses to wrap checked I/O failures, with an
 * optional message and cause.
 */
package com.ibm.iframeworks.core.orm;

public class DAOSupportException extends RuntimeException {
	
	public DAOSupportException() { }
	
	public DAOSupportException(String message) {
		super(message);
	}
	
	public DAOSupportException(Throwable cause) {
		super(cause);
	}
	
	public DAOSupportException(String message, Throwable cause) {
		super(message, cause);
	}
}
