/*
 * Records one edit operation of the tree edit distance: an operation type from MatchingConstants
 * plus two nodes as its operands. It only stores and returns these three values, and the
 * constructor takes them in type, first operand, second operand order.
 */
package brimetix.at.unisalzburg.dbresearch.apted.distance;

import matching.MatchingConstants;

import brimetix.at.unisalzburg.dbresearch.apted.node.Node;

public class Operation<D>{
        MatchingConstants.OperationType type;
        Node<D> operand1;
        Node<D> operand2;

        public Operation(MatchingConstants.OperationType type, Node<D> op1, Node<D> op2){
            this.operand1 =op1;
            this.operand2 = op2;
            this.type = type;
        }

    public MatchingConstants.OperationType getType() {
        return type;
    }

    public void setType(MatchingConstants.OperationType type) {
        this.type = type;
    }

    public Node<D> getOperand1() {
        return operand1;
    }

    public void setOperand1(Node<D> operand1) {
        this.operand1 = operand1;
    }

    public Node<D> getOperand2() {
        return operand2;
    }

    public void setOperand2(Node<D> operand2) {
        this.operand2 = operand2;
    }
}
