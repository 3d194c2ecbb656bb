/*
 * Command-line entry point: parses options with args4j, loads the serialized trees linked to the
 * named exception from a JDBC database, mines patterns with SpecificationExtractor and passes them
 * through SpecificationAbstractor. It then prints the patterns that pass a size and support
 * filter, writes one CSV line for each, optionally writes a dot file for each, and prints coverage
 * totals. getAPGs fills APGMap and AQMap, which the extractor, the abstractor and dumpResult all
 * read, so it must run first.
 */
package specification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import util.Constants;

public class SpecificationMain {
    @Option(name = "-e", aliases = "--exception", required = true, usage = "Name of exception")
    String expName;

    /**
     * start rejects values below 1; the default is 2.
     */
    @Option(name = "-s", aliases = "--support", usage = "Support number (should be 1 or larger)")
    int support = 2;

    /**
     * A pattern is reported only when it has more than this many nodes whose keyword is not
     * "dummy".
     */
    @Option(name = "-m", aliases = "-minimum", usage = "Minimum number of nodes")
    int minimumSize = 0;

    @Option(name = "-d", aliases = "--dotOutput", usage = "Enable dot output")
    boolean enableDotOutput = false;

    /**
     * The default path discards the CSV output.
     */
    @Option(name = "-o", aliases = "--output", metaVar = "OUTPUT", usage = "CSV filename for filtering")
    private File csvout = new File("/dev/null");

    /**
     * APGMap maps each loaded tree to its row's aId, and AQMap maps each aId to its row's qId.
     */
    Map<AbstractTree, Integer> APGMap = new HashMap<AbstractTree, Integer>();
    Map<Integer, Integer> AQMap = new HashMap<Integer, Integer>();

    ArrayList<AbstractTree> getAPGs() {
        ArrayList<AbstractTree> APGs = new ArrayList<AbstractTree>();

        try (Connection con = DriverManager.getConnection(Constants.LOCAL_MYSQL_URL, Constants.DB_USERNAME, Constants.DB_PASSWORD)) {
            String sql = "select ExceptionIndex.qId, PDGs.aId, PDGs.qId, PDGs.PDG from ExceptionIndex INNER JOIN PDGs ON PDGs.qId = ExceptionIndex.qId where ExceptionIndex.exceptionName=?;";
            PreparedStatement pstmt = con.prepareStatement(sql);
            pstmt.setString(1, expName);

            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                Integer aId = result.getInt("aId");
                Integer qId = result.getInt("qId");

                // Recorded before the null check, so rows without a stored tree still count in the
                // coverage totals; a repeated aId keeps the qId of its last row.
                AQMap.put(aId, qId);

                InputStream is = result.getBinaryStream("PDG");
                // Each row's PDG column holds one serialized AbstractTree, or NULL where GenPDG
                // could not parse the snippets. Any failure stops the run.
                if (is == null) {
                    continue;
                }
                ObjectInputStream obis = new ObjectInputStream(is);
                AbstractTree currentPattern = (AbstractTree)obis.readObject();

                APGs.add(currentPattern);
                APGMap.put(currentPattern, aId);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return APGs;
    }

    /**
     * Counts distinct qIds over all occurrences; occurrences from aIds 5, 5 and 7 with qIds 1, 1
     * and 2 give 2.
     */
    private int getRealSupport(SpecificationData result) {
        Set<Integer> qIds = new HashSet<Integer>();
        for (int i = 0; i < result.getSupport(); i++) {
            AbstractTree APG = result.getAPG(i);
            qIds.add(AQMap.get(APGMap.get(APG)));
        }
        return qIds.size();
    }

    /**
     * Counts the nodes of the subtree, recursively, whose keyword is not "dummy".
     */
    private int getRealSize(AbstractTreeNode<SemanticRepresentation> node) {
        int num = 0;
        if (!"dummy".equals(node.getValue().getActionKeyword())) {
            num++;
        }
        for (AbstractTreeNode<SemanticRepresentation> child: node.getChildren()) {
            num += getRealSize(child);
        }
        return num;
    }

    void dumpResult (List<SpecificationData> result) {
        Integer count = 0;

        Set<Integer> coveredQ = new HashSet<Integer> ();
        Set<Integer> coveredA = new HashSet<Integer> ();

        FileWriter fw = null;

        try {
            fw = new FileWriter(csvout);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i=0; i < result.size(); i++) {
            SpecificationData data = result.get(i);

            // extend inserts each grown pattern right after the one it came from, so depth rises
            // along a chain; a depth that does not rise marks the start of a new chain and prints
            // a separator.
            if ((i > 0) && (result.get(i-1).getDepth() >= data.getDepth())) {
                System.out.println("#############");
            }

            if (getRealSupport(data) < this.support) {
                continue;
            }
            // Keeps patterns with more than minimumSize real nodes whose size times real support
            // reaches three times support; with support 2, size 3 and support 2 give 6 and are
            // kept, while size 2 and support 2 give 4 and are dropped.
            if (getRealSize(data.getSpec().getRoot()) > minimumSize &&
                    getRealSize(data.getSpec().getRoot()) * getRealSupport(data) >= support*3) {
                System.out.print("### spec_" + count + "_" + expName + " ");
                data.dump();
                try {
                    // Each CSV line holds the pattern's running index, its real size and its
                    // distinct aIds separated by spaces, in HashSet order.
                    fw.write(count + " " + getRealSize(data.getSpec().getRoot()) + " ");
                    Set<Integer> tmpset = new HashSet<Integer>();
                    for (int j = 0; j < data.getSupport(); j++) {
                        tmpset.add(APGMap.get(data.getAPG(j)));
                    }
                    for (Integer itmp : tmpset) {
                        fw.write(itmp + " ");
                    }
                    fw.write("\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (enableDotOutput) {
                    // Written to the working directory and named with the same running index as
                    // the printed heading.
                    String fname = "spec_" + count + "_" + expName + ".dot";
                    String dot = data.getSpec().createDotOutput();
                    try {
                        FileUtils.writeStringToFile(new File(fname), dot, "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // dot output end

                for(int tmp = 0; tmp < data.getSupport(); tmp++) {
                    AbstractTree APG = data.getAPG(tmp);
                    coveredA.add(APGMap.get(APG));
                    coveredQ.add(AQMap.get(APGMap.get(APG)));
                }

                count++;
            }
        }

        try {
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Set<Integer> totalQ = new HashSet<Integer> ();
        Set<Integer> totalA = new HashSet<Integer> ();

        // Totals cover every loaded row, including those whose tree column was NULL.
        for (Integer aid : AQMap.keySet()) {
            totalA.add(aid);
            totalQ.add(AQMap.get(aid));
        }

        System.out.println("Coverage INFO:");
        System.out.println("Q: " + coveredQ.size() + "/" + totalQ.size());
        System.out.println("A: " + coveredA.size() + "/" + totalA.size());
    }

    /**
     * getAPGs runs first because it fills APGMap and AQMap, which the extractor, the abstractor
     * and dumpResult read.
     */
    void generateSpecificationFromException() {
        List<AbstractTree> APGs = getAPGs();
        System.out.println("size of APGs: " + APGs.size());
        SpecificationExtractor se = new SpecificationExtractor(support, APGs, APGMap, AQMap);
        List<SpecificationData> spec_wo_abst = se.getSpecs();
        SpecificationAbstractor sa = new SpecificationAbstractor(support, spec_wo_abst, APGMap, AQMap);
        List<SpecificationData> result = sa.doAbstract();
        dumpResult(result);
    }

    /**
     * A parse error, a missing -e or a support below 1 prints the usage text and exits with status
     * 1 before any database access.
     */
    public void start(String[] args) {
        CmdLineParser parser = new CmdLineParser(this);
        try {
            parser.parseArgument(args);
            if(this.support < 1) {
                throw new IllegalArgumentException();
            }
        } catch (CmdLineException e) {
            System.out.println(e.getMessage());
            parser.printUsage(System.out);
            System.exit(1);
        } catch (IllegalArgumentException e) {
            System.err.println("Invalid argument");
            parser.printUsage(System.out);
            System.exit(1);
        }
        generateSpecificationFromException();
    }
    public static void main(String[] args) {
            new SpecificationMain().start(args);
    }
}
