/*
 * Exposes POST api/v1/translate/html, which passes the request body to the translate service for
 * English-to-Japanese HTML translation and returns the translated text.
 */
package com.belnonex.fll.maestroweb.app.translate;

import com.belnonex.fll.maestroweb.service.TranslateServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * このクラスは記事の翻訳処理のためのAPIのコントローラです。
 * 
 */
@RestController
@RequestMapping("api/v1/translate")
public class TranslateController {
	private final TranslateServiceImpl translateService;

	@Autowired
	public TranslateController(TranslateServiceImpl translateService) {
		this.translateService = translateService;
	}

	/**
	 * 
	 * このHTMLを翻訳するためのAPIです。
	 * 
	 * @param body
	 * @return
	 */
	@PostMapping("/html")
	public String translateHtml(@RequestBody String body) {
		String result;
		try {
			result = translateService.translateHTML(body, "en", "ja");
		} catch (Exception e) {
			// Any exception during translation returns the untouched body, so the caller always
			// receives text, possibly still in English.
			result = body;
		}
		return result;
	}
}
