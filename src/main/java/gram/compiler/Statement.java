package gram.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement of a grammar text: a slice of its elements.
 */
class Statement {
	private final Element[] elements;
	private final int offset;
	private final int length;

	/**
	 * Create a statement of the elements from offset on.
	 */
	Statement(Element[] elements, int offset, int length) {
		this.elements = elements;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Create a statement of the same elements as another.
	 */
	Statement(Statement statement) {
		this(statement.elements, statement.offset, statement.length);
	}

	/**
	 * @return the elements without leading and trailing line breaks
	 * and without the semicolon that ends the statement.
	 */
	List getTrimListElement() {
		int start = offset;
		int end = offset + length;
		while (start < end && elements[start].isLineBreak())
			start++;
		if (start < end && elements[end - 1].isSemicolon())
			end--;
		while (start < end && elements[end - 1].isLineBreak())
			end--;
		List list = new ArrayList(); // Element
		for (int a = start; a < end; a++)
			list.add(elements[a]);
		return list;
	}

	/**
	 * @return the first element that is not a line break, or null.
	 */
	Element getFirstElement() {
		for (int a = offset; a < offset + length; a++)
			if (!elements[a].isLineBreak())
				return elements[a];
		return null;
	}
}
