/*
 * Ranks each stored pattern tree against a buggy-code tree by fuzzy structural similarity. solve
 * calls isEmbedded, which maps the code tree onto the pattern tree with the APTED tree edit
 * distance. It passes the resulting match and update operations to computeSimilarityScoreOld. That
 * method weighs the mapped nodes, the shared variable-use structure from
 * computeVarUseRelationshipSimilarityScore, and how close the pattern's size is to the median
 * pattern size. A pattern scores above zero only when one of its mapped code nodes starts on the
 * failing line from ProblemInfo. Scoring also fills two maps keyed by pattern id, a text breakdown
 * of the arithmetic and an annotated listing of the pattern, which callers read after solve.
 */
package matching;

import com.github.javaparser.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;
import lordenia.Variable;

import brimetix.at.unisalzburg.dbresearch.apted.costmodel.DeletionBasedCostModel;
import brimetix.at.unisalzburg.dbresearch.apted.distance.APTED;
import brimetix.at.unisalzburg.dbresearch.apted.distance.Operation;
import brimetix.at.unisalzburg.dbresearch.apted.node.Node;
import brimetix.at.unisalzburg.dbresearch.apted.parser.TempParser;

import util.Util;

public class PatternSolver {
	private static Logger logger = LogManager.getLogger(PatternSolver.class);
	/**
	 * Patterns are grouped by an outer key and then by pattern id, and solve returns scores in the
	 * same two-level shape. The breakdown and annotation maps are keyed by the inner id alone.
	 */
	Map<String, Map<String, AbstractTree>> patterns;
	/**
	 * Recomputed at the start of each solve, so trees added to the shared inner maps after
	 * construction are counted.
	 */
	double medianPatternSize = 0;
	/**
	 * Maps a pattern id to the text arithmetic of its score. It is written only for patterns that
	 * reach the scoring step, and entries stay across solve calls.
	 */
	private Map<String, String> similarityScoreBreakdown;
	/**
	 * Maps a pattern id to the output of prepareAnnotatedPattern, written together with the
	 * breakdown.
	 */
	private Map<String, String> annotatedPatterns;
	
	/**
	 * Supplies the failing line that checkFailingLine compares against, so every scoring path that
	 * calls it needs this set.
	 */
	private ProblemInfo pi;

	/**
	 * Only the outer map is copied, so the inner per-group maps stay shared with the caller.
	 */
	public PatternSolver(Map<String, Map<String, AbstractTree>> patterns, ProblemInfo pi) {
		super();
		this.patterns = new HashMap<String, Map<String, AbstractTree>>(patterns);
		
		similarityScoreBreakdown = new HashMap<>();
		annotatedPatterns = new HashMap<>();
		this.pi = pi;
		
		medianPatternSize = findMedianPatternSize();
	}
	
	/**
	 * Leaves pi and both result maps unset. solve over the empty pattern map simply returns an
	 * empty map.
	 */
	public PatternSolver() {
		this.patterns = new HashMap<String, Map<String, AbstractTree>>();
	}

	public Map<String, String> getSimilarityScoreBreakdown() {
		return similarityScoreBreakdown;
	}

	public Map<String, String> getAnnotatedPatterns() {
		return annotatedPatterns;
	}

	/**
	 * Scores every pattern of every group with computeSimilarityScoreOld. A zero means one of
	 * three things: there was no mapping, the pattern has fewer than two nodes, or no mapped code
	 * node lies on the failing line.
	 */
	public Map<String, Map<String, Double>> solve(AbstractTree buggyCodeTree) {
		Map<String, Map<String, Double>> postMatchPrecentage = new HashMap<>();
		medianPatternSize = findMedianPatternSize();
		for (Map.Entry<String, Map<String, AbstractTree>> entry : patterns.entrySet()) {
      Map<String, Double> scores = new HashMap<>();
      for (Map.Entry<String, AbstractTree> patternData : entry.getValue().entrySet()) {	  
    	  // The code tree is the APTED source and the pattern the destination, so in each
    	  // operation operand1 is a code node and operand2 is a pattern node.
    	  List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations = isEmbedded(buggyCodeTree.getRoot(), patternData.getValue().getRoot());
        scores.put(patternData.getKey(),
        		computeSimilarityScoreOld(operations, patternData.getValue(), buggyCodeTree, patternData.getKey()));
      }
      postMatchPrecentage.put(entry.getKey(), scores);
    }

		return postMatchPrecentage;
	}

	// Median size of the localized patterns, or of all patterns if none is localized
	private double findMedianPatternSize() {
		ArrayList<Integer> sizes = new ArrayList<>();
		ArrayList<Integer> noLocSizes = new ArrayList<>();
		for (Map<String, AbstractTree> patternData : patterns.values())
			for (AbstractTree tree : patternData.values())
				if (tree.isLocalized())
					sizes.add(tree.getRoot().getSize());
				else
					noLocSizes.add(tree.getRoot().getSize());

		// Non-localized sizes are used only as a fallback when no pattern is localized. With no
		// patterns at all the median is 0.
		if (sizes.size() == 0) {
			if (noLocSizes.size() == 0)
				return 0d;
			sizes.addAll(noLocSizes);
		}
		Collections.sort(sizes);

		double median = 0d;
		// For example, sizes 9, 3, 7, 5 sort to 3, 5, 7, 9, and the even count gives (5 + 7) / 2 =
		// 6. An odd list 4, 2, 8 gives its middle value, 4.
		if (sizes.size() % 2 == 0)
			median = ((double) sizes.get(sizes.size() / 2) + (double) sizes.get(sizes.size() / 2 - 1)) / 2;
		else
			median = (double) sizes.get(sizes.size() / 2);
		return median;
	}
	
	/**
	 * Adds four weighted parts: the share of update operations among update plus match operations,
	 * the share of match operations, the variable-use score, and the pattern size ratio. The sum
	 * is set to zero unless a mapped code node begins on the failing line, but the breakdown and
	 * annotation are recorded either way.
	 */
	private double computeSimilarityScoreNew(List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations,
			AbstractTree patternTree, AbstractTree buggyCodeTree, String patternId) {
		if (operations.size() == 0)
			return 0d;

		int patternSize = MatchingUtils.getTreeSize(patternTree.getRoot());
		MatchingUtils.getTreeSize(buggyCodeTree.getRoot());
		
		if(patternSize < 2)
			return 0d;
		
		int partialMatchesCnt = 0;
		int fullMatchesCnt = 0;
		boolean containsFaultyLine = false;
		
		Map<Integer, Integer> partiallyMatchedNodeIds = new HashMap<>();
		Map<Integer, Integer> fullyMatchedNodeIds = new HashMap<>();
		
		for (Operation<AbstractTreeNode<SemanticRepresentation>> op : operations) {
			if (op.getType().equals(MatchingConstants.OperationType.UPDATE)) {
				partialMatchesCnt += 1;
				// Keyed by pattern node id with the code node id as value, which is the
				// orientation prepareAnnotatedPattern reads.
				partiallyMatchedNodeIds.put(op.getOperand2().getNodeData().getId(), op.getOperand1().getNodeData().getId());
				if(checkFailingLine(op))
					containsFaultyLine = true;
			}
			
			else if (op.getType().equals(MatchingConstants.OperationType.MATCH)){
				fullMatchesCnt += 1;
				fullyMatchedNodeIds.put(op.getOperand2().getNodeData().getId(), op.getOperand1().getNodeData().getId());
				if(checkFailingLine(op))
					containsFaultyLine = true;
			}
		}
			
			double varUseValue = computeVarUseRelationshipSimilarityScore(operations, buggyCodeTree, patternTree);
			
			// Taking min over max keeps the ratio at most 1. A pattern of 4 nodes against a median
			// of 6, and one of 9 against 6, both give about 0.667.
			double patternSizeRatio = Math.min(patternSize, medianPatternSize) / Math.max(patternSize, medianPatternSize);
			
			int totalMatchesCnt = (partialMatchesCnt + fullMatchesCnt);
			double constructSimilarityScore = MatchingConstants.CONSTRUCT_SIMILARITY_WEIGHT*((double)partialMatchesCnt/(double)totalMatchesCnt);
			double typeSimilarityScore = (MatchingConstants.TYPE_SIMILARITY_WEIGHT*((double)fullMatchesCnt/(double)totalMatchesCnt));
			double varUseSimilarityScore = (MatchingConstants.VAR_USE_SIMILARITY_WEIGHT * varUseValue);
			double patternSizeSimilarityScore = (MatchingConstants.PATTERN_SIZE_SIMILARITY_WEIGHT * patternSizeRatio);
			double similarityScore = constructSimilarityScore + typeSimilarityScore + varUseSimilarityScore + patternSizeSimilarityScore;
			
			if(!containsFaultyLine)
				similarityScore = 0;
			
			String breakdown = "";
			breakdown += "\nconstructSimilarityScore = 1.0 * ("+partialMatchesCnt+"/"+totalMatchesCnt+") = " + constructSimilarityScore + "\n";
			breakdown += "typeSimilarityScore = 2.0 * ("+fullMatchesCnt+"/"+totalMatchesCnt+") = " + (typeSimilarityScore) + "\n";
			breakdown += "varUseSimilarityScore = 1.0 * ("+varUseValue+") = " + varUseSimilarityScore + "\n";
			breakdown += "patternSizeSimilarityScore = 1.4 * ("+patternSizeRatio+") = " + (patternSizeSimilarityScore) + "\n";
			breakdown += "similarityScore = " + similarityScore + "\n";
			similarityScoreBreakdown.put(patternId, breakdown);
			
			annotatedPatterns.put(patternId, prepareAnnotatedPattern(patternTree, partiallyMatchedNodeIds, fullyMatchedNodeIds));
			
			return similarityScore;
	}
	
	// Lists the pattern nodes breadth-first, marking those matched as construct (update) or type (match)
	private String prepareAnnotatedPattern(AbstractTree patternTree, Map<Integer, Integer> partiallyMatchedNodeIds, Map<Integer, Integer> fullyMatchedNodeIds) {
		StringBuilder annotatedPattern = new StringBuilder();
		Queue<AbstractTreeNode<SemanticRepresentation>> queue = new LinkedList<>();
		queue.add(patternTree.getRoot());
		while(!queue.isEmpty()) {
			AbstractTreeNode<SemanticRepresentation> node = queue.remove();
			// Update pairs are checked before match pairs, so a node present in both maps is shown
			// as construct. Each line reads "id. value", followed by the pattern id and the code
			// id of the mapped node when there is one.
			if(partiallyMatchedNodeIds.containsKey(node.getId()))
				annotatedPattern.append(node.getId() + ". " + node.getValue() + " ===> construct<"+node.getId()+", " + partiallyMatchedNodeIds.get(node.getId())+">" + "\n");
			else if(fullyMatchedNodeIds.containsKey(node.getId()))
				annotatedPattern.append(node.getId() + ". " + node.getValue() + " ===> type<"+node.getId()+", " + fullyMatchedNodeIds.get(node.getId())+">" + "\n");
			else
				annotatedPattern.append(node.getId() + ". " + node.getValue() + "\n");
			// Children are queued in getChildren order, so the lines follow level order from left
			// to right.
			for(AbstractTreeNode<SemanticRepresentation> child: node.getChildren())
				queue.add(child);
		}
		return annotatedPattern.toString();
	}
	
	/**
	 * Scores on node impact alone. Match and update weights plus the variable-use score are
	 * divided by 2 * min(pattern size, code size) + 1, and the result is rounded to four decimals.
	 * It records the annotated pattern but writes no breakdown.
	 */
	public double computeSimilarityScoreOld2(List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations,
			AbstractTree patternTree, AbstractTree buggyCodeTree, String patternId) {
		if (operations.size() == 0)
			return 0d;

		int patternSize = MatchingUtils.getTreeSize(patternTree.getRoot());
		int codeSize = MatchingUtils.getTreeSize(buggyCodeTree.getRoot());
		
		double maxMatches = Math.min(patternSize, codeSize) * 2;
		double nodeSimilarityScore = 0;
		int partialMatchesCnt = 0;
		int fullMatchesCnt = 0;
		
		boolean containsFaultyLine = true;
		
		Map<Integer, Integer> partiallyMatchedNodeIds = new HashMap<>();
		Map<Integer, Integer> fullyMatchedNodeIds = new HashMap<>();
		for (Operation<AbstractTreeNode<SemanticRepresentation>> op : operations) {
			if (op.getType().equals(MatchingConstants.OperationType.MATCH)) {
				nodeSimilarityScore += MatchingConstants.TYPE_SIMILARITY_WEIGHT;
				fullMatchesCnt += 1;
				fullyMatchedNodeIds.put(op.getOperand2().getNodeData().getId(), op.getOperand1().getNodeData().getId());
			}
			if (op.getType().equals(MatchingConstants.OperationType.UPDATE)) {
				partialMatchesCnt += 1;
				partiallyMatchedNodeIds.put(op.getOperand2().getNodeData().getId(), op.getOperand1().getNodeData().getId());
				nodeSimilarityScore += MatchingConstants.CONSTRUCT_SIMILARITY_WEIGHT;
			}
		}
		if(containsFaultyLine) {
			double patternSizeImpact = (double) patternSize / (double) medianPatternSize;
			if (patternSizeImpact > 1)
				patternSizeImpact = (double) medianPatternSize / (double) patternSize;
			
			double varUseScore = computeVarUseRelationshipSimilarityScore(operations, buggyCodeTree, patternTree);
			// The NODE_SIMILARITY_WEIGHT factor cancels in numerator / denominator, so the score
			// equals TotalNodeImpactScore before rounding.
			double TotalNodeImpactScore = (nodeSimilarityScore + varUseScore) / (maxMatches+1);
		double numerator = ((MatchingConstants.NODE_SIMILARITY_WEIGHT*TotalNodeImpactScore));
		double denominator = MatchingConstants.NODE_SIMILARITY_WEIGHT;
		double score = numerator / denominator;
		
			annotatedPatterns.put(patternId, prepareAnnotatedPattern(patternTree, partiallyMatchedNodeIds, fullyMatchedNodeIds));
		
			double finalScore = (double)Math.round(score * 10000d) / 10000d;
			
			return finalScore;
		} else {
			return 0d;
		}
		
	}
	/**
	 * Returns a weighted mean of node impact and size impact, using NODE_SIMILARITY_WEIGHT and
	 * PATTERN_SIZE_SIMILARITY_WEIGHT, rounded to four decimals.
	 */
	public double computeSimilarityScoreOld(List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations,
			AbstractTree patternTree, AbstractTree buggyCodeTree, String patternId) {
		if (operations.size() == 0)
			return 0d;

		int patternSize = MatchingUtils.getTreeSize(patternTree.getRoot());
		int codeSize = MatchingUtils.getTreeSize(buggyCodeTree.getRoot());
		// The node weights are normalized against twice the smaller tree size. A 4-node pattern
		// and a 10-node code tree give 8, and the later divisor is then 8 + 1 = 9.
		double maxMatches = Math.min(patternSize, codeSize) * 2;

		// Single-node patterns always score 0.
		if(patternSize < 2)
			return 0d;
		
		double nodeSimilarityScore = 0;
		boolean containsFaultyLine = false;
		int partialMatchesCnt = 0;
		int fullMatchesCnt = 0;
		
		Map<Integer, Integer> partiallyMatchedNodeIds = new HashMap<>();
		Map<Integer, Integer> fullyMatchedNodeIds = new HashMap<>();
		
		for (Operation<AbstractTreeNode<SemanticRepresentation>> op : operations) {
			if (op.getType().equals(MatchingConstants.OperationType.MATCH)) {
				nodeSimilarityScore += MatchingConstants.TYPE_SIMILARITY_WEIGHT;
				fullMatchesCnt += 1;
				fullyMatchedNodeIds.put(op.getOperand2().getNodeData().getId(), op.getOperand1().getNodeData().getId());
					// A mapped code node on the failing line both enables scoring and adds
					// FAILING_LINE_WEIGHT for that operation. An operation is checked separately
					// in the match and update branches.
					if (checkFailingLine(op)) {
						containsFaultyLine = true;
						nodeSimilarityScore += MatchingConstants.FAILING_LINE_WEIGHT;
					}
			}
			if (op.getType().equals(MatchingConstants.OperationType.UPDATE)) {
				partialMatchesCnt += 1;
				partiallyMatchedNodeIds.put(op.getOperand2().getNodeData().getId(), op.getOperand1().getNodeData().getId());
				nodeSimilarityScore += MatchingConstants.CONSTRUCT_SIMILARITY_WEIGHT;
				if (checkFailingLine(op)) {
					containsFaultyLine = true;
					nodeSimilarityScore += MatchingConstants.FAILING_LINE_WEIGHT;
				}
			}
		}
		// If no mapped node lies on the failing line, the pattern scores 0 and leaves no breakdown
		// or annotation behind.
		if(containsFaultyLine) {
			// patternSizeImpact ends as the smaller of size/median and median/size. For example, 4
			// against a median of 6 gives 0.667, and 9 against 6 is inverted to 6/9 = 0.667.
			double patternSizeImpact = (double) patternSize / (double) medianPatternSize;
			if (patternSizeImpact > 1)
				patternSizeImpact = (double) medianPatternSize / (double) patternSize;
			
			double varUseScore = computeVarUseRelationshipSimilarityScore(operations, buggyCodeTree, patternTree);
			
			// The variable-use score is added to the raw node weights before the division rather
			// than being weighted on its own.
			double TotalNodeImpactScore = (nodeSimilarityScore + varUseScore) / (maxMatches+1);
			double numerator = ((MatchingConstants.NODE_SIMILARITY_WEIGHT*TotalNodeImpactScore)) + (MatchingConstants.PATTERN_SIZE_SIMILARITY_WEIGHT*patternSizeImpact);
			double denominator = MatchingConstants.NODE_SIMILARITY_WEIGHT+MatchingConstants.PATTERN_SIZE_SIMILARITY_WEIGHT;
			double score = numerator / denominator;
			
			String breakdown = "";
			breakdown += "\nnodeSimilarityScore (construct + type) = ((" +partialMatchesCnt + "*1.0) + (" +fullMatchesCnt+"*2.0) / " + maxMatches + ") = " + nodeSimilarityScore/maxMatches + "\n";
			breakdown += "varUseSimilarityScore = " + varUseScore + "\n";
			breakdown += "TotalNodeImpactScore = (" + nodeSimilarityScore + "+" + varUseScore + ") / (" + maxMatches + " + 1) = " + TotalNodeImpactScore + "\n";
			breakdown += "patternSizeSimilarityScore = 1.4 * (" + patternSize +"/"+medianPatternSize+") = " + patternSizeImpact + "\n";
			breakdown += "numerator = (2.0 * " + TotalNodeImpactScore + ") + (1.4 * " + patternSizeImpact + ") = " + numerator + "\n";
			breakdown += "denominator = 2.0+1.4 =" + denominator + "\n";
			breakdown += "score = " + numerator + "/" + denominator + " = " + score + "\n";
			breakdown += "pattern localized? = " + patternTree.isLocalized() + "\n";
			
			similarityScoreBreakdown.put(patternId, breakdown);
			
			annotatedPatterns.put(patternId, prepareAnnotatedPattern(patternTree, partiallyMatchedNodeIds, fullyMatchedNodeIds));
			
			// Rounds to four decimals: 0.123456 becomes round(1234.56) / 10000 = 0.1235.
			double finalScore = (double)Math.round(score * 10000d) / 10000d;
			
			return finalScore;
		} else {
			return 0d;
		}
		
	}
	
	/**
	 * Compares the begin line of the code-side node's JavaParser AST node with the failing line.
	 * Optional.get throws if that AST node carries no position.
	 */
	private boolean checkFailingLine(Operation<AbstractTreeNode<SemanticRepresentation>> op) {
		if (op.getOperand1().getNodeData().getValue().getAstNode().getBegin().get().line == pi.getFailingLine())
			return true;
		return false;
	}

	/**
	 * Converts both trees with TempParser and computes the APTED edit distance under
	 * DeletionBasedCostModel. It returns the edit operations of the resulting mapping, building a
	 * fresh parser and APTED instance for each call.
	 */
	public List<Operation<AbstractTreeNode<SemanticRepresentation>>> isEmbedded(AbstractTreeNode<SemanticRepresentation> buggyCodeTree,
			AbstractTreeNode<SemanticRepresentation> patternTree) {
		TempParser parser = new TempParser();
		Node<AbstractTreeNode<SemanticRepresentation>> sourceTree;
		Node<AbstractTreeNode<SemanticRepresentation>> destinationTree;
		sourceTree = parser.parse(buggyCodeTree);
		destinationTree = parser.parse(patternTree);

		DeletionBasedCostModel costModel = new DeletionBasedCostModel();
		APTED<DeletionBasedCostModel, AbstractTreeNode<SemanticRepresentation>> apted = new APTED<>(costModel);
		apted.computeEditDistance(sourceTree, destinationTree);

		return apted.getOperations();
	}

	/**
	 * Compares how variables use matched nodes in the two trees. Both nodes of each MATCH pair get
	 * one shared label, so uses in either tree can be compared. Each variable's matched uses
	 * become a list of labels, and lists are compared across the trees with
	 * Util.calculateJaccardIndex.
	 */
	private double computeVarUseRelationshipSimilarityScore(
			List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations, AbstractTree tree1,
			AbstractTree tree2) {
		Map<Integer, String> normalizedNodeNameForMatchedNodesTree1 = new HashMap<>();
		Map<Integer, String> normalizedNodeNameForMatchedNodesTree2 = new HashMap<>();
		List<Integer> matchedNodesTree1 = new ArrayList<>();
		List<Integer> matchedNodesTree2 = new ArrayList<>();

		String prefix = "matched_node_";
		int count = 1;
		// count numbers the MATCH operations from 1, so the k-th match labels its code node and
		// its pattern node both as matched_node_k.
		for (Operation<AbstractTreeNode<SemanticRepresentation>> op : operations) {
			if (op.getType().equals(MatchingConstants.OperationType.MATCH)) {
				matchedNodesTree1.add(op.getOperand1().getNodeData().getId());
				matchedNodesTree2.add(op.getOperand2().getNodeData().getId());

				normalizedNodeNameForMatchedNodesTree1.put(op.getOperand1().getNodeData().getId(), prefix + count);
				normalizedNodeNameForMatchedNodesTree2.put(op.getOperand2().getNodeData().getId(), prefix + count);
				count++;
			}
		}

		// First tree
		Map<String, List<String>> varUseMapTree1 = new HashMap<>();
		for (Variable variable : tree1.getVariableLookupTable()) {
			List<Integer> varMatchedNodesUses = new ArrayList<>(variable.getVarUseNodeIds());
			// retainAll drops uses that fall outside matched nodes. Working on a copy leaves the
			// variable's own id list unchanged.
			varMatchedNodesUses.retainAll(matchedNodesTree1);

			List<String> varMatchedNodesUsesNormalized = new ArrayList<>();

			for (int id : varMatchedNodesUses) {
				varMatchedNodesUsesNormalized.add(normalizedNodeNameForMatchedNodesTree1.get(id));
			}

			// only variables with at least 2 matched uses take part in the Jaccard comparison
			if (varMatchedNodesUsesNormalized.size() > 1)
				varUseMapTree1.put(variable.getAbstractName(), varMatchedNodesUsesNormalized);
		}

		// Second tree
		Map<String, List<String>> varUseMapTree2 = new HashMap<>();
		for (Variable variable : tree2.getVariableLookupTable()) {
			List<Integer> varMatchedNodesUses = new ArrayList<>(variable.getVarUseNodeIds());
			varMatchedNodesUses.retainAll(matchedNodesTree2);

			List<String> varMatchedNodesUsesNormalized = new ArrayList<>();

			for (int id : varMatchedNodesUses) {
				varMatchedNodesUsesNormalized.add(normalizedNodeNameForMatchedNodesTree2.get(id));
			}

			// only variables with at least 2 matched uses take part in the Jaccard comparison
			if (varMatchedNodesUsesNormalized.size() > 1)
				varUseMapTree2.put(variable.getAbstractName(), varMatchedNodesUsesNormalized);
		}

		// now we have two maps (varUseMapTree1 and VarUseMapTree2) that contain
		// normalized variable names with their corresponding list of used matched Node
		// IDs
		// For each variable (value in varUseMapTree1), compute Jaccard value for all
		// values in varUseMapTree2 and get the max Jaccard value

		double totalScore = 0;
		// Each tree1 variable takes its best index over all tree2 variables. A tree1 variable with
		// no counterpart adds 0.
		for (List<String> varUseClusterTree1 : varUseMapTree1.values()) {
			double maxSimScore = 0;
			for (List<String> varUseClusterTree2 : varUseMapTree2.values()) {
				double currentScore = Util.calculateJaccardIndex(varUseClusterTree1, varUseClusterTree2);
				if (currentScore > maxSimScore)
					maxSimScore = currentScore;
			}
			totalScore += maxSimScore;
		}

		// Returns 0 when either tree has no variable with two or more matched uses.
		if (varUseMapTree1.size() == 0 || varUseMapTree2.size() == 0)
			return 0;
		// Dividing by the larger variable count lowers the score for extra variables on either
		// side. Two tree1 variables with best indexes 1.0 and 0.5, against three tree2 variables,
		// give 1.5 / 3 = 0.5.
		totalScore = totalScore / (Math.max(varUseMapTree1.size(), varUseMapTree2.size()));
		return totalScore;
	}

}
