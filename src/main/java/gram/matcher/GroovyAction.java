package gram.matcher;

import java.util.Set;

/**
 * An action given as a script.
 */
public class GroovyAction extends AbstractAction {
    private final String script;

    public GroovyAction(String script, Set variables) {
        super(variables);
        this.script = script;
    }

    /**
     * @return the script in the brackets that hold it
     */
    public String toString() {
        return "{* " + script + " }";
    }
}
