/*
 * Checked exception that carries only a caller-supplied detail message and no cause.
 */
package net.quatenex.taxiclient2.exception;

public class ItemNotExistsException extends Exception {

	private static final long serialVersionUID = 5332743164604497300L;

	public ItemNotExistsException(String detailMessage) {
		super(detailMessage);
	}
	
}
