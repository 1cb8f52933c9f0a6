package gram.compiler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The command-line compiler: compiles grammar files and prints what they compiled.
 */
public class GrammarCompiler {

	/**
	 * Compile a grammar text.
	 * @return the compiled statements, rules grouped.
	 * @throws FormatException
	 */
	public static List compile(String text) {
		Statement[] statements = GrammarParser.splitStatements(TextParser.parse(text));
		List parsed = new ArrayList(); // Statement
		for (int a = 0; a < statements.length; a++) {
			Statement s = GrammarParser.parseStatement(statements[a]);
			if (s != null)
				parsed.add(s);
		}
		return GrammarParser.groupRules(parsed);
	}

	/**
	 * Compile each file that is given and print what it compiled,
	 * or the file and line of the first error.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("usage: java -jar gram.jar FILE.gram...");
			System.exit(2);
		}
		for (int a = 0; a < args.length; a++) {
			String text = new String(Files.readAllBytes(Paths.get(args[a])), StandardCharsets.UTF_8);
			try {
				for (Iterator i = compile(text).iterator(); i.hasNext(); )
					System.out.println(i.next());
			} catch (FormatException x) {
				System.err.println(args[a] + ":" + x.getLineNumber() + ": " + x.getMessage());
				System.exit(1);
			}
		}
	}
}
