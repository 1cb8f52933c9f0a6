/*
 * Checks the lexer: each element's type, line and text, when a minus sign joins a number, and the
 * line held by the FormatException for an unterminated string.
 */
package gram.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextParserTest {

	/**
	 * Newlines are shown as \n and each element ends with |, so every element in an expected
	 * string is easy to read.
	 */
	private static String describe(Element[] elements) {
		StringBuffer sb = new StringBuffer();
		for (int a = 0; a < elements.length; a++)
			sb.append(elements[a].getType()).append(' ').append(elements[a].getLineNumber())
				.append(' ').append(elements[a].getString().replace("\n", "\\n")).append('|');
		return sb.toString();
	}

	@Test
	public void lexesElementsWithTypesAndLines() {
		Element[] e = TextParser.parse("rule := \"a\\\"b\\tc\" 'd' // note\n\n\n-> [-1.5] x -2 => y");
		assertEquals("variable 1 rule|symbol 1 :=|string 1 a\"b\tc|string 1 d|symbol 2 \\n|"
				+ "symbol 4 ->|symbol 4 [|number 4 -1.5|symbol 4 ]|variable 4 x|symbol 4 -|number 4 2|"
				+ "symbol 4 =>|variable 4 y|", describe(e));
		// Index 7 is -1.5 and index 11 is 2 in the list above.
		assertEquals(true, e[7].isDouble());
		assertEquals(true, e[11].isInteger());
	}

	@Test
	public void minusIsTakenOnlyWhenItStandsDirectlyBeforeTheNumber() {
		assertEquals("symbol 1 (|symbol 1 -|number 1 3|", describe(TextParser.parse("( - 3")));
	}

	@Test
	public void unterminatedStringFailsWithItsLine() {
		try {
			TextParser.parse("a -> b\nc -> \"open\nd");
			fail();
		} catch (FormatException x) {
			assertEquals(2, x.getLineNumber());
		}
	}

	@Test
	public void paragraphSeparatorStartsANewLine() {
		assertEquals(2, TextParser.parse("a -> b\u2029c -> d")[4].getLineNumber());
		try {
			TextParser.parse("a -> b\u2029c -> d\ne -> \"x");
			fail();
		} catch (FormatException x) {
			assertEquals(3, x.getLineNumber());
		}
	}
}
