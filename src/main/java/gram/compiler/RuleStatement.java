package gram.compiler;

import gram.matcher.AbstractAction;
import gram.matcher.TreeNode;

/**
 * A rule: its weight, its expression tree and its action.
 */
class RuleStatement extends VariableStatement {
	private final float prob;
	private final TreeNode tree;
	private final AbstractAction action;

	RuleStatement(Statement statement, String name, float prob, TreeNode tree, AbstractAction action) {
		super(statement, name);
		this.prob = prob;
		this.tree = tree;
		this.action = action;
	}

	/**
	 * @return the weight, the tree and the action, if there is one.
	 */
	public String toString() {
		String act = action.toString();
		return "[" + prob + "] " + tree + (act.length() > 0 ? " " + act : "");
	}
}
