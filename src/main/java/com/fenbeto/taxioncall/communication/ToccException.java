/*
 * Checked exception that ToccClient.connect throws in place of a TOCPException, offering the four
 * usual Exception constructors.
 */
package com.fenbeto.taxioncall.communication;

public class ToccException extends Exception {

    private static final long serialVersionUID = -1212138267801346325L;

    public ToccException() {

    }

    public ToccException(String message) {
        super(message);

    }

    public ToccException(String message, Throwable cause) {
        super(message, cause);

    }

    public ToccException(Throwable cause) {
        super(cause);

    }

}
