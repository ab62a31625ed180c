/*
 * A checked exception that carries only a message, thrown by LicenseKeyCodec's base conversion.
 */
package unnamed;

public class CodecException extends Exception {
	public CodecException(String message) {
		super(message);
	}
}
