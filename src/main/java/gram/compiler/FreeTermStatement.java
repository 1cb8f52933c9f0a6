package gram.compiler;

/**
 * A free term: its class and its arguments.
 */
class FreeTermStatement extends VariableStatement {
	private final String term;
	private final RuleElement[] arguments;

	FreeTermStatement(Statement statement, String name, String term, RuleElement[] arguments) {
		super(statement, name);
		this.term = term;
		this.arguments = arguments;
	}
}
