/*
 * Static helpers: opening the database connection, reading question and answer code snippets and
 * post JSON from a directory tree under SO_POSTS_BASE_PATH, checking whether a simple class name
 * belongs to the JDK or Android lists, sorting a map by value, finding a common superclass and
 * computing list Jaccard similarity. I/O and connection errors are logged or printed rather than
 * thrown, so callers get null or partial results.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import stackoverflow.Post;

public class Util {
	private static Logger logger = LogManager.getLogger();

	/**
	 * A failure to load the driver class is only logged and connecting is still tried; if
	 * getConnection fails, null is returned, so callers must check.
	 */
	public static Connection getDatabaseConnection() {
		Connection connection = null;

		try {
			Class.forName("com.mysql.cj.jdbc.Driver");

		} catch (ClassNotFoundException e) {
			logger.error("Error in setting up database connection", e);

			}
		try{
			connection = DriverManager
					.getConnection(Constants.LOCAL_MYSQL_URL,
							Constants.DB_USERNAME,
							Constants.DB_PASSWORD);
		} catch (SQLException e) {
			logger.error("Error in setting up database connection", e);
		}
		
		return connection;
	}

	/************************************************  ALL I/O FUNCTIONS **************************************************/
	private static List<String> getCodeSnippets(String dirPath) {
		File dir = new File(dirPath);
		List<String> codeSnippets = new ArrayList<>();
		// The directory must exist, since listFiles returns null for a missing path and the loop
		// then throws NullPointerException. Order follows listFiles and is unspecified; a file
		// that fails to read is skipped.
		for (File csFile : dir.listFiles()) {
			if (csFile.isFile() && csFile.getName().startsWith("cs")) {
				try {
					String cs = FileUtils.readFileToString(csFile, StandardCharsets.UTF_8);
					codeSnippets.add(cs);
				} catch (IOException e) {
					logger.error("Error in getting code snippet", e);
				}
			}
		}
		return codeSnippets;
	}

	public static List<String> getQuestionCodeSnippets(String exceptionName, String qId) {
		// Exception NullPointerException and qId 42 give
		// <base>/nullpointerexception/42/42-ques-code-snippets.
		String dirPath = Constants.SO_POSTS_BASE_PATH + File.separatorChar + exceptionName.toLowerCase() +
				File.separatorChar + qId + File.separatorChar + qId + "-ques-code-snippets";
		return getCodeSnippets(dirPath);
	}

	public static Map<String, List<String>> getAnswerCodeSnippets(String exceptionName, String qId) {
		String basePath = Constants.SO_POSTS_BASE_PATH + File.separatorChar + exceptionName.toLowerCase() +
				File.separatorChar + qId;
		File baseDir = new File(basePath);
		File[] ansDirs = baseDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// dir is the parent being listed, baseDir, not the entry, so selection rests on
				// the name suffix.
				if (dir.isDirectory() && name.endsWith("-ans-code-snippets")) {
					return true;
				}
				return false;
			}
		});

		Map<String, List<String>> ansCodeSnippets = new HashMap<>();
		for (File ansDir : ansDirs) {
			// Keys are answer ids: 57-ans-code-snippets maps to 57.
			ansCodeSnippets.put(ansDir.getName().replace("-ans-code-snippets", ""), getCodeSnippets(ansDir.getAbsolutePath()));
		}

		return ansCodeSnippets;
	}

	public static Post getPostFromJson(String exceptionName, String qId, String id) {
		// An id equal to qId reads id-ques.json, any other id reads id-ans.json; on a read or
		// parse error null is returned.
		String path = Constants.SO_POSTS_BASE_PATH + File.separatorChar + exceptionName.toLowerCase() +
				File.separatorChar + qId + File.separatorChar + id + (qId.equals(id) ? "-ques.json" : "-ans.json");
		Gson gson = new Gson();
		Post p = null;
		try (FileReader reader = new FileReader(path)) {
			p = gson.fromJson(reader, Post.class);
		} catch (JsonSyntaxException | JsonIOException | IOException e) {
			e.printStackTrace();
		}
		return p;
	}


	/************************************************  ALL ABSTRACTION UTILS **************************************************/


	public static boolean isJDKClass(String className) {
		// TODO wrap these around in a cache since we have to repeatedly query the same (commons) classnames
		for (String packageName : JDKPackagesMasterList.JDK_PACKAGES) {
			try {
				// Class.forName loads and initializes the class; the first package where it exists
				// answers true.
				Class.forName(packageName + "." + className);
				return true;
			} catch (ClassNotFoundException e) {
			}
		}
		return false;
	}

	public static boolean isAndroidClass(String className) {
		return AndroidMasterList.QUALIFIED_CLASSES.contains(className);
	}

    /************************************************  ALL GENERIC UTILS FOR COLLECTIONS **************************************************/

	public static <K, V extends Comparable<? super V>> Map<K, V> sortByMapValue(Map<K, V> map, boolean isDescendingOrder) {
		List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
		// Stable ascending sort by value; descending output walks it backwards, so {a=3, b=1, c=2}
		// becomes a, c, b, and tied keys come out in reverse entry-set order.
		list.sort(Map.Entry.comparingByValue());

		Map<K, V> result = new LinkedHashMap<>();
		if (isDescendingOrder) {
			for (int i = list.size() - 1; i >= 0; i--) {
				Map.Entry<K, V> entry = list.get(i);
				result.put(entry.getKey(), entry.getValue());
			}
		} else {
			for (Map.Entry<K, V> entry : list) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/* Compute the most specific super class that captures the types of all objects */
	public static Class<?> getMostSpecificCommonSuperclass(final Class<?> first, final Class<?> second) {
		Class<?> superclass = first;

		// Climbs first's superclass chain until a class accepts second, so Integer and Double give
		// Number; first must be a class, since an interface's getSuperclass is null.
		while (!superclass.isAssignableFrom(second)) {
			superclass = superclass.getSuperclass();
		}

		return superclass;
	}

	// Jaccard similarity for two lists
	public static double calculateJaccardIndex(List<String> first, List<String> second) {
		if (first.size() == 0 || second.size() == 0) return 0;

		// Sets drop duplicates: [a, b, b] and [b, c] give intersection {b} and union {a, b, c}, so
		// 1/3.
		Set<String> intersection = new HashSet<>(first); // use the copy constructor
		intersection.retainAll(second);

		Set<String> union = new HashSet<>(first);
		union.addAll(second);

		return (double) intersection.size() / union.size();
	}

}
