package gram.compiler;

/**
 * A wildcard of the least and the most number of words.
 */
class WildcardStatement extends VariableStatement {
	private final int min;
	private final int max;

	WildcardStatement(Statement statement, String name, int min, int max) {
		super(statement, name);
		this.min = min;
		this.max = max;
	}
}
