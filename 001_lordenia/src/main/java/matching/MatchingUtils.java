/*
 * Static helpers for a matching workflow: they turn source text into 1-based line maps and back,
 * compare SemanticRepresentation nodes by equality, abstract action or type, and measure or print
 * AbstractTreeNode trees. They also rank string keys by score and write results to plain files or
 * an appended CSV. Java object serialization stores and restores objects, and main converts a
 * serialized AbstractTree into a Graphviz .dot file. No state is shared between methods apart from
 * the logger, and the methods can be called in any order.
 */
package matching;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.DummyAction;
import lordenia.Literal;
import lordenia.SemanticRepresentation;
import lordenia.Type;
import lordenia.Variable;

import util.Constants;

public class MatchingUtils {


    /**
     * Used only by writeToFile to report where results go.
     */
    private static Logger logger = LogManager.getLogger(MatchingUtils.class);

    /**
     * Numbers lines from 1, so the text "a\nb" yields {1:"a", 2:"b"}; an empty string yields an
     * empty map.
     */
    public static Map<Integer, String> extractCodeFromString(String contents){
        Map<Integer, String> lineCodes = new HashMap<>();

        int i = 1;
        try {
            StringReader sr = new StringReader(contents);
            BufferedReader bufferedReader = new BufferedReader(sr);

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                lineCodes.put(i, line);
                i++;
            }
        } catch (IOException e) {
            // A StringReader holds no external resource, so the map is returned even if this
            // branch runs.
            e.printStackTrace();
        }
        return lineCodes;   
    }

    /**
     * Same 1-based numbering as extractCodeFromString, but read from disk; if reading fails, the
     * lines read so far are returned and the error is only printed.
     */
    public static Map<Integer, String> extractCode(String filePath){
        Map<Integer, String> lineCodes = new HashMap<>();
        
        int i = 1;
        try {

            File file = new File(filePath);

            FileReader fileReader = new FileReader(file);

            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                lineCodes.put(i, line);
                i++;
            }

            fileReader.close();

        } catch (IOException e) {

            e.printStackTrace();

        }
        return lineCodes;
    }

    /**
     * Joins the values in the map's iteration order, ending each with a newline, so {1:"a", 2:"b"}
     * gives "a\nb\n".
     */
    public static String appendLines(Map<Integer, String> codeLines){
        String res = "";
        for (String line: codeLines.values()){
            res += line + "\n";
        }
        return res;
    }

    /**
     * Closes a fragment that opens a block but has no closing brace, e.g. "if (x) {" becomes "if
     * (x) {}"; any other text is returned unchanged.
     */
    public static String makeParseable(String failingPoint) {
        if (failingPoint.contains("{") && !failingPoint.contains("}")) return failingPoint + "}";
        else return failingPoint;
    }


    /**
     * Collects, in list order, every item that equalsSemantically accepts against node; the result
     * is empty when none match.
     */
    public static List<SemanticRepresentation> findSemanticallyEquivalentNodesInPattern(List<SemanticRepresentation> list, SemanticRepresentation node){
        List<SemanticRepresentation> equivalentNodes = new ArrayList<>();
        for (SemanticRepresentation item: list){
            if (equalsSemantically(item, node)) equivalentNodes.add(item);
        }
        return equivalentNodes;
     }   

    /**
     * Two nodes count as equivalent when they are equal or when their abstract actions are equal,
     * so nodes that differ in other details can still match.
     */
    public static boolean equalsSemantically(SemanticRepresentation item, SemanticRepresentation node){
        if (item.equals(node)) return true;

        if (item.getAbstractAction().equals(node.getAbstractAction())) return true;

        return false;
    }


    /**
     * The object must be serializable for writeObject to succeed; any existing file with this name
     * is overwritten.
     */
    public static void serializeDataOut(Object obj, String filename) throws IOException{
        FileOutputStream out = new FileOutputStream(filename);
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(obj);
        oos.close();
    }

    /**
     * Reads back a single object written by serializeDataOut; the caller casts it to the expected
     * type.
     */
    public static Object serializeDataIn(String filename) throws IOException, ClassNotFoundException {
        try (FileInputStream fin = new FileInputStream(filename);
                ObjectInputStream oos = new ObjectInputStream(fin)) {
            return oos.readObject();
        }
    }


    /**
     * Reads a serialized AbstractTree and writes its dot output next to the input as filename +
     * ".dot".
     */
    public static void serializeData2Dot(String filename){
        AbstractTree tree = new AbstractTree();

        try (FileInputStream fin = new FileInputStream(filename);
                ObjectInputStream oos = new ObjectInputStream(fin)) {
            // If reading or the cast fails, the empty tree created above is kept, so an empty
            // tree's dot output is still written.
            tree = (AbstractTree) oos.readObject();
        }catch(Exception e){
            e.printStackTrace();
        }

        String dot = tree.createDotOutput();

        try{

            File file = new File(filename+".dot");
            FileWriter filewriter = new FileWriter(file);
            filewriter.write(dot);
            filewriter.close();

        } catch(IOException e){
            System.out.println(e);
        }
    }


    /**
     * Counts the node itself plus all its descendants recursively, so a root with two leaf
     * children gives 3.
     */
    public static int getTreeSize(AbstractTreeNode<SemanticRepresentation> abstractTreeNode) {
        int count = 1;

        for (AbstractTreeNode<SemanticRepresentation> child: abstractTreeNode.getChildren()){
            count += getTreeSize(child);
        }
      return count;  
    }


    /**
     * Groups keys by value in descending score order, e.g. {a:0.5, b:0.9, c:0.5} becomes {0.9:[b],
     * 0.5:[a, c]}.
     */
    public static HashMap<Double, List<String>> sortByMatchingScore(Map<String, Double> hm, Map<String, Integer> post2score) {
        // Create a list from elements of HashMap
        List<Map.Entry<String, Double> > list = new LinkedList<Map.Entry<String, Double> >(hm.entrySet());
      

        Collections.sort(list, new Comparator<Map.Entry<String, Double> >() { 
            public int compare(Map.Entry<String, Double> o1,  Map.Entry<String, Double> o2){
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });


        // put data from sorted list to hashmap
        HashMap<Double, List<String>> postsByScore = new LinkedHashMap<>();

        for (Map.Entry<String, Double> en : list){

            List<String> posts = postsByScore.get(en.getValue());
            if (posts == null){
                posts = new ArrayList<String>();
            }
            posts.add(en.getKey());

            // The LinkedHashMap keeps the first insertion position of each score, so re-putting an
            // existing score keeps the descending order.
            postsByScore.put(en.getValue(), posts);

        }
        return postsByScore;
    }


    /**
     * Sorts the given list in place and returns that same list, ordering ids by descending post
     * score.
     */
    public static List<String> sortByPostScore(List<String> list,  Map<String, Integer> post2score) {

        Collections.sort(list, new Comparator<String>() { 
            public int compare(String o1,  String o2){
                // Each id's post prefix must be a key in post2score, because compareTo is called
                // on the looked-up value.
                return (post2score.get(getPostId(o2))).compareTo(post2score.get(getPostId(o1)));
            }

            // the post id is the part of the pattern id before the first underscore
            private String getPostId(String patternID){
                return patternID.split("_")[0];
            }
        });


        return list;
    }


    /**
     * If the file cannot be opened, the error is printed and nothing is written; otherwise res
     * replaces any previous contents.
     */
    public static void writeToFile(String filename, String res){
        PrintWriter writer = null;
        logger.info("results are written to " + filename);
        try {
            writer = new PrintWriter(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (writer == null) return;
        writer.print(res);
        writer.close();
    }

    public static void print(AbstractTreeNode<SemanticRepresentation> abstractTreeNode) {
        System.out.println(treeToString(abstractTreeNode));
    }

    /**
     * Pre-order listing with one node value per line and no indentation, so tree depth is not
     * visible in the output.
     */
    public static String treeToString(AbstractTreeNode<SemanticRepresentation> abstractTreeNode) {
        String res = abstractTreeNode.getValue() + "\n";
        for (AbstractTreeNode<SemanticRepresentation> child : abstractTreeNode.getChildren()) {
            res += treeToString(child);
        }
        return res;
    }


    /**
     * A DummyAction matches anything; otherwise both nodes must be a Literal or a Variable and
     * have equal types.
     */
    public static boolean typeCheck(SemanticRepresentation obj1, SemanticRepresentation obj2) {
        if (obj1 instanceof DummyAction || obj2 instanceof DummyAction) return true;

        Type type1 = getType(obj1);
        Type type2 = getType(obj2);

        if (type1==null || type2 == null) return false;

        return type1.equals(type2);
    }


    /**
     * Only Literal and Variable carry a type here; any other representation yields null, which
     * makes typeCheck fail.
     */
    private static Type getType(SemanticRepresentation obj) {
        if (obj instanceof Literal){
            return ((Literal) obj).getType();
        }else if(obj instanceof Variable){
            return ((Variable) obj).getType();
        }
        return null;
    }


    /**
     * Returns the names of the plain files ending in "java", with ".java" removed, so "Foo.java"
     * gives "Foo".
     */
    public static List<String> readInstances(String githubInstancesBasePath) {
        List<String> list = new ArrayList<>();
        File folder = new File(githubInstancesBasePath);
        for (final File fileEntry : folder.listFiles()) {
            if (!fileEntry.isDirectory() && fileEntry.getName().endsWith("java")) {
                list.add(fileEntry.getName().replace(".java", ""));
            } 
        }
        return list;
    }

    /**
     * Appends one row to results/results-tool.csv under the instances base path, creating the
     * folder and file first if needed.
     */
    public static void writeCsvFile(String line){
        File base = new File(Constants.GITHUB_INSTANCES_BASE_PATH);
        File resultsDir = new File(base.getAbsolutePath() + File.separatorChar + "results");
        if (!resultsDir.exists()) resultsDir.mkdirs();
        File resultsFile = new File(resultsDir.getAbsolutePath() + File.separatorChar+"results-tool.csv");

        if(!resultsFile.exists()){
            try {
                resultsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Opening the writer in append mode keeps the rows from earlier calls.
            FileWriter csvWriter = new FileWriter(resultsFile, true);
            csvWriter.append(line);
            csvWriter.append("\n");
            csvWriter.flush();
            csvWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }




    /**
     * Expects one argument, the path of a serialized AbstractTree; the assert is only checked when
     * assertions are enabled.
     */
    public static void main(String[] args){
        assert args.length == 1;
        serializeData2Dot(args[0]);
    }
}
