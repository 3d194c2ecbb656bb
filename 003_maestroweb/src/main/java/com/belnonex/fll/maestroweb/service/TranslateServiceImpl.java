/*
 * Translates the text of an HTML fragment without touching its tags. The input is split into
 * alternating text and tag pieces, and each piece with more than whitespace is stripped and sent
 * in one JSON POST to translate.url. The returned strings go back in order between the original
 * tags, with each piece's original leading and trailing whitespace. A non-200 status, an I/O error
 * or an interrupt ends in IllegalStateException.
 */
package com.belnonex.fll.maestroweb.service;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 
 * このクラスは HTML のテキスト部分を翻訳サービスに送り、翻訳されたテキストをタグの間に戻します。
 * 翻訳サービスには {"q": [テキスト...], "source": 言語, "target": 言語} を POST し、
 * {"translations": [訳文...]} を受け取ります。
 * 
 */
@Service
public class TranslateServiceImpl implements TranslateService {
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	/**
	 * Group 1 captures leading whitespace, group 2 the text and group 3 trailing whitespace.
	 * DOTALL lets the text span newlines, and the lazy middle group leaves trailing whitespace to
	 * group 3.
	 */
	private static final Pattern TEXT = Pattern.compile("^(\\s*)(.*?)(\\s*)$", Pattern.DOTALL);

	private final String url;
	private final HttpClient client = HttpClient.newHttpClient();

	public TranslateServiceImpl(@Value("${translate.url}") String url) {
		this.url = url;
	}

	@Override
	public String translateHTML(String html, String source, String target) {
		// タグとテキストに分割する
		List<String> parts = new ArrayList<>();
		Matcher tag = TAG.matcher(html);
		int last = 0;
		while (tag.find()) {
			parts.add(html.substring(last, tag.start()));
			parts.add(tag.group());
			last = tag.end();
		}
		// The tail after the last tag is added even when it is empty, so text always sits at the
		// even indexes. For example, "<p>hi</p>" becomes "", "<p>", "hi", "</p>", "".
		parts.add(html.substring(last));

		// 空白以外を含むテキストだけを翻訳に送る (偶数番目がテキスト)
		List<Integer> indexes = new ArrayList<>();
		JSONArray texts = new JSONArray();
		for (int i = 0; i < parts.size(); i += 2) {
			if (!parts.get(i).isBlank()) {
				indexes.add(i);
				texts.put(parts.get(i).strip());
			}
		}
		// With nothing to translate, no request is sent and the input comes back unchanged.
		if (indexes.isEmpty())
			return html;

		JSONArray translations = request(new JSONObject().put("q", texts).put("source", source).put("target", target));
		for (int k = 0; k < indexes.size(); k++) {
			Matcher text = TEXT.matcher(parts.get(indexes.get(k)));
			// matches() has to run before group() can be read. The pattern fits any string, so
			// this call always succeeds.
			text.matches();
			// The k-th translation replaces the k-th sent piece, so the response array must keep
			// request order. A shorter array makes getString throw.
			parts.set(indexes.get(k), text.group(1) + translations.getString(k) + text.group(3));
		}
		return String.join("", parts);
	}

	private JSONArray request(JSONObject body) {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build();
		try {
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if (response.statusCode() != 200)
				throw new IllegalStateException("Translation failed: HTTP " + response.statusCode());
			return new JSONObject(response.body()).getJSONArray("translations");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("Translation failed", e);
		}
	}
}
