/*
 * Splits source text into an array of Element tokens with a character-driven state machine. parse
 * feeds each character to nextState, which moves the lexical state forward and collects unescaped
 * string contents in a shared StringBuffer. Whenever an end state comes back, parse cuts the token
 * from eoffset to the current position and starts over from the same character. A second pass then
 * marks keywords and attaches prefixes to numbers, and a third drops comments, empty tokens and
 * repeated line breaks.
 */
package gram.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class TextParser {
	
	/**
	 * Raw sorted set of the encoded words that turn a variable into a keyword; duplicates collapse
	 * into one entry.
	 */
	static final TreeSet KEYWORDS = new TreeSet();
	
	/**
	 * Index 0 is the message for an unmapped state, index 1 prefixes lexical error messages, and
	 * index 2 is the word that makes the rest of its line a title. Static initializers run in
	 * textual order, so this array exists before the block below reads it.
	 */
	private final static String[] encodedStrings = new String[] {
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars(""))
	};
	
	static {
		// encodedStrings[2] is in this list as well, so the title word is also marked as a
		// keyword.
		for (String s : new String[] {
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			encodedStrings[2],
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars(""))
		}) {
			KEYWORDS.add(s);
		}
	}
	
	public final static Element[] parse(String text) {
		char c;
		
		//	Replace paragraphs with newlines
		String source = text.replace('\u2029', '\n');
		
		Element e;
		StringBuffer sb = new StringBuffer();
		LexicalParser.State state = LexicalParser.State.start;
		final ArrayList elementList = new ArrayList();
		int eoffset = 0;
		int line = 1;
		
		// The loop runs one step past the end so that a sentinel space can flush the last token.
		for (int i = 0; i <= text.length(); i++) {
			c = i != text.length() ? text.charAt(i) : ' ';
			// Paragraph separators count as newlines here, the same way they were replaced in
			// source, so line numbers agree with the stored text.
			if (c == '\u2029')
				c = '\n';
			boolean isNewline = (c == '\n');
			// nextState may append to sb; only string and charseq states do this, and sb is
			// replaced after each such token.
			state = nextState(state, c, sb);
			switch (state) {
				case titleend:
					elementList.add(new Element(source, eoffset, i - eoffset, toElementType(state), line));
					eoffset = i;
					state = LexicalParser.State.start;
					// The character that ended the token belongs to the next one, so it is read
					// again from start; continue also skips the line increment, so a newline is
					// counted only once.
					i--;
					continue;
				case keywordend:
				case nameend:
					e = new Element(source, eoffset, i - eoffset, toElementType(state), line);
					elementList.add(e);
					// After the title word, the rest of the line up to the newline becomes a
					// single title token.
					if (e.getString().equals(encodedStrings[2]))
						state = LexicalParser.State.title;
					else
						state = LexicalParser.State.start;
					eoffset = i;
					i--;
					continue;
				case symbolend:
				case numberend:
				case commentend:
				case atcommentend:
					elementList.add(new Element(source, eoffset, i - eoffset, toElementType(state), line));
					eoffset = i;
					state = LexicalParser.State.start;
					i--;
					continue;
				case stringend:
					// The length counts the closing quote, which is consumed here, so this branch
					// has no i-- and continues with the next character.
					e = new Element(source, eoffset, i - eoffset + 1, Element.ElementType.string, line);
					e.setText(sb.toString());
					elementList.add(e);
					eoffset = i + 1;
					state = LexicalParser.State.start;
					sb = new StringBuffer();
					break;
				case charseqend:
					e = new Element(source, eoffset, i - eoffset + 1, Element.ElementType.string, line);
					e.setText(sb.toString());
					elementList.add(e);
					eoffset = i + 1;
					state = LexicalParser.State.start;
					sb = new StringBuffer();
					break;
				// Only whitespace other than a newline leads here, and it is skipped by moving the
				// token start past it.
				case start:
					eoffset = i + 1;
					state = LexicalParser.State.start;
					break;
				case error:
				case illegalsymbol:
					// The message shows the text from the token start up to, but not including,
					// the offending character.
					throw new FormatException(null, line, encodedStrings[1] + source.substring(eoffset, i));
			}
			if (isNewline)
				line++;
		}
		// Any token still open after the sentinel, such as an unterminated string, is rejected.
		if (state != LexicalParser.State.start)
			throw new FormatException(null, line, encodedStrings[1] + source.substring(eoffset, source.length()));
		
		//	Mark keywords
		Element el;
		Element prev_el = null;
		Element pre_prev_el = null;
		for (Iterator it = elementList.iterator(); it.hasNext();) {
			el = (Element) it.next();
			switch (el.type) {
				case variable:
					if (KEYWORDS.contains(el.getString()))
						el.type = Element.ElementType.keyword;
					break;
				case number:
					// A number takes the preceding element as a prefix unless the one before that
					// ends an operand. In "( - 5" the element before "-" is "(", so "-" is
					// attached; in "a - 5" it is the variable a, so it is not.
					if (prev_el != null && (pre_prev_el == null || !(pre_prev_el.isClosingParenthis() || pre_prev_el.isNumber() || pre_prev_el.isVariable())))
						el.attachPrefix(prev_el);
					break;
			}
			pre_prev_el = prev_el;
			prev_el = el;
		}
		
		//	Filter out:
		//		- comments
		//		- empty lines
		ArrayList elementList2 = new ArrayList();
		boolean prev_isLineBreak = false;
		for (Iterator it = elementList.iterator(); it.hasNext();) {
			el = (Element) it.next();
			// Zero-length elements are dropped here along with comments.
			if (el.isComment() || el.length <= 0)
				continue;
			// Consecutive line breaks are reduced to one; a comment between two breaks is skipped
			// before this check, so it does not keep them apart.
			if (el.isLineBreak()) {
				if (prev_isLineBreak)
					continue;
				prev_isLineBreak = true;
			} else prev_isLineBreak = false;
			elementList2.add(el);
		}
		return (Element[]) elementList2.toArray(new Element[elementList2.size()]);
	}
	
	private final static Element.ElementType toElementType(LexicalParser.State state) {
		switch (state) {
			case nameend:
				return Element.ElementType.variable;
			case keywordend:
				return Element.ElementType.keyword;
			case numberend:
				return Element.ElementType.number;
			case stringend:
				return Element.ElementType.string;
			case symbolend:
				return Element.ElementType.symbol;
			case commentend:
				return Element.ElementType.comment;
			case atcommentend:
				return Element.ElementType.atcomment;
			case titleend:
				return Element.ElementType.title;
			case charseqend:
				return Element.ElementType.string;
		}
		// Reached only for states that are not token ends.
		throw new FormatException(null, 0, encodedStrings[0]);
	}
	
	/**
	 * Returns the state after reading c. Two-character operators ("->", ":=", "=>", "<<", "&~") go
	 * back through symbol, which ends on the next character. For example, "2.5e-3" passes through
	 * integer, integer_dot, real, scientific_e, scientific_e_dash and scientific, and ends on the
	 * following character.
	 */
	private final static LexicalParser.State nextState(LexicalParser.State state, char c, StringBuffer sb) {
		switch (state) {
			case start:
				if (Character.isJavaIdentifierStart(c))
					return LexicalParser.State.name;
				if (Character.isDigit(c))
					return LexicalParser.State.integer;
				if (c == '-')
					return LexicalParser.State.dash;
				if (c == ':')
					return LexicalParser.State.colon;
				if (c == '"')
					return LexicalParser.State.string;
				if (c == '\'')
					return LexicalParser.State.charseq;
				if (c == '/')
					return LexicalParser.State.slash;
				if (c == '@')
					return LexicalParser.State.atcomment;
				if (c == '=')
					return LexicalParser.State.equal;
				if (c == '<')
					return LexicalParser.State.lessthan;
				if (c == '&')
					return LexicalParser.State.ampersand;
				// A newline becomes its own symbol token, while other whitespace is skipped.
				if (c == '\n')
					return LexicalParser.State.symbol;
				if (Character.isWhitespace(c))
					return LexicalParser.State.start;
				// Any other printable ASCII character is a one-character symbol; anything beyond
				// that range is illegal.
				if (c >= ' ' && c <= '~')
					return LexicalParser.State.symbol;
				return LexicalParser.State.illegalsymbol;
			case name:
				if (Character.isJavaIdentifierPart(c))
					return LexicalParser.State.name;
				// A dot inside a name must be followed by a letter, so "a.b" stays one name, while
				// "a." followed by a space is an error.
				if (c == '.') return LexicalParser.State.name_dot;
				return LexicalParser.State.nameend;
			case string:
				{
					if (c == '\\')
						return LexicalParser.State.string_backslash;
					if (c == '"')
						return LexicalParser.State.stringend;
					if (c == '\n')
						return LexicalParser.State.error;
					
					sb.append(c);
					return LexicalParser.State.string;
				}
			case charseq:
				{
					if (c == '\\')
						return LexicalParser.State.charseq_backslash;
					if (c == '\'')
						return LexicalParser.State.charseqend;
					if (c == '\n')
						return LexicalParser.State.error;
					
					sb.append(c);
					return LexicalParser.State.charseq;
				}
			case symbol:
				return LexicalParser.State.symbolend;
			case integer:
				if (Character.isDigit(c))
					return LexicalParser.State.integer;
				if (c == '.') return LexicalParser.State.integer_dot;
				if (c == 'e' || c == 'E') return LexicalParser.State.scientific_e;
				return LexicalParser.State.numberend;
			case real:
				if (Character.isDigit(c))
					return LexicalParser.State.real;
				if (c == 'e' || c == 'E') return LexicalParser.State.scientific_e;
				return LexicalParser.State.numberend;
			case scientific:
				if (Character.isDigit(c))
					return LexicalParser.State.scientific;
				return LexicalParser.State.numberend;
			case comment:
				if (c == '\n')
					return LexicalParser.State.commentend;
				return LexicalParser.State.comment;
			case atcomment:
				if (c == '\n')
					return LexicalParser.State.atcommentend;
				return LexicalParser.State.atcomment;
			case title:
				if (c == '\n')
					return LexicalParser.State.titleend;
				return LexicalParser.State.title;
			case name_dot:
				if (Character.isLetter(c))
					return LexicalParser.State.name;
				return LexicalParser.State.error;
			case string_backslash:
				if (c == 'n') {
					sb.append('\n');
					return LexicalParser.State.string;
				}
				if (c == 't') {
					sb.append('\t');
					return LexicalParser.State.string;
				}
				if (c == '\\') {
					sb.append('\\');
					return LexicalParser.State.string;
				}
				if (c == '"') {
					sb.append('"');
					return LexicalParser.State.string;
				}
				return LexicalParser.State.error;
			case charseq_backslash:
				if (c == 'n') {
					sb.append('\n');
					return LexicalParser.State.charseq;
				}
				if (c == 't') {
					sb.append('\t');
					return LexicalParser.State.charseq;
				}
				if (c == '\\') {
					sb.append('\\');
					return LexicalParser.State.charseq;
				}
				if (c == '\'') {
					sb.append('\'');
					return LexicalParser.State.charseq;
				}
				return LexicalParser.State.error;
			case dash:
				if (c == '>') return LexicalParser.State.symbol;
				return LexicalParser.State.symbolend;
			case colon:
				if (c == '=') return LexicalParser.State.symbol;
				return LexicalParser.State.symbolend;
			case slash:
				if (c == '/') return LexicalParser.State.comment;
				return LexicalParser.State.symbolend;
			case equal:
				if (c == '>') return LexicalParser.State.symbol;
				return LexicalParser.State.symbolend;
			case lessthan:
				if (c == '<') return LexicalParser.State.symbol;
				return LexicalParser.State.symbolend;
			case ampersand:
				if (c == '~') return LexicalParser.State.symbol;
				return LexicalParser.State.symbolend;
			// A trailing dot without a digit after it, as in "1.", is an error rather than an
			// integer.
			case integer_dot:
				if (Character.isDigit(c)) return LexicalParser.State.real;
				return LexicalParser.State.error;
			case scientific_e:
				if (c == '-') return LexicalParser.State.scientific_e_dash;
				if (Character.isDigit(c)) return LexicalParser.State.scientific;
				return LexicalParser.State.error;
			case scientific_e_dash:
				if (Character.isDigit(c)) return LexicalParser.State.scientific;
				return LexicalParser.State.error;
		}
		// End states and error states fall through to here; parse always resets them before
		// calling again.
		return LexicalParser.State.error;
	}
	
	/**
	 * Single-character strings get an extra XOR with 50 before the general pass; longer strings
	 * are returned unchanged.
	 */
	private static char[] xorChars(String str) {
		char[] ret = str.toCharArray();
		if (ret.length < 2) {
			if (ret.length == 1)
				ret[0] = (char)(ret[0] ^ 50);
		}
		return ret;
	}
	
	/**
	 * Each character is XORed with one of five fixed values chosen by its index modulo 5, and the
	 * result is interned.
	 */
	private static String xorToString(char[] ret) {
		for (int i = 0; i < ret.length; i++)
			ret[i] = (char)(ret[i] ^ (i % 5 == 0 ? 31 : i % 5 == 1 ? 53 : i % 5 == 2 ? 109 : i % 5 == 3 ? 58 : 50));
		return new String(ret).intern();
	}

	
}
