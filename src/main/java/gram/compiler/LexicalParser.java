package gram.compiler;

/**
 * States of the lexical analysis that TextParser runs through.
 */
public class LexicalParser {

	/**
	 * A state of the lexer; the states ending in "end" close an element.
	 */
	public enum State {
		start, name, name_dot, nameend, keywordend,
		integer, integer_dot, real, scientific, scientific_e, scientific_e_dash, numberend,
		dash, colon, equal, lessthan, ampersand, slash, symbol, symbolend,
		string, string_backslash, stringend, charseq, charseq_backslash, charseqend,
		comment, commentend, atcomment, atcommentend, title, titleend,
		error, illegalsymbol
	}
}
