/*
 * Computes the least-cost ordered edit distance between two trees and recovers the edit mapping
 * that reaches it. computeEditDistance lists each tree in postorder along with each node's
 * leftmost-leaf index. It caches every delete, insert and rename cost, then fills treeDist by
 * running computeForestDist over every pair of keyroots. getOperations reads the same fields, so
 * it must follow computeEditDistance and describes only the latest call. It rebuilds forest tables
 * pair by pair and walks them backwards to find which step produced each cost.
 */
package brimetix.at.unisalzburg.dbresearch.apted.distance;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import matching.MatchingConstants;

import brimetix.at.unisalzburg.dbresearch.apted.costmodel.CostModel;
import brimetix.at.unisalzburg.dbresearch.apted.node.Node;

/**
 * Exact ordered tree edit distance between a source and a destination tree under a cost model
 * (costs may be negative), computed over the keyroots of both trees, with the edit mapping of the
 * optimum. Nodes are indexed in postorder.
 */
public class APTED<C extends CostModel<D>, D> {

    /**
     * Queried only inside computeEditDistance, once per node and once per node pair; later steps
     * read the cached arrays.
     */
    private final C costModel;

    private List<Node<D>> nodes1;
    private List<Node<D>> nodes2;
    /**
     * leftmost1[i] is the postorder index of the leftmost leaf under source node i; a leaf points
     * to itself.
     */
    private int[] leftmost1;
    private int[] leftmost2;
    private double[] del;
    private double[] ins;
    /**
     * ren[i][j] is the cost of mapping source node i onto destination node j.
     */
    private double[][] ren;
    /**
     * treeDist[i][j] is the distance between the subtree rooted at i and the subtree rooted at j.
     */
    private double[][] treeDist;
    /**
     * One larger than the trees in each dimension, so that row 0 and column 0 hold the empty
     * forest; entries are indexed relative to the current li and lj.
     */
    private double[][] forestDist;

    public APTED(C costModel) {
        this.costModel = costModel;
    }

    /**
     * Returns the least total cost of deletions, insertions and renames that turn source into
     * destination.
     */
    public float computeEditDistance(Node<D> source, Node<D> destination) {
        nodes1 = new ArrayList<>();
        nodes2 = new ArrayList<>();
        // Also fills nodes1 in postorder, so nodes1.get(i) and leftmost1[i] describe the same
        // node.
        leftmost1 = index(source, nodes1);
        leftmost2 = index(destination, nodes2);
        int n1 = nodes1.size();
        int n2 = nodes2.size();

        del = new double[n1];
        ins = new double[n2];
        ren = new double[n1][n2];
        for (int i = 0; i < n1; i++) {
            del[i] = costModel.del(nodes1.get(i));
            for (int j = 0; j < n2; j++) {
                ren[i][j] = costModel.ren(nodes1.get(i), nodes2.get(j));
            }
        }
        for (int j = 0; j < n2; j++) {
            ins[j] = costModel.ins(nodes2.get(j));
        }

        treeDist = new double[n1][n2];
        forestDist = new double[n1 + 1][n2 + 1];
        // Keyroots come in ascending postorder, so every treeDist entry a pair reads was stored by
        // an earlier pair.
        for (int i : keyroots(leftmost1)) {
            for (int j : keyroots(leftmost2)) {
                computeForestDist(i, j, true);
            }
        }
        // The root is last in postorder, so this entry is the distance between the whole trees.
        return (float) treeDist[n1 - 1][n2 - 1];
    }

    /**
     * The edit mapping of the last computed distance: mapped pairs are MATCH (full match cost) or
     * UPDATE, unmapped source nodes DELETE and unmapped destination nodes INSERT. Operand 1 is
     * always the source side.
     */
    public List<Operation<D>> getOperations() {
        int n1 = nodes1.size();
        int n2 = nodes2.size();
        // -1 marks a source node that no mapped pair has claimed.
        int[] mappedTo = new int[n1];
        boolean[] destMapped = new boolean[n2];
        java.util.Arrays.fill(mappedTo, -1);

        // Subtree pairs whose own mapping still has to be traced.
        Deque<int[]> pairs = new ArrayDeque<>();
        pairs.push(new int[] { n1 - 1, n2 - 1 });
        while (!pairs.isEmpty()) {
            int[] pair = pairs.pop();
            int i = pair[0];
            int j = pair[1];
            int li = leftmost1[i];
            int lj = leftmost2[j];
            // forestDist holds only the last pair's table, so it is recomputed here; false keeps
            // treeDist as computeEditDistance left it.
            computeForestDist(i, j, false);
            int di = i;
            int dj = j;
            while (di >= li || dj >= lj) {
                int x = di - li + 1;
                int y = dj - lj + 1;
                // Steps are tried in a fixed order: delete, then insert, then map. When costs tie,
                // this order decides which mapping is returned.
                if (di >= li && forestDist[x][y] == forestDist[x - 1][y] + del[di]) {
                    di--;
                } else if (dj >= lj && forestDist[x][y] == forestDist[x][y - 1] + ins[dj]) {
                    dj--;
                } else if (leftmost1[di] == li && leftmost2[dj] == lj) {
                    mappedTo[di] = dj;
                    destMapped[dj] = true;
                    di--;
                    dj--;
                } else {
                    // The cost came from a whole subtree pair; queue it and jump past both
                    // subtrees to the forests before them.
                    pairs.push(new int[] { di, dj });
                    di = leftmost1[di] - 1;
                    dj = leftmost2[dj] - 1;
                }
            }
        }

        List<Operation<D>> operations = new ArrayList<>();
        // Source nodes are listed in postorder first, then unmapped destination nodes in
        // postorder.
        for (int i = 0; i < n1; i++) {
            if (mappedTo[i] < 0) {
                operations.add(new Operation<>(MatchingConstants.OperationType.DELETE, nodes1.get(i), null));
            } else {
                // Compared exactly with FULL_MATCH_COST; any other rename cost counts as UPDATE.
                MatchingConstants.OperationType type = ren[i][mappedTo[i]] == MatchingConstants.FULL_MATCH_COST
                        ? MatchingConstants.OperationType.MATCH : MatchingConstants.OperationType.UPDATE;
                operations.add(new Operation<>(type, nodes1.get(i), nodes2.get(mappedTo[i])));
            }
        }
        for (int j = 0; j < n2; j++) {
            if (!destMapped[j]) {
                operations.add(new Operation<>(MatchingConstants.OperationType.INSERT, null, nodes2.get(j)));
            }
        }
        return operations;
    }

    // forest distances between the subtrees of source node i and destination node j
    private void computeForestDist(int i, int j, boolean storeTreeDist) {
        int li = leftmost1[i];
        int lj = leftmost2[j];
        // Row 0 and column 0 give the cost of building a prefix from nothing: deleting every
        // source node or inserting every destination node up to that point.
        forestDist[0][0] = 0;
        for (int di = li; di <= i; di++) {
            forestDist[di - li + 1][0] = forestDist[di - li][0] + del[di];
        }
        for (int dj = lj; dj <= j; dj++) {
            forestDist[0][dj - lj + 1] = forestDist[0][dj - lj] + ins[dj];
        }
        for (int di = li; di <= i; di++) {
            int x = di - li + 1;
            for (int dj = lj; dj <= j; dj++) {
                int y = dj - lj + 1;
                double cost = Math.min(forestDist[x - 1][y] + del[di], forestDist[x][y - 1] + ins[dj]);
                // Both prefixes end in whole subtrees rooted at li and lj, so their cost is also
                // the tree distance of di and dj.
                if (leftmost1[di] == li && leftmost2[dj] == lj) {
                    cost = Math.min(cost, forestDist[x - 1][y - 1] + ren[di][dj]);
                    forestDist[x][y] = cost;
                    if (storeTreeDist) {
                        treeDist[di][dj] = cost;
                    }
                } else {
                    // Otherwise the prefix splits before subtree di and subtree dj. For example,
                    // li 0 and leftmost1[di] 2 selects row 2, the forest of nodes 0 and 1, and
                    // adds the stored subtree distance.
                    forestDist[x][y] = Math.min(cost,
                            forestDist[leftmost1[di] - li][leftmost2[dj] - lj] + treeDist[di][dj]);
                }
            }
        }
    }

    // lists the nodes in postorder and returns the postorder index of each node's leftmost leaf
    private int[] index(Node<D> root, List<Node<D>> nodes) {
        List<Integer> leftmost = new ArrayList<>();
        index(root, nodes, leftmost);
        return leftmost.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Children are visited before their parent. The parent takes its first child's leftmost leaf:
     * a root over leaves A and B gives leftmost [0, 1, 0].
     */
    private int index(Node<D> node, List<Node<D>> nodes, List<Integer> leftmost) {
        int first = -1;
        for (Node<D> child : node.getChildren()) {
            int childLeftmost = index(child, nodes, leftmost);
            if (first < 0) {
                first = childLeftmost;
            }
        }
        nodes.add(node);
        if (first < 0) {
            first = nodes.size() - 1;
        }
        leftmost.add(first);
        return first;
    }

    // for each leftmost leaf, the highest node that has it
    private List<Integer> keyroots(int[] leftmost) {
        List<Integer> keyroots = new ArrayList<>();
        for (int i = 0; i < leftmost.length; i++) {
            boolean isKeyroot = true;
            // Any later node that shares the leftmost leaf is an ancestor, so i is not the
            // highest. For [0, 1, 0] the keyroots are 1 and 2.
            for (int k = i + 1; k < leftmost.length; k++) {
                if (leftmost[k] == leftmost[i]) {
                    isKeyroot = false;
                    break;
                }
            }
            if (isKeyroot) {
                keyroots.add(i);
            }
        }
        return keyroots;
    }
}
