/*
 * One scored match outcome, pairing a float score with any value.
 */
package gram.util;

public interface Result {
    float score();

    Object value();
}
