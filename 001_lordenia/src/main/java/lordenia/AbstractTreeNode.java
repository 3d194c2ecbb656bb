package lordenia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of an abstract tree: a value, its ordered children, an id unique within the tree and a
 * score (0 at first). Equality and hash follow the value, so nodes of different trees holding
 * equal values are equal.
 */
public class AbstractTreeNode<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private T value;
	private int id;
	private double score;
	private List<AbstractTreeNode<T>> children = new ArrayList<AbstractTreeNode<T>>();

	public AbstractTreeNode(int id) {
		this.id = id;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public List<AbstractTreeNode<T>> getChildren() {
		return children;
	}

	/**
	 * Number of nodes in the subtree of this node, itself included.
	 */
	public int getSize() {
		// This recurses through the whole subtree on each call.
		int size = 1;
		for (AbstractTreeNode<T> child : children) {
			size += child.getSize();
		}
		return size;
	}

	/**
	 * The hash uses only the value, keeping it consistent with equals; id, score and children are
	 * ignored.
	 */
	@Override
	public int hashCode() {
		return (value == null) ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AbstractTreeNode))
			return false;
		// Two nodes with null values are equal.
		Object otherValue = ((AbstractTreeNode<?>) obj).value;
		return (value == null) ? otherValue == null : value.equals(otherValue);
	}
}
