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

public class SOPostsFilterOnlyQues {

	private static Logger logger = LogManager.getLogger();

	/**
	 * Database connection
	 */
	private Connection connect;

	public SOPostsFilterOnlyQues() {
		connect = Util.getDatabaseConnection();
	}

	/**
	 * Closing the database connection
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
	 * Given a question post id return a list of answer posts
	 * 
	 * @param questionId
	 * @return
	 */
	public List<Post> getAnswerPosts(int questionId) {
		String query = "SELECT * FROM Posts WHERE ParentId = ? AND PostTypeId = 2";
		List<Post> ansPosts = new ArrayList<>();
		try (PreparedStatement preparedStatement = connect.prepareStatement(query)) {
			preparedStatement.setInt(1, questionId);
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
				ansPosts.add(p);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return ansPosts;
	}

	/**
	 * extract code snippets from a post, and return a list of them
	 * 
	 * @param body
	 * @return
	 */
	private List<String> extractCodeSnippets(String body) {
		List<String> codeSnippets = new ArrayList<>();

		// <pre><code> ... </code></pre>
		Pattern pattern1 = Pattern.compile("<pre(.*?)><code>(.*?)</code></pre>", Pattern.DOTALL);
		Matcher matcher = pattern1.matcher(body);

		while (matcher.find()) {
			codeSnippets.add(matcher.group(2));
		}

		return codeSnippets;
	}

	/**
	 * store all code snippets of a question/answer post as .txt files under
	 * passed directory path. code snippets that can get successfully parsed are
	 * considered. returns true if there is at least one parseable code snippet
	 * 
	 * @param path,
	 *            the directory path for storing question/answer code snippets
	 * @param p,
	 *            the question/answer post
	 * @param isQues,
	 *            whether the post is a question post
	 * @return
	 */
	private boolean dumpCodeSnippets(String path, Post p, boolean isQues) {
		File idDir = new File(path);
		List<String> codeSnippets = extractCodeSnippets(p.getBody());
		List<String> parseableCodeSnippets = new ArrayList<>();

		for (String code : codeSnippets) {
			// Bodies store code HTML-escaped (for example &lt; for <), so it must be unescaped
			// before parsing and before writing to disk.
			code = StringEscapeUtils.unescapeHtml4(code);
			AST ast = new AST();
			if (ast.isBuildASTSuccessful(code)) {
				parseableCodeSnippets.add(code);
			}
		}

		if (parseableCodeSnippets.isEmpty()) {
			if (isQues) {
				logger.info(idDir.getParentFile().getName() + ": no parseable code for post " + p.getId());
			} else {
				logger.info(idDir.getParentFile().getName() + ": no parseable code for post " + p.getId());
			}
		} else {
			String postCodeSnippetsDirStr = "";
			if (isQues) {
				postCodeSnippetsDirStr = idDir.getAbsolutePath() 
						+ File.separatorChar + p.getId()
						+ "-ques-code-snippets";
			} else {
				postCodeSnippetsDirStr = idDir.getAbsolutePath() 
						+ File.separatorChar + p.getId()
						+ "-ans-code-snippets";
			}
			// Always true here, since the empty case was handled above.
			if (parseableCodeSnippets.size() > 0) {
				File postCodeSnippetsDir = new File(postCodeSnippetsDirStr);
				// mkdir creates only the last directory, so the parent id directory must already
				// exist; storeQuestionPosts creates it with mkdirs.
				postCodeSnippetsDir.mkdir();

				int cnt = 1;
				for (String code : parseableCodeSnippets) {
					PrintWriter pw;
					try {
						pw = new PrintWriter(
								postCodeSnippetsDir.getAbsolutePath() 
								+ File.separatorChar
								+ "cs" + cnt + ".txt");
						pw.println(code);
						pw.close();
						// cnt only advances on a successful write, so a failed file leaves no gap
						// in the cs1.txt, cs2.txt, ... numbering.
						cnt++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// True when at least one snippet parsed, even if every file write in the loop failed.
		return parseableCodeSnippets.isEmpty()?false:true;
	}

	/**
	 * returns the runtime exception names whose camel-case words all appear in
	 * the title of an answered java question post
	 */
	private List<String> getExceptionNamesContainedInPostTitle(Post p) {
		List<String> exceptionNamesContainedinPostTitle = new ArrayList<>();

		// Assumes Tags and Title are non-null for question rows; a null would throw here and end
		// the whole scan.
		if (!p.getTags().contains("<java>")) {
			return exceptionNamesContainedinPostTitle;
		}

		if (p.getAnswerCount() == 0) {
			return exceptionNamesContainedinPostTitle;
		}

		for (String exceptionName : RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
			String[] exceptionNameArr = 
					StringUtils.splitByCharacterTypeCamelCase(exceptionName);
			// Lowercasing both sides makes the match case-insensitive.
			String title = p.getTitle().toLowerCase();
			
			boolean isTitleContainsExceptionName = false;
			for (String s:exceptionNameArr) {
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

		return exceptionNamesContainedinPostTitle;
	}

	/**
	 * store question SO posts under exception directories
	 */
	public List<Integer> storeQuestionPosts(String path) {
		List<Integer> qIdsWithUnparseableCode = new ArrayList<>();
		
		String query = "SELECT * FROM Posts WHERE PostTypeId = 1";
		try (PreparedStatement preparedStatement = connect.prepareStatement(query,
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
			// With a forward-only, read-only statement, a fetch size of Integer.MIN_VALUE asks the
			// MySQL driver to stream rows one at a time instead of loading the whole Posts table
			// into memory; no other statement may run on this connection until the result set is
			// drained.
			preparedStatement.setFetchSize(Integer.MIN_VALUE);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// The answer lookups run in a later phase (storeAnswerPosts), not inside this loop,
			// because the streaming result set keeps the connection busy until it is fully read.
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

				if (exceptionNames.size() == 0) {
					continue;
				}

				// A post matching several exception names is written under each of them. The same
				// id may also be added to the returned list once per name.
				for (String exceptionName:exceptionNames) {
					File qIdDir = new File(path 
							+ File.separatorChar 
							+ exceptionName
							+ File.separatorChar + p.getId());
					qIdDir.mkdirs();
					
					boolean hasAtLeastOneParseableCodeSnippet = 
							dumpCodeSnippets(qIdDir.getAbsolutePath(), p, true);

					/**
					 * if this question has only unparseable code snippets, do not write
					 * its json and do not call storeAnswerPosts() method later
					 */
					if (hasAtLeastOneParseableCodeSnippet) {
						/**
						 * write question post json file to qIdDir
						 */
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping()
								.setPrettyPrinting()
								.create();
						try (FileWriter writer = 
								new FileWriter(qIdDir.getAbsolutePath() 
										+ File.separatorChar + p.getId() + "-ques.json")) {
							gson.toJson(p, writer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else { // the question has no parseable code snippet
						qIdsWithUnparseableCode.add(p.getId());
					}
				} // end of for exceptionNames
				
			} // end of while resultSet
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
		return qIdsWithUnparseableCode;
	}
	
	/**
	 * Given an idDir path whose name makes the post Id of a question, fetch the
	 * answer posts of the question from SO DB, and store the json file and the
	 * parseable code snippets of each answer post. Returns the number of stored
	 * answer posts.
	 * 
	 * @param idDirPath
	 * @return
	 */
	public int storeAnswerPostsJsonAndParseableCodeSnippets(String idDirPath) {
		int parseableAnsPostCnt = 0;
		
		File idDir = new File(idDirPath);
		// The directory name must be the numeric question id, otherwise parseInt throws.
		List<Post> ansPosts = getAnswerPosts(Integer.parseInt(idDir.getName()));
		for (Post p:ansPosts) {
			// The answer JSON is written whether or not any snippet parsed, so the count returned
			// is of stored answers, not of parseable ones.
			dumpCodeSnippets(idDir.getAbsolutePath(), p, false);
			/**
			 * write answer post json file to idDir path
			 */
			Gson gson = new GsonBuilder()
					.disableHtmlEscaping()
					.setPrettyPrinting()
					.create();
			try (FileWriter writer = 
					new FileWriter(idDir.getAbsolutePath() 
							+ File.separatorChar + p.getId() + "-ans.json")) {
				gson.toJson(p, writer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			parseableAnsPostCnt++;
		}
		
		return parseableAnsPostCnt;
	}
	
	/**
	 * Given an exception Directory path, store answer posts json files and 
	 * code snippets of questions that have dumped question code snippets.
	 * 
	 * returns the list of those questions that have no stored answer posts.
	 * 
	 * @param exceptionDirPath
	 */
	public List<Integer> storeAnswerPosts(String exceptionDirPath) {
		List<Integer> qIdsWithUnparseableCode = new ArrayList<>();
		
		File exceptionDir = new File(exceptionDirPath);
		// listFiles returns null if the path is missing or not a directory; storePosts creates
		// every exception directory first so this holds there.
		for (File idDir:exceptionDir.listFiles()) {
			/**
			 * only consider posts that have at least one dumped code snippet in their
			 * question post
			 */
			if (idDir.isDirectory() 
					&& new File(idDir.getAbsolutePath()
							+ File.separatorChar
							+ idDir.getName() 
							+ "-ques-code-snippets").exists()) {
				int parseableAnsPostCnt = 
						storeAnswerPostsJsonAndParseableCodeSnippets(idDir.getAbsolutePath());
				if (parseableAnsPostCnt == 0) {
					qIdsWithUnparseableCode.add(Integer.parseInt(idDir.getName()));
				}
			}
		}
		
		return qIdsWithUnparseableCode;
	}

	public void storePosts(String basePath) {
		File baseDir = new File(basePath);
		baseDir.mkdirs();
		
		// every directory corresponds to a considered exception
		for (String exceptionName:RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
			String exceptionDirPath = basePath + File.separatorChar 
					+ exceptionName;
			File exceptionDir = new File(exceptionDirPath);
			exceptionDir.mkdir();
		}

		// Questions must be stored first: the answer phase finds its work by scanning the
		// directories this call creates.
		storeQuestionPosts(basePath);
		for (String exceptionName:RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1) {
			String exceptionDirPath = basePath + File.separatorChar 
					+ exceptionName;
			storeAnswerPosts(exceptionDirPath);
		}
		
		/**
		 * Delete directories of posts that have no parseable question code snippet,
		 * and exception directories that have no posts
		 */
		Map<String, Integer> exceptionNamePostsCnt = new HashMap<>();
		Map<String, Integer> exceptionNamePostsCntDelete = new HashMap<>();
		List<String> toDeleteDirPaths = new ArrayList<>();
		// Paths are collected first and deleted after the scan, so no directory is removed while
		// it is being listed.
		for (File exceptionDir:baseDir.listFiles()) {
			if (exceptionDir.isDirectory()) {
				exceptionNamePostsCnt.put(exceptionDir.getName(), 0);
				exceptionNamePostsCntDelete.put(exceptionDir.getName(), 0);
				for (File idDir:exceptionDir.listFiles()) {
					if (idDir.isDirectory()) {
						exceptionNamePostsCnt.put(
								exceptionDir.getName(), 
								exceptionNamePostsCnt.get(exceptionDir.getName()) + 1);
						
						String[] quesFiles = idDir.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.endsWith("ques-code-snippets");
							}
						});
						if (quesFiles.length == 0) {
							exceptionNamePostsCntDelete.put(
									exceptionDir.getName(), 
									exceptionNamePostsCntDelete.get(exceptionDir.getName()) + 1);
							toDeleteDirPaths.add(idDir.getAbsolutePath());
						}
					}
				}
				
				// Counted before any deletion, so an exception directory whose id directories will
				// all be removed is not itself removed in this run.
				if (exceptionNamePostsCnt.get(exceptionDir.getName()) == 0) {
					toDeleteDirPaths.add(exceptionDir.getAbsolutePath());
				}
			}
		}
		for (String path:toDeleteDirPaths) {
			File dir = new File(path);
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


	public static void main(String[] args) throws JsonSyntaxException, JsonIOException, IOException {
		SOPostsFilterOnlyQues so = new SOPostsFilterOnlyQues();
		
		long startTime = System.nanoTime();
		so.storePosts("/home/researcher/github-buggy-source-code/code-recommender-theme/so-posts/posts-only-ques");
		long endTime   = System.nanoTime();
		// convert truncates, so a run under one second prints 0.
		System.out.println("Total time = " 
				+ TimeUnit.SECONDS.convert(endTime - startTime, TimeUnit.NANOSECONDS)
				+ " sec");
		so.close();
	}

}
