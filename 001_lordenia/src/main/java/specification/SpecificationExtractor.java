/*
 * Mines frequent node patterns from a list of trees. getSpecs first builds one single-node pattern
 * per distinct node through enumerateSeedNodes, skipping print calls and DummyAction nodes, and
 * drops seeds with fewer occurrences than support. It then walks result with a ListIterator: each
 * call to extend consumes one pattern, grows a copy by one parent or child node, and inserts the
 * copy right after it so the walk visits it next. The new node is chosen by counting distinct ids
 * reached through APGMap and then AQMap, so result ends up holding every seed plus each chain of
 * grown patterns.
 */
package specification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.DummyAction;
import lordenia.MethodCall;
import lordenia.SemanticRepresentation;

public class SpecificationExtractor {
    private List<AbstractTree> APGs;
    /**
     * Minimum number of occurrences a pattern needs, compared with SpecificationData.getSupport,
     * which counts occurrence entries and not distinct trees.
     */
    private int support;
    private List<SpecificationData> result;
    /**
     * APGMap maps each tree to a key of AQMap; following both gives the id whose distinct values
     * are counted when choosing an extension.
     */
    private Map<AbstractTree, Integer> APGMap;
    private Map<Integer, Integer> AQMap;

    public SpecificationExtractor(int support, List<AbstractTree> APGs, Map<AbstractTree, Integer> APGMap, Map<Integer, Integer> AQMap) {
        this.support = support;
        this.APGs = APGs;
        this.AQMap = AQMap;
        this.APGMap = APGMap;
        this.result = new LinkedList<SpecificationData>();
    }

    /**
     * The int return type unboxes the looked-up value, so a tree missing from either map makes
     * this throw NullPointerException.
     */
    private int getQID(AbstractTree APG) {
        return AQMap.get(APGMap.get(APG));
    }

    public void dump() {
        for (SpecificationData data : result) {
            System.out.println(data);
        }
    }

    public List<SpecificationData> getSpecs() {
        prepareSizeOneNodes();
        // filtering according to support number.
        Iterator<SpecificationData> it = result.iterator();
        while (it.hasNext()) {
            SpecificationData sp = it.next();
            if (sp.getSupport() < this.support) {
                it.remove();
            }
        }

        // A ListIterator is needed because extend inserts patterns during the walk; extend itself
        // calls next, so each loop turn consumes exactly one pattern, and the loop ends once every
        // seed and every inserted pattern has been visited.
        ListIterator<SpecificationData> itr = result.listIterator();
        int count = 0;
        while (itr.hasNext()) {
            System.out.println("### " + count + " ###");
            extend(itr);
            count++;
        }
        return result;
    }

    private void prepareSizeOneNodes() {
        for (AbstractTree APG : APGs) {
            enumerateSeedNodes(APG, APG.getRoot());
        }
    }

    /**
     * Pre-order walk over one tree. Print calls and DummyAction nodes never become seeds, but
     * their children are still visited.
     */
    private void enumerateSeedNodes(AbstractTree APG, AbstractTreeNode<SemanticRepresentation> node) {
        // filter start
        if (node.getValue() instanceof MethodCall) {
            MethodCall current = (MethodCall)node.getValue();
            String name = current.getName();
            if (name.contains("print")) {
                for (AbstractTreeNode<SemanticRepresentation> child: node.getChildren()) {
                    enumerateSeedNodes(APG, child);
                }
                return;
            }
        }
        if (node.getValue() instanceof DummyAction) {
            for (AbstractTreeNode<SemanticRepresentation> child: node.getChildren()) {
                enumerateSeedNodes(APG, child);
            }
            return;
        }
        // filter end

        boolean hasAlready = false;
        // A node equal to the seed node of an existing pattern becomes a new occurrence of that
        // pattern, with its tree registered again, so one tree appears once per equal node it
        // contains. The loop does not stop at the first match, so every matching pattern gets the
        // occurrence.
        for (SpecificationData sp : result) {
            if (sp.getNodes(0).get(0).equals(node)) {
                hasAlready = true;
                int id = sp.addAPG(APG);
                sp.add(id, node);
            }
        }
        if (!hasAlready) {
            SpecificationData sp = new SpecificationData(1);
            int id =sp.addAPG(APG);
            sp.add(id, node);
            result.add(sp);
        }
        for (AbstractTreeNode<SemanticRepresentation> child: node.getChildren()) {
            enumerateSeedNodes(APG, child);
        }
    }

    /**
     * For each column i of current, weighs one upstream candidate (the parent of the column-i
     * node) and one downstream candidate (a child), scores each by the largest number of distinct
     * AQMap ids sharing one action keyword, and keeps only the strictly best candidate over all
     * columns. Upstream is scored first and maxSupport is shared, so a downstream candidate must
     * beat it strictly and ties keep the earlier candidate.
     */
    private void extend(ListIterator<SpecificationData> itr) {
        SpecificationData current = itr.next();

        // finish algorithm if depth of current is larger than 8.
        if (current.getDepth() > 8) {
            return;
        }

        int numFilteredNode = current.getNodeSize();

        int maxSupport = 0;
        SpecificationData best = null;

        // upstream
        for (int i = 0; i < numFilteredNode; i++) {
            // Whether to try the parent at all is judged from the first occurrence only: a root
            // node (no parent), a parent already in the pattern, or a DummyAction parent skips
            // column i.
            AbstractTreeNode<SemanticRepresentation> next = getParent(current.getAPG(0).getRoot(), current.getNodes(0).get(i));

            if (next == null) {
                continue;
            }
            if (current.getNodes(0).contains(next)) {
                continue;
            }
            if (next.getValue() instanceof DummyAction) {
                continue;
            }
            if (current.getNodes(0).contains(next)) {
                continue;
            }

            Map<String, Set<Integer>> count = new HashMap<String, Set<Integer>>();

            for (int j = 0; j < current.getSupport(); j++) {
                AbstractTree APG = current.getAPG(j);
                AbstractTreeNode<SemanticRepresentation> node = getParent(APG.getRoot(), current.getNodes(j).get(i));

                if (node.getValue() instanceof DummyAction) {
                    continue;
                }
                if (current.getNodes(j).contains(node)) {
                    continue;
                }

                // The keyword entry is created before the print test, so a print-call keyword maps
                // to an empty set, scores 0 and can never be chosen.
                if (!count.containsKey(node.getValue().getActionKeyword())) {
                    count.put(node.getValue().getActionKeyword(), new HashSet<Integer>());
                }
                // filter start
                if (!(node.getValue() instanceof MethodCall && ((MethodCall)node.getValue()).getName().contains("print"))) {
                    count.get(node.getValue().getActionKeyword()).add(getQID(APG));
                }
                // filter end
            }

            // Picks the keyword with the most distinct ids; {"a": {1, 2}, "b": {3}} gives tmpMax 2
            // and "a". Ties keep whichever key the HashMap yields first, and an empty map leaves
            // tmpMax 0, which never replaces best.
            int tmpMax = 0;
            String tmpMaxString = "";
            for (String name : count.keySet()) {
                if (tmpMax < count.get(name).size()) {
                    tmpMax = count.get(name).size();
                    tmpMaxString = name;
                }
            }

            if (maxSupport < tmpMax) {
                maxSupport = tmpMax;
                best = new SpecificationData(current);

                HashMap<Integer, AbstractTreeNode<SemanticRepresentation>> toAdd = new HashMap<Integer, AbstractTreeNode<SemanticRepresentation>>();
                ArrayList<Integer> toRemove = new ArrayList<Integer>();

                // regenerate "best"
                for (int j = 0; j < best.getSupport(); j++) {
                    AbstractTree APG = best.getAPG(j);
                    AbstractTreeNode<SemanticRepresentation> node = getParent(APG.getRoot(), best.getNodes(j).get(i));

                    if (best.getNodes(j).contains(node)) {
                        toRemove.add(j);
                        continue;
                    }
                    // filter start
                    if (node.getValue() instanceof MethodCall && ((MethodCall) node.getValue()).getName().contains("print")) {
                        toRemove.add(j);
                        continue;
                    }
                    // filter end
                    if (!node.getValue().getActionKeyword().equals(tmpMaxString)) {
                        toRemove.add(j);
                        continue;
                    }
                    toAdd.put(j, node);
                }

                // Additions run before removals because toAdd is keyed by the indices before
                // anything is removed.
                for (Integer index : toAdd.keySet()) {
                    best.add(index, toAdd.get(index));
                }

                // in order to avoid index out of range.
                Collections.reverse(toRemove);
                for (Integer index: toRemove) {
                    best.remove(index);
                }
            }
        }

        // downstream
        for (int i = 0; i < numFilteredNode; i++) {
            // Unlike upstream, every occurrence contributes: each child of its column-i node that
            // is not already in the pattern and is not a print call adds that occurrence's id
            // under the child's keyword.
            Map<String, Set<Integer>> count = new HashMap<String, Set<Integer>>();
            for (int j = 0; j < current.getSupport(); j++) {
                List<AbstractTreeNode<SemanticRepresentation>> nodes = current.getNodes(j);
                for (AbstractTreeNode<SemanticRepresentation> child :  nodes.get(i).getChildren()) {
                    if (nodes.contains(child)) {
                        continue;
                    }

                    // filter start
                    if (child.getValue() instanceof MethodCall && ((MethodCall) child.getValue()).getName().contains("print")) {
                        continue;
                    }
                    // filter end

                    if (!count.containsKey(child.getValue().getActionKeyword())) {
                        count.put(child.getValue().getActionKeyword(), new HashSet<Integer>());
                    }
                    count.get(child.getValue().getActionKeyword()).add(getQID(current.getAPG(j)));
                }
            }

            int tmpMax = 0;
            String tmpMaxString = "";
            for (String name : count.keySet()) {
                if (tmpMax < count.get(name).size()) {
                    tmpMax = count.get(name).size();
                    tmpMaxString = name;
                }
            }

            if (maxSupport < tmpMax) {
                maxSupport = tmpMax;
                best = new SpecificationData(current);

                HashMap<Integer, AbstractTreeNode<SemanticRepresentation>> toAdd = new HashMap<Integer,AbstractTreeNode<SemanticRepresentation>>();
                ArrayList<AbstractTree> toAddNewAPG = new ArrayList<AbstractTree>();
                ArrayList<List<AbstractTreeNode<SemanticRepresentation>>> toAddNewNodes = new ArrayList<List<AbstractTreeNode<SemanticRepresentation>>>();
                ArrayList<Integer> toRemove = new ArrayList<Integer>();

                // regenerate "best"
                for (int j = 0; j < best.getSupport(); j++) {
                    // The first child with the chosen keyword extends occurrence j; each further
                    // matching child creates a new occurrence with a copy of j's nodes plus that
                    // child, and an occurrence without any matching child is dropped.
                    boolean added = false;

                    for (AbstractTreeNode<SemanticRepresentation> node : best.getNodes(j).get(i).getChildren()) {

                        // filter start
                        if (node.getValue() instanceof MethodCall && ((MethodCall) node.getValue()).getName().contains("print")) {
                            continue;
                        }
                        // filter end

                        if (!node.getValue().getActionKeyword().equals(tmpMaxString)) {
                            continue;
                        }

                        if (best.getNodes(j).contains(node)) {
                            continue;
                        }
                        if (!added) {
                            toAdd.put(j, node);
                            added = true;
                        } else {
                            toAddNewAPG.add(best.getAPG(j));
                            // The copy is taken before toAdd is applied, so with matching children
                            // c1 and c2 the existing occurrence gets c1 and the new one holds the
                            // old nodes plus c2 only.
                            ArrayList<AbstractTreeNode<SemanticRepresentation>> tmp = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
                            for (AbstractTreeNode<SemanticRepresentation> n : best.getNodes(j)) {
                                tmp.add(n);
                            }
                            tmp.add(node);
                            toAddNewNodes.add(tmp);
                        }
                    }
                    if (!added) {
                        toRemove.add(j);
                    }
                }

                for (Integer APG : toAdd.keySet()) {
                    best.add(APG, toAdd.get(APG));
                }

                // in order to avoid index out of range
                Collections.reverse(toRemove);
                for (Integer APG : toRemove) {
                    best.remove(APG);
                }

                // New occurrences are appended after removals, so the indices in toRemove still
                // refer to the original occurrences.
                for (int j = 0; j < toAddNewAPG.size(); j++) {
                    int index = best.addAPG(toAddNewAPG.get(j));
                    best.add(index, toAddNewNodes.get(j));
                }
            }
        }

        // No candidate scored above 0, so the chain that grows from this pattern ends here.
        if (best == null) {
            return;
        }

        if (best.getSupport() < this.support) {
            return;
        }

        // Patterns with 1000 or more occurrences are also not kept.
        if (best.getSupport() >= 1000) {
            return;
        }

        // add inserts before the cursor and previous steps back over it, so the next itr.next() in
        // getSpecs returns best and extends it again. removeOverwrapped runs afterwards on the
        // same object, so the inserted entry sees its result.
        itr.add(best);
        itr.previous();
        best.removeOverwrapped();

        // With assertions enabled, checks that the first occurrence holds no two nodes with the
        // same id.
        for (int i = 0; i < best.getNodes(0).size(); i++) {
            for (int j = i+1; j < best.getNodes(0).size(); j++) {
                assert(best.getNodes(0).get(i).getId() != best.getNodes(0).get(j).getId());
            }
        }
    }


    /**
     * Depth-first search for the node whose children list contains child, tested with
     * List.contains; returns the first match found in pre-order, or null when child is the root or
     * not in the tree.
     */
    private AbstractTreeNode<SemanticRepresentation> getParent(AbstractTreeNode<SemanticRepresentation> current, AbstractTreeNode<SemanticRepresentation> child) {
        if (current.getChildren().contains(child)) {
            return current;
        }

        AbstractTreeNode<SemanticRepresentation> parent = null;
        for (AbstractTreeNode<SemanticRepresentation> next : current.getChildren()) {
            parent = getParent(next, child);
            if (parent != null) {
                break;
            }
        }

        return parent;
    }
}
