/*
 * Converts an AbstractTreeNode<SemanticRepresentation> tree into a Node tree of the same shape.
 * parse delegates to createTree, which wraps each node and recurses into its children in their
 * given order.
 */
package brimetix.at.unisalzburg.dbresearch.apted.parser;

import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import brimetix.at.unisalzburg.dbresearch.apted.node.Node;

public class TempParser implements InputParser<AbstractTreeNode<SemanticRepresentation>>{
    @Override
    public Node<AbstractTreeNode<SemanticRepresentation>> fromString(String s) {
        return null;
    }

    public Node<AbstractTreeNode<SemanticRepresentation>> parse(AbstractTreeNode<SemanticRepresentation> node ){
        return createTree(node);
    }

    private Node<AbstractTreeNode<SemanticRepresentation>> createTree(AbstractTreeNode<SemanticRepresentation> node) {
        // The wrapper keeps a reference to the original node as its data.
        Node<AbstractTreeNode<SemanticRepresentation>> nodeWrapper = new Node<>(node);
        for(AbstractTreeNode<SemanticRepresentation> child : node.getChildren()) {
            nodeWrapper.addChild(createTree(child));
        }
        return nodeWrapper;
    }


}
