package matching;

import com.github.javaparser.ast.Node;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import lordenia.AbstractTree;

public class MatcherAPI {

	public Map<Integer, Set<Integer>> matchedLinesForCode = new HashMap<Integer, Set<Integer>>();

	public MatcherAPI() {
	}
	
	/**
	 * Returns null for a post id not returned by an earlier performAnalysis.
	 */
	public Set<Integer> getMatchedLines(int pid){
		return matchedLinesForCode.get(pid);
	}
	
	/**
	 * Matches at most 10 posts. The matched lines of each returned post are stored under its id,
	 * replacing any earlier entry for that id.
	 */
	public List<Integer> performAnalysis(String code, int line, String exceptionType, String instance) {
		// the tree takes its variables from the static VariableLookup: one analysis at a time in the JVM
		synchronized (MatcherAPI.class) {
			FaultyLinesExtractor extractor = new FaultyLinesExtractor(code, line);
			ProblemInfo pi = new ProblemInfo(code, instance, line);
		
			// from the failing line --> get the Faulty Method (enclosing faulty line) ASTNode
			Node methodNode = extractor.getFaultyMethodNodeFromAST();
			AbstractTree abstractTree = new AbstractTree();
			abstractTree.buildTree(methodNode);

        
			Matcher matcher = new Matcher(pi);
			List<Integer> result = matcher.matchCodeToPattern(abstractTree, exceptionType, 10);
			for(int aId: result)
			{
				Set<Integer> lines = matcher.getMatchedLines(aId, abstractTree);
				matchedLinesForCode.put(aId, lines);
			}

			return result;
		}
	}
	
	// writes the PDG stored in the database for post pid to <pid>.dot
	public static void genDot(int pid) {
		// getPDG reads nothing from ProblemInfo, so empty values are enough here.
		ProblemInfo pi = new ProblemInfo(null, null, 0);
		Matcher matcher = new Matcher(pi); 
		AbstractTree tree = matcher.getPDG(pid);
		if (tree == null) {
			System.out.println("No PDG found");
			return;
		}
		String dot = tree.createDotOutput();
		try {
			FileUtils.writeStringToFile(new File(Integer.toString(pid) + ".dot"), dot, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;			
	}

	/**
	 * args[0] must be a numeric post id.
	 */
	public static void main(String[] args){
		int pid = Integer.parseInt(args[0]);
		MatcherAPI.genDot(pid);
		
	}
}
