package gram.compiler;

/**
 * A declaration of a name by a key word.
 */
class DeclareStatement extends Statement {
	private final String word;
	private final String name;

	DeclareStatement(Statement statement, String word, String name) {
		super(statement);
		this.word = word;
		this.name = name;
	}
}
