package brimetix.at.unisalzburg.dbresearch.apted.costmodel;

import matching.MatchingConstants;

import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import brimetix.at.unisalzburg.dbresearch.apted.node.Node;

/**
 * Cost model where deleting ordinary source nodes is free and renaming is only cheap (negative) between nodes
 * of the same construct, and cheapest when their types also match.
 */
public class DeletionBasedCostModel implements CostModel<AbstractTreeNode<SemanticRepresentation>> {

    @Override
    public float del(Node<AbstractTreeNode<SemanticRepresentation>> n) {
        // A node with no AST node can never be deleted, because Float.MAX_VALUE makes any deletion
        // of it dominate the total.
        if (n.getNodeData().getValue().getAstNode() == null) { // It is not Java API or does not exist
            return Float.MAX_VALUE;
        } else if (n.getNodeData().getValue().isFailingNode()) {
            // Failing nodes can still be deleted, but 10000 makes that far dearer than any insert
            // or rename between matching constructs.
            return MatchingConstants.MAX_COST;
        }
        // Every other source node is free to delete, so only the nodes kept and renamed count
        // toward the distance.
        return MatchingConstants.DELETE_COST;
    }

    @Override
    public float ins(Node<AbstractTreeNode<SemanticRepresentation>> n) {
        return MatchingConstants.INSERT_COST;
    }

    @Override
    public float ren(Node<AbstractTreeNode<SemanticRepresentation>> n1, Node<AbstractTreeNode<SemanticRepresentation>> n2) {
        // A rename across different constructs costs so much that deleting and inserting is always
        // cheaper.
        float cost = 100000000f;
        if (n1.getNodeData().getValue().constructEquals(n2.getNodeData().getValue())) {
            // Negative costs reward matches: same construct gives -0.5, and same construct and
            // type gives -1.
            cost = MatchingConstants.PARTIAL_MATCH_COST;
            if (n1.getNodeData().getValue().typeEquals(n2.getNodeData().getValue())) {
                cost = MatchingConstants.FULL_MATCH_COST;
            }
        }
        return cost;
    }
}
