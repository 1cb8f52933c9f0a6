package gram.compiler;

import java.util.List;

/**
 * An @ statement: the lines that begin with @.
 */
class AtStatement extends Statement {

	/**
	 * Create a statement of its own copy of the elements.
	 */
	AtStatement(List elements) {
		super((Element[])elements.toArray(new Element[elements.size()]), 0, elements.size());
	}
}
