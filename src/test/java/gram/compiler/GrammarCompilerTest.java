/*
 * Checks that compiling a grammar text yields rule statements grouped under their names, each with
 * a weight, tree and action, and that malformed texts raise FormatException on the expected line.
 * Results are compared through their toString forms, one statement per line.
 */
package gram.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

public class GrammarCompilerTest {

	/**
	 * Puts a newline after every statement, including the last, so each expected string ends in a
	 * newline.
	 */
	private static String compile(String text) {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = GrammarCompiler.compile(text).iterator(); i.hasNext(); )
			sb.append(i.next()).append('\n');
		return sb.toString();
	}

	/**
	 * Passes only when FormatException carries the given line; fail() throws an AssertionError,
	 * which this catch does not take.
	 */
	private static void assertFailsOnLine(int line, String text) {
		try {
			GrammarCompiler.compile(text);
			fail();
		} catch (FormatException x) {
			assertEquals(line, x.getLineNumber());
		}
	}

	@Test
	public void compilesRulesIntoGroups() {
		assertEquals("@ greetings\n"
				+ "greeting [0.0] sequence(\"hello\", name) {who = name}\n"
				+ "greeting [0.5] sequence(\"good\", /morning=morning 0.0, evening=Evening 2.0/) { = morning}\n"
				+ "greeting [0.0] sequence(\"hi\", optional alternative(name, \"there\"))\n"
				+ "name [0.0] who(/john=john 0.0, mary=Mary 2.0/)\n"
				+ "farewell [0.0] sequence(\"bye\", repeating(name)) {* print(\"bye \" + name) }\n"
				+ "thanks [2.0] who=sequence(name, optional repeating(\"thanks\"))\n",
			compile("// a comment\n"
				+ "@ greetings\n"
				+ "greeting := \"hello\" name { who = name }\n"
				+ "-> [0.5] \"good\" /morning, evening \"Evening\" 2/ => morning\n"
				+ "-> \"hi\" (name | \"there\")?\n"
				+ "name -> who=/john, mary \"Mary\" 2/\n"
				+ "farewell := \"bye\" name+ {* print(\"bye \" + name) }\n"
				+ "thanks [2] -> who=name \"thanks\" *\n"));
	}

	@Test
	public void compilesANameAloneOnTheFirstLine() {
		assertEquals("greeting [0.0] hello\ngreeting [0.0] hi\n",
			compile("greeting\n-> hello\n-> hi\n"));
	}

	@Test
	public void splitsStatementsAndActions() {
		// A line starting with | continues the rule above, a newline inside braces separates
		// commands like a semicolon, and ; ends a statement, so "-> g" joins the group of e.
		assertEquals("a [0.0] alternative(b, c, d) {x = \"s\"; y = 2; z = w}\n"
				+ "e [0.0] f\n"
				+ "e [0.0] g\n",
			compile("a -> b | c\n| d { x = \"s\"; y = 2\nz = w }\ne -> f; -> g"));
	}

	@Test
	public void reportsErrorsWithTheirLines() {
		assertFailsOnLine(2, "a -> b\n}\n");
		assertFailsOnLine(2, "a -> b\nc -> d {\ne -> f\n");
		assertFailsOnLine(2, "@ note\n-> b\n");
		assertFailsOnLine(3, "\n\na -> { x = y }");
		assertFailsOnLine(1, "a -> b { x }");
	}
}
