/*
 * Holds a variable statement's name together with the strings it collects, stored as given.
 */
package gram.compiler;

/**
 * A collection of strings.
 */
class CollectStatement extends VariableStatement {
	private final String[] strings;

	CollectStatement(Statement statement, String name, String[] strings) {
		super(statement, name);
		this.strings = strings;
	}
}
