/*
 * Localizes the parts of a question's code snippet that answers also contain. For each question
 * snippet, runLocalization builds a tree and compares it with every answer snippet's tree through
 * PatternSolver.isEmbedded. assignScore records the begin lines of question nodes in MATCH or
 * UPDATE operations into localizedLines and adds vote-based scores to those nodes. getTopKLines
 * then deletes zero-score nodes on unrecorded lines. localizedLines is shared state:
 * runLocalization resets it per snippet, and it must be non-null before getTopKLines runs.
 */
package pattern;

import com.github.javaparser.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matching.MatchingConstants;
import matching.PatternSolver;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import stackoverflow.Post;

import brimetix.at.unisalzburg.dbresearch.apted.distance.Operation;

import util.Constants;
import util.Util;

public class QLocalizedCode
{
    private static Logger logger = LogManager.getLogger();
    private String qId;
    private String exceptionName;
    /**
     * Begin line numbers, within the question snippet, of question nodes matched by some answer
     * snippet.
     */
    private Set<Integer> localizedLines;
    public QLocalizedCode(String exceptionName, String qId)
    {
        this.exceptionName = exceptionName;
        this.qId = qId;
    }

    /**
     * Records the begin line of each node from the first operand of a MATCH or UPDATE operation,
     * then adds a vote-based score to each of those nodes.
     */
    public void assignScore(AbstractTreeNode<SemanticRepresentation> qRoot, AbstractTreeNode<SemanticRepresentation> aRoot, Post qPost, Post aPost)
    {
        List<AbstractTreeNode<SemanticRepresentation>> matchedNodes = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
        if(localizedLines == null)
            localizedLines = new HashSet<>();
        PatternSolver ps = new PatternSolver();
        List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations = ps.isEmbedded(qRoot,aRoot);
        for(Operation<AbstractTreeNode<SemanticRepresentation>> op: operations)
        {
            if(!(op.getType().equals(MatchingConstants.OperationType.MATCH)) && !(op.getType().equals(MatchingConstants.OperationType.UPDATE)))
                continue;

            matchedNodes.add(op.getOperand1().getNodeData());
            // Each matched node needs a source position: getBegin returns an Optional, and get
            // throws if it is empty.
            localizedLines.add(op.getOperand1().getNodeData().getValue().getAstNode().getBegin().get().line);
        }
        for(AbstractTreeNode<SemanticRepresentation> node : matchedNodes)
        {
            // Each match adds 1 plus the answer's votes, doubled for the accepted answer, to the
            // node's existing score; e.g. votes 4 and accepted gives (1+4)*2 = 10, and a second
            // such match raises the node to 20.
            double score = 1+aPost.getScore();//votes for the post

            if(qPost.getAcceptedAnswerId()==aPost.getId())
            {
                score*=2;//is the post accepted?
            }
            score+=node.getScore();//add any previously computed score to the node
            node.setScore(score);
        }
    }

    /**
     * Uses the same matching and line recording as assignScore but assigns no scores, so it needs
     * no Post objects.
     */
    public void addLocalizedLines(AbstractTreeNode<SemanticRepresentation> qRoot, AbstractTreeNode<SemanticRepresentation> aRoot) {
        List<AbstractTreeNode<SemanticRepresentation>> matchedNodes = new ArrayList<AbstractTreeNode<SemanticRepresentation>>();
        if(localizedLines == null) {
            localizedLines = new HashSet<>();
        }
        PatternSolver ps = new PatternSolver();
        List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations = ps.isEmbedded(qRoot,aRoot);
        for(Operation<AbstractTreeNode<SemanticRepresentation>> op: operations) {
            if(!(op.getType().equals(MatchingConstants.OperationType.MATCH)) && !(op.getType().equals(MatchingConstants.OperationType.UPDATE))) {
                continue;
            }

            matchedNodes.add(op.getOperand1().getNodeData());
            localizedLines.add(op.getOperand1().getNodeData().getValue().getAstNode().getBegin().get().line);
        }
    }

    /**
     * Returns one tree per question snippet, in snippet order; each tree is scored against every
     * snippet of every answer before pruning.
     */
    public List<AbstractTree> runLocalization()
    {
        List<AbstractTree> patterns = new ArrayList<>();
        List<String> qCodeSnippets = Util.getQuestionCodeSnippets(exceptionName,qId);
        Map<String, List<String>> allACodeSnippets = Util.getAnswerCodeSnippets(exceptionName,qId);

        int qCSCnt = 1;
        for(String qCS : qCodeSnippets)//for each snippet q needs to be matched with all answer snippets
        {
            Post qPost = Util.getPostFromJson(exceptionName,qId,qId);


            logger.info("\n----------------------------------------------------------");
            logger.info("https://stackoverflow.com/q/ = "+qPost.getId());
            logger.info("----------------------------------------------------------");


            AbstractTree qTree = new AbstractTree();
            qTree.buildTree(qCS);
            qTree.setLocalized(false);
            // Cleared for each question snippet so lines matched for an earlier snippet do not
            // protect nodes in this one.
            localizedLines = new HashSet<>();
            // The tree is flagged localized whenever the answer map is non-empty, even if no node
            // then matches.
            if(allACodeSnippets.size()>0)
            {
                qTree.setLocalized(true);
            }
            for(Map.Entry<String, List<String>> entry: allACodeSnippets.entrySet())
            {

                //per answer with code snippets
                int aCSCnt=1;
                // Each map key names the answer post to load; its votes and accepted status feed
                // the scores of all its snippets.
                Post aPost = Util.getPostFromJson(exceptionName,qId,entry.getKey());

                for(String aCS : entry.getValue())//matched with each snippet in an answer
                {
                    logger.info("\n****** Processing Q = "+qPost.getId()+"#"+qCSCnt+", A = "+aPost.getId()+"#"+aCSCnt+" ******");
                    AbstractTree aTree = new AbstractTree();
                    aTree.buildTree(aCS);

                    //assign score for each node in q-tree based on presence of that node in the a-tree
                    assignScore(qTree.getRoot(), aTree.getRoot(),qPost,aPost);

                    aCSCnt++;
                }
            }

            //prune the lines of q that matched no answer snippet
            getTopKLines(qTree, Constants.TOP_K_LINES);

            patterns.add(qTree);
            qCSCnt++;
        }
        return patterns;
    }

    /**
     * Flattens the tree and sorts nodes by descending score. Only if some line was localized does
     * it delete each node that has score 0 and a begin line outside localizedLines; otherwise the
     * tree is left intact.
     */
    public void getTopKLines(AbstractTree tree, int k) {
        List<AbstractTreeNode<SemanticRepresentation>> nodesList = new ArrayList<>();
        getAllNodes(tree.getRoot(), nodesList);

        Collections.sort(nodesList, new Comparator<AbstractTreeNode<SemanticRepresentation>>()
        {
            @Override
            public int compare(AbstractTreeNode<SemanticRepresentation> o1, AbstractTreeNode<SemanticRepresentation> o2)
            {
                return Double.compare(o2.getScore(), o1.getScore()); //decreasing order sorting
            }
        });

        // Ids are collected during the scan and deleted afterwards, each deletion searching from
        // the root.
        List<Integer> nodesToDelete = new ArrayList<>();//unscored nodes on lines that were not matched
        if(localizedLines.size()>0)//only if some lines were matched
        {
            for(int i=0;i<nodesList.size();i++)
            {
                AbstractTreeNode<SemanticRepresentation> node = nodesList.get(i);
                if((node.getScore()==0) && !(localizedLines.contains(node.getValue().getAstNode().getBegin().get().line)))
                {
                    nodesToDelete.add(node.getId());
                }
            }
        }

        for (int id : nodesToDelete)
        {
            tree.deleteNode(id,tree.getRoot());
        }
    }

    /**
     * Pre-order depth-first flattening of the subtree; a null root adds nothing.
     */
    private void getAllNodes(AbstractTreeNode<SemanticRepresentation> root, List<AbstractTreeNode<SemanticRepresentation>> nodesList)
    {
        if(root==null) return;
        nodesList.add(root);
        for(AbstractTreeNode<SemanticRepresentation> child : root.getChildren())
            getAllNodes(child, nodesList);
    }
}
