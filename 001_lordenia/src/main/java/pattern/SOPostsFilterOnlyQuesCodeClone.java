/*
 * Streams question posts from a Posts database table and, for each question tagged java or android
 * with at least one answer whose title mentions a listed runtime exception, writes the parseable
 * code snippets in its body to disk under that exception's directory. codeCloneDetectorPreparation
 * creates the directory tree and then runs storeQuestionPosts. storeQuestionPosts maps each row to
 * a Post, picks the matching exception names, and calls dumpCodeSnippets once per name.
 * dumpCodeSnippets extracts pre/code blocks, keeps those the AST accepts, and has getJavaCode wrap
 * each into a Java source file. One connection, opened in the constructor, serves every query and
 * is released only by close.
 */
package pattern;

import ast.AST;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import stackoverflow.Post;

import util.Constants;
import util.RuntimeExceptionsMasterList;
import util.Util;

public class SOPostsFilterOnlyQuesCodeClone {
	private static Logger logger = LogManager.getLogger();
	
	/**
	 * Shared by getAnswerPosts and storeQuestionPosts; it is null-checked only in close.
	 */
	private Connection connect;
	
	public SOPostsFilterOnlyQuesCodeClone() {
		connect = Util.getDatabaseConnection();
	}
	
	public void close() {
		try {
			if(connect != null)
				connect.close();
		} catch (SQLException e) { e.printStackTrace(); }
	}
	
	/**
	 * Loads every row with PostTypeId 2 whose ParentId is the given question id, mapping the same
	 * columns as storeQuestionPosts; no match gives an empty list, and an SQLException is rethrown
	 * unchecked.
	 */
	public List<Post> getAnswerPosts(int questionId) {
		String query = "SELECT * FROM Posts WHERE ParentId = ? AND PostTypeId = 2";
		List<Post> ansPosts = new ArrayList<Post>();

		try (PreparedStatement preparedStatement = connect.prepareStatement(query)) {
			preparedStatement.setInt(1, questionId);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			while (resultSet.next()) {
				Post p = new Post();
				p.setId(resultSet.getInt("Id"));
				p.setPostTypeId(resultSet.getInt("PostTypeId"));
				// JDBC getInt returns 0 for SQL NULL, so a missing AcceptedAnswerId or owner id
				// becomes 0 rather than null.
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
		} catch (SQLException e) { throw new RuntimeException(e); }
		
		return ansPosts;		
	}

	/**
	 * Reluctant quantifiers make each pre/code pair a separate match, so
	 * "<pre><code>a</code></pre><pre><code>b</code></pre>" yields "a" and "b"; a body with no such
	 * pair yields an empty list.
	 */
	private List<String> extractCodeSnippets(String body) {
		List<String> codeSnippets = new ArrayList<String>();

		// With DOTALL, "." crosses line breaks, so multi-line snippets are matched. Group 2 is the
		// code body; group 1 holds any attributes of the pre tag.
		Pattern pattern1 = Pattern.compile("<pre(.*?)><code>(.*?)</code></pre>", Pattern.DOTALL);
		Matcher matcher = pattern1.matcher(body);
		while (matcher.find()) {
			codeSnippets.add(matcher.group(2));
		}		
		return codeSnippets;
	}
	
	private boolean dumpCodeSnippets(String path, Post p, boolean isQues) {
		File idDir = new File(path);
		
		List<String> codeSnippets = extractCodeSnippets(p.getBody());
		List<String> parseableCodeSnippets = new ArrayList<String>();
		
		for(String code : codeSnippets) {
			// Post bodies store code HTML-escaped, so "List&lt;String&gt;" must become
			// "List<String>" before the parser can accept it.
			code = StringEscapeUtils.unescapeHtml4(code);
			AST ast1 = new AST();
			if(ast1.isBuildASTSuccessful(code)) {
				parseableCodeSnippets.add(code);
			}
		}
		
		if(parseableCodeSnippets.isEmpty()) {
			if(isQues)
				logger.info(idDir.getParentFile().getName() + ": no parseable code for post " + p.getId());
			else
				logger.info(idDir.getParentFile().getName() + ": no parseable code for post " + p.getId());
		}
		else if(parseableCodeSnippets.size() > 0) {
			//create a new directory of each question
			File postCodeSnippetsDir = new File(path + File.separatorChar + "src_" + p.getId());
			// mkdir creates only the last level, so the exception directory must already exist; an
			// existing src_ directory is reused and its files are overwritten.
			postCodeSnippetsDir.mkdir();

			int cnt = 1;
			for(String code : parseableCodeSnippets) {
				PrintWriter pw;
				try {
					// Names encode post id, snippet index and score, so snippet 2 of post 42 with
					// score 7 becomes 42_cs2_7_pattern.java; cnt advances only after a successful
					// write.
					pw = new PrintWriter(postCodeSnippetsDir.getAbsolutePath() + File.separatorChar + p.getId() + "_cs" + cnt + "_" + p.getScore() +"_pattern.java");
					String javaCode = getJavaCode(code);
					pw.println(javaCode);
					pw.close();
					cnt++;
				} catch (FileNotFoundException e) { e.printStackTrace(); }

			}
		}
		
		// True when at least one snippet parsed, even if writing its file failed.
		return parseableCodeSnippets.isEmpty()? false : true;
	}

	/**
	 * Parses the snippet again so the root node decides the wrapping: statements go inside a
	 * method inside a class, member declarations go directly inside a class, and anything else is
	 * written unchanged.
	 */
	private String getJavaCode(String qCS) {
		String prefixClass = "public class DummyClass {\n";
		String prefixMethod = "\tpublic void DummyMethod() {\n";
		String suffixMethod = "\t}\n";
		String suffixClass = "}";

		AST ast1 = new AST();
		Node root = ast1.buildAST(qCS);

		StringBuilder code = new StringBuilder();
		// For "int x = 1;" the result is DummyClass containing DummyMethod whose body is that
		// statement.
		if(root instanceof BlockStmt) {
			code.append(prefixClass);
			code.append(prefixMethod);
			code.append("\n\t\t" + qCS + "\n");
			code.append(suffixMethod);
			code.append(suffixClass);
		}
		else if(root instanceof BodyDeclaration<?>) {
			code.append(prefixClass);
			code.append("\n\t" + qCS + "\n");
			code.append(suffixClass);
		}
		else {
			//already a compilation unit
			code.append(qCS);
		}

		return code.toString();
	}
	
	/*
	 * take the posts, which title contains the exception names
	 * if ExceptionB is the substring of ExceptionA, and assign the post to both
	 */
	private List<String> getExceptionNamesContainedInPostTitle(Post p) {
		// Returns every listed exception name whose camel-case words all occur in the title, so
		// one post can be filed under several exceptions.
		List<String> exceptionNamesContainedinPostTitle = new ArrayList<String>();
		
		// Questions lacking both the java and android tags, or with no answers, give an empty
		// list.
		if(!p.getTags().contains("<java>") && !p.getTags().contains("<android>"))
			return exceptionNamesContainedinPostTitle;
		if(p.getAnswerCount() == 0)
			return exceptionNamesContainedinPostTitle;

		for(String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
			// Splits on case changes, so "NullPointerException" gives "Null", "Pointer",
			// "Exception".
			String[] exceptionNameArr = StringUtils.splitByCharacterTypeCamelCase(exceptionName);
			String title = p.getTitle().toLowerCase();
			boolean isTitleContainsExceptionName = false;
			for(String s : exceptionNameArr) {
				// Each word is matched as a lowercase substring anywhere in the title, in any
				// order; a title such as "null pointer exception in loop" therefore matches, and
				// the first missing word rejects the name.
				if(!title.contains(s.toLowerCase())) {
					isTitleContainsExceptionName = false;
					break;
				}
				else {
					isTitleContainsExceptionName = true;
				}
			}
			
			if(isTitleContainsExceptionName) {
				exceptionNamesContainedinPostTitle.add(exceptionName);
			}
		}	
		
		return exceptionNamesContainedinPostTitle;
	}
	
	public List<Integer> storeQuestionPosts(String path) {
		List<Integer> qIdsWithUnparseableCode = new ArrayList<Integer>();
		String query = "SELECT * FROM Posts WHERE PostTypeId = 1";
		
		// A forward-only, read-only statement with a fetch size of Integer.MIN_VALUE is the
		// combination MySQL Connector/J uses to stream rows one at a time instead of buffering the
		// whole table.
		try (PreparedStatement preparedStatement = connect.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
			preparedStatement.setFetchSize(Integer.MIN_VALUE);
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

				List<String> exceptionNames = getExceptionNamesContainedInPostTitle(p);
				// Questions matching no exception are skipped before any file work.
				if(exceptionNames.size() == 0) continue;
				
				for(String exceptionName : exceptionNames) {
					// Writes the same snippets once per matched exception directory; the boolean
					// result is not used.
					dumpCodeSnippets(path + File.separatorChar + exceptionName,p, true);
				}					
			}		

		} catch (SQLException e) { throw new RuntimeException(e); }	
		
		return qIdsWithUnparseableCode;
	}
	
	/**
	 * The base directory and one subdirectory per exception name must exist before
	 * storeQuestionPosts runs, because dumpCodeSnippets creates only the final src_ level.
	 */
	public void codeCloneDetectorPreparation(String basePath) {
		File baseDir = new File(basePath);
		baseDir.mkdirs();
		
		for(String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
			String exceptionDirPath = basePath + File.separatorChar + exceptionName;
			File exceptionDir = new File(exceptionDirPath);
			exceptionDir.mkdir();
		}
		
		storeQuestionPosts(basePath);
	}	
	
	/**
	 * Times the whole preparation and prints whole seconds, so 1.9 seconds prints as 1; an
	 * exception from the preparation skips close.
	 */
	public static void main(String[] args) throws JsonSyntaxException, JsonIOException, IOException {
		SOPostsFilterOnlyQuesCodeClone so = new SOPostsFilterOnlyQuesCodeClone();
		
		long startTime = System.nanoTime();
		so.codeCloneDetectorPreparation(Constants.SO_POSTS_BASE_PATH);
        long endTime   = System.nanoTime();
        System.out.println("Total time = " + TimeUnit.SECONDS.convert(endTime - startTime, TimeUnit.NANOSECONDS) + " sec");
        so.close();
	}
}
