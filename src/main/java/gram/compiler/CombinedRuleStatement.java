package gram.compiler;

import java.util.List;

/**
 * A named rule followed by its unnamed alternatives.
 */
class CombinedRuleStatement {
	private final List rules; // RuleStatement

	CombinedRuleStatement(List rules) {
		this.rules = rules;
	}
}
