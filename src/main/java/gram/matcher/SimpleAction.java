package gram.matcher;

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
}
