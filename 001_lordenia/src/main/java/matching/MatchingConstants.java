/*
 * Holds the weights for combining similarity scores, the per-operation costs for tree edit
 * matching, and the operation kinds.
 */
package matching;

public class MatchingConstants {
	public static final double CONSTRUCT_SIMILARITY_WEIGHT	= 1.0;
	public static final double TYPE_SIMILARITY_WEIGHT  		= 2.0;
	public static final double VAR_USE_SIMILARITY_WEIGHT  	= 1.0;
	public static final double PATTERN_SIZE_SIMILARITY_WEIGHT= 1.4;
    public static final double NODE_SIMILARITY_WEIGHT  		= 2.0;
    public static final double FAILING_LINE_WEIGHT  		= 0.0;

	/**
	 * Match costs are negative, below the zero delete cost, and the insert cost is twice the
	 * update cost.
	 */
	public static final float PARTIAL_MATCH_COST = -0.5f;
	public static final float FULL_MATCH_COST	 = -1.0f;
    public static final float DELETE_COST 		 =  0.0f;
    public static final float UPDATE_COST 		 =  1.0f;
    public static final float INSERT_COST 		 =  2.0f;
    public static final float MAX_COST			 =  10000.0f;

    /**
     * Matcher.getMatchedLines counts only MATCH and UPDATE operations as matched lines.
     */
    public enum OperationType {
        MATCH, UPDATE, DELETE, INSERT
    }
}
