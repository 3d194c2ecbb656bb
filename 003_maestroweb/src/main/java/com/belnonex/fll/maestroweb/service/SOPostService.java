/*
 * Contract for fetching a post, its parent and a string map by id, and translating a post between
 * languages.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.SOPost;

import java.util.Map;

public interface SOPostService {
	public SOPost get(int index);

	public SOPost translate(SOPost post, String sourcel, String targetl);

	public SOPost getParentPost(int id);

	public Map<String, String> getCS(int aids);
}
