package com.belnonex.fll.maestroweb.service;

/**
 * HTML の翻訳サービスです。
 */
public interface TranslateService {
	/**
	 * タグを保ったまま、HTML のテキストを source 言語から target 言語に翻訳します。
	 */
	public String translateHTML(String html, String source, String target);
}
