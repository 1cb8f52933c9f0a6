package gram.matcher;

import java.util.Set;

/**
 * The compiled action of a rule, with the names of the variables of the rule.
 */
public abstract class AbstractAction {
    private final Set variables;

    protected AbstractAction(Set variables) {
        this.variables = variables;
    }
}
