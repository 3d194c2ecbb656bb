/*
 * Builds a folder dataset of Stack Overflow posts from a database `Posts` table, grouped by
 * runtime exception name. storePosts drives three passes over one shared connection. First,
 * question posts that pass the title and tag filter get a `<base>/<exception>/<questionId>` folder
 * holding their parseable code snippets and a JSON copy. Second, every question folder that kept a
 * snippet folder gets its answers stored the same way. Third, id folders without question snippets
 * and exception folders without id folders are deleted.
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
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import stackoverflow.Post;

import util.RuntimeExceptionsMasterList;
import util.Util;

public class SOPostsAllFilter {

  private static Logger logger = LogManager.getLogger();
  /**
   * Opened once in the constructor and used by both queries; close must be called after the last
   * storePosts or getAnswerPosts call.
   */
  private Connection connect;

  public SOPostsAllFilter() {
    connect = Util.getDatabaseConnection();
  }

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
   * Returns every answer whose parent is the given question. A SQLException is rethrown, so a
   * failed query is never taken for a question without answers.
   */
  public List<Post> getAnswerPosts(int questionId) {
    // PostTypeId 2 selects answers, and ParentId ties each one to its question.
    String query = "SELECT * FROM Posts WHERE ParentId = ? AND PostTypeId = 2";
    List<Post> ansPosts = new ArrayList<>();
    try (PreparedStatement preparedStatement = connect.prepareStatement(query)) {
      preparedStatement.setInt(1, questionId);
      ResultSet resultSet = preparedStatement.executeQuery();
      Post p;
      while (resultSet.next()) {
        p = new Post();
        // JDBC getInt returns 0 for a NULL column, so fields such as AcceptedAnswerId read as 0
        // for answers that lack them.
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

  private List<String> extractCodeSnippets(String body) {
    List<String> codeSnippets = new ArrayList<>();
    Pattern pattern;
    Matcher matcher;
    // DOTALL lets a snippet span lines and the lazy groups stop at the first closing tags, so
    // `<pre class="x"><code>int a;</code></pre>` yields "int a;"; a `<code>` tag with attributes
    // or whitespace after `<pre>` is not matched.
    pattern = Pattern.compile("<pre(.*?)><code>(.*?)</code></pre>", Pattern.DOTALL);
    matcher = pattern.matcher(body);
    while (matcher.find()) {
      codeSnippets.add(matcher.group(2));
    }
    return codeSnippets;
  }

  /**
   * Writes each snippet of the post body for which AST.isBuildASTSuccessful returns true into
   * `<path>/<postId>-ques-code-snippets` or `-ans-code-snippets`, and reports whether at least one
   * was written.
   */
  private boolean dumpCodeSnippets(String path, Post p, boolean isQues) {

    boolean hasAtLeastOneCodeSnippet = false;

    File idDir = new File(path);

    List<String> codeSnippets = extractCodeSnippets(p.getBody());
    List<String> cleanedCodeSnippets = new ArrayList<>();
    for (String code : codeSnippets) {
      // The body stores code HTML-escaped, so entities such as &lt; are turned back into source
      // characters before parsing.
      code = StringEscapeUtils.unescapeHtml4(code);
      cleanedCodeSnippets.add(code);
    }
    if (!cleanedCodeSnippets.isEmpty()) {
      String postCodeSnippetsDirStr = "";
      if (isQues) {
        // These suffixes are what storeAnswerPosts and the cleanup in storePosts look for, so
        // renaming them breaks both.
        postCodeSnippetsDirStr = idDir.getAbsolutePath() + File.separatorChar + p.getId() + "-ques-code-snippets";
      } else {
        postCodeSnippetsDirStr = idDir.getAbsolutePath() + File.separatorChar + p.getId() + "-ans-code-snippets";
      }
      if (cleanedCodeSnippets.size() > 0) {
        File postCodeSnippetsDir = new File(postCodeSnippetsDirStr);
        // The snippet directory is created before any parse check, and removed again below when
        // no snippet parses.
        postCodeSnippetsDir.mkdir();
        // Numbering follows snippet position, so if only the first and third snippets parse the
        // files are cs1.txt and cs3.txt.
        int cnt = 1;
        for (String code : cleanedCodeSnippets) {
          // check whether parseable snippets exist
          try {
            AST ast1 = new AST();
            boolean result = ast1.isBuildASTSuccessful(code);
            if (result) {
              String name = "cs" + cnt + ".txt";
              PrintWriter pw = new PrintWriter(postCodeSnippetsDir.getAbsolutePath() + File.separatorChar + name);
              pw.println(code);
              pw.close();
              hasAtLeastOneCodeSnippet = true;
            }
            // Only reached when no FileNotFoundException occurs, so a failed write leaves cnt
            // unchanged and the next snippet reuses that number.
            ++cnt;
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
        }
        if (!hasAtLeastOneCodeSnippet) {
          // The folder holds no files when nothing parsed, so File.delete, which only removes
          // empty directories, succeeds here.
          postCodeSnippetsDir.delete();
        }
      }
    }
    return hasAtLeastOneCodeSnippet;
  }

  /**
   * Returns the level-1 exception names whose words all appear in the title, or an empty list when
   * the post lacks a `<java>` or `<android>` tag or has no answers.
   */
  private List<String> getExceptionNamesContainedInPostTitle(Post p) {
    List<String> exceptionNamesContainedinPostTitle = new ArrayList<>();
    if (p.getTags().contains("<java>") || p.getTags().contains("<android>")) {
      if (p.getAnswerCount() == 0) {
        return exceptionNamesContainedinPostTitle;
      }
      for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
        // the title must contain every camel-case word of the exception name
        String[] exceptionNameArr = StringUtils.splitByCharacterTypeCamelCase(exceptionName);
        // If every list entry's words occur in the title, each entry is added, so one question can
        // match several names.
        String title = p.getTitle().toLowerCase();
        boolean isTitleContainsExceptionName = false;
        for (String s : exceptionNameArr) {
          if (!title.contains(s.toLowerCase())) {
            isTitleContainsExceptionName = false;
            break;
          }
          isTitleContainsExceptionName = true;
        }
        if (isTitleContainsExceptionName) {
          exceptionNamesContainedinPostTitle.add(exceptionName);
        }
      }
    }
    return exceptionNamesContainedinPostTitle;
  }

  /**
   * Streams every question (PostTypeId 1), stores those matched by
   * getExceptionNamesContainedInPostTitle, and returns the ids of matched questions for which no
   * snippet parsed.
   */
  public List<Integer> storeQuestionPosts(String path) {

    List<Integer> qIdsWithUnparseableCode = new ArrayList<>();

    String query = "SELECT * FROM Posts WHERE PostTypeId = 1";
    // A forward-only, read-only cursor suffices because the loop reads each row once and never
    // revisits it.
    try (PreparedStatement preparedStatement = connect.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY)) {
      preparedStatement.setFetchSize(Integer.MIN_VALUE);
      ResultSet resultSet = preparedStatement.executeQuery();
      Post p;
      while (resultSet.next()) {
        p = new Post();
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
        List<String> exceptionNames = getExceptionNamesContainedInPostTitle(p);
        if (exceptionNames.size() == 0) {
          continue;
        }
        // create id directory inside the level 1 exception name
        for (String exceptionName : exceptionNames) {
          // The id folder is created before the snippet check, so questions without parseable code
          // leave empty folders that step 3 of storePosts removes.
          File qIdDir = new File(path + File.separatorChar + exceptionName + File.separatorChar + p.getId());
          qIdDir.mkdirs();
          // store question code snippets(the ones which can be parsed into an AST)
          boolean hasAtLeastOneCodeSnippet = dumpCodeSnippets(qIdDir.getAbsolutePath(), p, true);
          // if post has at least 1 code snippet, then store the post to a file and continue
          if (hasAtLeastOneCodeSnippet) {
            // disableHtmlEscaping keeps characters such as < and > in the body as-is in the JSON
            // instead of writing them as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
            try (FileWriter writer = new FileWriter(qIdDir.getAbsolutePath() + File.separatorChar + p.getId()
                + "-ques.json")) {
              gson.toJson(p, writer);
            } catch (IOException e) {
              e.printStackTrace();
            }
          } else {
            // Added once per matched exception name, so a question matched by two names appears
            // twice.
            qIdsWithUnparseableCode.add(p.getId());
          }
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }

    return qIdsWithUnparseableCode;
  }


  /**
   * Reads the question id from the folder name, then stores each answer that has a parseable
   * snippet as `<answerId>-ans.json` beside its snippet folder.
   */
  public void storeAnswerPostsJsonAndParseableCodeSnippets(String idDirPath) {
    File idDir = new File(idDirPath);
    // A folder name that is not an integer makes parseInt throw NumberFormatException.
    List<Post> ansPosts = getAnswerPosts(Integer.parseInt(idDir.getName()));
    for (Post p: ansPosts) {
      boolean hasAtLeastOneCodeSnippet = dumpCodeSnippets(idDir.getAbsolutePath(), p, false);
      // if post has at least 1 code snippet, then store the post to a file and continue
      if (hasAtLeastOneCodeSnippet) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        try (FileWriter writer = new FileWriter(idDir.getAbsolutePath() + File.separatorChar + p.getId()
            + "-ans.json")) {
          gson.toJson(p, writer);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Only id folders whose question kept a snippet folder are processed, so answers are fetched
   * just for questions that survived the parse check.
   */
  public void storeAnswerPosts(String exceptionDirPath) {
    File exceptionDir = new File(exceptionDirPath);
    for (File idDir: exceptionDir.listFiles()) {
      if (idDir.isDirectory()) {
        // check if question dir has content (because parseable check for question posts has been done)
        if (new File(idDir.getAbsolutePath() + File.separatorChar + idDir.getName()
            + "-ques-code-snippets").exists()) {
          storeAnswerPostsJsonAndParseableCodeSnippets(idDir.getAbsolutePath());
        }
      }
    }
  }

  /**
   * The steps must run in this order: step 2 finds questions only through folders and snippet
   * folders that step 1 created, and step 3 judges folders by what both left behind.
   */
  public void storePosts(String basePath) {

    File baseDir = new File(basePath);
    baseDir.mkdirs();

    for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
      // level 1
      String exceptionDirPath = basePath + File.separatorChar + exceptionName;
      File exceptionDir = new File(exceptionDirPath);
      exceptionDir.mkdir();
    }

    // step 1: process question posts
    // create and populate all q ids under the above exception name (delete if no valid posts found at the last level)
    storeQuestionPosts(basePath);

    // step 2: process answer posts
    // add ans posts under the above question ids
    for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
      String exceptionDirPath = basePath + File.separatorChar + exceptionName;
      storeAnswerPosts(exceptionDirPath);
    }

    // step 3: clean up
    Map<String, Integer> exceptionNamePostsCnt = new HashMap<>();
    Map<String, Integer> exceptionNamePostsCntDelete = new HashMap<>();
    List<String> toDeleteDirPaths = new ArrayList<>();
    // Walks every directory under the base folder, not only the level-1 names, counting id folders
    // and collecting those to delete.
    for (File exceptionDir : baseDir.listFiles()) {
      if (exceptionDir.isDirectory()) {
        exceptionNamePostsCnt.put(exceptionDir.getName(), 0);
        exceptionNamePostsCntDelete.put(exceptionDir.getName(), 0);
        for (File idDir : exceptionDir.listFiles()) {
          if (idDir.isDirectory()) {
            // Counts are taken before deletion, so the printed totals include the id folders
            // removed below.
            exceptionNamePostsCnt.put(exceptionDir.getName(), (exceptionNamePostsCnt.get(exceptionDir.getName()) + 1));
            // filter that contains no parseable code snippets
            String[] quesFiles = idDir.list(new FilenameFilter() {
              @Override
              public boolean accept(File dir, String name) {
                return name.endsWith("ques-code-snippets");
              }
            });
            // An id folder without a question snippet folder is one whose question had no
            // parseable code, since dumpCodeSnippets deletes the snippet folder in that case.
            if (quesFiles.length == 0) {
              exceptionNamePostsCntDelete.put(exceptionDir.getName(),
                  exceptionNamePostsCntDelete.get(exceptionDir.getName()) + 1);
              toDeleteDirPaths.add(idDir.getAbsolutePath());
            }
          }
        }

        // An exception folder with no id folders is deleted as a whole.
        if (exceptionNamePostsCnt.get(exceptionDir.getName()) == 0) {
          // filter
          toDeleteDirPaths.add(exceptionDir.getAbsolutePath());
        }
      }
    }
    // remove the unwanted folders (the ones with no valid dataset)
    for (String path : toDeleteDirPaths) {
      File dir = new File(path);
      if (dir.exists()) {
        try {
          // FileUtils.deleteDirectory removes the folder with all its contents, and each failure
          // is only printed, so later paths are still tried.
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

  public static void main(String[] args) throws JsonSyntaxException, JsonIOException, IOException {
    SOPostsAllFilter so = new SOPostsAllFilter();
    long startTime = System.nanoTime();
    // save post as json file
    so.storePosts("/Users/example-user/research/code-recommender-theme/so-posts/all-posts-temp");
    long endTime = System.nanoTime();
    // TimeUnit.convert truncates, so a run of 59.9 seconds prints as 59 sec.
    System.out.println("Total time = " + TimeUnit.SECONDS.convert((endTime - startTime), TimeUnit.NANOSECONDS)
        + " sec");
    so.close();
  }
}
