package gram.compiler;

/**
 * A statement that defines a named variable.
 */
class VariableStatement extends Statement {
	private final String name;
	private String modifier;

	VariableStatement(Statement statement, String name) {
		super(statement);
		this.name = name;
	}

	/**
	 * @return the name of the variable, null for an unnamed rule.
	 */
	String getName() {
		return name;
	}

	/**
	 * Set the key word that modifies the variable, or null.
	 */
	void setModifier(String modifier) {
		this.modifier = modifier;
	}
}
