/*
 * Unchecked exception that carries only a message about failed initialisation.
 */
package cn.xs8.app.reader.exception;

public class InitException extends RuntimeException {
	private static final long serialVersionUID = 5737264934665367980L;

	public InitException(String message) {
		super(message);
	}
}
