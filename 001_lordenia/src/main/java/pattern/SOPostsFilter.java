/*
 * Reads Stack Overflow posts from a Posts database table and writes a directory tree of the
 * question and answer posts whose code snippets parse. storePosts runs the steps in order. It
 * first makes one directory per listed exception name. storeQuestionPosts then streams every
 * question and keeps answered Java or Android ones whose title names an exception, writing their
 * parseable snippets and JSON under exception/questionId. storeAnswerPosts adds answers only to
 * question directories that hold a question snippet directory, and a final sweep deletes question
 * directories without one. One JDBC connection, opened by the constructor and released by close,
 * is shared by all queries.
 */
package pattern;

import ast.AST;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import stackoverflow.Post;

import util.Constants;
import util.RuntimeExceptionsMasterList;
import util.Util;

/**
 * Inspect all SO posts that contain keywords defined in RuntimeExceptionsMasterList
 * in their title and contain <pre> HTML tags in their body (to extract code
 * snippets).
 */
public class SOPostsFilter {

    /**
     * Shared by all instances; dumpCodeSnippets reports through it each post that has no parseable
     * snippet.
     */
    private static Logger logger = LogManager.getLogger();

    /**
     * Opened once in the constructor and used by every query method; it stays open until close is
     * called, so each instance must be closed when the work is done.
     */
    private Connection connect = null;

    public SOPostsFilter() {
        connect = Util.getDatabaseConnection();
    }

    /**
     * Closes the shared connection, skipping it if it was never set; a failure is printed and not
     * rethrown, so close itself never throws SQLException.
     */
    public void close() {
        try {
            if (connect != null) {
                connect.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every answer (PostTypeId 2) whose ParentId is the given question id, copying each row
     * field by field into a Post. For SQL NULL, getInt gives 0 and getDate gives null, so an
     * answer that was never edited has LastEditorUserId 0. An SQLException is rethrown unchecked,
     * so callers get either the full list, possibly empty, or an exception.
     */
    public List<Post> getAnswerPosts(int questionId) {
        String query = "SELECT * "
                + "FROM Posts "
                + "WHERE ParentId = ? AND PostTypeId = 2";

        List<Post> ansPosts = new ArrayList<>();

        // The statement is closed on leaving this block even when reading a row fails.
        try (PreparedStatement preparedStatement = connect.prepareStatement(query)) {

            preparedStatement.setInt(1, questionId);
            ResultSet resultSet = preparedStatement.executeQuery();

            while (resultSet.next()){
                Post p = new Post();

                p.setId(resultSet.getInt("Id"));
                p.setPostTypeId(resultSet.getInt("PostTypeId"));
                p.setAcceptedAnswerId(resultSet.getInt("AcceptedAnswerId"));
                p.setParentId(resultSet.getInt("ParentId"));
                p.setCreationDate(resultSet.getDate("CreationDate"));
                p.setDeletionDate(resultSet.getDate("DeletionDate"));
                p.setScore(resultSet.getInt("Score"));
                p.setViewCount(resultSet.getInt("ViewCount"));
                p.setBody(resultSet.getString("Body"));
                p.setOwnerUserId(resultSet.getInt("OwnerUserId"));
                p.setOwnerDisplayName(resultSet.getString("OwnerDisplayName"));
                p.setLastEditorUserId(resultSet.getInt("LastEditorUserId"));
                p.setLastEditorDisplayName(resultSet.getString("LastEditorDisplayName"));
                p.setLastEditDate(resultSet.getDate("LastEditDate"));
                p.setLastActivityDate(resultSet.getDate("LastActivityDate"));
                p.setTitle(resultSet.getString("Title"));
                p.setTags(resultSet.getString("Tags"));
                p.setAnswerCount(resultSet.getInt("AnswerCount"));
                p.setCommentCount(resultSet.getInt("CommentCount"));
                p.setFavoriteCount(resultSet.getInt("FavoriteCount"));
                p.setClosedDate(resultSet.getDate("ClosedDate"));
                p.setCommunityOwnedDate(resultSet.getDate("CommunityOwnedDate"));

                ansPosts.add(p);
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return ansPosts;
    }

    /**
     * Returns the inner text of each pre/code block in document order, still HTML-escaped;
     * decoding happens in dumpCodeSnippets. For a body of <pre
     * class="x"><code>a</code></pre><p>t</p><pre><code>b</code></pre> it returns a and b, and a
     * body with no such block yields an empty list.
     */
    private List<String> extractCodeSnippets(String body) {
        List<String> codeSnippets = new ArrayList<>();

        // Group 1 takes any attributes on the pre tag, and group 2 is the snippet body. Both are
        // non-greedy, so adjacent blocks come out as separate snippets. DOTALL lets a match span the
        // line breaks of a multi-line snippet.
        Pattern pattern = Pattern.compile("<pre(.*?)><code>(.*?)</code></pre>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            codeSnippets.add(matcher.group(2));
        }

        return codeSnippets;
    }

    /**
     * Decodes and parses every snippet of post p, writes the parseable ones to
     * <postId>-ques-code-snippets or <postId>-ans-code-snippets inside path, and returns true only
     * if at least one parsed. The snippet directory is made only when something parsed, and
     * storeAnswerPosts and storePosts later test for that directory to decide whether a question
     * is kept. Files are numbered cs1.txt, cs2.txt and so on over the parseable snippets only, so
     * a post with three snippets whose second fails gets cs1 and cs2.
     */
    private boolean dumpCodeSnippets(String path, Post p, boolean isQues) {
        File idDir = new File(path);

        /**
         * For each question and answer post, store all extracted code snippets (only those that parse successfully)
         */
        List<String> codeSnippets = extractCodeSnippets(p.getBody());
        List<String> parseableCodeSnippets = new ArrayList<>();

        // unescape HTML entities + only keep code snippets that parse successfully
        for (String code : codeSnippets) {
            // Entities are decoded before parsing, so the parser sees real characters such as <
            // and & rather than &lt; and &amp;.
            code = StringEscapeUtils.unescapeHtml4(code);
            // A fresh AST for each snippet; a snippet is kept only when isBuildASTSuccessful
            // reports success for the decoded text.
            AST ast = new AST();
            if (ast.isBuildASTSuccessful(code)) {
                parseableCodeSnippets.add(code);
            }
        }

        if (parseableCodeSnippets.isEmpty()) {
            if (isQues) {
                // The parent of path is the exception directory, so the log line names the
                // exception and the post id.
                logger.info(idDir.getParentFile().getName() + ": no parseable code for post " + p.getId());
            } else {
                logger.info(idDir.getParentFile().getName() + ": no parseable code for post " + p.getId());
            }
        } else {
            String postCodeSnippetsDirStr = "";

            if (isQues) {
                postCodeSnippetsDirStr = idDir.getAbsolutePath() + File.separatorChar + p.getId() + "-ques-code-snippets";
            } else {
                postCodeSnippetsDirStr = idDir.getAbsolutePath() + File.separatorChar + p.getId() + "-ans-code-snippets";
            }

            if (parseableCodeSnippets.size() > 0) {
                File postCodeSnippetsDir = new File(postCodeSnippetsDirStr);
                // mkdir creates only the last level, which works because every caller has already
                // created path itself.
                postCodeSnippetsDir.mkdir();

                // dump the code snippets into individual files
                int cnt = 1;
                for (String code : parseableCodeSnippets) {
                    try {
                        PrintWriter pw = new PrintWriter(
                                postCodeSnippetsDir.getAbsolutePath()
                                        + File.separatorChar + "cs" + cnt + ".txt"
                        );
                        // println appends a line separator after the snippet text.
                        pw.println(code);
                        pw.close();
                        // The counter advances only after a write succeeds, so a file that cannot
                        // be opened leaves its number to the next snippet.
                        cnt++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The caller writes the post's JSON only when this is true.
        return !parseableCodeSnippets.isEmpty();
    }

    /**
     * Normalises the title by removing whitespace, dots, hyphens and underscores, then does a
     * case-insensitive substring test. For the title "Null pointer exception in java.util.List"
     * the stripped text is NullpointerexceptioninjavautilList, which contains
     * nullpointerexception. The exception name is not stripped, so a name containing any of those
     * characters could never match.
     */
    public boolean isValid(String title, String exceptionName) {
        title = title.replaceAll("\\s", "");
        title = title.replaceAll("\\.", "");
        title = title.replaceAll("-", "");
        title = title.replaceAll("_", "");
        if (title.toLowerCase().contains(exceptionName.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the listed exception names found in p's title, or an empty list when the post is not
     * tagged java or android or has no answers. Tags are tested as bracketed tokens, so <java>
     * matches but <javascript> does not. More than one name can match: a title naming
     * ArrayIndexOutOfBoundsException also contains IndexOutOfBoundsException, so both would be
     * returned if both were listed.
     */
    private List<String> getExceptionNamesContainedInPostTitle(Post p) {
        List<String> exceptionNamesContainedinPostTitle = new ArrayList<>();

        /**
         * A. Filter out Q and As based on tags & title containing selected
         *    exception(s)
         */

        if (
                ! (p.getTags().contains("<java>") || p.getTags().contains("<android>"))
        ) {
            return exceptionNamesContainedinPostTitle;
        }

        // if question has not been answered then ignore
        if (p.getAnswerCount() == 0) {
            return exceptionNamesContainedinPostTitle;
        }

        /**
         * B. Collect exception names contained in the title
         */

        for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
            // check title contains exception type
            if (isValid(p.getTitle(), exceptionName)) {
                exceptionNamesContainedinPostTitle.add(exceptionName);
            }
        }

        return exceptionNamesContainedinPostTitle;
    }

    /**
     * Streams every question (PostTypeId 1). For each exception name its title matches, it creates
     * path/<lowercased name>/<id>, writes the parseable snippets there and, if any parsed,
     * <id>-ques.json. The question directory is created before parsing, so a question with no
     * parseable snippet leaves an empty directory, which storePosts later deletes. The returned
     * list holds ids with no parseable snippet once per matched name, so an id can appear more
     * than once.
     */
    public List<Integer> storeQuestionPosts(String path) {
        List<Integer> qIdsWithUnparseableCode = new ArrayList<>();
        String query = "SELECT * "
                + "FROM Posts "
                + "WHERE PostTypeId = 1";

        try (PreparedStatement preparedStatement =
                    connect.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {

            preparedStatement.setFetchSize(Integer.MIN_VALUE); // stream results row by row
            ResultSet resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                Post p = new Post();

                p.setId(resultSet.getInt("Id"));
                p.setPostTypeId(resultSet.getInt("PostTypeId"));
                p.setAcceptedAnswerId(resultSet.getInt("AcceptedAnswerId"));
                p.setParentId(resultSet.getInt("ParentId"));
                p.setCreationDate(resultSet.getDate("CreationDate"));
                p.setDeletionDate(resultSet.getDate("DeletionDate"));
                p.setScore(resultSet.getInt("Score"));
                p.setViewCount(resultSet.getInt("ViewCount"));
                p.setBody(resultSet.getString("Body"));
                p.setOwnerUserId(resultSet.getInt("OwnerUserId"));
                p.setOwnerDisplayName(resultSet.getString("OwnerDisplayName"));
                p.setLastEditorUserId(resultSet.getInt("LastEditorUserId"));
                p.setLastEditorDisplayName(resultSet.getString("LastEditorDisplayName"));
                p.setLastEditDate(resultSet.getDate("LastEditDate"));
                p.setLastActivityDate(resultSet.getDate("LastActivityDate"));
                p.setTitle(resultSet.getString("Title"));
                p.setTags(resultSet.getString("Tags"));
                p.setAnswerCount(resultSet.getInt("AnswerCount"));
                p.setCommentCount(resultSet.getInt("CommentCount"));
                p.setFavoriteCount(resultSet.getInt("FavoriteCount"));
                p.setClosedDate(resultSet.getDate("ClosedDate"));
                p.setCommunityOwnedDate(resultSet.getDate("CommunityOwnedDate"));

                // The whole row is mapped before filtering because the filter reads the tags,
                // answer count and title.
                List<String> exceptionNames = getExceptionNamesContainedInPostTitle(p);

                if (exceptionNames.size() == 0) {
                    continue;
                }

                // Each matched name gets its own copy of the question directory, and the snippets
                // are parsed and written again for each one.
                for (String exceptionName : exceptionNames) {

                    // create dir of question id
                    File qIdDir = new File(
                            path + File.separatorChar
                                    + exceptionName.toLowerCase()
                                    + File.separatorChar + p.getId());
                    qIdDir.mkdirs();

                    /**
                     * For each question and answer post, store all extracted code snippets (only those that parse successfully)
                     */
                    boolean hasAtLeastOneParseableCodeSnippet = dumpCodeSnippets(qIdDir.getAbsolutePath(), p, true);

                    if (hasAtLeastOneParseableCodeSnippet) {

                        // add question post to JSON file
                        Gson gson = new GsonBuilder()
                                .disableHtmlEscaping()
                                .setPrettyPrinting()
                                .create();

                        try (FileWriter writer = new FileWriter(
                                qIdDir.getAbsolutePath() + File.separatorChar + p.getId() + "-ques" + ".json")) {

                            gson.toJson(p, writer);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        qIdsWithUnparseableCode.add(p.getId());
                    }

                }
            }

        } catch (SQLException e) {
            // A database error aborts the whole scan as an unchecked exception; directories and
            // files already written stay on disk.
            throw new RuntimeException(e);
        }

        return qIdsWithUnparseableCode;
    }

    /**
     * Takes a question directory named by its numeric id and loads that question's answers. For
     * each answer with a parseable snippet, it writes a snippet directory and <answerId>-ans.json
     * beside the question's files. It returns how many answers were kept; a directory name that is
     * not an integer makes parseInt throw NumberFormatException.
     */
    public int storeAnswerPostsJsonAndParseableCodeSnippets(String idDirPath) {
        int parseableAnsPostCnt = 0;
        File idDir = new File(idDirPath);
        List<Post> ansPosts = getAnswerPosts(Integer.parseInt(idDir.getName()));

        for (Post p : ansPosts) {
            // only if the AST is correctly created for the code snippet!
            boolean hasAtLeastOneParseableCodeSnippet = dumpCodeSnippets(idDir.getAbsolutePath(), p, false);

            if (hasAtLeastOneParseableCodeSnippet) {

                // answer post added to JSON file
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .setPrettyPrinting()
                        .create();

                try (FileWriter writer = new FileWriter(
                        idDir.getAbsolutePath() + File.separatorChar + p.getId() + "-ans" + ".json")) {

                    gson.toJson(p, writer);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                parseableAnsPostCnt++;
            }
        }

        return parseableAnsPostCnt;
    }

    /**
     *
     * @param exceptionDirPath
     * @return List of qIds with no parseable answer posts
     */
    public List<Integer> storeAnswerPosts(String exceptionDirPath) {
        List<Integer> qIdsWithUnparseableCode = new ArrayList<>();

        File exceptionDir = new File(exceptionDirPath);

        // Only question directories with an <id>-ques-code-snippets subdirectory get answers, and
        // that subdirectory exists just when the question had a parseable snippet. A question
        // whose answers all fail to parse goes into the returned list, but its directory is kept.
        for (File idDir : exceptionDir.listFiles()) {
            if (idDir.isDirectory()) {
                // filter
                // parseable question posts are the ones we care about
                if (new File(idDir.getAbsolutePath()
                        + File.separatorChar
                        + idDir.getName() + "-ques-code-snippets")
                        .exists()) {
                    // add all parseable answer posts
                    int parseableAnsPostCnt = storeAnswerPostsJsonAndParseableCodeSnippets(idDir.getAbsolutePath());

                    if (parseableAnsPostCnt == 0) {
                        qIdsWithUnparseableCode.add(Integer.parseInt(idDir.getName()));
                    }
                }
            }
        }

        return qIdsWithUnparseableCode;
    }

    /**
     * Builds the whole tree under basePath in three ordered steps: directories, then questions,
     * then answers, because storeAnswerPosts walks the question directories that the previous step
     * created. It then counts question directories per exception and deletes those with no
     * ques-code-snippets entry, along with any exception directory that has no question
     * directories. Both counts are printed as maps.
     */
    public void storePosts(String basePath) {
        // create base directory
        File baseDir = new File(basePath);
        baseDir.mkdirs();

        // create all exception directories
        for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
            String exceptionDirPath = basePath + File.separatorChar + exceptionName.toLowerCase();
            File exceptionDir = new File(exceptionDirPath);
            // mkdir is enough here since baseDir was just created; a directory that already exists
            // is left as it is.
            exceptionDir.mkdir();
        }

        // add all parseable question posts and create corresponding dirs
        storeQuestionPosts(basePath);

        // add all parseable answer posts to each question post dir
        for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
            String exceptionDirPath = basePath + File.separatorChar + exceptionName.toLowerCase();
            storeAnswerPosts(exceptionDirPath);
        }

        Map<String, Integer> exceptionNamePostsCnt = new HashMap<>();
        Map<String, Integer> exceptionNamePostsCntDelete = new HashMap<>();

        List<String> toDeleteDirPaths = new ArrayList<>();

        // Paths are collected first and deleted after the walk, so no directory is removed while
        // its parent is being listed.
        for (File exceptionDir : baseDir.listFiles()) {
            if (exceptionDir.isDirectory()) {
                exceptionNamePostsCnt.put(exceptionDir.getName(), 0);
                exceptionNamePostsCntDelete.put(exceptionDir.getName(), 0);

                for (File idDir : exceptionDir.listFiles()) {
                    if (idDir.isDirectory()) {
                        // The total counts every question directory, including those about to be
                        // deleted, so 10 directories of which 3 lack snippets print 10 and 3.
                        exceptionNamePostsCnt.put(exceptionDir.getName(), exceptionNamePostsCnt.get(exceptionDir.getName()) + 1);
                        // has no question code snippets = to delete!
                        String[] quesFiles = idDir.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith("ques-code-snippets");
                            }
                        });

                        if (quesFiles.length == 0) {
                            exceptionNamePostsCntDelete.put(exceptionDir.getName(), exceptionNamePostsCntDelete.get(exceptionDir.getName()) + 1);
                            toDeleteDirPaths.add(idDir.getAbsolutePath());
                        }
                    }
                }

                // Only an exception directory with no question directories at all is deleted; one
                // whose question directories are all deleted stays, empty, because its count is
                // above zero.
                if (exceptionNamePostsCnt.get(exceptionDir.getName()) == 0) {
                    // empty exception directory
                    toDeleteDirPaths.add(exceptionDir.getAbsolutePath());
                }
            }
        }

        for (String path : toDeleteDirPaths) {
            File dir = new File(path);

            // Paths no longer present are skipped; a deletion error is printed and the loop moves
            // on to the next path.
            if (dir.exists()) {
                try {
                    FileUtils.deleteDirectory(dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        System.out.println("Total number of posts per exception:");
        System.out.println(exceptionNamePostsCnt);
        System.out.println("Number of posts to delete per exception:");
        System.out.println(exceptionNamePostsCntDelete);
    }

    /**
     * Looks up one post by Id, binding the id as a string. With no matching row, the returned Post
     * has had none of its setters called; with several rows, the values of the last row win.
     */
    public Post queryPostsById(String id) throws SQLException {
        String query = "SELECT * "
                + "FROM Posts "
                + "WHERE Id = ?";
        PreparedStatement stmt = connect.prepareStatement(query);
        stmt.setString(1, id);
        ResultSet resultSet = stmt.executeQuery();

        Post p = new Post();

        while (resultSet.next()){
            p.setId(resultSet.getInt("Id"));
            p.setPostTypeId(resultSet.getInt("PostTypeId"));
            p.setAcceptedAnswerId(resultSet.getInt("AcceptedAnswerId"));
            p.setParentId(resultSet.getInt("ParentId"));
            p.setCreationDate(resultSet.getDate("CreationDate"));
            p.setDeletionDate(resultSet.getDate("DeletionDate"));
            p.setScore(resultSet.getInt("Score"));
            p.setViewCount(resultSet.getInt("ViewCount"));
            p.setBody(resultSet.getString("Body"));
            p.setOwnerUserId(resultSet.getInt("OwnerUserId"));
            p.setOwnerDisplayName(resultSet.getString("OwnerDisplayName"));
            p.setLastEditorUserId(resultSet.getInt("LastEditorUserId"));
            p.setLastEditorDisplayName(resultSet.getString("LastEditorDisplayName"));
            p.setLastEditDate(resultSet.getDate("LastEditDate"));
            p.setLastActivityDate(resultSet.getDate("LastActivityDate"));
            p.setTitle(resultSet.getString("Title"));
            p.setTags(resultSet.getString("Tags"));
            p.setAnswerCount(resultSet.getInt("AnswerCount"));
            p.setCommentCount(resultSet.getInt("CommentCount"));
            p.setFavoriteCount(resultSet.getInt("FavoriteCount"));
            p.setClosedDate(resultSet.getDate("ClosedDate"));
            p.setCommunityOwnedDate(resultSet.getDate("CommunityOwnedDate"));
        }

        // closing the statement closes its result set too
        stmt.close();

        return p;
    }

    /**
     * Counts question JSON files and question directories under Constants.SO_POSTS_BASE_PATH,
     * expecting the two-level exception/questionId layout that storePosts leaves; it only reads
     * the tree.
     */
    public static void main(String[] args)
            throws JsonSyntaxException, JsonIOException, IOException, SQLException
    {
        SOPostsFilter so = new SOPostsFilter();

        long startTime = System.nanoTime();

        int totalJsonCnt = 0;
        int totalDirCnt = 0;
        File baseDir = new File(Constants.SO_POSTS_BASE_PATH);

        for (File reDir : baseDir.listFiles()) {
            // totalDirCnt counts every entry at the second level, while totalJsonCnt counts only
            // files ending in -ques.json, which a kept question directory holds once for its
            // question.
            for (File qDir : reDir.listFiles()) {
                totalDirCnt++;
                for (File json : qDir.listFiles()) {
                    if (json.getName().endsWith("-ques.json")) {
                        totalJsonCnt++;
                    }
                }
            }
        }

        System.out.println("Total posts = " + totalJsonCnt);
        System.out.println("Total post dirs = " + totalDirCnt);

        long endTime = System.nanoTime();
        // The conversion truncates, so 1.9 seconds of counting prints 1 sec.
        System.out.println("Total time = " + TimeUnit.SECONDS.convert((endTime - startTime), TimeUnit.NANOSECONDS) + " sec");

        // Releases the connection the constructor opened, although the counting above never used
        // it.
        so.close();
    }
}
