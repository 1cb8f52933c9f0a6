package gram.compiler;

/**
 * A documentation statement.
 */
class DocStatement extends Statement {
	DocStatement(Statement statement) {
		super(statement);
	}
}
