package gram.matcher;

/**
 * An assignment of an expression, in postfix order, to a name.
 */
public class Command {
    private final String name;
    private final Object[] postfix;

    public Command(String name, Object[] postfix) {
        this.name = name;
        this.postfix = postfix;
    }
}
