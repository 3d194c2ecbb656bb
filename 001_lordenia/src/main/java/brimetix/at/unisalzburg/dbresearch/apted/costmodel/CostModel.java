package brimetix.at.unisalzburg.dbresearch.apted.costmodel;

import brimetix.at.unisalzburg.dbresearch.apted.node.Node;

/**
 * Defines the costs for the edit operations del(Node), ins(Node) and ren(Node,Node).
 */
public interface CostModel<D> {

    /**
     * Calculates delete cost for node in G1.
     */
    float del(Node<D> n);

    /**
     * Calculates insert cost for node in G2.
     */
    float ins(Node<D> n);

    /**
     * Calculates rename cost for nodes in G1 and G2.
     */
    float ren(Node<D> n1, Node<D> n2);

}
