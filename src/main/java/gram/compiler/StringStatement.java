/*
 * Keeps a variable statement's name with its list of words, stored as passed in.
 */
package gram.compiler;

import java.util.List;

/**
 * A list of weighted words.
 */
class StringStatement extends VariableStatement {
	private final List words;

	StringStatement(Statement statement, String name, List words) {
		super(statement, name);
		this.words = words;
	}
}
