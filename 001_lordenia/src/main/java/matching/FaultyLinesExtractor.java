/*
 * Finds the method or constructor that encloses a given line of parsed source. The constructor
 * parses the code and gathers, in preorder, every node that begins on that line. Later the first
 * of these nodes is walked up through its parents to the nearest method or constructor, which is
 * cached after the first lookup.
 */
package matching;

import ast.AST;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FaultyLinesExtractor {
	private static Logger logger = LogManager.getLogger(FaultyLinesExtractor.class);
	
	static FaultyLinesExtractor instance = null;
	
	/**
	 * Static, so every instance shares the code last passed to any constructor.
	 */
	static String classCode = null;
	static int failingLine = 0;
	Node rootNode = null;
	List<Node> faultyNodes = null;
	Node faultyMethod = null;
	
	public FaultyLinesExtractor(String classcode, int failingline) {
		FaultyLinesExtractor.classCode = classcode;
		AST ast = new AST();
		this.rootNode  = ast.buildAST(FaultyLinesExtractor.classCode);
		this.faultyNodes = new ArrayList<Node>();
		searchTreeByLineNum(this.rootNode, failingline, this.faultyNodes);
	}
	
	public Node getFaultyMethodNodeFromAST() {
		if(faultyNodes.isEmpty())
			logger.error("Failing nodes are not set");
		if(faultyMethod == null)
			this.faultyMethod = getFaultyMethodFromAST(faultyNodes.get(0));
		return this.faultyMethod;
	}
	
	// walks up the parents until the enclosing method or constructor
	private Node getFaultyMethodFromAST(Node node) {
		if(node instanceof MethodDeclaration || 
				node instanceof ConstructorDeclaration)
			return node;
		// The node must lie inside a method or constructor: on reaching the root, get on the empty
		// parent Optional throws NoSuchElementException.
		return this.getFaultyMethodFromAST(node.getParentNode().get());
	}
	
	// collects all nodes beginning on the given line
	 private void searchTreeByLineNum(Node node, int num, List<Node> res){
	    	if(node.getBegin().get().line == num){
	    		res.add(node);
	    	}
	    	for(Node n : node.getChildNodes()){
	    		// Children that begin after the target line are pruned, since nothing inside them
	    		// can begin earlier; children without a position are skipped.
	    		if(n != null && !n.getBegin().isEmpty() && n.getBegin().get().line <= num){
	    			searchTreeByLineNum(n, num, res);
	    		}
	    	}
	    	
	    }
	 

}
