/*
 * Holds a fixed list of simple class names of collection and map types from the Java platform,
 * covering concrete, abstract and concurrent ones, for checks against type names.
 */
package util;

import java.util.Arrays;
import java.util.List;

public class CollectionsMasterList {
    /**
     * Arrays.asList gives a fixed-size list: add or remove throws UnsupportedOperationException,
     * while set replaces an entry in place and is seen by every user of this static field. Names
     * carry no package, so a lookup with java.util.ArrayList finds nothing, and a nested type is
     * written with its outer class, as in ConcurrentHashMap.KeySetView; contains scans the list
     * linearly.
     */
    public static final List<String> COLLECTION_CLASSES = Arrays.asList(
            "Collection",
            "Set",
            "List",
            "Map",
            "Queue",
            "Deque",
            "SortedMap",
            "SortedSet",
            "NavigableSet",
            "AbstractSet",
            "ConcurrentHashMap.KeySetView",
            "ConcurrentSkipListSet",
            "CopyOnWriteArraySet",
            "EnumSet",
            "HashSet",
            "JobStateReasons",
            "LinkedHashSet",
            "TreeSet",
            "AbstractList",
            "AbstractSequentialList",
            "ArrayList",
            "AttributeList",
            "CopyOnWriteArrayList",
            "LinkedList",
            "RoleList",
            "RoleUnresolvedList",
            "Stack",
            "Vector",
            "AbstractMap",
            "Attributes",
            "AuthProvider",
            "ConcurrentHashMap",
            "ConcurrentSkipListMap",
            "EnumMap",
            "HashMap",
            "Hashtable",
            "IdentityHashMap",
            "LinkedHashMap",
            "PrinterStateReasons",
            "Properties",
            "Provider",
            "RenderingHints",
            "SimpleBindings",
            "TabularDataSupport",
            "TreeMap",
            "UIDefaults",
            "WeakHashMap",
            "AbstractCollection",
            "AbstractQueue",
            "ArrayBlockingQueue",
            "ArrayDeque",
            "ConcurrentLinkedDeque",
            "ConcurrentLinkedQueue",
            "ConcurrentSkipListSet",
            "DelayQueue",
            "LinkedBlockingDeque",
            "LinkedBlockingQueue",
            "LinkedTransferQueue",
            "PriorityBlockingQueue",
            "PriorityQueue",
            "SynchronousQueue",
            "NavigableMap"
    );

}
