package gram.compiler;

/**
 * A variable matched by a regular expression.
 */
class RegexpStatement extends VariableStatement {
	private final String regexp;

	RegexpStatement(Statement statement, String name, String regexp) {
		super(statement, name);
		this.regexp = regexp;
	}
}
