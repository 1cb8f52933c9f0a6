package gram.compiler;

import java.util.TreeMap;

/**
 * A test: its name, input terms and output terms.
 */
class TestStatement extends Statement {
	private final String name;
	private final TreeMap inputTerms;
	private final TreeMap outputTerms;

	TestStatement(Statement statement, String name, TreeMap inputTerms, TreeMap outputTerms) {
		super(statement);
		this.name = name;
		this.inputTerms = inputTerms;
		this.outputTerms = outputTerms;
	}
}
