/*
 * Supplies words at run time from a precursor and invocation arguments.
 */
package gram.util;

import gram.matcher.Precursor;

public interface RuntimeMap {
    Word[] getWords(Precursor precursor, String[] args);
}
