package gram.compiler;

import java.util.List;

/**
 * A block of referenced variable names.
 */
class BlockStatement extends Statement {
	private final List names;

	BlockStatement(Statement statement, List names) {
		super(statement);
		this.names = names;
	}
}
