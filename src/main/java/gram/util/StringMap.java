/*
 * Named lookup of words by key, with listing and an isCase test.
 */
package gram.util;

import java.util.Collection;

public interface StringMap {
    String getName();

    Word get(String key);

    boolean containsKey(String key);

    Collection getWords();

    boolean isCase(String word);
}
