package gram.compiler;

import java.util.Iterator;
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

	/**
	 * @return the text of the elements, one a line.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = getTrimListElement().iterator(); i.hasNext(); ) {
			sb.append(((Element)i.next()).getString());
			if (i.hasNext())
				sb.append('\n');
		}
		return sb.toString();
	}
}
