/*
 * General checked exception for the TOCP layer. Its four standard constructors let callers attach
 * a message, a cause, both or neither.
 */
package com.fenbeto.taxioncall.communication.exception;

public class TOCPException extends Exception {
	
	public TOCPException() {
        super();
    }
	
	public TOCPException(String message) {
        super(message);
    }
	
	public TOCPException(String message, Throwable cause) {
        super(message, cause);
    }
	
	public TOCPException(Throwable cause) {
        super(cause);
    }
	
	private static final long serialVersionUID = -1212138267801346325L;
	
	
}
