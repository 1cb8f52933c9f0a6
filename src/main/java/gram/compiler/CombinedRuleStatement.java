package gram.compiler;

import java.util.Iterator;
import java.util.List;

/**
 * A named rule followed by its unnamed alternatives.
 */
class CombinedRuleStatement {
	private final List rules; // RuleStatement

	CombinedRuleStatement(List rules) {
		this.rules = rules;
	}

	/**
	 * @return each rule on a line of its own, under the name of the group.
	 */
	public String toString() {
		String name = ((RuleStatement)rules.get(0)).getName();
		StringBuffer sb = new StringBuffer();
		for (Iterator i = rules.iterator(); i.hasNext(); ) {
			sb.append(name).append(' ').append(i.next());
			if (i.hasNext())
				sb.append('\n');
		}
		return sb.toString();
	}
}
