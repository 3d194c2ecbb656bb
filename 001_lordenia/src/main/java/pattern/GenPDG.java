/*
 * Fills the PDG column of each row in the PDGs table with a pruned question tree built from the
 * row's question and answer snippets. genTree builds both trees and matches the answer tree
 * against the question tree to record localized question lines. It then removes unscored question
 * nodes on other lines. main serializes the result and writes it back to the row it came from.
 */
package pattern;

import ast.AST;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import lordenia.AbstractTree;

import util.Constants;

public class GenPDG {
    /**
     * Returns the code unchanged: it only gates buildTree, throwing an Exception that genTree
     * passes on when the AST class cannot parse the code.
     */
    String makeParsable(String code) throws Exception{
        AST ast = new AST();
        if(ast.isBuildASTSuccessful(code)) {
            return code;
        } else {
            throw new Exception("Invalid code");
        }
    }

    AbstractTree genTree(String aCode, String qCode) throws Exception {
        try {
            AbstractTree qTree = new AbstractTree();
            qTree.buildTree(makeParsable(qCode));
            qTree.setLocalized(true);
            AbstractTree aTree = new AbstractTree();
            aTree.buildTree(makeParsable(aCode));

            // The placeholder name and id are never used, because addLocalizedLines and getTopKLines
            // only touch localizedLines.
            QLocalizedCode qLocalized = new QLocalizedCode("Exception", "-1");
            // Must run before getTopKLines, because it creates and fills localizedLines, which
            // getTopKLines reads; without it getTopKLines would throw a NullPointerException.
            qLocalized.addLocalizedLines(qTree.getRoot(), aTree.getRoot());
            qLocalized.getTopKLines(qTree, Constants.TOP_K_LINES);

            return qTree;
        } catch (Exception e) {
            throw e;
        }
    }

    public static void main(String[] args) {
        GenPDG genPDG = new GenPDG();
        Connection con = null;
        try {
            con = DriverManager.getConnection(Constants.LOCAL_MYSQL_URL, Constants.DB_USERNAME, Constants.DB_PASSWORD);
            Statement st = con.createStatement();
            String sqlStr = "SELECT * FROM PDGs";
            ResultSet result = st.executeQuery(sqlStr);
            while (result.next()) {
                int aId = result.getInt("aId");
                int qId = result.getInt("qId");
                System.out.println(aId);
                String qCode = result.getString("qCS");
                String aCode = result.getString("aCS");
                // Rows where either snippet is an empty string keep their PDG column untouched.
                if (!"".equals(qCode) && !"".equals(aCode)) {
                    AbstractTree pdg = null;
                    try {
                        pdg = genPDG.genTree(aCode, qCode);
                    } catch (Exception e) {
                        // Snippets that fail to parse skip just this row.
                        continue;
                    }
                    if (pdg == null) {
                        continue;
                    }

                    // Parameter 1 is the serialized tree; parameters 2 and 3 select the row by
                    // both answer id and question id.
                    String sql = "UPDATE PDGs SET PDG=? where aId=? AND qId=?;";
                    PreparedStatement pstmt = con.prepareStatement(sql);
                    pstmt.setInt(2, aId);
                    pstmt.setInt(3, qId);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    // Java serialization is used, so every object reachable from the tree must be
                    // Serializable or writeObject throws and processing ends.
                    oos.writeObject(pdg);
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    pstmt.setBinaryStream(1, bais, baos.toByteArray().length);

                    pstmt.executeUpdate();
                    pstmt.close();
                }
            }
        } catch (Exception e) {
            // Any SQL or serialization error abandons all remaining rows; the connection is still
            // closed in finally.
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
}
