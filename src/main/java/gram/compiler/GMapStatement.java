package gram.compiler;

/**
 * A gmap: its source string followed by its arguments.
 */
class GMapStatement extends VariableStatement {
	private final RuleElement[] arguments;

	GMapStatement(Statement statement, String name, RuleElement[] arguments) {
		super(statement, name);
		this.arguments = arguments;
	}
}
