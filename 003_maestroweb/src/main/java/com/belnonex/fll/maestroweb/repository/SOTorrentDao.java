/*
 * Declares lookups by id on the post store: one post, and the PDGs row for an answer id.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.SOPost;

import java.util.Map;

/**
 * 
 * このインターフェイスはPostIdを元に投稿を返すための抽象クラスです。
 * 
 */
public interface SOTorrentDao {

	public SOPost getPost(int id);

	public Map<String, Object> getPDG(int aId);

}
