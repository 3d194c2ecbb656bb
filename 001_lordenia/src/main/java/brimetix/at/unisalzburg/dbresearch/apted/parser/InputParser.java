package brimetix.at.unisalzburg.dbresearch.apted.parser;

import brimetix.at.unisalzburg.dbresearch.apted.node.Node;

/**
 * Parses an input string and returns a tree.
 */
public interface InputParser<D> {
    /**
     * Parses an input string and returns a tree.
     */
    Node<D> fromString(String input);

}
