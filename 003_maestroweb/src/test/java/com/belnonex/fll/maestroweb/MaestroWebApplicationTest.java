/*
 * Runs the whole application on a random port against both configured databases and exercises it
 * over HTTP. Before any test it seeds the sotorrent database with two patterns for one exception
 * name and the matching posts, runs GenPDG, and starts a node translation server. That server
 * listens on a port reserved before the Spring context starts. Tests post inquiries, poll their
 * status until it leaves Processing, then check results, pages, likes, logging and translation.
 */
package com.belnonex.fll.maestroweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.service.InquiryNotFoundException;
import com.belnonex.fll.maestroweb.service.InquiryServiceImpl;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import pattern.GenPDG;

/**
 * The web app's jobs through its real controllers, services and databases, with the analysis in
 * its workers and the translation stand-in of stubs/.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MaestroWebApplicationTest {

	/**
	 * The exception name used by both seeded ExceptionIndex rows and by the posted inquiries.
	 */
	static final String NPE = "WebTestNullPointerException";
	static final String CODE = "import java.util.Map;\n\npublic class Demo {\n"
			+ "  int size(Map<String, String> map, String key) {\n"
			+ "    String s = map.get(key);\n"
			+ "    int n = s.length();\n"
			+ "    return n;\n  }\n}\n";

	static Process translator;
	static int translatorPort;

	@Autowired
	TestRestTemplate rest;
	@Autowired
	InquiryServiceImpl inquiryService;

	@DynamicPropertySource
	static void translateUrl(DynamicPropertyRegistry registry) throws Exception {
		// Opening a socket on port 0 takes a free port from the system. The socket is closed at
		// once so the node server can bind the same number later.
		try (ServerSocket socket = new ServerSocket(0)) {
			translatorPort = socket.getLocalPort();
		}
		registry.add("translate.url", () -> "http://127.0.0.1:" + translatorPort + "/translate");
	}

	@BeforeAll
	static void storePatternsAndStartTranslator(@Autowired @Qualifier("jdbcTemplate2") JdbcTemplate sotorrent) throws Exception {
		// Clears rows left by earlier runs in this test's id ranges: question ids 9200 to 9299,
		// and post ids up to 92999 so answer ids such as 92011 are covered. This keeps the inserts
		// below from colliding.
		sotorrent.update("DELETE FROM PDGs WHERE qId BETWEEN 9200 AND 9299");
		sotorrent.update("DELETE FROM ExceptionIndex WHERE qId BETWEEN 9200 AND 9299");
		sotorrent.update("DELETE FROM JavaPosts WHERE Id BETWEEN 9200 AND 92999");
		// Seeds two patterns, each with an answer id, its question id, question code and answer
		// code. The first pattern's answer adds a null check around s.length().
		sotorrent.update("INSERT INTO PDGs (aId, qId, qCS, aCS) VALUES (92011, 9201, ?, ?), (92021, 9202, ?, ?)",
				"String s = map.get(key);\nint n = s.length();", "String s = map.get(key);\nif (s != null) {\n  int n = s.length();\n}",
				"Foo foo = null;\nfoo.bar();", "Foo foo = new Foo();\nfoo.bar();");
		sotorrent.update("INSERT INTO ExceptionIndex (qId, exceptionName) VALUES (9201, ?), (9202, ?)", NPE, NPE);
		sotorrent.update("INSERT INTO JavaPosts (Id, PostTypeId, ParentId, OwnerUserId, Score, Title, Body) VALUES "
				+ "(9201, 1, NULL, 7, 3, 'NPE when calling length()', '<p>Why is s null?</p>'), "
				+ "(92011, 2, 9201, 8, 5, NULL, '<p>Check s before calling length().</p>')");
		GenPDG.main(new String[0]);

		// Starts the node server from the parent directory on the reserved port. The one-second
		// sleep gives it time to listen before any translation request.
		translator = new ProcessBuilder("node", "stubs/translate-server.js", String.valueOf(translatorPort))
				.directory(new File("..")).inheritIO().start();
		Thread.sleep(1000);
	}

	@AfterAll
	static void stopTranslator() {
		translator.destroy();
	}

	ResponseEntity<String> postJson(String url, JSONObject body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.postForEntity(url, new HttpEntity<>(body.toString(), headers), String.class);
	}

	JSONObject form(String contents, String errortype, int line) {
		return new JSONObject().put("name", "tester").put("email", "tester@example.com").put("contents", contents)
				.put("errortype", errortype).put("line", line);
	}

	/**
	 * Fails first on any status other than 200. The id comes back as a JSON string and is parsed
	 * to int.
	 */
	int postInquiry(String url, String contents, String errortype, int line) {
		ResponseEntity<String> response = postJson(url, form(contents, errortype, line));
		assertEquals(HttpStatus.OK, response.getStatusCode());
		return Integer.parseInt(new JSONObject(response.getBody()).getString("id"));
	}

	/**
	 * Polls up to 200 times, 100 ms apart, which is about 20 seconds. Returns the first status
	 * that is not Processing, and returns Processing only when time runs out.
	 */
	String awaitEnd(int id) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			String status = new JSONObject(rest.getForObject("/api/v2/explain/status/" + id, String.class)).getString("status");
			if (!"Processing".equals(status))
				return status;
			Thread.sleep(100);
		}
		return "Processing";
	}

	String page(String url, String userAgent) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("User-Agent", userAgent);
		return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
	}

	@Test
	void postedInquiriesAreAnalysedIntoRankedResultsWithMatchedLines() throws Exception {
		for (String url : new String[] { "/api/inquiry", "/api/v2/inquiry" }) {
			int id = postInquiry(url, CODE, NPE, 6);
			assertEquals("Finish", awaitEnd(id));

			JSONArray results = new JSONArray(rest.getForObject("/api/v2/explain/" + id, String.class));
			// Expects one result per seeded pattern. The result fetched by subId must carry the
			// same aid as the list entry at that position.
			assertEquals(2, results.length());
			for (int subId = 0; subId < 2; subId++) {
				JSONObject result = new JSONObject(rest.getForObject("/api/v2/explain/" + id + "/" + subId, String.class));
				assertEquals(subId, result.getInt("subId"));
				assertEquals(results.getJSONObject(subId).getInt("aid"), result.getInt("aid"));
			}
			assertEquals(92011, results.getJSONObject(0).getInt("aid"));
			assertEquals("[5,6]", new JSONObject(results.getJSONObject(0).getString("matchedLines")).getJSONArray("matchedLines").toString());
		}
	}

	@Test
	void eachWorkerClosesItsConnectionWhenItsInquiryIsDone(@Autowired @Qualifier("jdbcTemplate1") JdbcTemplate maestroweb) throws Exception {
		// Eleven inquiries, one more than the limit checked below, each awaited before the next is
		// posted.
		for (int i = 0; i < 11; i++)
			assertEquals("Finish", awaitEnd(postInquiry("/api/v2/inquiry", CODE, NPE, 6)));
		// the pool keeps at most 10 connections of this user
		String count = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'maestroweb'";
		// Waits up to 5 seconds (50 × 100 ms) for the count to fall to 10 or fewer.
		for (int i = 0; i < 50 && maestroweb.queryForObject(count, Integer.class) > 10; i++)
			Thread.sleep(100);
		assertTrue(maestroweb.queryForObject(count, Integer.class) <= 10);
	}

	@Test
	void statusIsErrorWhenTheLineIsInNoMethodAndFinishWhenNothingIsStored() throws Exception {
		assertEquals("Error", awaitEnd(postInquiry("/api/v2/inquiry", "class A {}\n", NPE, 40)));
		int id = postInquiry("/api/v2/inquiry", CODE, "NoPatternException", 6);
		assertEquals("Finish", awaitEnd(id));
		assertEquals("[]", rest.getForObject("/api/v2/explain/" + id, String.class));
	}

	@Test
	void invalidFormsGet422() {
		for (String url : new String[] { "/api/inquiry", "/api/v2/inquiry" }) {
			// Empty contents and whitespace-only errortype each break a NotBlank rule on the form.
			assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, postJson(url, form("", NPE, 6)).getStatusCode());
			assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, postJson(url, form(CODE, " ", 6)).getStatusCode());
		}
	}

	@Test
	void inquiriesAreListedAndReadBack() {
		int id = (int) saveInquiry("Finish");
		for (String url : new String[] { "/api/inquiry", "/api/v2/inquiry" }) {
			JSONArray all = new JSONArray(rest.getForObject(url, String.class));
			// The newly saved id is expected as the last entry of the list.
			assertEquals(id, all.getJSONObject(all.length() - 1).getInt("id"));
			JSONObject one = new JSONObject(rest.getForObject(url + "/" + id, String.class));
			assertEquals(CODE, one.getString("contents"));
		}
		assertThrowsNotFound(() -> inquiryService.get(Integer.MAX_VALUE));
	}

	static void assertThrowsNotFound(Executable executable) {
		org.junit.jupiter.api.Assertions.assertThrows(InquiryNotFoundException.class, executable);
	}

	/**
	 * Stores an inquiry through the service with the given status as its result and runs no
	 * analysis. This lets page tests set Processing or Finish directly.
	 */
	long saveInquiry(String status) {
		Inquiry inquiry = new Inquiry();
		inquiry.setName("tester");
		inquiry.setContents(CODE);
		inquiry.setErrortype(NPE);
		inquiry.setLine(6);
		inquiry.setCreated(LocalDateTime.now());
		inquiry.setResult(status);
		return inquiryService.save(inquiry);
	}

	@Test
	void likesAreSetReadAndCancelled() {
		long id = saveInquiry("Finish");
		String like = "/api/v2/explain/like/" + id + "/0";
		assertEquals(false, rest.getForObject(like, Boolean.class));
		rest.postForEntity(like, null, String.class);
		assertEquals(true, rest.getForObject(like, Boolean.class));
		rest.delete(like);
		assertEquals(false, rest.getForObject(like, Boolean.class));
	}

	@Test
	void explanationPagesShowResultsWhileRunningAndWhenNothingWasFound() throws Exception {
		int id = postInquiry("/api/v2/inquiry", CODE, NPE, 6);
		assertEquals("Finish", awaitEnd(id));

		// Java's HttpClient follows no redirects by default, so the 302 to result 0 is visible
		// here.
		HttpResponse<Void> redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create(rest.getRootUri() + "/explain/" + id)).build(), HttpResponse.BodyHandlers.discarding());
		assertEquals(302, redirect.statusCode());
		assertTrue(redirect.headers().firstValue("Location").get().endsWith("/explain/" + id + "/0/"));

		String page = page("/explain/" + id + "/0/", "Mozilla/5.0");
		// The first result page must show the question and answer text, the matched lines as JSON,
		// the like path, a link to result 1 and the position 1/2.
		assertTrue(page.contains("NPE when calling length()") && page.contains("Check s before calling length().")
				&& page.contains("JSON.parse(\"[5,6]\"") && page.contains("/api/v2/explain/like/" + id + "/0")
				&& page.contains("/explain/" + id + "/1/") && page.contains("1/2"), page);
		assertTrue(page("/explain/" + id + "/1/", "vscode/1.60").contains("font-size"));

		// A Processing inquiry shows a "searching, please refresh" message. A finished inquiry
		// with no results shows a "no articles found" message.
		assertTrue(page("/explain/" + saveInquiry("Processing") + "/0/", "Mozilla/5.0").contains("検索中。更新してください"));
		assertTrue(page("/explain/" + saveInquiry("Finish") + "/0/", "Mozilla/5.0").contains("記事が見つかりませんでした"));
	}

	@Test
	void quizPagesShowTheCodeAndTheAnswer() throws Exception {
		int id = postInquiry("/api/v2/inquiry", CODE, NPE, 6);
		assertEquals("Finish", awaitEnd(id));
		// The quiz index shows CODE with each line prefixed by its number.
		assertTrue(page("/quiz/" + id, "Mozilla/5.0").contains("<div>6:     int n = s.length();</div>"));
		String quiz = page("/quiz/" + id + "/0", "Mozilla/5.0");
		// the question, numbered and unmarked, stands before the closed answer
		int question = quiz.indexOf("<h2>" + NPE + ": 6</h2>\n<div class=\"code\"><div>1: import java.util.Map;</div>");
		assertTrue(question >= 0 && question < quiz.indexOf("<details>"), quiz);
		// The answer text must come after the opening <details>, so it stays folded until opened.
		assertTrue(quiz.indexOf("Check s before calling length().") > quiz.indexOf("<details>"));
	}

	@Test
	void topPluginAndInquiryListPagesAreServed() {
		long id = saveInquiry("Finish");
		assertTrue(rest.getForObject("/index.html", String.class).contains("/api/v2/inquiry"));
		assertTrue(rest.getForObject("/eclipse", String.class).contains("Eclipse"));
		// The list page shows the newest ten first, so the id just saved is linked on page 0.
		assertTrue(rest.getForObject("/inquiry/", String.class).contains("href=\"/explain/" + id + "\""));
	}

	@Test
	void logIsStoredAndHtmlIsTranslatedKeepingTags(@Autowired @Qualifier("jdbcTemplate1") JdbcTemplate maestroweb) {
		// System.nanoTime makes the entry unique, so exactly one stored row can match it.
		String entry = "{\"id\":\"" + System.nanoTime() + "\",\"event\":\"YES\"}";
		postJson("/api/v2/log", new JSONObject(entry));
		assertEquals(1, maestroweb.queryForObject("SELECT COUNT(*) FROM log WHERE json = ?", Integer.class, entry));

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_HTML);
		// The tags and the spaces around <b> and </b> must stay as they are while only the words
		// change.
		assertEquals("<p>確認 <b>リスト</b> 前に</p>", rest.postForObject("/api/v1/translate/html",
				new HttpEntity<>("<p>check <b>list</b> before</p>", headers), String.class));
	}
}
