package gram.util;

import gram.matcher.Precursor;

public interface FreeTerm {
    /**
     * Initialize this Term. The precursor describes the search and indexes of this freeterm.
     * @param precursor the search precursor to match against
     * @param args an array of where each String represents an argument of an invocation of the term
     */
    void init(Precursor precursor, String[] args);

    FreeTerm workClone();

    /**
     *
     * @param str a string to score
     * @return an array of result arrays, where the position of a result set in the resulting array is the position where the term should be matched for the result.
     */
    Result[][] score(TokenizedString str);
}
