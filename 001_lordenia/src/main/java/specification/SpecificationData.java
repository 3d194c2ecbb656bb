/*
 * Holds one candidate pattern as two parallel lists: for each occurrence, the tree it was found in
 * and the ordered nodes it matched there, where position i in every node list is the same pattern
 * node seen in different trees. Callers register an occurrence with addAPG, which returns its
 * index, and then append nodes at that index. The copy constructor makes a pattern one level
 * deeper that shares tree and node objects but owns fresh node lists. getSpec turns the pattern
 * into a standalone tree by deep-copying the first occurrence's tree and deleting every node not
 * matched in it.
 */
package specification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

public class SpecificationData {
    /**
     * Entry k of APGs and entry k of nodesList describe the same occurrence; addAPG and remove
     * always change both together so the indices stay aligned.
     */
    private List<AbstractTree> APGs;
    private List<List<AbstractTreeNode<SemanticRepresentation>>> nodesList;
    /**
     * 1 for seed patterns; each copy through the copy constructor adds one.
     */
    private final int depth;

    public void dumpAll() {
        // Reads nodesList.get(0), so at least one occurrence must exist or this throws
        // IndexOutOfBoundsException; the same holds for toString, getNodeSize and getSpec.
        System.out.println("#APG=" + APGs.size() + " size=" + nodesList.get(0).size() + " depth=" + depth);
        for (List<AbstractTreeNode<SemanticRepresentation>> nodes : nodesList) {
            for (AbstractTreeNode<SemanticRepresentation> node : nodes) {
                System.out.print(node.getValue().getActionKeyword() + " / ");
            }
            System.out.println("");
        }
    }

    public void dump() {
        System.out.println("#APG=" + APGs.size() + " size=" + nodesList.get(0).size() + " depth=" + depth);
        for (AbstractTreeNode<SemanticRepresentation> node : nodesList.get(0)) {
            System.out.print(node.getValue().getActionKeyword() + " / ");
        }
        System.out.println("");
    }

    @Override
    public String toString() {
        return "#APG=" + APGs.size() + " size=" + nodesList.get(0).size() + " depth=" + depth;
    }

    public SpecificationData(int depth) {
        this.depth = depth;
        APGs = new LinkedList<AbstractTree>();
        nodesList = new LinkedList<List<AbstractTreeNode<SemanticRepresentation>>>();
    }

    /**
     * Each occurrence gets a new ArrayList, so nodes appended to this copy never show up in old,
     * while the trees and nodes themselves are shared objects.
     */
    public SpecificationData(SpecificationData old) {
        depth = old.getDepth() + 1;

        APGs = new LinkedList<AbstractTree>();
        nodesList = new LinkedList<List<AbstractTreeNode<SemanticRepresentation>>>();
        for (int i = 0; i < old.getSupport(); i++) {
            APGs.add(old.getAPG(i));
            ArrayList<AbstractTreeNode<SemanticRepresentation>> tmp = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
            for (AbstractTreeNode<SemanticRepresentation> node : old.getNodes(i)) {
                tmp.add(node);
            }
            nodesList.add(tmp);
        }
    }

    /**
     * Returns the index of the new, empty node list for use with add; with two occurrences already
     * present it returns 2.
     */
    public int addAPG(AbstractTree APG) {
        APGs.add(APG);
        List<AbstractTreeNode<SemanticRepresentation>> tmp = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
        nodesList.add(tmp);
        assert APGs.size() == nodesList.size();
        return APGs.size() - 1;
    }

    public void add(int index, AbstractTreeNode<SemanticRepresentation> node) {
        nodesList.get(index).add(node);
    }

    public void add(int index, List<AbstractTreeNode<SemanticRepresentation>> nodes) {
        for (AbstractTreeNode<SemanticRepresentation> node : nodes) {
            nodesList.get(index).add(node);
        }
    }

    /**
     * Checks that every occurrence matched the same number of nodes; this only has an effect when
     * assertions are enabled. The break leaves just the inner loop, which is enough because
     * hasError stays true.
     */
    public void check() {
        assert (nodesList.size() == APGs.size());
        boolean hasError = false;
        for (int i = 0; i < nodesList.size(); i++ ) {
            for (int j = i + 1; j< nodesList.size(); j++) {
                if (nodesList.get(i).size() != nodesList.get(j).size()) {
                    hasError = true;
                    break;
                }
            }
        }
        assert (!hasError);
    }

    public int getDepth() {
        return depth;
    }

    public int getSupport() {
        assert(APGs.size() == nodesList.size());
        return APGs.size();
    }

    /**
     * Size of the pattern, taken from the first occurrence; it equals the others whenever check
     * holds.
     */
    public int getNodeSize() {
        return nodesList.get(0).size();
    }

    public AbstractTree getAPG(int id) {
        assert(id < getSupport());
        return APGs.get(id);
    }

    public List<AbstractTreeNode<SemanticRepresentation>> getNodes(int id) {
        assert (id < getSupport());
        return nodesList.get(id);
    }

    /**
     * Clears and refills the existing list in place, so a list obtained earlier through getNodes
     * sees the new nodes.
     */
    public void setNodes(List<AbstractTreeNode<SemanticRepresentation>> nodes, int index) {
        nodesList.get(index).clear();
        for (AbstractTreeNode<SemanticRepresentation> node : nodes) {
            nodesList.get(index).add(node);
        }
    }

    /**
     * Returns column i: the i-th matched node of every occurrence, in occurrence order, in a new
     * list.
     */
    public List<AbstractTreeNode<SemanticRepresentation>> getIthNodes(int i) {
        assert (i < getNodeSize());
        List<AbstractTreeNode<SemanticRepresentation>> res = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
        for (List<AbstractTreeNode<SemanticRepresentation>> nodes : nodesList) {
            res.add(nodes.get(i));
        }
        return res;
    }

    public void removeIthNodes(int i) {
        for (List<AbstractTreeNode<SemanticRepresentation>> nodes : nodesList) {
            // An int argument selects List.remove(int index), so column i is dropped from every
            // occurrence and later columns shift left.
            nodes.remove(i);
        }
    }

    /**
     * Removing shifts every later occurrence down by one index, so callers that remove several
     * occurrences go from the highest index down.
     */
    public void remove(int id) {
        APGs.remove(id);
        nodesList.remove(id);
    }

    public AbstractTree getSpec() {
        return genBaseSpec();
    }

    private AbstractTree genBaseSpec() {
        // Works on a copy so deleting nodes leaves the mined tree untouched; because the copy
        // holds new node objects, nodes are matched to the pattern by getId rather than by
        // reference.
        AbstractTree newTree = deepcopy(APGs.get(0));

        List<AbstractTreeNode<SemanticRepresentation>> allNodes = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
        getAllNodes(newTree.getRoot(), allNodes);

        List<Integer> toBeKept = new ArrayList<Integer>();
        List<Integer> toBeRemoved = new ArrayList<Integer>();

        for (AbstractTreeNode<SemanticRepresentation> node : nodesList.get(0)) {
            toBeKept.add(node.getId());
        }

        // Every node of the copied tree whose id is not in the first occurrence is scheduled for
        // deletion; for a tree with ids 1 to 5 and matched ids 2 and 4, ids 1, 3 and 5 are passed
        // to deleteNode.
        for (AbstractTreeNode<SemanticRepresentation> node : allNodes) {
            if (!toBeKept.contains(node.getId())) {
                toBeRemoved.add(node.getId());
            }
        }

        for (Integer id : toBeRemoved) {
            newTree.deleteNode(id, newTree.getRoot());
        }

        return newTree;
    }

    /**
     * Pre-order traversal: appends the node itself, then recurses into each child in order.
     */
    public void getAllNodes(AbstractTreeNode<SemanticRepresentation> root, List<AbstractTreeNode<SemanticRepresentation>> list) {
        list.add(root);
        for (AbstractTreeNode<SemanticRepresentation> child : root.getChildren()) {
            getAllNodes(child, list);
        }
    }

    /**
     * Copies by writing obj through Java serialization and reading it back, so every object
     * reachable from obj must be Serializable; on IOException or ClassNotFoundException it prints
     * the stack trace and returns null.
     */
    public static <T> T deepcopy(T obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new ObjectOutputStream(baos).writeObject(obj);
            return (T) new ObjectInputStream(
                new ByteArrayInputStream(baos.toByteArray()))
                .readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Drops duplicate occurrences: occurrence j, for j after i, is removed when it is in the same
     * tree object as i and every node of i is found, by reference, among the nodes of j. The first
     * occurrence of each such group is kept, and indices already marked are skipped.
     */
    public void removeOverwrapped() {
        List<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0; i < getSupport(); i++) {
            if (toRemove.contains(i)) {
                continue;
            }
            for (int j = i+1; j < getSupport(); j++) {
                if (toRemove.contains(j)) {
                    continue;
                }

                if (getAPG(i) == getAPG(j)) {
                    boolean isSame = true;
                    for (AbstractTreeNode<SemanticRepresentation> nodei : getNodes(i)) {
                        boolean eachSame = false;
                        for (AbstractTreeNode<SemanticRepresentation> nodej : getNodes(j)) {
                            if (nodei == nodej) {
                                eachSame = true;
                                break;
                            }
                        }
                        if (!eachSame) {
                            isSame = false;
                            break;
                        }
                    }
                    if (isSame) {
                        toRemove.add(j);
                    }
                }
            }
        }

        // Sorting then reversing yields descending indices, so each removal leaves the pending
        // smaller indices valid; marks [3, 1] become [1, 3] and then [3, 1].
        Collections.sort(toRemove);
        Collections.reverse(toRemove);
        for (Integer index : toRemove) {
            remove(index);
        }
    }
}
