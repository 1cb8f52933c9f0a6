package gram.compiler;

/**
 * A lexical element of a grammar text: a slice of its source text,
 * with the type and the line it was found on.
 */
public class Element {

	/**
	 * The kinds of elements that the lexer produces.
	 */
	public enum ElementType {
		variable, keyword, number, string, symbol, comment, atcomment, title
	}

	ElementType type;
	int offset;
	int length;
	private String parent;
	private String text;
	private int line;

	/**
	 * Create an element without source; its text is given by setText.
	 */
	public Element() {
	}

	/**
	 * Create an element for a slice of the source text.
	 */
	public Element(String parent, int offset, int length, ElementType type, int line) {
		this.parent = parent;
		this.offset = offset;
		this.length = length;
		this.type = type;
		this.line = line;
	}

	/**
	 * @return the text given by setText, else the slice of the source text
	 */
	public String getString() {
		return text != null ? text : parent.substring(offset, offset + length);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(ElementType type) {
		this.type = type;
	}

	public ElementType getType() {
		return type;
	}

	public String getParent() {
		return parent;
	}

	public int getLineNumber() {
		return line;
	}

	/**
	 * Take a minus sign that stands directly before this number into it;
	 * the prefix is then left empty. Any other prefix is left alone.
	 */
	public void attachPrefix(Element prefix) {
		if (isNumber() && prefix.isMinus() && prefix.offset + prefix.length == offset) {
			offset = prefix.offset;
			length += prefix.length;
			prefix.length = 0;
		}
	}

	public boolean isComment() {
		return type == ElementType.comment;
	}

	public boolean isAtComment() {
		return type == ElementType.atcomment;
	}

	public boolean isKeyword() {
		return type == ElementType.keyword;
	}

	public boolean isVariable() {
		return type == ElementType.variable;
	}

	public boolean isString() {
		return type == ElementType.string;
	}

	public boolean isSymbol() {
		return type == ElementType.symbol;
	}

	public boolean isNumber() {
		return type == ElementType.number;
	}

	/**
	 * @return whether this is a number without a decimal point or exponent
	 */
	public boolean isInteger() {
		if (!isNumber())
			return false;
		String s = getString();
		return s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0;
	}

	/**
	 * @return whether this is a number with a decimal point or exponent
	 */
	public boolean isDouble() {
		return isNumber() && !isInteger();
	}

	/**
	 * @return whether this is a symbol with the given text
	 */
	private boolean isSymbol(String symbol) {
		return isSymbol() && getString().equals(symbol);
	}

	public boolean isLineBreak() {
		return isSymbol("\n");
	}

	public boolean isOpeningBracket() {
		return isSymbol("{");
	}

	public boolean isClosingBracket() {
		return isSymbol("}");
	}

	public boolean isOpeningSquare() {
		return isSymbol("[");
	}

	public boolean isClosingSquare() {
		return isSymbol("]");
	}

	public boolean isOpeningParenthis() {
		return isSymbol("(");
	}

	public boolean isClosingParenthis() {
		return isSymbol(")");
	}

	public boolean isSemicolon() {
		return isSymbol(";");
	}

	public boolean isComma() {
		return isSymbol(",");
	}

	public boolean isStar() {
		return isSymbol("*");
	}

	public boolean isSlash() {
		return isSymbol("/");
	}

	public boolean isMinus() {
		return isSymbol("-");
	}

	public boolean isEqualSign() {
		return isSymbol("=");
	}

	public boolean isMapSymbol() {
		return isSymbol("=>");
	}

	public boolean isDef() {
		return isSymbol(":=");
	}

	/**
	 * @return whether this is "->", or ":=" that also begins a rule
	 */
	public boolean isRuleSymbol() {
		return isSymbol("->") || isDef();
	}
}
