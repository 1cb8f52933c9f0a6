/*
 * Splits a string into word spans, kept as parallel arrays of start offsets and exclusive end
 * offsets into the original text, so callers can work in word indexes. The space type, fixed at
 * construction, picks the rule: english and chinese use splitWords, any other type makes each
 * character one word. substring and startsWith map word indexes back to characters.
 */
package gram.util;

import gram.matcher.IntList;

public class TokenizedString {
    private SpaceType spaceType;
    private int wordCount;
    private String str;
    private int[] wordStarts;
    private int[] wordEnds;

    public TokenizedString(String str, SpaceType type){
        this.str = str;
        this.spaceType = type;
        switch(spaceType){
            case english:
            case chinese:
                splitWords(str);
                wordCount = wordStarts.length;
                break;
            default:
                // every character is its own word
                wordCount = str.length();
                wordStarts = new int[wordCount];
                wordEnds = new int[wordCount];
                for(int i=0;i<wordCount;i++){
                    wordStarts[i] = i;
                    wordEnds[i] = i+1;
                }
                break;
        }
    }

    public SpaceType getSpaceType(){
        return spaceType;
    }

    public int length() {
        return wordCount;
    }

    /**
     * Word indexes, end exclusive; spaces between the words are kept, so substring(1,3) of "ab12
     * c!" takes characters 2 to 6, giving "12 c".
     */
    public String substring(int start, int end) {
        // An empty range has no word at end-1 to look up.
        if(end == start) return "";
        return str.substring(wordStarts[start], wordEnds[end-1]);
    }

    public String getString(){
        return str;
    }

    /**
     * The span of that many words from start must cover exactly the other string's character
     * count, then the characters must match.
     */
    public boolean startsWith(TokenizedString str, int start) {
        if(wordCount < start + str.wordCount)return false;
        if(str.wordCount == 0) return true;
        if(wordEnds[start + str.wordCount - 1] - wordStarts[start] != str.str.length()) return false;
        return this.str.startsWith(str.str, wordStarts[start]);
    }

    public int[] getWordStartPositions() {
        return wordStarts;
    }

    public int[] getWordEndPositions(){
        return wordEnds;
    }

    private boolean isLetter(char c){
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private boolean isSymbol(char c){
        return !isLetter(c) && !isDigit(c);
    }

    private boolean isDigit(char c){
        return c >= '0' && c <= '9';
    }

    /**
     * Anything but a space, ASCII letter or digit, so punctuation and non-ASCII characters such as
     * Chinese ideographs each become a one-character word.
     */
    private boolean isSeparator(char c){
        return c != ' ' && isSymbol(c);
    }

    /**
     * Spaces close an open word and are dropped, separators close it and form their own word, and
     * a letter-digit switch cuts it: "ab12 c!" gives starts [0,2,5,6], ends [2,4,6,7].
     */
    private void splitWords(String term) {
        if(term.length() == 0){
            wordStarts = new int[] {};
            wordEnds = new int[]{};
            return;
        }
        IntList starts = new IntList();
        IntList ends = new IntList();

        boolean onWord = false;
        for(int i=0;i<term.length();i++){
            if(term.charAt(i) == ' ') {
                if (onWord) {
                    ends.add(i);
                    onWord = false;
                }
            }else if(isSeparator(term.charAt(i))){
                if(onWord){
                    ends.add(i);
                    onWord = false;
                }
                starts.add(i);
                ends.add(i + 1);
            }else if(!onWord){
                starts.add(i);
                onWord = true;
            }else if((isDigit(term.charAt(i)) && isLetter(term.charAt(i-1))) || (isDigit(term.charAt(i-1)) && isLetter(term.charAt(i)))){
                // boundary between letters and digits splits the word
                ends.add(i);
                starts.add(i);
            }
        }
        // Closes a word still open at the end of the text.
        if(onWord) ends.add(term.length());
        wordStarts = starts.toArray();
        wordEnds = ends.toArray();
    }

}
