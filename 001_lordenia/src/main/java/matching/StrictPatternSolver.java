/*
 * Scores patterns by exact structural embedding instead of edit distance, giving each pattern 1.0
 * if its tree occurs in the buggy-code tree and 0.0 otherwise. findSubTreeInTree searches the code
 * tree depth-first for a node equal to the pattern root. matchChildren then confirms, recursively,
 * that the pattern's children occur in order among that node's children.
 */
package matching;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

public class StrictPatternSolver {
	private static Logger logger = LogManager.getLogger(PatternSolver.class);
	Map<String, Map<String, AbstractTree>> patterns;
	double median = 0;

	public StrictPatternSolver(Map<String, Map<String, AbstractTree>> patterns) {
		super();
		this.patterns = new HashMap<String, Map<String, AbstractTree>>(patterns);
	}
	
	public StrictPatternSolver() {
		this.patterns = new HashMap<String, Map<String, AbstractTree>>();
	}


	/**
	 * Returns scores in the same outer-key and pattern-id shape as the patterns map.
	 */
	public Map<String, Map<String, Double>> solve(AbstractTree buggyCodeTree) {
    Map<String, Map<String, Double>> postMatchPrecentage = new HashMap<>();
    for (Map.Entry<String, Map<String, AbstractTree>> entry : patterns.entrySet()) {
      Map<String, Double> scores = new HashMap<>();
      for (Map.Entry<String, AbstractTree> patternData : entry.getValue().entrySet()) {
        logger.info("Pattern ID = " + patternData.getKey() + "\n");
        Boolean isMatched = isEmbedded(buggyCodeTree.getRoot(), patternData.getValue().getRoot());
        scores.put(patternData.getKey(), isMatched ? 1.0 : 0.0);
      }

      postMatchPrecentage.put(entry.getKey(), scores);
    }

		return postMatchPrecentage;
	}

	public Boolean isEmbedded(AbstractTreeNode<SemanticRepresentation> buggyCodeTree,
			AbstractTreeNode<SemanticRepresentation> patternTree) {
		AbstractTreeNode<SemanticRepresentation> subTree = findSubTreeInTree(buggyCodeTree, patternTree);
		if (subTree != null) {
			System.out.println("Found: " + subTree);
			return true;
		}
		return false;
	}

	/**
	 * Checks a node before its children and returns the first node, in this preorder, that
	 * matchChildren accepts.
	 */
	private AbstractTreeNode<SemanticRepresentation> findSubTreeInTree(AbstractTreeNode<SemanticRepresentation> tree,
			AbstractTreeNode<SemanticRepresentation> pattern) {
		if (tree.equals(pattern) && matchChildren(pattern, tree))
			return tree;
		AbstractTreeNode<SemanticRepresentation> result = null;
		for (AbstractTreeNode<SemanticRepresentation> child : tree.getChildren()) {
			result = findSubTreeInTree(child, pattern);
			if (result != null && matchChildren(pattern, result))
				return result;
		}

		return result;
	}

	// Checks that the pattern's children match an ordered subsequence of the tree's children, recursively
	private boolean matchChildren(AbstractTreeNode<SemanticRepresentation> pattern,
			AbstractTreeNode<SemanticRepresentation> tree) {
		if (!pattern.equals(tree))
			return false;

		// A tree node with fewer children than the pattern node can never fit it.
		if (tree.getChildren().size() < pattern.getChildren().size())
			return false;

		// The index is shared across pattern children, so each one matches a distinct tree child
		// to the right of the previous match. Pattern children A, B against tree children A, C, B
		// match at indexes 0 and 2. B, A against A, B fails, because A is passed over while
		// scanning for B.
		int treeChildrenIndex = 0;
		for (AbstractTreeNode<SemanticRepresentation> patternChild : pattern.getChildren()) {
			boolean result = false;
			while (treeChildrenIndex < tree.getChildren().size()) {
				result = matchChildren(patternChild, tree.getChildren().get(treeChildrenIndex));
				treeChildrenIndex++;
				if (result)
					break;
			}
			if (!result)
				return false;
		}
		return true;
	}

}
