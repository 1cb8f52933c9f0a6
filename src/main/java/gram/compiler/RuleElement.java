package gram.compiler;

import gram.util.Word;

import java.util.Iterator;
import java.util.List;

/**
 * The value of a node of a rule tree: a referenced name, a string,
 * a slash list of words, or an operator with its type bits.
 */
class RuleElement {
	private String name;
	private String string;
	private Object element;
	private int type;
	private boolean label;

	/**
	 * @param element a variable gives the name, a string the string,
	 * null makes an operator node
	 * @param type bits: 1 alternative, 2 optional, 4 repeating, 8 and 16 the '&amp;' operators
	 */
	RuleElement(Element element, int type) {
		if (element != null && element.isVariable())
			name = element.getString();
		else if (element != null && element.isString())
			string = element.getString();
		this.type = type;
	}

	/**
	 * Add type bits.
	 */
	void addType(int type) {
		this.type |= type;
	}

	boolean isOr() {
		return (type & 1) != 0;
	}

	boolean isOptional() {
		return (type & 2) != 0;
	}

	boolean isRepeating() {
		return (type & 4) != 0;
	}

	/**
	 * @return the referenced name or the label, or null
	 */
	String getName() {
		return name;
	}

	/**
	 * Give the node a label, or take its name away with null.
	 */
	void setName(String name) {
		this.name = name;
		label = name != null;
	}

	/**
	 * Set what the node stands for, such as the words of a slash list.
	 */
	void setElement(Object element) {
		this.element = element;
	}

	String getString() {
		return string;
	}

	/**
	 * @return the leaf's name, string or words, or the kind of node,
	 * with its label and whether it is optional
	 */
	public String toString() {
		String text;
		if (element != null) {
			StringBuffer sb = new StringBuffer("/");
			for (Iterator i = ((List)element).iterator(); i.hasNext(); ) {
				Word w = (Word)i.next();
				sb.append(sb.length() > 1 ? ", " : "").append(w.getKey()).append('=').append(w.getValue()).append(' ').append(w.getScore());
			}
			text = sb.append('/').toString();
		} else if (string != null)
			text = '"' + string + '"';
		else if (name != null && !label)
			text = name;
		else
			text = (label ? name + "=" : "") + (isOr() ? "alternative" : isRepeating() ? "repeating" : "sequence");
		return isOptional() ? "optional " + text : text;
	}
}
