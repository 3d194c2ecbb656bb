/*
 * Abstracts mined specifications in place, one SpecificationData at a time. First, the node lists
 * of all instances are reordered to follow a traversal of instance 0's APG. Then each node
 * position is either made common or generalized. A position is made common by keeping only the
 * instances in its best group of equal nodes, scored by distinct query IDs, as long as that score
 * reaches support. Positions still left are generalized by merging types and method names across
 * instances into '|'-joined alternatives. Query IDs come from chaining APGMap and AQMap.
 */
package specification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.ArrayAccess;
import lordenia.Catch;
import lordenia.ClassCast;
import lordenia.Constructor;
import lordenia.Declare;
import lordenia.DummyAction;
import lordenia.FieldAccess;
import lordenia.Finally;
import lordenia.If;
import lordenia.Literal;
import lordenia.Loop;
import lordenia.MethodCall;
import lordenia.Operation;
import lordenia.OperationInstanceOf;
import lordenia.SemanticRepresentation;
import lordenia.Synchronized;
import lordenia.Throw;
import lordenia.Try;
import lordenia.Type;
import lordenia.Variable;

public class SpecificationAbstractor {
  /**
   * Threshold used twice: a position is made common only when its best group spans at least this
   * many distinct query IDs, and a DummyAction stays non-nested only when at least this many
   * relatives are non-nested.
   */
  int support;
  List<SpecificationData> data;
  /**
   * Maps each instance's APG to an integer id, which AQMap then maps to a query ID; see getQID.
   */
  Map<AbstractTree, Integer> APGMap;
  Map<Integer, Integer> AQMap;

  public SpecificationAbstractor(int support, List<SpecificationData> spec_wo_abst,
      Map<AbstractTree, Integer> APGMap, Map<Integer, Integer> AQMap) {
    this.data = spec_wo_abst;
    this.support = support;
    this.APGMap = APGMap;
    this.AQMap = AQMap;
  }

  private int getQID(AbstractTree APG) {
    // Chains the two maps. An APG or id absent from either map yields null, and unboxing it throws
    // NullPointerException, so every APG reaching here must be mapped in both.
    return this.AQMap.get(APGMap.get(APG));
  }

  public List<SpecificationData> doAbstract() {
    int count = 0;
    for (SpecificationData line : data) {
      // Prints a progress counter, one line per specification.
      System.out.println("### " + count++ + " ###");
      // Sorting comes first so that index i of every instance refers to the same position before
      // positions are compared.
      sortNodes(line);
      doAbstract(line);
    }
    // The same list object that was passed in, now holding the mutated specifications.
    return data;
  }

  /**
   * Rebuilds one instance's node list: node 0 stays at the head and the rest follow order,
   * skipping index 0 wherever it appears so it is not added twice. For example, nodes with ids
   * [7,5,3] and a traversal visiting 3,5,7 give order [2,1,0] and a result of ids [7,3,5].
   */
  private List<AbstractTreeNode<SemanticRepresentation>> sort(
      List<AbstractTreeNode<SemanticRepresentation>> nodes, List<Integer> order) {
    List<AbstractTreeNode<SemanticRepresentation>> result = new ArrayList<>();
    result.add(nodes.get(0));
    for (Integer index : order) {
      assert index >= 0;
      if (index == 0) {
        continue;
      }
      result.add(nodes.get(index));
    }
    return result;
  }

  /**
   * Returns the indices of the 0-th node list ordered by the nodes' positions in a traversal of
   * the 0-th APG. The node at index 0 stays at the head of the sorted result.
   */
  private List<Integer> getSortOrder(SpecificationData SP) {
    List<Integer> result = new ArrayList<>();
    AbstractTree APG = SP.getAPG(0);
    List<AbstractTreeNode<SemanticRepresentation>> nodes = SP.getNodes(0);
    ArrayList<AbstractTreeNode<SemanticRepresentation>> allnodes = new ArrayList<>();
    SP.getAllNodes(APG.getRoot(), allnodes);

    ArrayList<Integer> allnodesIndex = new ArrayList<>();
    for (AbstractTreeNode<SemanticRepresentation> node : allnodes) {
      allnodesIndex.add(node.getId());
    }

    ArrayList<Integer> targetnodesIndex = new ArrayList<>();
    for (AbstractTreeNode<SemanticRepresentation> node : nodes) {
      targetnodesIndex.add(node.getId());
    }

    // Walking the traversal ids and looking each one up among the target ids yields target indices
    // in traversal order; traversal nodes that are not targets are skipped.
    for (Integer id : allnodesIndex) {
      if (targetnodesIndex.contains(id)) {
        result.add(targetnodesIndex.indexOf(id));
      }
    }
    // Holds only if each target node id occurs exactly once in the traversal of APG 0.
    assert nodes.size() == result.size();
    for (Integer num : result) {
      assert (num >= 0);
    }
    return result;
  }

  private void sortNodes(SpecificationData SP) {
    // The order is computed from instance 0 only and applied by position to each instance below
    // getSupport(), so it relies on the instances' lists being aligned index by index.
    List<Integer> order = getSortOrder(SP);
    for (int i = 0; i < SP.getSupport(); i++) {
      List<AbstractTreeNode<SemanticRepresentation>> tmp = sort(SP.getNodes(i), order);
      SP.setNodes(tmp, i);
    }

  }


  /**
   * Returns the key with the highest value, or -1 for an empty map. On a tie, the key met first in
   * the HashMap's iteration keeps the lead, since only a strictly greater value replaces it.
   */
  private int getMaxIndex(Map<Integer, Integer> maxCommonCount) {
    int max_id = -1;
    int max = -1;
    for (int i : maxCommonCount.keySet()) {
      if (maxCommonCount.get(i) > max) {
        max_id = i;
        max = maxCommonCount.get(i);
      }
    }
    return max_id;
  }

  /**
   * Greedily makes positions common one at a time, always taking the position with the highest
   * query-ID count. Everything it could not make common is then handed to makeAbstracted.
   */
  private void doAbstract(SpecificationData specData) {
    int size = specData.getNodeSize();
    
    List<Integer> todo = new ArrayList<Integer>();
    List<Integer> finished = new ArrayList<Integer>();
    Map<Integer, Integer> maxCommonCount = new HashMap<>();

    // Initialize
    for (int i = 0; i < size; i++) {
      todo.add(i);
    }

    // common
    while (todo.size() > 0) {
      maxCommonCount.clear();
      Iterator<Integer> itr = todo.iterator();

      while (itr.hasNext()) {
        int index = itr.next();
        boolean maxCommon = totalCommon(specData, index);
        if (maxCommon) {
          itr.remove();
          finished.add(index);
        } else {
          maxCommonCount.put(index, getMaxCommon(specData, index));
        }
      }

      int index = getMaxIndex(maxCommonCount);
      // Stops once no position is left to score or the best position's group spans fewer than
      // support query IDs; for example, with support 3 a best count of 2 ends the loop.
      if (index == -1 || maxCommonCount.get(index) < support) {
        break;
      }
      // makecommonNode with index
      makeCommonNode(specData, index);
      finished.add(index);
      // After makeCommonNode only equal nodes remain at this position, so it is finished rather
      // than rescanned.
      todo.remove(todo.indexOf(index));
    }

    // Abstract
    Iterator<Integer> iter = todo.iterator();
    while (iter.hasNext()) {
      int index = iter.next();
      List<AbstractTreeNode<SemanticRepresentation>> current = specData.getIthNodes(index);
      makeAbstracted(current);
    }
  }

  /**
   * True when the instances hold at most one node at this position or every node equals the first.
   */
  private boolean totalCommon(SpecificationData spec, int index) {
    List<AbstractTreeNode<SemanticRepresentation>> nodes = spec.getIthNodes(index);
    if (nodes.size() < 2) {
      return true;
    }
    for (int i = 1; i < nodes.size(); i++) {
      if (!(nodes.get(i).equals(nodes.get(0)))) {
        return false;
      }
    }
    return true;
  }

  private void makeCommonNode(SpecificationData spec, int index) {
    List<AbstractTreeNode<SemanticRepresentation>> nodes = spec.getIthNodes(index);
    // Groups the indices of equal nodes, each node compared with its group's first member; groups
    // appear in the order their first member is met.
    List<List<Integer>> commons = new ArrayList<List<Integer>>();
    for (int i = 0; i < nodes.size(); i++) {
      AbstractTreeNode<SemanticRepresentation> node = nodes.get(i);
      boolean isNew = true;
      for (List<Integer> group : commons) {
        AbstractTreeNode<SemanticRepresentation> rep = nodes.get(group.get(0));
        if (node.equals(rep)) {
          group.add(i);
          isNew = false;
          break;
        }
      }
      if (isNew) {
        List<Integer> tmp = new ArrayList<Integer>();
        tmp.add(i);
        commons.add(tmp);
      }
    }

    int maxCount = -1;
    List<Integer> maxGroup = new ArrayList<Integer>();
    // With a strict comparison the earliest group wins ties. For nodes [A,B,A,A] with query IDs
    // [1,2,1,3], group {0,2,3} scores 2 and {1} scores 1, so instance 1 is removed.
    for (List<Integer> group : commons) {
      Set<Integer> qIDs = new HashSet<Integer>();
      for (Integer i : group) {
        int q = getQID(spec.getAPG(i));
        qIDs.add(q);
      }
      // The group drawn from the most distinct query IDs wins.
      if (qIDs.size() > maxCount) {
        maxCount = qIDs.size();
        maxGroup = group;
      }
    }

    List<Integer> remove = new ArrayList<Integer>();
    for (int i = 0; i < nodes.size(); i++) {
      if (!maxGroup.contains(i)) {
        remove.add(i);
      }
    }
    // The remove list is built ascending; reversing it deletes the highest index first, so if
    // removal shifts later instances down, the lower indices still to be removed keep pointing at
    // the right instances.
    Collections.reverse(remove);
    for (int id : remove) {
      spec.remove(id);
    }
  }

  /**
   * Scores a position without changing anything, grouping nodes exactly as makeCommonNode does.
   */
  private int getMaxCommon(SpecificationData spec, int index) {
    List<AbstractTreeNode<SemanticRepresentation>> nodes = spec.getIthNodes(index);
    List<List<Integer>> commons = new ArrayList<List<Integer>>();
    for (int i = 0; i < nodes.size(); i++) {
      AbstractTreeNode<SemanticRepresentation> node = nodes.get(i);
      boolean isNew = true;
      for (List<Integer> group : commons) {
        AbstractTreeNode<SemanticRepresentation> rep = nodes.get(group.get(0));
        if (node.equals(rep)) {
          group.add(i);
          isNew = false;
          break;
        }
      }
      if (isNew) {
        List<Integer> tmp = new ArrayList<Integer>();
        tmp.add(i);
        commons.add(tmp);
      }
    }

    int maxCount = -1;
    for (List<Integer> group : commons) {
      Set<Integer> qIDs = new HashSet<Integer>();
      for (Integer i : group) {
        int q = getQID(spec.getAPG(i));
        qIDs.add(q);
      }
      // Measured as makeCommonNode measures, so the count returned here is the number of distinct
      // query IDs of the group that makeCommonNode keeps.
      if (qIDs.size() > maxCount) {
        maxCount = qIDs.size();
      }
    }
    return maxCount;
  }

  /**
   * Unwraps the tree nodes to their values so makeAbstractedNode can generalize this position
   * across the instances.
   */
  private void makeAbstracted(List<AbstractTreeNode<SemanticRepresentation>> relatives) {
    // create list<SemanticRepr> from Arraylist<treeNodes>
    List<SemanticRepresentation> list = new ArrayList<SemanticRepresentation>();
    for (AbstractTreeNode<SemanticRepresentation> r : relatives) {
      list.add(r.getValue());
    }
    makeAbstractedNode(list);
  }

  /** Types should be abstracted together. */
  private void makeAbstractedType(List<Type> types) {
    // The set drops duplicates: String, Object, String becomes two names joined as 'String|Object'
    // or 'Object|String', in HashSet iteration order, which is not fixed. Every type in the list
    // then gets the same joined name.
    Set<String> set = new HashSet<String>();
    for(Type each : types) {
      set.add(each.getAbstractedType());
    }
    List<String> list = new ArrayList<String>(set);
    String typeName = "";
    for(int i = 0; i < list.size(); i++) {
      typeName += list.get(i);
      if(i < list.size() - 1) {
        typeName += "|";
      }
    }
    for(Type t : types) {
      t.setOriginalType(typeName);
    }
  }
  
  /** An actual entry. */
  private void makeAbstractedNode(List<SemanticRepresentation> relatives) {
    // The first relative picks the branch. In every branch, relatives of another kind are skipped,
    // and the children taken from the same slot of every relative are generalized together by a
    // recursive call, so relatives must be non-empty.
    SemanticRepresentation node = relatives.get(0);
    if (node instanceof ArrayAccess) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof ArrayAccess) {
          tmp.add(((ArrayAccess) n).getVar());
        }
      }
      makeAbstractedNode(tmp);
      
      // tmp is reused only after the recursive call above has finished with it.
      tmp.clear();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof ArrayAccess) {
          tmp.add(((ArrayAccess) n).getIndex());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof Catch) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Catch) {
          tmp.add(((Catch) n).getExceptionVariable());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof ClassCast) {

      List<Type> tmp = new ArrayList<Type>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof ClassCast) {
          tmp.add(((ClassCast) n).getCastingType());
        }
      }
      makeAbstractedType(tmp);
      
      List<SemanticRepresentation> tmp2 = new ArrayList<SemanticRepresentation>();
      for(SemanticRepresentation n : relatives) {
        if(n instanceof ClassCast) {
          tmp2.add(((ClassCast) n).getCastExpr());
        }
      }
      makeAbstractedNode(tmp2);
    } else if (node instanceof Constructor) {

      List<Type> tmp = new ArrayList<Type>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Constructor) {
          tmp.add(((Constructor) n).getClassType());
        }
      }
      makeAbstractedType(tmp);

      // if all relatives has the same length of args, then try abstractize actual argsuments
      Map<Integer, Integer> numMap = new HashMap<Integer, Integer>();

      for (SemanticRepresentation n : relatives) {
        if (!(n instanceof Constructor)) {
          continue;
        }
        int count = ((Constructor) n).getArguments().size();
        if (!numMap.containsKey(count)) {
          numMap.put(count, 0);
        }
        numMap.put(count, numMap.get(count) + 1);
      }

      if (numMap.size() == 1) {
        for (int i = 0; i < ((Constructor)node).getArguments().size(); i++) {
          List<SemanticRepresentation> tmp2 = new ArrayList<SemanticRepresentation>();
          for (SemanticRepresentation n : relatives) {
            if((n instanceof Constructor) && ((Constructor) n)
                .getArguments().size() == ((Constructor)node).getArguments().size()) {
              tmp2.add(((Constructor) n).getArguments().get(i));
            }
          }
          makeAbstractedNode(tmp2);
        }
      }
    } else if (node instanceof Declare) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Declare) {
          tmp.add(((Declare) n).getVariable());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof DummyAction) {

      // Only the first node is updated: it becomes non-nested when at least support relatives are
      // non-nested, and nested otherwise.
      int count = 0;
      for (SemanticRepresentation n : relatives) {
        if (n instanceof DummyAction && !((DummyAction)n).isNestedAction()) {
          count++;
        }
      }
      if (count >= support) {
        ((DummyAction)node).setNestedAction(false);
      }
      else {
        ((DummyAction)node).setNestedAction(true);
      }
    } else if (node instanceof FieldAccess) {
      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof FieldAccess) {
          tmp.add(((FieldAccess) n).getCaller());
        }
      }
      makeAbstractedNode(tmp);
      
      tmp.clear();
      for(SemanticRepresentation n : relatives) {
        if(n instanceof FieldAccess) {
          tmp.add(((FieldAccess) n).getName());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof Finally) {

    } else if (node instanceof If) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof If) {
          tmp.add(((If) n).getCondition());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof Literal) {

      List<Type> tmp = new ArrayList<Type>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Literal) {
          tmp.add(((Literal) n).getType());
        }
      }
      makeAbstractedType(tmp);
    } else if (node instanceof Loop) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Loop) {
          tmp.add(((Loop) n).getCondition());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof MethodCall) {
      Map<Integer, Integer> sizeMap = new HashMap<Integer, Integer>();
      for (SemanticRepresentation r : relatives) {
        if (r instanceof MethodCall) {
          int len = ((MethodCall) r).getArguments().size();
          if (!sizeMap.containsKey(len)) {
            sizeMap.put(len, 0);
          }
          sizeMap.put(len, sizeMap.get(len) + 1);
        }
      }
      assert (sizeMap.size() > 0);

      if (sizeMap.size() != 1) {
        // argument counts differ: replace the first argument with a wildcard
        List<SemanticRepresentation> args = ((MethodCall) node).getArguments();
        if (args == null) {
          args = new ArrayList<SemanticRepresentation>();
        }
        // An empty argument list gets a wildcard Variable, so there is a first argument to mark.
        if (args.size() == 0) {
          args.add(new Variable("_WILDCARD_",null,null,true));
        }
        SemanticRepresentation s = args.get(0);

        // Only a Variable in the first slot gets the wildcard type; any other kind of expression
        // is left as it is.
        if(s instanceof Variable) {
          Type t = new Type("_WILDCARD_");
          ((Variable) s).setType(t);
        } 
      } else {
        // With one shared argument count, the callers are generalized first and then each argument
        // slot in turn.
        List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
        for (SemanticRepresentation n : relatives) {
          if (n instanceof MethodCall) {
            tmp.add(((MethodCall) n).getCaller());
          }
        }
        makeAbstractedNode(tmp);
        for (int i = 0; i < ((MethodCall) node).getArguments().size(); i++) {
          List<SemanticRepresentation> tmp2 = new ArrayList<SemanticRepresentation>();
          for (SemanticRepresentation n : relatives) {
            if (n instanceof MethodCall
                && ((MethodCall) n).getArguments().size() > i) {
              tmp2.add(((MethodCall) n).getArguments().get(i));
            }
          }
          makeAbstractedNode(tmp2);
        }
      }
      Set<String> mnames = new HashSet<String>();
      for(SemanticRepresentation r : relatives) {
        if(r instanceof MethodCall) {
          String tmp = ((MethodCall) r).getName();
          // Names may already be '|'-joined from earlier abstraction, so they are split before the
          // union. For example, 'add' and 'put|add' give {add, put}, which is rejoined in set
          // order and stored on the first call only.
          String[] tmps = tmp.split("\\|");
          for(String n : tmps) {
            mnames.add(n);
          }
        }
      }
      String newname = "";
      List<String> arrayNames = new ArrayList<String>(mnames);
      for(int i = 0; i < arrayNames.size(); i++) {
        newname += arrayNames.get(i);
        if(i < arrayNames.size() - 1) {
          newname += "|";
        }
      }
      ((MethodCall) node).setName(newname);
    } else if (node instanceof Operation) {

      // Counts how many operations have each operand count, as the Constructor branch does for
      // arguments.
      Map<Integer, Integer> sizeMap = new HashMap<Integer, Integer>();
      for (SemanticRepresentation r : relatives) {
        if (r instanceof Operation) {
          int len = ((Operation) r).getOperands().size();
          if (!sizeMap.containsKey(len)) {
            sizeMap.put(len, 0);
          }
          sizeMap.put(len, sizeMap.get(len) + 1);
        }
      }
      //if size all the list == operands size, abstract each operands
      if (sizeMap.size() == 1) {
        for (int i = 0; i < ((Operation) node).getOperands().size(); i++) {
          List<SemanticRepresentation> tmp2 = new ArrayList<SemanticRepresentation>();
          for (SemanticRepresentation n : relatives) {
            if (n instanceof Operation) {
              tmp2.add(((Operation) n).getOperands().get(i));
            }
          }
          makeAbstractedNode(tmp2);
        }

      }
    } else if (node instanceof OperationInstanceOf) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof OperationInstanceOf) {
          tmp.add(((OperationInstanceOf) n).getExpr());
        }
      }
      makeAbstractedNode(tmp);

      // The tested types are merged after the tested expressions have been generalized.
      List<Type> tmp2 = new ArrayList<Type>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof OperationInstanceOf) {
          tmp2.add(((OperationInstanceOf) n).getType());
        }
      }
      makeAbstractedType(tmp2);
    } else if (node instanceof Synchronized) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Synchronized) {
          tmp.add(((Synchronized) n).getCastExpr());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof Throw) {

      List<SemanticRepresentation> tmp = new ArrayList<SemanticRepresentation>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Throw) {
          tmp.add(((Throw) n).getCastExpr());
        }
      }
      makeAbstractedNode(tmp);
    } else if (node instanceof Try) {

    } else if (node instanceof Variable) {
      // Variables are generalized through their types only.
      List<Type> tmp = new ArrayList<Type>();
      for (SemanticRepresentation n : relatives) {
        if (n instanceof Variable) {
          tmp.add(((Variable) n).getType());
        }
      }
      makeAbstractedType(tmp);
    }
  }
}
