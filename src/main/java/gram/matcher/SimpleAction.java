package gram.matcher;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An action of commands, or none when a rule has no action.
 */
public class SimpleAction extends AbstractAction {
    private final List commands; // Command, null for no action

    public SimpleAction(List commands, Set variables) {
        super(variables);
        this.commands = commands;
    }

    /**
     * @return the commands in brackets, or an empty string for no action
     */
    public String toString() {
        if (commands == null)
            return "";
        StringBuffer sb = new StringBuffer("{");
        for (Iterator i = commands.iterator(); i.hasNext(); )
            sb.append(i.next()).append(i.hasNext() ? "; " : "}");
        return sb.toString();
    }
}
