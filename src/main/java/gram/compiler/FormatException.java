package gram.compiler;

import gram.util.GramRuntimeException;

/**
 * A grammar text that does not follow the grammar definition language,
 * with the line where the fault was found (0 when it is unknown).
 */
public class FormatException extends GramRuntimeException {
	private static final long serialVersionUID = 1L;

	private int line;

	/**
	 * @param source the source the text came from, null when unknown
	 * @param line the line of the fault
	 * @param message what is wrong
	 */
	public FormatException(String source, int line, String message) {
		super(message);
		this.line = line;
	}

	/**
	 * @param message what is wrong
	 * @param element the element at fault, or null
	 */
	public FormatException(String message, Element element) {
		this(null, element == null ? 0 : element.getLineNumber(), message);
	}

	/**
	 * @return the line of the fault, 0 when it is unknown
	 */
	public int getLineNumber() {
		return line;
	}

	/**
	 * Set the line of the fault.
	 */
	public void setLineNumber(int line) {
		this.line = line;
	}
}
