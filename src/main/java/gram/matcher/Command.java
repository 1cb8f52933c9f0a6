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

    /**
     * @return the name and the postfix operands
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(name).append(" =");
        for (int i = 0; i < postfix.length; i++)
            sb.append(' ').append(postfix[i]);
        return sb.toString();
    }
}
