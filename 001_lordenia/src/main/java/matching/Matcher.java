/*
 * Ranks stored posts against a buggy method tree and reports which lines of that tree a post's
 * pattern matches. matchCodeToPattern marks the nodes on the failing line and loads every pattern
 * stored for the exception into the patterns map. It then lets PatternSolver score them, flattens
 * and sorts the scores, and returns up to maxnum post ids. getMatchedLines(int, AbstractTree)
 * reads that same map, so matchCodeToPattern must run first on the same Matcher. getPDG reads one
 * serialized tree by id and leaves the map alone.
 */
package matching;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import brimetix.at.unisalzburg.dbresearch.apted.distance.Operation;

import util.Constants;

public class Matcher {
	/**
	 * Maps a post id to its patterns, keyed by pattern id. As loaded here, each post holds one
	 * entry whose key repeats the id, so post "42" maps "42_42". Entries accumulate across calls.
	 */
	private Map<String, Map<String, AbstractTree>> patterns = new HashMap<String, Map<String, AbstractTree>>();
	private final ProblemInfo pi;

	public Matcher(ProblemInfo pi) {
		this.pi = pi;
	}
	

	/*
	 * get lines of apgCT matching the given apgPattern
	 */
	public Set<Integer> getMatchedLines (AbstractTree apgPattern, AbstractTree apgCT){
	        // Get edit operations between pattern and code tree
	        PatternSolver patternSolver = new PatternSolver();
	        List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations = patternSolver.isEmbedded(
	                apgPattern.getRoot(), apgCT.getRoot());
	        //get relevant matched lines
	        Set<Integer> matchingLines = new LinkedHashSet<>();
	        for (Operation<AbstractTreeNode<SemanticRepresentation>> op : operations) {
	            // Only MATCH and UPDATE pairs count, and any pair that touches either root is
	            // dropped. operand2 is the code-tree side, so the line comes from its AST node,
	            // and the LinkedHashSet keeps first-seen order and drops repeated lines.
	            if ((op.getType().equals(MatchingConstants.OperationType.MATCH) || op.getType().equals(MatchingConstants.OperationType.UPDATE)) &&
	            		!(op.getOperand1().getNodeData() == apgPattern.getRoot() 
	            			|| op.getOperand2().getNodeData() == apgCT.getRoot())) { //Ignore root matching
	                int lineNum = op.getOperand2().getNodeData().getValue().getAstNode().getBegin().get().line;
	                matchingLines.add(lineNum);
	            }
	        }
	        
		return matchingLines;
	}
	
	/*
	 * get lines matched from the pattern of post aID against the given apgCT
	 */
	public Set<Integer> getMatchedLines (int aID, AbstractTree apgCT){
		// For aID 42 this looks up post "42" and pattern "42_42"; a post that getPatternsFromDB
		// did not load gives null and fails here.
		return getMatchedLines(patterns.get(Integer.toString(aID)).get(
				Integer.toString(aID) + "_" + Integer.toString(aID)), apgCT);
	}
	
	/*
	 * Mark node acording to failing line
	 */
	private void markFailingLine(AbstractTreeNode<SemanticRepresentation> node, int line) {
        int nodeLine = node.getValue().getAstNode().getBegin().get().line;
        if (nodeLine == pi.getFailingLine()) {
            node.getValue().setFailingNode(true);
        }
        for (AbstractTreeNode<SemanticRepresentation> child : node.getChildren()) {
            markFailingLine(child, line);
        }
    }

	public List<Integer> matchCodeToPattern(AbstractTree buggyCodeTree, String exceptionName, int maxnum) {

		// The tree is marked and the map is filled before PatternSolver is built, because the
		// solver is constructed with this.patterns.
		markFailingLine(buggyCodeTree.getRoot(), pi.getFailingLine());
		getPatternsFromDB(exceptionName);
		PatternSolver patternSolver = new PatternSolver(this.patterns, pi);
		
		Map<String, Map<String, Double>> releventPosts = patternSolver.solve(buggyCodeTree);
		// Scores are keyed by the post ids just loaded, and each post gets the fixed value from
		// getPostsScores.
		Map<String, Integer> post2score = getPostsScores(patterns.keySet(), exceptionName);
		Map<String, Double> allPatternsRes = mergeEntries(releventPosts);
		HashMap<Double, List<String>> sortedPosts = MatchingUtils.sortByMatchingScore(allPatternsRes, post2score);
		
		return getGoodPosts(sortedPosts, maxnum);
	}

	private List<Integer> getGoodPosts(HashMap<Double, List<String>> sortedPosts, int maxnum) {
		// result = list of postids to return
		List<Integer> result = new ArrayList<Integer>();
		// Walks the score groups in the key order of sortedPosts. Each id is the part after the
		// underscore, so "17_17" gives 17. Ids of 0 or below are skipped, and collection stops
		// once maxnum ids are held.
		for (Double score: sortedPosts.keySet()) {
			List<String> posts = sortedPosts.get(score);
			if (result.size() >= maxnum) break;
			
			for (String num: posts) {
				Integer id = Integer.parseInt(num.split("_")[1]);
				if (id <= 0) continue;
				if (result.size() < maxnum) result.add(id);
				else break;
			}
		}
		
		return result;
	}
	

	private String getTopRankedPost(HashMap<Double, List<String>> sortedPosts) {
		String postID = "0";
		if(sortedPosts.size() == 0)
			return postID;
		else{
			Map.Entry<Double, List<String>> first = sortedPosts.entrySet().iterator().next();
			if(first.getKey() != 0.0)
				postID = first.getValue().get(0).split("_")[0];
		}
		return postID;
	}

	public Map<String, Integer> getPostsScores(Set<String> postIds, String exceptionName) {
		Map<String, Integer> scores = new HashMap<String, Integer>();
		for (String postId : postIds) {
			scores.put(postId, 5);// same fixed score for every post
		}
		return scores;
	}
	
	/*
	 * get PDG from database with given pattern id
	 */
	public AbstractTree getPDG(int id) {

		AbstractTree currentPattern = null;
		try {
            // Loading the MariaDB driver class registers it with DriverManager; a failure here is
            // only printed, and the connection attempt still follows.
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
		try(Connection con = DriverManager.getConnection(
				Constants.LOCAL_MYSQL_URL, Constants.DB_USERNAME, Constants.DB_PASSWORD)) {
			// The id is matched against both the answer and question columns, and only the first
			// row returned is deserialized. Null comes back when no row matches or any step
			// throws.
			String sql = "select PDG from PDGs where aId=? OR qId=?;";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.setInt(2, id);

			ResultSet result = pstmt.executeQuery();

			if (result.next()) {
				InputStream is = result.getBinaryStream("PDG");
				ObjectInputStream obis = new ObjectInputStream(is);
				currentPattern = (AbstractTree) obis.readObject();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPattern;
	}
	
	/*
	 * get patterns for the given exception from the database:
	 * joins ExceptionIndex (qId, exceptionName) with PDGs (aId, qId, PDG) on qId
	 * and adds each resulting PDG to the pattern map
	 */
	private void getPatternsFromDB(String exceptionName)
	{
		try {
	
			try(Connection con = DriverManager.getConnection(
					Constants.LOCAL_MYSQL_URL, Constants.DB_USERNAME, Constants.DB_PASSWORD)) {
				
				String sql = "select ExceptionIndex.qId, PDGs.aId, PDGs.PDG "
						+ "from ExceptionIndex INNER JOIN PDGs ON PDGs.qId = ExceptionIndex.qId "
						+ "where ExceptionIndex.exceptionName=?;";
				PreparedStatement pstmt = con.prepareStatement(sql);
				pstmt.setString(1, exceptionName);
	
				ResultSet result = pstmt.executeQuery();
	
				while (result.next()) {
					int aId = result.getInt("aId"), qId = result.getInt("qId"); // patternID = aId_aId
					
					// getPDG; a row whose snippets did not parse has no PDG
					InputStream is = result.getBinaryStream("PDG");
					if (is == null)
						continue;
					ObjectInputStream obis = new ObjectInputStream(is);
		            AbstractTree currentPattern = (AbstractTree) obis.readObject();
		            addPatternToMap(Integer.toString(aId), Integer.toString(aId) + "_" + Integer.toString(aId), 
		            		currentPattern);
				}			
			}
		}catch (Exception e) {
			// Any database or deserialization error is rethrown unchecked, so matchCodeToPattern
			// fails instead of ranking a partial set.
			throw new RuntimeException(e);
		}
	}
	
	private void addPatternToMap(String postID, String patternID, AbstractTree currentPattern) {
		Map<String, AbstractTree> patternData = patterns.get(postID);
		// The inner map is created for the first pattern of a post; later patterns for the same
		// post join it.
		if(patternData == null){
			patternData = new HashMap<>();
		}
		patternData.put(patternID, currentPattern);
		patterns.put(postID, patternData);
	}
	
	private Map<String, Double> mergeEntries(Map<String, Map<String, Double>> map){
		Map<String, Double> merged = new HashMap<>();
		// Drops the post level; a pattern id shared by two posts would keep the value visited
		// last, but ids of the form aId_aId differ per post.
		for(Map<String,Double> entry : map.values()){
			merged.putAll(entry);
		}
		return merged;
	}
}
