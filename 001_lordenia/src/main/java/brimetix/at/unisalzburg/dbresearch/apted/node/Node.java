/*
 * Generic tree node holding one data value and an ordered, mutable list of children; trees are
 * built top-down with addChild and walked through getChildren. getNodeCount and hashCode recurse
 * over the whole subtree, and toString expects the data to be a tree node wrapping a
 * SemanticRepresentation.
 */
package brimetix.at.unisalzburg.dbresearch.apted.node;

import java.util.ArrayList;
import java.util.List;

import matching.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

public class Node<D> {
    private static Logger logger = LogManager.getLogger(Matcher.class);
    private D nodeData;
    private List<Node<D>> children = new ArrayList<Node<D>>();

    public Node(D nodeData) {
        this.setNodeData(nodeData);
    }

    public int getNodeCount() {
        // Counts this node plus each child's subtree recursively, so a root with two leaf children
        // gives 1 + 1 + 1 = 3.
        int sum = 1;
        for (Node<D> child : getChildren()) {
            sum += child.getNodeCount();
        }
        return sum;
    }


    public void addChild(Node child) {
        children.add(child);
    }

    @Override
    public String toString() {
        // Casts the data to AbstractTreeNode and its value to SemanticRepresentation, so any other
        // kind of data throws ClassCastException.
        String res = (new StringBuilder(""))
                .append(((SemanticRepresentation) ((AbstractTreeNode) getNodeData()).getValue()).getDetailedAction())
                .toString();
        return res;
    }

    public D getNodeData() {
        return nodeData;
    }

    public void setNodeData(D nodeData) {
        this.nodeData = nodeData;
    }

    public List<Node<D>> getChildren() {
        return children;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The list's hash recurses into every child, so this hash changes whenever a child is
        // added anywhere below.
        result = prime * result
                + ((children == null) ? 0 : children.hashCode());
        result = prime * result
                + ((nodeData == null) ? 0 : nodeData.hashCode());
        return result;
    }

}
