/*
 * Runs the matcher from the command line over stored instance files, each named
 * exception_instance_failingLine. For each file it rebuilds the code, finds the method that
 * encloses the failing line and ranks posts for the exception. It prints up to five ids and
 * appends the top id, with the elapsed time, to a CSV.
 */
package matching;

import com.github.javaparser.ast.Node;

import java.io.File;
import java.util.List;
import java.util.Map;

import lordenia.AbstractTree;

import util.Constants;

public class MatcherMain {
	
	public MatcherMain(){}
	
	// This method is to perform analysis for given java file name
	private String performAnalysis (String javaFilename){
		String[] arrJavaFilename = javaFilename.split("_");
		int failingLine = Integer.parseInt(arrJavaFilename[2]);
		String instance = arrJavaFilename[1];
		String filename = Constants.GITHUB_INSTANCES_BASE_PATH + File.separatorChar + javaFilename + ".java";
		String exceptionType = arrJavaFilename[0];
		Map<Integer, String> codeLines = MatchingUtils.extractCode(filename);
		String code = MatchingUtils.appendLines(codeLines);

		FaultyLinesExtractor extractor = new FaultyLinesExtractor(code, failingLine);
		ProblemInfo pi = new ProblemInfo(code, instance, failingLine);
		
		// from the failing line --> get the Faulty Method (enclosing faulty line) ASTNode
		Node methodNode = extractor.getFaultyMethodNodeFromAST();
        AbstractTree abstractTree = new AbstractTree();
        abstractTree.buildTree(methodNode);
		Matcher matcher = new Matcher(pi);
		List<Integer> results = matcher.matchCodeToPattern(abstractTree, exceptionType, 10);
		if (results.size() == 0) {
			System.out.println("No results!");
			return "";
		}
		// The first id is the top-ranked post; an empty result returns "", so the CSV row is still
		// written.
		String result = results.get(0).toString();
		int count = 0;
		for(Integer i: results) { 
			System.out.print(i+", ");
			if (++count >= 5) break;
		}
		System.out.println("");

		return result;
	}

	
	// This method is to perform analysis for given java file name
	public void runForOneInstance(String javaFilename)
	{
		javaFilename = javaFilename.replace(".java", "");
		System.out.println("Now processing " + javaFilename);

		long startTime = System.nanoTime();
		
		String res = performAnalysis(javaFilename);
		
		long endTime = System.nanoTime();
		long totalTime = endTime - startTime;
		// The division is done on longs, so fractional milliseconds are dropped before widening:
		// 2,345,678,901 ns gives 2345.0 ms, which prints as 2.345 sec.
		double totalTimeInMiliSeconds = totalTime/1000000;
		
		MatchingUtils.writeCsvFile(javaFilename + "," + res + "," + totalTimeInMiliSeconds);
		System.out.println("Most relevant SO post = https://stackoverflow.com/q/" + res);
		System.out.println("Total runtime = " + (totalTimeInMiliSeconds / 1000) + " sec\n");

	}
	
	public void runForAllInstances() {
		List<String> instances = MatchingUtils.readInstances(Constants.GITHUB_INSTANCES_BASE_PATH);
		for (String javaFilename: instances) {
			runForOneInstance(javaFilename);
		}
	}

	public static void main(String[] args) {
        MatcherMain mm = new MatcherMain();
        // With no arguments every instance file is processed, and with one argument a single file;
        // more arguments do nothing.
        if (args.length == 0) {
        	mm.runForAllInstances();
        } else if (args.length == 1) {
        	mm.runForOneInstance(args[0]);
        }
	}
}
