package gram.matcher;

import java.util.Arrays;

/**
 * A growing list of int values.
 */
public class IntList {
    private int[] values = new int[8];
    private int size;

    public void add(int value) {
        if (size == values.length)
            values = Arrays.copyOf(values, size * 2);
        values[size++] = value;
    }

    /**
     * @return the values added, in their order
     */
    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
