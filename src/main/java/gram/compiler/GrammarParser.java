package gram.compiler;

import gram.matcher.AbstractAction;
import gram.matcher.Command;
import gram.matcher.GroovyAction;
import gram.matcher.SimpleAction;
import gram.matcher.TreeNode;
import gram.util.Word;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Parser for the gram grammar definition language.
 * It uses Element objects and parses them semantically.
 */
class GrammarParser {

	/**
	 * Encoded string constants used by the parser.
	 */
	private static String[] constants = {
		/* 0 */			decodeString(xorChars("")),
		/* 1 */			decodeString(xorChars("")),
		/* 2 */			decodeString(xorChars("")),
		/* 3 */			decodeString(xorChars("")),
		/* 4 */			decodeString(xorChars("")),
		/* 5 */			decodeString(xorChars("")),
		/* 6 */			decodeString(xorChars("")),
		/* 7 */			decodeString(xorChars("")),
		/* 8 */			decodeString(xorChars("")),
		/* 9 */			decodeString(xorChars("")),
		/* 10 */		decodeString(xorChars("")),
		/* 11 */		decodeString(xorChars("")),
		/* 12 */		decodeString(xorChars("")),
		/* 13 */		decodeString(xorChars("")),
		/* 14 */		decodeString(xorChars("")),
		/* 15 */		decodeString(xorChars("")),
		/* 16 */		decodeString(xorChars("")),
		/* 17 */		decodeString(xorChars("")),
		/* 18 */		decodeString(xorChars("")),
		/* 19 */		decodeString(xorChars("")),
		/* 20 */		decodeString(xorChars("")),
		/* 21 */		decodeString(xorChars("")),
		/* 22 */		decodeString(xorChars("")),
		/* 23 */		decodeString(xorChars("")),
		/* 24 */		decodeString(xorChars("")),
		/* 25 */		decodeString(xorChars("")),
		/* 26 */		decodeString(xorChars("")),
		/* 27 */		decodeString(xorChars("")),
		/* 28 */		decodeString(xorChars("")),
		/* 29 */		decodeString(xorChars("")),
		/* 30 */		decodeString(xorChars("")),
		/* 31 */		decodeString(xorChars("")),
		/* 32 */		decodeString(xorChars("")),
		/* 33 */		decodeString(xorChars("")),
		/* 34 */		decodeString(xorChars("")),
		/* 35 */		decodeString(xorChars("")),
		/* 36 */		decodeString(xorChars("")),
		/* 37 */		decodeString(xorChars("")),
		/* 38 */		decodeString(xorChars("")),
		/* 39 */		decodeString(xorChars("")),
		/* 40 */		decodeString(xorChars("")),
		/* 41 */		decodeString(xorChars("")),
		/* 42 */		decodeString(xorChars("")),
		/* 43 */		decodeString(xorChars("")),
		/* 44 */		decodeString(xorChars("")),
		/* 45 */		decodeString(xorChars("")),
		/* 46 */		decodeString(xorChars("")),
		/* 47 */		decodeString(xorChars("")),
		/* 48 */		decodeString(xorChars("")),
		/* 49 */		decodeString(xorChars("")),
		/* 50 */		decodeString(xorChars("")),
		/* 51 */		decodeString(xorChars("")),
		/* 52 */		decodeString(xorChars("")),
		/* 53 */		decodeString(xorChars("")),
		/* 54 */		decodeString(xorChars("")),
		/* 55 */		decodeString(xorChars("")),
		/* 56 */		decodeString(xorChars("")),
		/* 57 */		decodeString(xorChars("")),
		/* 58 */		decodeString(xorChars("")),
		/* 59 */		decodeString(xorChars("")),
		/* 60 */		decodeString(xorChars("")),
		/* 61 */		decodeString(xorChars("")),
		/* 62 */		decodeString(xorChars("")),
		/* 63 */		decodeString(xorChars("")),
		/* 64 */		decodeString(xorChars("")),
		/* 65 */		decodeString(xorChars("")),
		/* 66 */		decodeString(xorChars("")),
		/* 67 */		decodeString(xorChars("")),
		/* 68 */		decodeString(xorChars("")),
		/* 69 */		decodeString(xorChars("")),
		/* 70 */		decodeString(xorChars("")),
		/* 71 */		decodeString(xorChars("")),
		/* 72 */		decodeString(xorChars("")),
		/* 73 */		decodeString(xorChars("")),
		/* 74 */		decodeString(xorChars("")),
		/* 75 */		decodeString(xorChars("")),
		/* 76 */		decodeString(xorChars("")),
		/* 77 */		decodeString(xorChars("")),
	};

	/** Valid parameter keys of a db map. */
	private static final TreeSet validKeys = new TreeSet();
	
	/** Rank of operators during action parsing. */
	final static int[] operatorRank = new int[256];

	/** Priority of operators during expression parsing. */
	private final static int[] operatorPriority = new int[256];
	
	static {
		validKeys.add(decodeString(xorChars("")));
		validKeys.add(decodeString(xorChars("")));
		validKeys.add(decodeString(xorChars("")));
		validKeys.add(decodeString(xorChars("")));
		validKeys.add(decodeString(xorChars("")));
		validKeys.add(constants[19]);
		validKeys.add(constants[57]);
		validKeys.add(decodeString(xorChars("")));
		validKeys.add(decodeString(xorChars("")));
		
		// Ranks of the operators in actions, higher binds stronger
		operatorRank[']'] = operatorRank['['] = 1;
		operatorRank[')'] = operatorRank['('] = 1;
		operatorRank[','] = 2;
		operatorRank['+'] = operatorRank['-'] = 3;
		operatorRank['*'] = operatorRank['/'] = operatorRank['<'] = 4;
		operatorRank[' '] = 5;

		// Priorities of the operators in rule expressions, higher binds stronger
		operatorPriority[')'] = 1;
		operatorPriority['['] = 1;
		operatorPriority['='] = operatorPriority[':'] = 11;
		operatorPriority['|'] = 12;
		operatorPriority['&'] = 13;
		operatorPriority[' '] = 14;
		operatorPriority['+'] = operatorPriority['*'] = operatorPriority['?'] =
				15;
	}
	
	/**
	 * Split the sequence of elements into statements.
	 * @return array of statements.
	 */
	static Statement[] splitStatements(Element[] elements) {
		ArrayList result = new ArrayList(); // Statement[]
		int offset = 0;
		Element firstParen = null;
		int depth = 0;
		boolean lastWasVariable = elements.length > 0 && elements[0].isVariable();
		for (int a = lastWasVariable ? 1 : 0; a < elements.length; a++) {
			// comment elements are not expected here
			if (elements[a].isComment()) {
				assert false;
				continue;
			}
			
			// @ statements are only at root
			if (depth == 0 && elements[a].isAtComment()) {
				if (offset < a)
					result.add(new Statement(elements, offset,
							a - offset));
				result.add(new Statement(elements, a, 1));
				offset = a + 1;
				lastWasVariable = false;
				
				continue;
			}
			
			// do not start statements between brackets
			if (elements[a].isOpeningBracket()) {
				if (depth == 0) {
					firstParen = elements[a];
				}
				depth++;
				lastWasVariable = false; 
				continue;
			} else if (elements[a].isClosingBracket()) {
				if (depth == 0)
					throw new FormatException(null,
						elements[a].getLineNumber(), constants[75]);
				
				// close a statement after a pair of closing brackets
				depth--;
				if (depth == 0) {
					result.add(new Statement(elements, offset,
						a - offset + 1));
					offset = a + 1;
					firstParen = null;
				}
				lastWasVariable = false; 
				continue;
			}
			
			// semi-colons are statement separators
			if (depth == 0 && elements[a].isSemicolon()) {
				result.add(new Statement(elements, offset,
						a - offset + 1));
				offset = a + 1;
				lastWasVariable = false; 
				continue;
			}
			
			// Check for implicit statement ends
			if (depth == 0 && elements[a].isLineBreak() && a < elements.length - 1) {
				if (elements[a + 1].isKeyword()) {
					// a new statement begins after a line break
					result.add(new Statement(elements, offset,
							a - offset + 1));
					offset = a + 1;
					lastWasVariable = false;
					
					// skip the variable name that follows the key words
					if (elements[a + 1].getString().equals(constants[48])) {
						if (a + 2 < elements.length &&
								elements[a + 2].isVariable()) {
							a += 2;
							lastWasVariable = true;
						} else if (a + 3 < elements.length &&
								elements[a + 2].isKeyword() &&
								elements[a + 2].getString().equals(constants[39])
								&& elements[a + 3].isVariable()) {
							a += 3;
							lastWasVariable = true;
						}
					} else if (elements[a + 1].getString().equals(constants[39])) {
						if (a + 2 < elements.length &&
								elements[a + 2].isVariable()) {
							a += 2;
							lastWasVariable = true;
						}
					}
				} else if (elements[a + 1].isVariable()) {
					// a new statement begins after a line break
					result.add(new Statement(elements, offset,
						a - offset + 1));
					offset = ++a;
					lastWasVariable = true;
				} else if (elements[a + 1].isRuleSymbol() && 
						!lastWasVariable) {
					// a new statement begins after a line break
					result.add(new Statement(elements, offset,
						a - offset + 1));
					offset = a + 1;
					lastWasVariable = false; 
				} else if (elements[a + 1].isOpeningSquare() && 
						!lastWasVariable) {
					if (a < elements.length - 4 &&
							elements[a + 4].isRuleSymbol()) {
						// a new statement begins after a line break
						result.add(new Statement(elements, offset,
							a - offset + 1));
						offset = a + 1;
					}
					lastWasVariable = false; 
				} else {
					lastWasVariable = false; 
				}
			} else {
				lastWasVariable = false; 
			}
		}
		
		if (firstParen != null)
			throw new FormatException(null,
					firstParen.getLineNumber(), constants[76]);
		if (offset < elements.length)
			result.add(new Statement(elements, offset,
					elements.length - offset));
		return (Statement[])result.toArray(new Statement[result.size()]);
	}

	/**
	 * Find the next element in list that is not a line break
	 * starting at index.
	 * @return index of non-linebreak, or -1 if there is none.
	 */
	private static int nextNonLineBreak(List statement, int index) {
		for (int b = index; b < statement.size(); b++) {
			Element el = (Element)statement.get(b);
			if (!el.isLineBreak())
				return b;
		}
		return -1;
	}
	
	/**
	 * Group consecutive rule statements into combined rule statements.
	 * @return list of statements.
	 */
	static ArrayList groupRules(List statements) {
		// filter statements of interest
		List filtered = new ArrayList(); // Statement
		for (Iterator i = statements.iterator(); i.hasNext(); ) {
			Statement st = (Statement)i.next();
			
			// filter out irrelevant statements
			if (st instanceof BlockStatement ||
					st instanceof VariableStatement ||
					st instanceof DeclareStatement ||
					st instanceof DocStatement ||
					st instanceof AtStatement)
				filtered.add(st);
		}
		
		// result
		List result = new ArrayList(); // Statement[]|Statement

		// iterate through rule statements until a new rule begins
		List group = null;
		List ats = new ArrayList(); // AtStatement
		for (int a = 0; a < filtered.size(); a++) {
			Statement s = (Statement)filtered.get(a);
			if (s instanceof RuleStatement) {
				// is it the first statement in the group?
				RuleStatement rs = (RuleStatement)s;
				if (rs.getName() != null) {
					// is there a current group?
					if (group != null) {
						// finish this group
						result.add(new CombinedRuleStatement(
								group));
					}
					if (ats.size() > 0) {
						result.add(new AtStatement(ats));
						ats.clear();
					}
					// start a new group
					group = new ArrayList();
					group.add(rs);
				} else if (group == null) {
					// violation of leading rule name
					throw new FormatException(
							null,
							s.getFirstElement().getLineNumber(),
							constants[60]);
				} else {
					group.add(rs);
				}
			} else if (s instanceof AtStatement) {
				ats.add(((AtStatement)s).getFirstElement());
			} else {
				// statement is not a rule statement
				if (group != null) {
					// finish this group
					result.add(new CombinedRuleStatement(
							group));
					group = null;
				}
				if (ats.size() > 0) {
					// add @ statement before other statements
					result.add(new AtStatement(ats));
					ats.clear();
				}
				// add statement
				result.add(s);
			}
		}
		if (group != null) {
			// finish this group
			result.add(new CombinedRuleStatement(
					group));
			group = null;
		}
		if (ats.size() > 0) {
			// add @ statement after the last statements
			result.add(new AtStatement(ats));
			ats.clear();
		}
		return (ArrayList)result;
	}
	
	/**
	 * Parse a statement and create the matching statement object.
	 * @return the parsed statement, or null if it has no content.
	 */
	static Statement parseStatement(Statement statement) {		
		/**
		 * Modifier given to variable statements.
		 */
		String prefix = null;

		List elements = statement.getTrimListElement();

		// look for an opening bracket followed by a star
		int a = 0;
		while (a < elements.size()) {
			Element e = (Element)elements.get(a);
			if (e.isOpeningBracket() && a < elements.size() - 1 &&
					((Element)elements.get(a + 1)).isStar())
				break;
			a++;
		}
		
		// parse until the first non-space element
		if ((a = nextNonLineBreak(elements, 0)) < 0)
			return null;
		
		// remember first element
		Element first = (Element)elements.get(a++);

		String varname;
		switch (first.getType()) {
		case number:
		case atcomment:
			// @ statement
			return new AtStatement(statement.getTrimListElement());
		case symbol:
			if (!first.isRuleSymbol() && !first.isOpeningSquare())
				return new AtStatement(statement.getTrimListElement());
			// create a rule without a name
			RuleStatement rs = parseWeightedRule(statement, null,
				elements.subList(a - 1, elements.size()));
			if (rs instanceof VariableStatement)
				((VariableStatement)rs).setModifier(prefix);
			return rs;
		case keyword:
			if (first.getString().equals(constants[45])) {
				// declaration statement
				String word = first.getString();
				// parse until the first non-space element
				if ((a = nextNonLineBreak(elements, a)) < 0)
					throw new FormatException(constants[3], first);
				Element e = (Element)elements.get(a++);
				return new DeclareStatement(statement, word,
						e.getString());
			} else if (first.getString().equals(constants[33]) ||
					first.getString().equals(constants[43]) ||
					first.getString().equals(constants[35])) {
				// declaration of a variable
				String word = first.getString();
				// parse until the first non-space element
				if ((a = nextNonLineBreak(elements, a)) < 0)
					throw new FormatException(constants[3], first);
				Element e = (Element)elements.get(a++);
				if (e.getType() == Element.ElementType.variable)
					return new DeclareStatement(statement, word,
							e.getString());
				else if (e.isKeyword())
					throw new FormatException(
						constants[54],
						e);
				else
					throw new FormatException(
						constants[44],
						e);
			} else if (first.getString().equals(constants[41])) {
				// block statement
				return parseBlock(statement,
						elements.subList(a, elements.size()));
			} else if (first.getString().equals(constants[46])) {
				// test statement
				return parseTest(statement,
						elements.subList(a, elements.size()));
			} else if (first.getString().equals(constants[55])) {
				throw new FormatException(null, first.getLineNumber(), constants[49]);
			} else if (first.getString().equals(constants[47])) {
				// doc statement
				return new DocStatement(statement);
			} else {
				if (first.getString().equals(constants[48])) {
					// this key word becomes the modifier of the variable statement
					prefix = constants[48];
					// parse until the first non-space element
					if ((a = nextNonLineBreak(elements, a)) < 0)
						throw new FormatException(constants[3], first);
					first = (Element)elements.get(a++);
				}

				if (first.getString().equals(constants[39])) {
					// parse until the first non-space element
					if ((a = nextNonLineBreak(elements, a)) < 0)
						throw new FormatException(constants[3], first);
					first = (Element)elements.get(a++);
				}
				
				if (!first.isVariable())
					throw new FormatException(constants[51], first);
			}
		case variable:
			// remember variable name
			varname = first.getString();
			break;
		default:
			throw new FormatException(constants[38], first);
		}

		// remember second element
		Element second = null;
		if ((a = nextNonLineBreak(elements, a)) < 0)
			throw new FormatException(constants[3], first);
		if ((second = (Element)elements.get(a++)).isDef()) {
			// parse until the first non-space element
			if ((a = nextNonLineBreak(elements, a)) < 0)
				throw new FormatException(constants[3], second);
			first = (Element)elements.get(a++);
			if (!first.isKeyword()) {
				RuleStatement r = parseWeightedRule(
					statement, varname,
					elements.subList(a - 2, elements.size()));
				if (r instanceof VariableStatement)
					((VariableStatement)r).setModifier(prefix);
				return r;
			}
		} else {
			RuleStatement r = parseWeightedRule(
				statement, varname,
				elements.subList(a - 1, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		}
		
		if (elements.size() == a)
			throw new FormatException(constants[3], first);
		
		if (first.getString().equals(constants[42])) {
			// weighted word list statement
			Statement r = parseStringWords(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[50])) {
			// strings statement
			Statement r = parseStrings(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[36])) {
			// regex statement
			RegexpStatement r = parseRegexp(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[37])) {
			// wildcard statement
			WildcardStatement r = parseWildcard(
				statement, varname,
				elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[52])) {
			// db map statement
			DBMapStatement r = parseDbMap(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[53])) {
			// gmap statement
			Statement r = parseGMap(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[40])) {
			// collect statement
			Statement r = parseCollect(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else if (first.getString().equals(constants[32])) {
			// free term statement
			Statement r = parseFreeTerm(statement,
					varname,
					elements.subList(a, elements.size()));
			if (r instanceof VariableStatement)
				((VariableStatement)r).setModifier(prefix);
			return r;
		} else {
			throw new FormatException(constants[34], first);
		}
	}

	/**
	 * Parse an element list that represents
	 * a parenthesis-enclosed list of strings or variable names.
	 * @return the listed Elements, without parentheses and commas.
	 * @throws FormatException
	 */
	private static List parseParenList(List preelements) throws FormatException {
		List elements = removeLineBreaks(preelements);
		// needs at least three elements
		if (elements.size() < 3) {
			throw new FormatException(constants[3], (Element)elements.get(0));
		}
		// needs an open parenthesis
		if (!((Element)elements.get(0)).isOpeningParenthis()) {
			throw new FormatException(constants[6], (Element)elements.get(0));
		}
		// needs a closing parenthesis in last position
		if (!((Element)elements.get(elements.size() - 1)).isClosingParenthis()) {
			throw new FormatException(constants[4], (Element)elements.get(elements.size() - 1));
		}
		// elements and commas must alternate
		if (elements.size() % 2 == 0) {
			throw new FormatException(constants[23], (Element)elements.get(1));
		}
		// needs commas at every second position
		for (int a = 2; a < elements.size() - 1; a += 2) {
			if (!((Element)elements.get(a)).isComma())
				throw new FormatException(constants[24], (Element)elements.get(a));
		}
		// collect elements at odd positions
		List elms = new ArrayList();
		for (int a = 1; a < elements.size() - 1; a += 2) {
			if (!((Element)elements.get(a)).isString() && 
					!((Element)elements.get(a)).isVariable())
				throw new FormatException(constants[22] +
					((Element)elements.get(a)).getString(),
					(Element)elements.get(a));
			elms.add(elements.get(a));
		}
		
		return elms;
	}
	
	/**
	 * Parse an element list that represents
	 * a free term statement.
	 * <pre>
	 * ( &lt;string> [, &lt;string>|&lt;variable>]* )
	 * </pre>
	 */
	private static Statement parseFreeTerm(Statement statement, String name,
			List preelements) throws FormatException {
		List elms = parseParenList(preelements);
		Element parent = (Element)elms.get(0);
		if (!parent.isString())
			throw new FormatException(constants[72], parent);
		// linearise all elements to keep order
		List result = new ArrayList();
		for (Iterator i = elms.iterator(); i.hasNext(); ) {
			Element e = (Element)i.next();
			result.add(new RuleElement(e, 0));
		}
		return new FreeTermStatement(statement, name,
			((RuleElement)result.get(0)).getString(),
			(RuleElement[])result.subList(1, result.size()).toArray(
				new RuleElement[result.size() - 1]));
	}
	
	/**
	 * Parse an element list that represents a gmap statement,
	 * a parenthesis-enclosed list starting with a string.
	 * @throws FormatException 
	 */
	private static Statement parseGMap(Statement statement, String name,
			List preelements) throws FormatException {
		List elms = parseParenList(preelements);
		Element parent = (Element)elms.get(0);
		if (!parent.isString())
			throw new FormatException(constants[74], parent);
		// linearise all elements to keep order
		List result = new ArrayList();
		for (Iterator i = elms.iterator(); i.hasNext(); ) {
			Element e = (Element)i.next();
			result.add(new RuleElement(e, 0));
		}
		return new GMapStatement(statement, name,
			(RuleElement[])result.toArray(new RuleElement[result.size()]));
	}
	
	/**
	 * Parse an element list that represents a collect statement,
	 * a parenthesis-enclosed list of strings.
	 * @throws FormatException 
	 */
	private static Statement parseCollect(Statement statement, String name,
			List preelements) throws FormatException {
		List elms = parseParenList(preelements);
		// linearise all elements to keep order
		String[] strs = new String[elms.size()];
		int index = 0;
		for (Iterator i = elms.iterator(); i.hasNext(); ) {
			Element e = (Element)i.next();
			if (!e.isString())
				throw new FormatException(constants[15], e);
			strs[index++] = e.getString();
		}
		return new CollectStatement(statement, name, strs);
	}

	/**
	 * Parse an element list that represents
	 * a wildcard.
	 * <pre>
	 * ( &lt;number> [, &lt;number>] )
	 * </pre>
	 */
	private static WildcardStatement parseWildcard(Statement statement,
			String variableName,
			List preelements) throws FormatException {
		List elements = removeLineBreaks(preelements);
		// needs at least three elements
		if (elements.size() < 3) {
			throw new FormatException(constants[3], null);
		}
		// needs an open parenthesis
		if (!((Element)elements.get(0)).isOpeningParenthis()) {
			throw new FormatException(constants[6], (Element)elements.get(1));
		}
		// needs a closing parenthesis in last position
		if (!((Element)elements.get(elements.size() - 1)).isClosingParenthis()) {
			throw new FormatException(constants[4], (Element)elements.get(elements.size() - 1));
		}
		switch (elements.size()) {
		case 3:
			// needs at least one number
			if (!((Element)elements.get(1)).isInteger())
				throw new FormatException(constants[8], (Element)elements.get(1));
			int value = Integer.parseInt(((Element)elements.get(1)).getString());
			return new WildcardStatement(statement,
					variableName, 1, value);
		case 5:
			// needs two numbers separated by a comma
			if (!((Element)elements.get(1)).isInteger())
				throw new FormatException(constants[8], (Element)elements.get(1));
			if (!((Element)elements.get(2)).isComma())
				throw new FormatException(constants[5], (Element)elements.get(2));
			if (!((Element)elements.get(3)).isInteger())
				throw new FormatException(constants[8], (Element)elements.get(3));
			return new WildcardStatement(statement,
					variableName,
					Integer.parseInt(((Element)elements.get(1)).getString()),
					Integer.parseInt(((Element)elements.get(3)).getString()));
		default:
			throw new FormatException(constants[7], null);
		}
	}
	
	/**
	 * Parse an element list that represents
	 * a database mapping.
	 * <pre>
	 * { &lt;parameter>=&lt;value> [;&lt;parameter>=&lt;value>]* }
	 * </pre>
	 * The parameter must be one of the valid keys.
	 */
	private static DBMapStatement parseDbMap(Statement statement, String name,
			List preelements) throws FormatException {
		TreeMap parameters = new TreeMap();
		List elements = removeLineBreaks(preelements);
		
		// needs open bracket
		if (!((Element)elements.get(0)).isOpeningBracket()) {
			throw new FormatException(constants[12], (Element)elements.get(0));
		}
		// needs closing bracket at last position
		if (!((Element)elements.get(elements.size() - 1)).isClosingBracket()) {
			throw new FormatException(constants[9], (Element)elements.get(elements.size() - 1));
		}
		// check parameter
		for (int a = 1; a < elements.size() - 1; a++) {
			// must be variable or keyword
			if (!((Element)elements.get(a)).isVariable() && 
					!((Element)elements.get(a)).isKeyword()) {
				throw new FormatException(constants[31] +
					((Element)elements.get(a)).getString(),
					(Element)elements.get(a));
			}
			// must be one of the valid keys
			if (!validKeys.contains(((Element)elements.get(a)).getString())) {
				throw new FormatException(constants[29], (Element)elements.get(a));
			}
			String parameter = ((Element)elements.get(a)).getString();
			a++;
			// must follow an equal sign
			if (a >= elements.size())
				throw new FormatException(constants[27], (Element)elements.get(a-1));
			if (!((Element)elements.get(a)).isEqualSign())
				throw new FormatException(constants[30], (Element)elements.get(a));
			a++;
			if (a >= elements.size())
				throw new FormatException(constants[27], (Element)elements.get(a-1));
			if (!((Element)elements.get(a)).isString())
				throw new FormatException(constants[11], (Element)elements.get(a));
			String value = ((Element)elements.get(a)).getString();
			// parameter must not be in use yet
			if (parameters.get(parameter) != null)
				throw new FormatException(constants[28] + parameter,
						(Element)elements.get(a-2));
			parameters.put(parameter, value);
			// continue as long as there are separators
			for (a++; a < elements.size(); a++) {
				if (!((Element)elements.get(a)).isSemicolon())
					break;
			}
			a--;
		}
		
		return new DBMapStatement(statement, name, parameters);
	}
	
	/**
	 * Parse an element list that represents
	 * a test definition: a name followed by a bracketed
	 * list of string pairs, separated by map symbols,
	 * with key words switching between input and output terms.
	 */
	private static TestStatement parseTest(Statement statement, List elements)
		throws FormatException 
	{
		// needs at least three elements
		if (elements.size() < 3) {
			throw new FormatException(constants[3], null);
		}
		// first element must be a variable 
		if (!((Element)elements.get(0)).isVariable())
			throw new FormatException(constants[25], (Element)elements.get(0));
		// second element must be opening bracket
		if (!((Element)elements.get(1)).isOpeningBracket()) {
			throw new FormatException(constants[12], (Element)elements.get(1));
		}
		// needs closing bracket at last position
		if (!((Element)elements.get(elements.size() - 1)).isClosingBracket()) {
			throw new FormatException(constants[9], (Element)elements.get(elements.size() - 1));
		}
		// check parameters
		TreeMap inputTerms = new TreeMap();
		TreeMap outputTerms = new TreeMap();
		TreeMap subMaps = inputTerms;
		String lastKey = null;
		boolean matchedValue = false; 
		for (Iterator i = elements.subList(2, elements.size() - 1).iterator();
				i.hasNext(); ) {
			Element el = (Element)i.next();
			if (el.isString()) {
				if (matchedValue) {
					subMaps.put(lastKey, el.getString());
					matchedValue = false;
				} else {
					lastKey = el.getString();
					subMaps.put(lastKey, null);
				}
			} else if (el.isMapSymbol()) {
				if (lastKey == null)
					throw new FormatException(constants[11], el);
				matchedValue = true; 
			} else if (el.isLineBreak()) {
				// ignore
			} else if (el.isKeyword() && el.getString().equals(constants[71])) {
				subMaps = inputTerms;
			} else if (el.isKeyword() && el.getString().equals(constants[70])) {
				subMaps = outputTerms;
			} else {
				throw new FormatException(constants[11], el);
			}
		}
	
		return new TestStatement(statement, ((Element)elements.get(0)).getString(), inputTerms, outputTerms);
	}

	/**
	 * Parse an element list that represents
	 * a reference list to variables.
	 * <pre>
	 * { &lt;variable>[, &lt;variable>]* }
	 * </pre>
	 */
	private static BlockStatement parseBlock(Statement statement, List elements)
		throws FormatException 
	{
		// needs at least two elements
		if (elements.size() < 2) {
			throw new FormatException(constants[3], null);
		}
		// needs an opening bracket
		if (!((Element)elements.get(0)).isOpeningBracket())
			throw new FormatException(constants[12], (Element)elements.get(0));
		// needs a closing bracket
		if (!((Element)elements.get(elements.size() - 1)).isClosingBracket())
			throw new FormatException(constants[9], (Element)elements.get(0));
		// split list into comma-separated parts
		List parts = splitByComma(elements.subList(1, elements.size() - 1));
		// what are there parts made of?
		ArrayList list = new ArrayList();
		for (Iterator i = parts.iterator(); i.hasNext(); ) {
			List el = (List)i.next();
			// skip empty ones
			if (el.size() == 0)
				continue;
			// more than one element not allowed
			if (el.size() > 1)
				throw new FormatException(constants[26], (Element)el.get(1));
			// only variables and the empty symbol are allowed
			if (((Element)el.get(0)).isVariable())
				list.add(((Element)el.get(0)).getString());
			else if (((Element)el.get(0)).isSymbol() && ((Element)el.get(0)).getString().equals(""))
				list.add("");
			else
				throw new FormatException(constants[25], (Element)el.get(0));
		}
		
		return new BlockStatement(statement, list);
	}

	/**
	 * Parse an element list that represents
	 * a regular expression.
	 * <pre>
	 * ( &lt;string> )
	 * </pre>
	 */
	private static RegexpStatement parseRegexp(Statement statement,
			String variableName, List preelements) throws FormatException {
		List elements = removeLineBreaks(preelements);
		// needs exactly three elements
		if (elements.size() != 3) {
			throw new FormatException(constants[73], null);
		}
		// needs an open parenthesis
		if (!((Element)elements.get(0)).isOpeningParenthis()) {
			throw new FormatException(constants[6], (Element)elements.get(0));
		}
		// next must be a string
		Element regex = (Element)elements.get(1);
		if (regex.getType() != Element.ElementType.string)
			throw new FormatException(constants[11], regex);
		String string = regex.getString();
		// next must be a closing parenthesis
		Element close = (Element)elements.get(2);
		if (!close.isClosingParenthis())
			throw new FormatException(constants[4], close);
		return new RegexpStatement(statement, variableName, string);
	}

	/**
	 * Parse an element list that represents
	 * a weighted word list each word must be a
	 * category or string of words. It assumes
	 * that spaces (line breaks) are not
	 * significant.
	 * <pre>
	 * { [&lt;string>|&lt;variable> [&lt;number>] [,]]* }
	 * </pre>
	 */
	private static Statement parseStringWords(Statement statement,
			String parentName,
			List preelements) {
		List elements = mergeMinusNumbers(preelements);

		// needs open bracket after leading line breaks
		int posIndex = 0;
		Element posElement = (Element)elements.get(posIndex);
		while (posIndex < elements.size() - 1 && posElement.isLineBreak())
			posElement = (Element)elements.get(++posIndex);
		if (posIndex == elements.size() || !posElement.isOpeningBracket()) {
			throw new FormatException(constants[12], posElement);
		}
		// needs closing bracket at last position
		if (!((Element)elements.get(elements.size() - 1)).isClosingBracket()) {
			throw new FormatException(constants[9], posElement);
		}
		// check parameters
		List list = new ArrayList();
		List parts = splitByComma(elements.subList(posIndex + 1,
			elements.size() - 1));
		for (Iterator i2 = parts.iterator(); i2.hasNext(); ) {
			List subList = (List)i2.next();
			Element e = (Element)subList.get(0);
			// must be variable or string
			if (!e.isVariable() && !e.isString()) {
				throw new FormatException(constants[11], e);
			}
			String word = e.getString();
			switch (subList.size()) {
			case 1:
				list.add(new Word(word, word, 0.0f));
				break;
			case 2:
				Element el = (Element)subList.get(1);
				if (el.isNumber()) {
					list.add(new Word(word, word, Float.parseFloat(
						el.getString())));
				} else
					throw new FormatException(constants[8], el);
				break;
			default:
				throw new FormatException(constants[10], (Element)subList.get(2));
			}
		}
		
		return new StringStatement(statement, parentName, list);
	}

	/**
	 * Merge a minus sign directly followed by a number
	 * into one negative number element.
	 */
	private static List mergeMinusNumbers(List preelements) {
		List elements = new ArrayList();
		for (int i = 0; i < preelements.size()-1; i++) {
			Element a = (Element)preelements.get(i);
			Element b = (Element)preelements.get(i+1);
			if (a.isMinus() && b.isNumber() &&
					a.offset + 1 == b.offset) {
				elements.add(new Element(a.getParent(), a.offset, b.length + 1, b.getType(), b.getLineNumber()));
				i++;
			} else
				elements.add(a);
		}
		elements.add(preelements.get(preelements.size() - 1));
		return elements;
	}
	
	/**
	 * Parse an list of words. It assumes
	 * that spaces (linebreaks) are not significant.
	 * <pre> 
	 * [&lt;string>[[&lt;keyword|variable|number|string>[:&lt;number>]] [,&lt;keyword|variable>[:&lt;number>]]*]] [,]]*
	 * </pre>
	 */
	private static List parseWords(List elements) throws FormatException {
		// split list into comma-separated parts
		List parts = splitByComma(elements);
		// what are there parts made of?
		ArrayList list = new ArrayList();
		for (Iterator i = parts.iterator(); i.hasNext(); ) {
			List el = (List)i.next();
			// skip empty ones
			if (el.size() == 0)
				continue;
			Element el0 = (Element)el.get(0);
			if (!el0.isVariable() && !el0.isString() &&
					!el0.isKeyword()) {
				throw new FormatException(constants[11], el0);
			}
			String word = el0.getString();
			Object value = null;
			float weight = 0;
			switch (el.size()) {
			case 1:
				list.add(new Word(word, word, weight));
				break;
			case 2:
			case 3:
				Element el1 = (Element)el.get(1);
				if (!el1.isString() && !el1.isVariable()
						&& !el1.isKeyword()) {
					if (el1.isNumber()) {
						String sValue = el1.getString();
						double dValue =
							Double.parseDouble(sValue);
						if (dValue != (int)dValue || sValue.indexOf('.') >= 0) {
							value = new Double(dValue);
						} else {
							value = new Integer((int)dValue);
						}
					} else {
						throw new FormatException(
							constants[63], el1);
					}
				} else {
					value = el1.getString();
				}
				if (el.size() == 3) {
					el1 = (Element)el.get(2);
					if (!el1.isNumber()) {
						throw new FormatException(
							constants[8], el1);
					}
					weight = Float.parseFloat(
							el1.getString());
				}
				list.add(new Word(word, value, weight));
				break;
			default:
				if (!((Element)el.get(1)).isOpeningSquare()) {
					throw new FormatException(
							constants[64],
							(Element)el.get(3));
				}
				int end;
				el1 = (Element)el.get(el.size() - 1);
				if (el1.isNumber()) {
					weight = Float.parseFloat(
							el1.getString());
					end = el.size() - 1;
				} else if (el1.isClosingSquare()) {
					end = el.size();
				} else {
					throw new FormatException(
							constants[62], 
							el1);
				}
				for (int a = 3; a < end - 1; a += 2) {
					if (!((Element)el.get(a)).isComma()) {
						throw new FormatException(
								constants[62],
								(Element)el.get(a));
					}
				}
				ArrayList values = new ArrayList();
				for (int a = 2; a < end - 1; a += 2) {
					el1 = (Element)el.get(a);
					if (el1.isString() || el1.isVariable()
							|| el1.isKeyword()) {
						values.add(el1.getString());
					} else if (el1.isNumber()) {
						String sValue = el1.getString();
						double dValue =
							Double.parseDouble(sValue);
						if (dValue != (int)dValue || sValue.indexOf('.') >= 0) {
							values.add(new Double(dValue));
						} else {
							values.add(new Integer((int)dValue));
						}
					} else {
						throw new FormatException(
								constants[61],
								el1);
					}
				}
				list.add(new Word(word, values, weight));
				break;
			}
		}
		return list;
	}

	/**
	 * Parse an element list that represents
	 * a bracketed word list. It assumes
	 * that spaces (line breaks) are not
	 * significant.
	 */
	private static Statement parseStrings(Statement statement,
			String parentName,
			List preelements) {
		List elements = mergeMinusNumbers(preelements);

		// needs open bracket after leading line breaks
		int posIndex = 0;
		Element posElement = (Element)elements.get(posIndex);
		while (posIndex < elements.size() - 1 && posElement.isLineBreak())
			posElement = (Element)elements.get(++posIndex);
		if (posIndex == elements.size() || !posElement.isOpeningBracket()) {
			throw new FormatException(constants[12], posElement);
		}
		// needs closing bracket at last position
		if (!((Element)elements.get(elements.size() - 1)).isClosingBracket()) {
			throw new FormatException(constants[9], null);
		}
		// returns words
		List list = parseWords(elements.subList(posIndex + 1,
			elements.size() - 1));

		return new StringStatement(statement, parentName, list);
	}
	
	/**
	 * Parse an element list that represents
	 * a rule structure.
	 * <pre>
	 *     [[prob]] &lt;rule symbol> [[prob]] &lt;expression> [action]
	 *     where prob = &lt;number>
	 * </pre>
	 */
	private static RuleStatement parseWeightedRule(
		Statement statement, String name, List preelements)
		throws FormatException
	{
		int a = 0;
		float prob = 0;
		// parse until the first non-space element
		if ((a = nextNonLineBreak(preelements, a)) < 0) {
			throw new FormatException(constants[3], null);
		}
		Element el = (Element)preelements.get(a++);
		// check for probability
		if (el.isOpeningSquare()) {
			// parse until the first non-space element
			if ((a = nextNonLineBreak(preelements, a)) < 0)
				throw new FormatException(constants[3], null);
			el = (Element)preelements.get(a++);
			if (el.getType() != Element.ElementType.number) {
				throw new FormatException(constants[8], el);
			}
			
			// read probability
			prob = Float.parseFloat(el.getString());
			
			// parse until the first non-space element
			if ((a = nextNonLineBreak(preelements, a)) < 0)
				throw new FormatException(constants[3], null);
			el = (Element)preelements.get(a++);
			if (!el.isClosingSquare()) {
				throw new FormatException(constants[16], el);
			}

			// parse until the first non-space element
			if ((a = nextNonLineBreak(preelements, a)) < 0)
				throw new FormatException(constants[3], null);
			el = (Element)preelements.get(a++);
		}
		if (!el.isRuleSymbol()) {
			throw new FormatException(constants[17], el);
		}
		// check for probability after the rule symbol
		if ((a = nextNonLineBreak(preelements, a)) < 0)
			throw new FormatException(constants[3], el);
		el = (Element)preelements.get(a);
		if (el.isOpeningSquare()) {
			// parse until the first non-space element
			a++;
			if ((a = nextNonLineBreak(preelements, a)) < 0)
				throw new FormatException(constants[3], null);
			el = (Element)preelements.get(a++);
			if (el.getType() == Element.ElementType.number) {
				// read probability
				prob = Float.parseFloat(el.getString());
				
				// parse until the first non-space element
				if ((a = nextNonLineBreak(preelements, a)) < 0)
					throw new FormatException(constants[3], null);
				el = (Element)preelements.get(a++);
				if (!el.isClosingSquare()) {
					throw new FormatException(constants[16], el);
				}
	
				// parse until the first non-space element
				if ((a = nextNonLineBreak(preelements, a)) < 0)
					throw new FormatException(constants[3], null);
			} else {
				// take a step back for the opening bracket
				a -= 2;
			}
		}
		
		try {
			return buildRule(statement, name, prob, 
				preelements.subList(a, preelements.size()));
		} catch (FormatException x) {
			if (x.getLineNumber() == 0)
				x.setLineNumber(el.getLineNumber());
			throw x;
		}
	}

	/**
	 * Collects all variables names from a rule.
	 */
	private static void collectNames(TreeNode node, Set set) {
		if (((RuleElement)node.getValue()).getName() != null)
			set.add(((RuleElement)node.getValue()).getName());
		if (node.getChildren() != null)
			for (Iterator i = node.getChildren().iterator(); i.hasNext(); )
				collectNames((TreeNode)i.next(), set);
	}
	
	/**
	 * Build a rule tree and its action from syntax elements.
	 * @throws FormatException
	 */
	private static RuleStatement buildRule(Statement statement, String name,
			float prob, List elements)
		throws FormatException 
	{
		// find opening bracket
		int a = -1;
		Element bracket = null;
		for (int b = 0; b < elements.size(); b++) {
			// find opening bracket or map symbol
			if (((Element)elements.get(b)).isOpeningBracket() ||
				((Element)elements.get(b)).isMapSymbol()) {
				a = b;
				break;
			}
		}
		TreeNode tree = parseExpression(removeLineBreaks(a < 0 ? elements :
			elements.subList(0, a)));
		
		// scan all element that are part of the expression for names
		TreeSet variables = new TreeSet();
		collectNames(tree, variables);
		
		if (a != -1) {
			// get list for action
			AbstractAction act;
			if (((Element)elements.get(a)).isOpeningBracket()) {
				if (!((Element)elements.get(elements.size() - 1)).isClosingBracket())
					throw new FormatException(constants[56], null);
				List body = elements.subList(a + 1,
					elements.size() - 1);
				
				// is action a snippet?
				if (((Element)elements.get(a + 1)).isStar()) {
					// take all tokens after the star as the script snippet, until the end before the closing bracket
					Element e0 = (Element)body.get(1);
					Element ee = (Element)body.get(body.size() - 1);
					String script = e0.getParent().substring(e0.offset, ee.offset + ee.length);
					
					if (!script.startsWith(""))
						throw new FormatException(
							constants[58], e0);
					
					act = new GroovyAction(script, variables);
				} else {
					List actions = parseActions(body);
					// create a simple action for the grammar
					act = new SimpleAction(actions, variables);
				}
			} else {
				// arithmetic expression after the map symbol
				// transform to postfix
				Stack st = toPostfix(elements.subList(a + 1,
						elements.size()));
				// create a simple action for the grammar
				List commands = new ArrayList();
				commands.add(new Command(constants[57], st.toArray()));
				act = new SimpleAction(commands, variables);
			}
			
			return new RuleStatement(statement, name, prob, tree, act);
		} else {
			return new RuleStatement(statement, name, prob, tree, new SimpleAction(null, variables));
		}
	}

	/**
	 * Parses the list of commands of a rule action.
	 * @param elements tokens
	 * @return commands
	 * @throws FormatException 
	 */
	private static List parseActions(List elements) throws FormatException {
		List result = new ArrayList();
		// split into segments by semicolon
		List segments = splitActions(elements);
		// parse each segment
		for (Iterator i = segments.iterator(); i.hasNext(); ) {
			// remove line breaks
			List segment = removeLineBreaks((List)i.next());
			
			Command c = parseCommand(segment);
			if (c != null)
				result.add(c);
			else
				throw new FormatException(constants[59],
						(Element)segment.get(0));
		}
		return result;
	}
	
	/**
	 * Splits the list of elements around statements.
	 * @param elements tokens
	 * @return lists of elements between semicolons, or line breaks before assignments
	 */
	private static List splitActions(List elements) {
		// result list
		List result = new ArrayList();
		// use start index to collect segments
		int index = 0;
		for (int i = 0; i < elements.size(); i++) {
			if (((Element)elements.get(i)).isSemicolon() ||
					(((Element)elements.get(i)).isLineBreak() && i < elements.size() - 2
							&& ((Element)elements.get(i + 2)).isEqualSign())) {
				// add minimal length lists
				if (i - index > 0) {
					List segment = removeLineBreaks(elements.subList(index,  i));
					if (segment.size() > 0)
						result.add(segment);
				}
				index = i + 1;
			} 
		}
		if (index < elements.size()) {
			List segment = removeLineBreaks(elements.subList(index, elements.size()));
			if (segment.size() > 0)
				result.add(segment);
		}
		return result;
	}
	
	/**
	 * Split tokens by comma or line break outside square brackets.
	 */
	private static List splitByComma(List list) {
		List list2 = new ArrayList(); // List
		int index = 0;
		int depth = 0;
		for (int a = 0; a < list.size(); a++) {
			if (((Element)list.get(a)).isOpeningSquare())
				depth++;
			else if (((Element)list.get(a)).isClosingSquare())
				depth--;
			else if (depth > 0)
				continue;
			else if (((Element)list.get(a)).isComma() ||
					((Element)list.get(a)).isLineBreak()) {
				if (a - index > 0)
					list2.add(list.subList(index, a));
				index = a + 1;
			}
		}
		if (index < list.size())
			list2.add(list.subList(index, list.size()));
		return list2;
	}
	
	private static List removeLineBreaks(List preelements) {
		List elements = new ArrayList(); // Element[]
		for (Iterator i = preelements.iterator(); i.hasNext(); ) {
			Element e = (Element)i.next(); 
			if (!e.isLineBreak())
				elements.add(e);
		}
		return elements;
	}
	
	/**
	 * Create an assignment from
	 * &lt;variable> = &lt;expression>.
	 * @return the command, or null for less than three elements.
	 * @throws FormatException
	 */
	private static Command parseCommand(List parameters) throws FormatException {
		if (parameters.size() < 3)
			return null;
		if (!((Element)parameters.get(0)).isVariable())
			throw new FormatException(constants[25], (Element)parameters.get(0));
		if (!((Element)parameters.get(1)).isEqualSign()) {
			throw new FormatException(constants[77], (Element)parameters.get(1));
		}
		Stack st = toPostfix(parameters.subList(2, parameters.size()));
		return new Command(((Element)parameters.get(0)).getString(), st.toArray());
	}
	
	/**
	 * Create an arithmetic expression in postfix order.
	 * @return expression in postfix order
	 * @throws FormatException
	 */
	private static Stack toPostfix(List list) throws FormatException {
		// markers for opened square brackets and parentheses
		final String squareOpening = "";
		final String parenOpening = "";

		// create stacks for the algorithm
		Stack ops = new Stack();
		Stack out = new Stack();

		// operandFlag lets operators follow operands only
		boolean operandFlag = false;
		// go through tokens
		for (Iterator i = list.iterator(); i.hasNext(); ) {
			Element e = (Element)i.next();
			if (e.isOpeningParenthis()) {
				if (operandFlag) {
					// for a (...) following an operand,
					// flush ops before adding a ( to ops
					while (!ops.empty()) {
						String op = ops.peek().toString();
						if (operatorRank[' '] > operatorRank[op.charAt(0)])
							break;
						out.push(ops.pop());
					}
					ops.push(" ");
					operandFlag = false;
				}
				ops.push(parenOpening);
			} else if (e.isClosingParenthis()) {
				operandFlag = true;
				if (!ops.contains(parenOpening))
					throw new FormatException(constants[2], e);
				// pop until the first opening marker
				String last = (String)ops.pop();
				while (!last.equals(parenOpening)) {
					out.push(last);
					last = (String)ops.pop();
				}
			} else if (e.isOpeningSquare()) {
				if (operandFlag) {
					// for a [...] following an operand,
					// flush ops before adding a [ to ops
					while (!ops.empty()) {
						String op = ops.peek().toString();
						if (operatorRank[' '] > operatorRank[op.charAt(0)])
							break;
						out.push(ops.pop());
					}
					ops.push(" ");
					operandFlag = false;
				}
				ops.push(squareOpening);
			} else if (e.isClosingSquare()) {
				// remember number of operands
				int length = 0;
				if (!ops.contains(squareOpening))
					throw new FormatException(constants[2], e);
				// pop until the first opening square marker
				Object last = ops.pop();
				while (!last.equals(squareOpening)) {
					assert last.equals("");
					length++;
					last = ops.pop();
				}
				// the last operand is not followed by a separator
				if (operandFlag)
					length++;
				// push list instruction
				out.push(length);
				out.push(new Integer(0));
				out.push(squareOpening);
				operandFlag = true;
			} else if (e.isSymbol() &&
					(e.getString().equals("") ||
					e.getString().equals("") ||
					e.getString().equals("") ||
					e.getString().equals("") ||
					e.getString().equals("") ||
					e.getString().equals(constants[21]))) {
				operandFlag = false;
				// an operator unloads ops until an operator
				// of lower rank
				while (!ops.empty()) {
					String op = ops.peek().toString();
					if (operatorRank[e.getString().charAt(0)] >
							operatorRank[op.charAt(0)])
						break;
					if (e.getString().equals("") && op.equals(squareOpening))
						break;
					out.push(ops.pop());
				}
				// push operator
				ops.push(e.getString());
			} else {
				if (operandFlag) {
					// flush ops before adding an operand
					// until an operator of lower rank
					while (!ops.empty()) {
						String op = ops.peek().toString();
						if (operatorRank[' '] > operatorRank[op.charAt(0)])
							break;
						out.push(ops.pop());
					}
					ops.push(" ");
				}
				// at operand follows the operator
				operandFlag = true;
				// push operand to stack of output
				if (e.isString())
					out.push('"' + e.getString() + '"');
				else if (e.isInteger())
					out.push(Integer.parseInt(e.getString()));
				else if (e.isDouble())
					out.push(Double.parseDouble(e.getString()));
				else if (e.isVariable())
					out.push(e.getString());
				else if (e.isKeyword() &&
					(e.getString().equals(constants[19]) ||
					e.getString().equals(constants[20])))
					out.push(e.getString());
				else
					throw new FormatException(constants[18], e);
			}
		}
		// empty the ops
		while (!ops.empty()) {
			out.push(ops.pop());
		}
		return out;
		
	}

	/**
	 * Create a tree structure out of sequential elements.
	 * Implicit space operators are inserted between adjacent
	 * operands, the elements are brought into postfix order
	 * and then turned into a tree.
	 * @throws FormatException
	 */
	private static TreeNode buildTree(List preelements) throws FormatException {
		Element offendingElement = null;
		TreeNode result;

		if (preelements.size() == 0)
			throw new FormatException(constants[1], null);
		
		// becomes used to reorganise the placement of elements
		final Element[] elements = new Element[preelements.size()];
		final Element spaceSymbol = new Element();
		spaceSymbol.setType(Element.ElementType.symbol);
		spaceSymbol.setText(" ");
		final Element optionalSymbol = new Element();
		optionalSymbol.setType(Element.ElementType.symbol);
		optionalSymbol.setText("");
		
		// convert list into array for ease of use
		preelements.toArray(elements);

		// insert space symbols when needed
		List list = new ArrayList(); // Element[]
		for (int a = 0; a < elements.length - 1; a++) {
			list.add(elements[a]);
			if (!needsImplicitSpace(elements[a], elements[a + 1]))
				continue;
			
			list.add(spaceSymbol);
		}
		list.add(elements[elements.length - 1]);

		try {
			// create stacks for holding intermediate values
			// while building the tree
			Stack ops = new Stack();
			Stack out = new Stack();

			// run algorithm to create a reverse polish representation
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Element e = (Element)i.next();
				offendingElement = e;
				if (e.isOpeningParenthis()) {
					ops.push(e);
				} else if (e.isOpeningSquare()) {
					// the optional marker stays after the square bracket is closed
					ops.push(optionalSymbol);
					ops.push(e);
				} else if (e.isClosingParenthis()) {
					// pop the stuff within parenthesis
					Element last = (Element)ops.pop();
					while (true) {
						if (last.isOpeningParenthis()) {
							break;
						}
						out.push(last);
						last = (Element)ops.pop();
					}
				} else if (e.isClosingSquare()) {
					// pop the stuff within square brackets
					Element last = (Element)ops.pop();
					while (true) {
						if (last.isOpeningSquare()) {
							break;
						}
						out.push(last);
						last = (Element)ops.pop();
					}
				} else if (e.isSymbol() && operatorPriority[e.getString().charAt(0)] > 0) {
					// an operator unloads all stored operators until
					// the first of lesser priority
					while (!ops.empty()) {
						Element op = (Element)ops.peek();
						if (operatorPriority[e.getString().charAt(0)] >
								operatorPriority[op.getString().charAt(0)])
							break;
						out.push(ops.pop());
					}
					ops.push(e);
				} else if (e.isVariable() || e.isString()) {
					// other operands go put into output in the order they came
					out.push(e);
				} else {
					throw new FormatException(
							constants[0],
							e);
				}
			}
			// empty the ops
			while (!ops.empty()) {
				out.push(ops.pop());
			}

			// created postfix stack, move it into result with recursion
			result = buildNode(out);
		} catch (EmptyStackException x) {
			throw new FormatException(
				constants[2], offendingElement);
		}
	
		return result;
	}

	/**
	 * Implicit spaces are inserted between a full symbol
	 * and a following full symbol.
	 */
	private static boolean needsImplicitSpace(Element cur, Element next) {
		boolean firstIsFull = true;

		// Current symbol must be full
		if (cur.isSymbol()) {
			firstIsFull = cur.getString().equals("") ||
				cur.getString().equals("") ||
				cur.getString().equals("") ||
				cur.getString().equals("") ||
				cur.getString().equals("");
		}
		
		// next symbol must be full 
		boolean secondIsFull = true;
		if (next.isSymbol()) {
			secondIsFull = next.isOpeningParenthis() ||
					next.getString().equals("");
		}
		
		return firstIsFull && secondIsFull;
	}

	/**
	 * Build the tree recursively from a postfix stack.
	 */
	private static TreeNode buildNode(Stack list) throws FormatException {
		TreeNode node;
		Element e = (Element)list.pop();
		if (e.isSymbol()) {
			switch (e.getString().charAt(0)) {
			case ' ': {
				// combination of two symbols|term
				node = new TreeNode(new RuleElement(null, 0));
				TreeNode second = buildNode(list);
				TreeNode first = buildNode(list);
				node.addChild(first);
				node.addChild(second);
				// after finishing both children, test whether
				// this node must become optional too
				if (((RuleElement)second.getValue()).isOptional() &&
						((RuleElement)first.getValue()).isOptional())
				{
					((RuleElement)node.getValue()).
						addType(2);
				} 
				break;
			}
			case '|':	{
				// alternative, this enables paths to the left and
				// to the right
				node = new TreeNode(new RuleElement(null, 1));
				TreeNode second = buildNode(list);
				TreeNode first = buildNode(list);
				// nested alternatives are merged into this node
				if (((RuleElement)first.getValue()).isOr())
					node.addChildren(first.getChildren());
				else
					node.addChild(first);
				if (((RuleElement)second.getValue()).isOr())
					node.addChildren(second.getChildren());
				else
					node.addChild(second);
				break;
			}
			case '&':	{
				RuleElement el;
				if (e.getString().equals(""))
					el = new RuleElement(null, 8);
				else if (e.getString().equals(constants[68]))
					el = new RuleElement(null, 16);
				else
					throw new FormatException(constants[67] + e.getString(), e);
				// make it a type or comprising elements
				node = new TreeNode(el);
				TreeNode second = buildNode(list);
				node.addChild(buildNode(list));
				node.addChild(second);
				break;
			}
			case '?':
				// ? multiplicator adds optional flag to term
				// reads and modifies a sub term
				node = buildNode(list);
				((RuleElement)node.getValue()).addType(2);
				break;
			case '*':
				// * multiplicator makes sub element optional and repeating
				node = new TreeNode(new RuleElement(null, 6));
				node.addChild(buildNode(list));
				break;
			case '+':
				// + multiplicator repeats sub element
				node = new TreeNode(new RuleElement(null, 4));
				node.addChild(buildNode(list));
				break;
			case '=':
			case ':': {
				// = assigns a name
				node = buildNode(list);
				Element nameElement = (Element)list.pop();
				if (!nameElement.isVariable()) {
					throw new FormatException(
						constants[66],
						nameElement);
				}
				boolean needsWrap = node.isLeaf() ||  
						((RuleElement)node.getValue()).isRepeating() ||
						((RuleElement)node.getValue()).isOptional() ||
						((RuleElement)node.getValue()).getName() != null;
				RuleElement element;
				if (!needsWrap)
					((RuleElement)node.getValue()).setName(nameElement.getString());
				else {
					element = new RuleElement(nameElement, 0);
					TreeNode wrapper = new TreeNode(element);
					wrapper.addChild(node);
					node = wrapper;
				}
				break;
			}
			default:
				throw new FormatException(constants[65], e);
			}
		} else if (e.isString()) {
			node = new TreeNode(new RuleElement(e, 0));
		} else if (e.isVariable()) {
			node = new TreeNode(new RuleElement(e, 0));
		} else {
			assert false;
			throw new FormatException(
				constants[69],
				e);
		}

		return node;
	}

	/**
	 * Parse an expression that consists of rule element names,
	 * alternatives and symbols for combination, repetition
	 * and optionality. Word lists between slashes are replaced
	 * by generated variables and resolved after building the tree.
	 * @throws FormatException
	 */
	private static TreeNode parseExpression(List elements)
		throws FormatException 
	{
		final Map substitutes = new HashMap(); // List[Element], name|null

		// keep map number
		int mapNumber = 0;
		// list for new elements of expression
		List list = new ArrayList(); // Element

		// look for slash lists
		for (int i = 0; i < elements.size(); i++) {
			// search for slash symbol
			Element first = (Element)elements.get(i);
			if (first.isSlash()) {
				// scan until next slash
				int j = i + 1;
				while (j < elements.size() &&
					!((Element)elements.get(j)).isSlash()) 
				{
					j++;
				}
				if (j == elements.size()) {
					// illegal end
					throw new FormatException(constants[13], first);
				}

				// create a sequence of all insides
				List list2 = parseWords(elements.subList(
					i + 1, j));

				// This is important, as it forwards the scanner index
				i = j;
				
				// create a name for the group that summarizes the substitute
				String map = constants[14] + 
					(mapNumber++);
				substitutes.put(map, list2);
				
				// make map an element in expression
				list.add(new Element(map, 0, map.length(),
					Element.ElementType.variable, first.getLineNumber()));
			} else {
				list.add(first);
			}
		}

		// build the tree from the substituted expression
		TreeNode result = buildTree(list);

		// go through tree and resolve substitutes
		resolveSlashes(result, substitutes);
		
		return result;
	}

	private static void resolveSlashes(TreeNode tree, Map substitutes) {
		if (tree == null)
			return;
		// if node is element node
		if (tree.isLeaf()) {
			// is it a substitute?
			String name = ((RuleElement)tree.getValue()).getName();
			if (substitutes.containsKey(name)) {
				((RuleElement)tree.getValue()).setName(null);
				((RuleElement)tree.getValue()).setElement(substitutes.get(name));
			}
		} else {
			// go through sub tree if not
			for (Iterator i2 = tree.getChildren().iterator(); i2.hasNext(); ) {
				TreeNode node = (TreeNode)i2.next();
				resolveSlashes(node, substitutes);
			}
		}
	}

	/**
	 * Masks a single character with a fixed key,
	 * longer strings are returned unchanged.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= (char) 0x59;
		return chars;
	}

	/**
	 * Decodes the characters with a rotating key
	 * and interns the resulting string.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) (i % 5 == 0 ? 7 : i %5 == 1 ? 54 : i % 5 == 2 ? 18 : i %5 == 3 ? 44 : 89);
		return new String(chars).intern();
	}
}
