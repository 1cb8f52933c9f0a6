package gram.compiler;

import java.util.TreeMap;

/**
 * A map read from a database, with its parameters.
 */
class DBMapStatement extends VariableStatement {
	private final TreeMap parameters;

	DBMapStatement(Statement statement, String name, TreeMap parameters) {
		super(statement, name);
		this.parameters = parameters;
	}
}
