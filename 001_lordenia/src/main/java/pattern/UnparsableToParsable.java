/*
 * Repairs a Java snippet so that the Eclipse JDT parser accepts it, recording every step in a text
 * log. The input first goes through regex checks for stack traces, XML, log output, URLs, paths,
 * java version output and SQL, and input that matches any of them is left unchanged. Otherwise
 * comments are stripped, a dummy class and method are wrapped around the snippet where no
 * declaration is found, and the code is parsed. Each reported problem is patched in the shared
 * builder by inserting, deleting or replacing text, and the code is parsed again. This repeats
 * until no problems remain, the problem set stops changing, or five rounds pass, and the status
 * flags and resultsLog record why it stopped.
 */
package pattern;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

import util.CollectionsMasterList;
import util.Constants;
import util.PrimitivesMasterList;

public class UnparsableToParsable {
	
	/**
	 * Collects every logged code snapshot, problem list and termination summary; it is only
	 * written out by writeResultsToFile or writeResultsToConsole.
	 */
	private StringBuilder resultsLog = new StringBuilder();
	
	
	/**
	 * Wrapper text added by addEnclosingClassAndMethod so that bare statements form a compilation
	 * unit; each suffix closes its matching prefix.
	 */
	private final String DUMMY_CLASS_PREFIX = "public class DummyClass {\n";
	private final String DUMMY_METHOD_PREFIX = "public void dummyMethod() {\n";
	private final String DUMMY_METHOD_SUFFIX = "\n}";
	private final String DUMMY_CLASS_SUFFIX = "\n}";
	
	/**
	 * Upper bound on repair rounds in convertUnparsableCodeToParsableCode; the loop stops once the
	 * counter reaches this value even if problems remain.
	 */
	private final int MAX_ITERATIONS = 5;
	
	
	private String unparsableCode;
	/**
	 * Working copy that every repair step edits in place; problem offsets from the parser refer to
	 * its current contents, so it must not change between parsing and resolving.
	 */
	private StringBuilder code;
	
	
	/**
	 * Outcome flags set by convertUnparsableCodeToParsableCode; when several are set, the final
	 * log reports the first in notJavaCode, parsable, moreProblemsThanBefore,
	 * sameProblemsAsBefore, maxIterationsReached, enclosingClassMethod order.
	 */
	private boolean notJavaCode = false;
	private boolean parsable = false;
	private boolean moreProblemsThanBefore = false;
	private boolean sameProblemsAsBefore = false;
	private boolean maxIterationsReached = false;
	private boolean enclosingClassMethod = false;
	
	/**
	 * Category returned by checkIsNotJavaCode; NONE means no non-Java pattern matched and repair
	 * may proceed.
	 */
	enum notJavaCodeReason {STACKTRACE, XML, LOG_OUTPUT, JAVA_COMMAND, URL, PATH, SQL, NONE};
	
	
	/**
	 * Keeps the raw input and a separate mutable builder, so edits to the builder leave
	 * unparsableCode as given.
	 */
	public UnparsableToParsable (String code) {
		unparsableCode = code;
		this.code = new StringBuilder(code);
	}
	
	
	// getters
	public boolean isNotJavaCode() 
	{
		return notJavaCode;
	}

	public boolean isParsable() 
	{
		return parsable;
	}

	public boolean isMoreProblemsThanBefore() 
	{
		return moreProblemsThanBefore;
	}

	public boolean isSameProblemsAsBefore() 
	{
		return sameProblemsAsBefore;
	}

	public boolean isMaxIterationsReached() 
	{
		return maxIterationsReached;
	}

	public boolean isEnclosingClassMethod() 
	{
		return enclosingClassMethod;
	}

	public String getAfterCode()
	{
		return this.code.toString();
	}
	
	
	/**
	 * Uses find rather than matches, so a pattern matching anywhere in the current builder counts,
	 * not only a match of the whole text.
	 */
	private boolean isMatch (Pattern p)
	{
		Matcher m = p.matcher(this.code);
		return m.find();
	}
	
	private boolean isMatch (Pattern p, String s)
	{
		Matcher m = p.matcher(s);
		return m.find();
	}
	
	
	private boolean isStackTrace ()
	{
		return isMatch(Constants.STACKTRACE_REGEX_PATTERN);
	}
	
	private boolean isXML ()
	{
		return isMatch(Constants.XML_REGEX_PATTERN);
	}
	
	private boolean isJavaVersionConsoleOutput ()
	{
		return isMatch(Constants.JAVA_VERSION_REGEX_PATTERN);
	}
	
	public boolean isLogOutput ()
	{
		return isMatch(Constants.LOG_OUTPUT_REGEX_PATTERN);
	}
	
	private boolean isUrl ()
	{
		return isMatch(Constants.URL_REGEX_PATTERN);
	}
	
	private boolean isPath ()
	{
		return isMatch(Constants.PATH_REGEX_PATTERN);
	}
	
	private boolean isSQL ()
	{
		return isMatch(Constants.SQL_REGEX_PATTERN);
	}
	
	
	/**
	 * Tests run in a fixed order and the first match wins; text that matches both the stack trace
	 * and the URL pattern is reported as STACKTRACE.
	 */
	public notJavaCodeReason checkIsNotJavaCode ()
	{
		if (isStackTrace()) return notJavaCodeReason.STACKTRACE;
		if (isXML()) return notJavaCodeReason.XML;
		if (isLogOutput()) return notJavaCodeReason.LOG_OUTPUT;
		if (isUrl()) return notJavaCodeReason.URL;
		if (isPath()) return notJavaCodeReason.PATH;
		if (isJavaVersionConsoleOutput()) return notJavaCodeReason.JAVA_COMMAND;
		if (isSQL()) return notJavaCodeReason.SQL;
		return notJavaCodeReason.NONE;
	}

	
	/**
	 * Compares problems by their start#end#ID keys, so duplicates collapse; returns true when
	 * every previous key appears in the current set, and the caller also requires equal array
	 * lengths.
	 */
	private boolean isPrevAndCurrentProblemsSame (IProblem[] prev, IProblem[] curr)
	{
		Set<String> prevProblemsHash = new HashSet<String>();
		Set<String> currProblemsHash = new HashSet<String>();
		
		for (IProblem p : prev) 
		{
			prevProblemsHash.add(getProblemHash(p));
		}
		
		for (IProblem p : curr) 
		{
			currProblemsHash.add(getProblemHash(p));
		}

		for (String pHash : prevProblemsHash)
		{
			if (!currProblemsHash.contains(pHash))
			{
				return false;
			}
		}
		
		return true;
	}
	
	
	private String getProblemHash (IProblem p)
	{
		// Builds a key such as "10#12#5" for a problem at offsets 10 to 12 with ID 5, so problems
		// at the same place and of the same kind compare equal across parses.
		return p.getSourceStart() + "#" + p.getSourceEnd() + "#" + p.getID();
	}
	
	
	/**
	 * Copies the builder into a char array because ASTParser takes its source as characters.
	 */
	private IProblem[] getParsingProblems ()
	{
		char[] source = new char[code.length()];
		code.getChars(0, code.length(), source, 0);

		// Parses as a whole compilation unit with Java 14 compliance, which is why the snippet is
		// wrapped in a class first.
		ASTParser parser = ASTParser.newParser(AST.JLS14);
		parser.setSource(source);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);

		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_14, options);
		parser.setCompilerOptions(options);

		CompilationUnit cu = null;
		try {
			// An exception or a null result yields an empty array, so the caller treats a failed
			// parse the same as a problem-free one.
			cu = (CompilationUnit) parser.createAST(null);
		} catch (Exception e) {
			return new IProblem[0];
		}
		
		if (cu == null) return new IProblem[0];
		
		return cu.getProblems();
	}
	
	
	/**
	 * Problems are walked from last to first, so an edit at a later offset never shifts the
	 * offsets of problems still to be handled earlier in the text.
	 */
	private void resolveParsingProblems (IProblem[] problems)
	{
		// Starts beyond the end of the code so that the first problem handled is never skipped.
		int prevTokenStart = code.length()+1;
		
        for (int i=problems.length-1; i>=0; i--)
        {
        	IProblem problem = problems[i];
        	
        	// skip the problem if it is inside or part of the region of the problem we have already expanded at before  
        	if (problem.getSourceStart() >= prevTokenStart || problem.getSourceEnd() >= prevTokenStart) continue;
        	
        	// Later problems that overlap or follow this start are skipped, since the text they
        	// point at may already have been changed by this pass.
        	prevTokenStart = problem.getSourceStart();
        	
        	// Problem IDs are compared after masking, so only their low bits select a branch.
        	int key = keyFromID(problem.getID());
        	
        	if (key == 232 || key == 233)
        	{
        		// delete unbalanced parenthesis or curly brace ")", "}"
        		
        		int lineStart = problem.getSourceStart() - 1;
        		// The region is widened by one character on each side and then grown to the
        		// surrounding line breaks; the lineStart loop stops at -1 if no earlier line break
        		// exists.
        		int lineEnd = problem.getSourceEnd() + 1;
        		
        		while (lineStart >= 0 && lineStart < code.length() && code.charAt(lineStart) != '\n') lineStart--;
        		while (lineEnd < code.length() && code.charAt(lineEnd) != '\n') lineEnd++;
        		
        		// for an unbalanced parenthesis the region is kept to the token itself
        		if (key == 232 
        			&& (problem.getArguments()[0].equals(")") || problem.getArguments()[0].equals("(")) 
        			)
        		{
        			lineStart = problem.getSourceStart() - 1;
        			lineEnd = problem.getSourceEnd() + 1;
        		}
        		
        		// the region was expanded to the line,
        		// but only what the problem itself localizes is deleted
        		if (lineStart != problem.getSourceStart() - 1 && lineEnd != problem.getSourceEnd() + 1)
        		{
        			deleteChars(problem.getSourceStart(), problem.getSourceEnd());
        		}
        		// if we didnt manage to expand the region
        		// we delete what the problem itself localizes
        		else
        		{
        			deleteChars(problem.getSourceStart(), problem.getSourceEnd());
        		}
        	}
        	else if (key == 231)
        	{
        		// Argument 1 holds the expected construct; a missing block, an opening brace or a
        		// missing condition after "(" each get a placeholder inserted after the problem's
        		// end.
        		if (problem.getArguments()[1].equals("EmptyStatement"))
        		{
        			addAfter(problem.getSourceEnd(), "\n{ /* MAESTRO-GENERATED EMPTY STATEMENT */ \t}");
        		}
        		else if (problem.getArguments()[1].equals("{"))
        		{
        			addAfter(problem.getSourceEnd(), " {");
        		}
        		else if (problem.getArguments()[0].equals("(") && problem.getArguments()[1].equals("Expression"))
        		{
        			addAfter(problem.getSourceEnd(), "condition /* MAESTRO-GENERATED CONDITION */");
        		}
        	}
        	else if (key == 235)
        	{
        		if (problem.getArguments()[1].equals("Expression"))
        		{
        			// JDT line numbers start at 1 while getLine indexes from 0, hence the minus
        			// one; an empty line gives no context to pick a fix from, so the problem is
        			// skipped.
        			String line = getLine(problem.getSourceLineNumber()-1);
        			if (line.isEmpty()) continue;

        			String exprType = getExpressionType(line);
        			
        			if (exprType.equals("variableDeclarationExpr"))
        			{
        				String replaceStr = generateVariableInitializerFix(problem, line);
        				replaceChars(problem.getSourceStart(), problem.getSourceEnd(), replaceStr);
        			}
        			else if (exprType.equals("assignmentExpr"))
        			{
        				// For an assignment, the offending region is replaced with a placeholder
        				// object so the right-hand side becomes a valid expression.
        				replaceChars(problem.getSourceStart(), problem.getSourceEnd(), "new Object() /* MAESTRO-GENERATED ASSIGNMENT */");
        			}
        			
        		}
        		else if (problem.getArguments()[1].equals("Statement"))
        		{
        			// A statement that cannot be parsed is replaced whole by a marker comment and
        			// a print call.
        			replaceChars(problem.getSourceStart(), problem.getSourceEnd(), "/* MAESTRO-GENERATED STATEMENT */\nSystem.out.println(\"dummy print\");");
        		}
        	}
        	else if (key == 204)
        	{
        		if (problem.getArguments()[1].equals("}") 
        			|| problem.getArguments()[1].equals(";") 
        			|| problem.getArguments()[1].equals("{") 
        			)
        		{
        			// The offending token region is overwritten with the token named in argument
        			// 1; for example, a stray character where ";" was expected becomes ";".
        			replaceChars(problem.getSourceStart(), problem.getSourceEnd(), problem.getArguments()[1]);
        		}
        		else if (problem.getArguments()[1].equals("class"))
        		{
        			replaceChars(problem.getSourceStart(), problem.getSourceEnd(), problem.getArguments()[1]);
        		}
        		else if (problem.getArguments()[1].equals("@"))
        		{
        			// Same line-based choice as above: a variable declaration gets a typed
        			// initializer, anything else gets the expected token.
        			String line = getLine(problem.getSourceLineNumber()-1);
        			if (line.isEmpty()) continue;

        			String exprType = getExpressionType(line);
        			
        			if (exprType.equals("variableDeclarationExpr"))
        			{
        				String replaceStr = generateVariableInitializerFix(problem, line);
        				replaceChars(problem.getSourceStart(), problem.getSourceEnd(), replaceStr);
        			}
        			else
        			{
        				replaceChars(problem.getSourceStart(), problem.getSourceEnd(), problem.getArguments()[1]);
        			}
        			
        		}
        	}
        	else if (key == 240)
        	{
        		// Argument 0 here holds the text to insert; ";", "}" and ")" are placed at the end
        		// of the line (";" and "}") or right after the problem (")").
        		if (problem.getArguments()[0].equals(";") 
        			|| problem.getArguments()[0].equals("}")
        			|| problem.getArguments()[0].equals(")")
        			)
        		{
        			int lineEnd = problem.getSourceEnd();
        			if (problem.getArguments()[0].equals(";") || problem.getArguments()[0].equals("}")) 
        			{
        				while(lineEnd < code.length() && code.charAt(lineEnd) != '\n') lineEnd++;
        				// The scan stops on the line break or at the end of the code; stepping
        				// back one puts lineEnd on the last character of the line, so addAfter
        				// inserts before the break.
        				lineEnd--;
        			}
        			
        			// When that line ends in ';', the text from the previous ';' (or comment
        			// marker) up to, but not including, lineEnd is deleted; the expected token is
        			// then added after that ';', which the deletion moved to previousIndex.
        			if (lineEnd >= 0 && lineEnd < code.length() && code.charAt(lineEnd) == ';')
        			{
        				// Searches before the line's own ';', falling back to comment or "--"
        				// markers when no earlier ';' exists.
        				int previousIndex = code.lastIndexOf(";", lineEnd-1);
        				if (previousIndex < 0) previousIndex = code.lastIndexOf("//", lineEnd-1);
        				if (previousIndex < 0) previousIndex = code.lastIndexOf("/*", lineEnd-1);
        				if (previousIndex < 0) previousIndex = code.lastIndexOf("--", lineEnd-1);
        				
        				if (previousIndex >= 0 && previousIndex < code.length() && previousIndex < lineEnd)
        				{
        					// Removes the text between the earlier marker and the line's final
        					// ';', so the token is then added right after that earlier marker.
        					code.delete(previousIndex, lineEnd);
        					lineEnd = previousIndex;
        				}
        			}
        			
        			addAfter(lineEnd, problem.getArguments()[0]);
        		}
        		else if (problem.getArguments()[0].equals("Finally"))
        		{
        			// A try followed directly by finally gets a generic catch block inserted after
        			// the problem region.
        			addAfter(problem.getSourceEnd(), "\ncatch (Exception e) {\n" + 
        				"/* MAESTRO-GENERATED CATCH BLOCK */\n" + 
        				"e.printStackTrace();" +
        			"}");
        		}
        		else if (problem.getArguments()[0].equals("VariableDeclarators"))
        		{
        			// A missing declared type is supplied by inserting Object in front of the
        			// problem start.
        			addBefore(problem.getSourceStart(), "\n/* MAESTRO_GENERATED VARIABLE DECLARATION */\nObject ");
        		}
        		else if (problem.getArguments()[0].equals("AssignmentOperator Expression"))
        		{
        			addAfter(problem.getSourceEnd(), " = $var /* MAESTRO-GENERATED ASSIGNMENT EXPRESSION */");
        		}
        		else if (problem.getArguments()[0].equals(") Statement"))
        		{
        			addAfter(problem.getSourceEnd(), ") {} /* MAESTRO_GENERATED EMPTY BLOCK */");
        		}
        		else if (problem.getArguments()[0].equals("( )"))
        		{
        			// The "( )" argument is inserted verbatim after the problem region, supplying
        			// an empty argument list.
        			addAfter(problem.getSourceEnd(), problem.getArguments()[0]);
        		}
        	}
        	else if (key == 206)
        	{
        		// remove the "--" comment marker
        		int startIndex = code.lastIndexOf("--", problem.getSourceStart());
        		// If no "--" precedes the problem start, startIndex is -1 and replaceChars does
        		// nothing.
        		replaceChars(startIndex, startIndex+2, "");
        	}
        	else if (key == 253)
        	{
        		// Each end of the region is checked on its own, so a literal such as 'abc' becomes
        		// "abc" with one replacement per quote.
        		int start = problem.getSourceStart();
        		int end = problem.getSourceEnd();
        		
        		if (start >= 0 && start < code.length() && code.charAt(problem.getSourceStart()) == '\'') 
        			replaceChars(problem.getSourceStart(), problem.getSourceStart(), "\"");
        		
        		if (end >= 0 && end < code.length() && code.charAt(problem.getSourceEnd()) == '\'') 
        			replaceChars(problem.getSourceEnd(), problem.getSourceEnd(), "\"");
        	}
        	else if (key == 259)
        	{
        		// A closing double quote is added right after the problem region.
        		addAfter(problem.getSourceEnd(), "\"");
        	}
        	else if (key == 260)
        	{
        		// A comment terminator is added right after the problem region.
        		addAfter(problem.getSourceEnd(), "*/");
        	}
        }	
	}
	
	
	/**
	 * Returns an empty string when the line does not match the declaration pattern, so the caller
	 * then deletes the problem region.
	 */
	private String generateVariableInitializerFix (IProblem problem, String line)
	{
		String replaceStr = "";
		
		Matcher mVarDec = Constants.VARIABLE_DECLARATION_EXPR_REGEX_PATTERN.matcher(line);
		if (mVarDec.find())
		{
			String type = mVarDec.group("type");
			replaceStr = "new " + type + "()";
			
			// The greedy pattern removes everything from the first '<' to the last '>', so
			// "Map<String, List<Integer>>" becomes "Map" and is then looked up in the collections
			// list.
			String typeWithoutGenerics = type.replaceAll("<.*>", "");
			
			if (CollectionsMasterList.COLLECTION_CLASSES.contains(typeWithoutGenerics))
			{
				replaceStr = getCollectionDefaultValue (typeWithoutGenerics);
			}
			else if (PrimitivesMasterList.PRIMITIVE_TYPES.contains(type))
			{
				// The lookup uses the type as written, including any generic part, unlike the
				// collections check above.
				replaceStr = getPrimitiveDefaultValue(type);
			}
			
			// The marker comment is appended to every generated initializer, whichever branch
			// chose it.
			replaceStr += " /* MAESTRO-GENERATED VARIABLE INITIALIZER */";
		}
		
		return replaceStr;
	}
	
	
	/**
	 * The declaration pattern is tried first, so a line matching both patterns is classed as a
	 * declaration.
	 */
	private String getExpressionType (String line)
	{
		if (isMatch(Constants.VARIABLE_DECLARATION_EXPR_REGEX_PATTERN, line)) return "variableDeclarationExpr";
		if (isMatch(Constants.ASSIGNMENT_EXPR_REGEX_PATTERN, line)) return "assignmentExpr";
		return "";
	}
	
	
	private String getPrimitiveDefaultValue (String type)
	{
		
		// Types not covered below yield an empty string, leaving only the marker comment as the
		// initializer.
		String val = "";
		
		if (type.equals("int") || type.equals("Integer")
			|| type.equals("short") || type.equals("Short")
			|| type.equals("byte") || type.equals("Byte"))
		{
			val = "0";
		}
		else if (type.equals("boolean") || type.equals("Boolean"))
		{
			val = "true";
		}
		else if (type.equals("String"))
		{
			val = "\"abc\"";
		}
		else if (type.equals("char") || type.equals("Character"))
		{
			val = "'a'";
		}
		else if (type.equals("long") || type.equals("Long"))
		{
			val = "0L";
		}
		else if (type.equals("float") || type.equals("Float"))
		{
			val = "0.0f";
		}
		else if (type.equals("double") || type.equals("Double"))
		{
			val = "0.0";
		}
		
		return val;
	}
	
	
	private String getCollectionDefaultValue (String type)
	{
		// Concrete names such as "ArrayList" keep the default "new ArrayList<>()"; the listed
		// interface names are mapped to concrete classes, e.g. "Queue" becomes "new
		// LinkedList<>()".
		String val = "new " + type + "<>()";
		
		if (type.equals("List")
			|| type.equals("Collection")
			)
		{
			val = "new ArrayList<>()";
		}
		else if (type.equals("Map"))
		{
			val = "new HashMap<>()";
		}
		else if (type.equals("Set"))
		{
			val = "new HashSet<>()";
		}
		else if (type.equals("Queue"))
		{
			val = "new LinkedList<>()";
		}
		
		return val;
	}
	
	
	private String getLine (int lineNumber)
	{
		// Splits on '\n' only; an index outside the resulting array gives an empty string.
		String[] lines = code.toString().split("\n");
		if (lineNumber >= 0 && lineNumber < lines.length) return lines[lineNumber];
		return "";
	}
	
	
	/**
	 * End is inclusive: replaceChars(5, 5, "x") replaces the single character at 5, and start
	 * equal to end + 1 inserts without removing anything.
	 */
	private void replaceChars (int start, int end, String str)
	{
		if (start < 0 || start > code.length() || start > end + 1) return;
		code.replace(start, end + 1, str);
	}
	
	
	private void addBefore (int index, String toAdd)
	{
		if (index < 0 || index > code.length()) return;
		code.insert(index, toAdd);
	}
	
	
	/**
	 * Inserts at index + 1, just after the character at index; when index is the last position the
	 * insertion point is past the end and nothing is added.
	 */
	private void addAfter (int index, String toAdd)
	{
		if (index < 0 || index > code.length()) return;
		if (index + 1 <= code.length()) code.insert(index+1, toAdd);
	}
	
	
	/**
	 * Deletes the inclusive range start..end, for example 3..4 removes two characters;
	 * out-of-range bounds leave the code unchanged.
	 */
	private void deleteChars (int start, int end)
	{
		if (start < 0 || start > code.length() || start > end || end > code.length()) return;
		code.delete(start, end+1);
	}
	
	
	public void addEnclosingClassAndMethod ()
	{		
		// Wrappers go after the last package or import match, so those lines stay at the top level
		// of the compilation unit.
		int start = 0;
		
		Matcher mPackage = Constants.PACKAGE_REGEX_PATTERN.matcher(this.code);
		while (mPackage.find()) 
		{
			start = mPackage.end();
		}

		Matcher mImport = Constants.IMPORT_REGEX_PATTERN.matcher(this.code);
		while (mImport.find()) 
		{
			start = mImport.end();
		}
		
		boolean addClass = false;
		boolean addMethod = false;
			
		if (!isMatch(Constants.METHOD_DECLARATION_REGEX_PATTERN))
		{
			addMethod = true;
		}
		
		if (!isMatch(Constants.CLASS_OR_INTERFACE_DECLARATION_REGEX_PATTERN))
		{
			addClass = true;
		}
		
		
		// The method prefix is inserted first; the class prefix then goes in at the same offset in
		// front of it, giving class, method, body, "}", "}" for a bare statement such as "int x =
		// 1;".
		if (addMethod && addClass)
		{
			code.insert(start, DUMMY_METHOD_PREFIX);
			code.insert(code.length(), DUMMY_METHOD_SUFFIX);
		}
		
		if (addClass) 
		{
			code.insert(start, DUMMY_CLASS_PREFIX);
			code.insert(code.length(), DUMMY_CLASS_SUFFIX);
		}
		
	}
	
	
	
	public void convertUnparsableCodeToParsableCode ()
	{
		// Non-Java input stops before any edit, so the logged code is exactly the input.
		boolean isTerminate = false;
		
		long startTime = System.nanoTime();
		
		notJavaCodeReason reason = checkIsNotJavaCode();
		if (reason != notJavaCodeReason.NONE)
		{
    		notJavaCode = true;
    		isTerminate = true;
    		
    		resultsLog.append("\n\n**************** TERMINATED ****************");
    		printCode();
    	}
		else
		{	
		    // remove all comments
	    	code = new StringBuilder(code.toString().replaceAll("(?s:/\\*.*?\\*/)|//.*", ""));
	    	
	    	addEnclosingClassAndMethod();
	    	
	    	// When the first parse reports no problems, the wrapping alone was enough and no
	    	// repair round runs.
	    	IProblem[] currProblems = getParsingProblems();
	    	IProblem[] prevProblems = new IProblem[0];
	    	
	    	int iterationCnt = 1;
	    	
	    	if (currProblems.length == 0)
	    	{
	    		enclosingClassMethod = true;
	    		isTerminate = true;
	    	}
	    	
	    	while (!isTerminate)
	    	{   		
	    		resultsLog.append("\n\n**************** ITERATION " + iterationCnt + " ****************");
	    		
		    	printCode();
		    	
		    	printProblems(currProblems);
		    	// The problems must be resolved against the exact text they were reported for;
		    	// reparsing after each round refreshes all offsets.
		    	prevProblems = currProblems;
		    	
		    	resolveParsingProblems(currProblems);
	    		currProblems = getParsingProblems();
		    	
		    	if (currProblems.length == 0)
		    	{
		    		parsable = true;
		    		isTerminate = true;
		    	}
		    	
		    	// Equal counts and every earlier key still present mean the last round changed
		    	// nothing the parser cares about, so further rounds would repeat it.
		    	if (currProblems.length == prevProblems.length && isPrevAndCurrentProblemsSame(prevProblems, currProblems))
		    	{
		    		sameProblemsAsBefore = true;
		    		isTerminate = true;
		    	}
		    	
		    	// The count is checked after the round runs, so exactly MAX_ITERATIONS rounds
		    	// happen at most.
		    	if (iterationCnt >= MAX_ITERATIONS)
		    	{
		    		maxIterationsReached = true;
		    		isTerminate = true;
		    	}
		    	
		    	iterationCnt++;
			}
	    	
	    	resultsLog.append("\n\n**************** TERMINATED ****************");
    		printCode();
    		printProblems(currProblems);
		}
		
		resultsLog.append("\n\n----------------------------------------------------------------");
		resultsLog.append("\nReason to terminate: ");
		if (notJavaCode) resultsLog.append("Not java code (" + reason.name() + ")");
    	else if (parsable) resultsLog.append("Code made parsable");
    	else if (moreProblemsThanBefore) resultsLog.append("More problems than before");
    	else if (sameProblemsAsBefore) resultsLog.append("Same problems as before");
    	else if (maxIterationsReached) resultsLog.append("Max iterations (" + MAX_ITERATIONS + ") reached");
    	else if (enclosingClassMethod) resultsLog.append("Enclosing class or method");
    	resultsLog.append("\n----------------------------------------------------------------");
    	
    	long endTime = System.nanoTime();
    	
    	// The elapsed nanoseconds are converted to whole milliseconds, truncating any remainder.
    	resultsLog.append("\nTotal time = " + TimeUnit.MILLISECONDS.convert(endTime - startTime, TimeUnit.NANOSECONDS) + " ms");
		
	}
	
	
	private void printProblems (IProblem[] problems)
	{
		resultsLog.append("\n" + problems.length + " problem(s):");
		
		for (IProblem p : problems)
		{
			resultsLog.append("\n    Pb(" + keyFromID(p.getID()) + ") (line " + p.getSourceLineNumber() + ") (tokens: " + p.getSourceStart() + ", " + p.getSourceEnd() + ") " + p.getMessage());
		}
	}
	
	private void printCode ()
	{
		resultsLog.append("\nCode:\n");
		resultsLog.append(code);
	}
	
	
	/**
	 * Keeps only the low 21 bits of the problem ID and drops any higher bits, so an ID of
	 * 0x40000000 | 232 gives 232.
	 */
	private int keyFromID(int id) 
	{
		id &= 0x1FFFFF; /* 1F = 1 1111 : 21 ON's */
		return id;
	}
	

	
	/**
	 * Write failures are printed and not rethrown, so the caller gets no signal that the log was
	 * not saved.
	 */
	public void writeResultsToFile (File file)
	{
		try {
			FileUtils.writeStringToFile(file, resultsLog.toString(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void writeResultsToConsole ()
	{
		System.out.println(resultsLog);
	}
	
}
