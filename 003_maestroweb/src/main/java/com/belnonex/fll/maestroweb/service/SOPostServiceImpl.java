package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.SOPost;
import com.belnonex.fll.maestroweb.repository.SOTorrentDao;
import com.belnonex.fll.maestroweb.repository.SOTorrentDaoImpl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SOPostServiceImpl implements SOPostService {
	private final TranslateService translate;
	private final SOTorrentDao soTorrentDao;
	/**
	 * 
	 * @param translateService TranslateService (DI)
	 * @param soTorrentDao SOTorrentDaoImpl (DI)
	 */
	@Autowired
	public SOPostServiceImpl(TranslateServiceImpl translateService, SOTorrentDaoImpl soTorrentDao) {
		translate = translateService;
		this.soTorrentDao = soTorrentDao;
	}

	/**
	 * isINSTANT does not change the query; both calls read the same post.
	 */
	private SOPost getFromDB(final int index, final boolean isINSTANT) {
		return soTorrentDao.getPost(index);
	}
	/**
	 * get SOPost from db
	 * @param index postid
	 * @return post (formatted)
	 */
	@Override
	public SOPost get(final int index) {
		SOPost post = getFromDB(index, false);
		// An id of 0 or below marks a post that was not found.
		if (post.getId() > 0)
			return post;
		else {
			return getFromDB(index, true);
		}
	}
	/**
	 * the parent post of the post posted with id
	 * @param id postid
	 * @return the parent post 
	 */
	@Override
	public SOPost getParentPost(final int id) {
		final SOPost post = get(id);
		// A missing post yields an empty SOPost rather than null.
		if (post.getId() > 0) {
			// The parent is looked up by id, so a post with no real parent returns the not-found
			// post.
			return get(post.getParentId());
		} else {
			return new SOPost();
		}
	}
	
	/**
	 * translate the contents of post
	 * @param post post
	 * @param sourcel sourcel language
	 * @param targetl targetl language
	 * @return the post after translation
	 */
	@Override
	public SOPost translate(SOPost post, String sourcel, String targetl) {
		// Null and not-found posts are returned unchanged without calling the translator.
		if (post == null)
			return post;
		if (post.getId() <= 0)
			return post;
		// Only the body is translated; the post is modified in place and returned.
		post.setBody(this.translate.translateHTML(post.getBody(), sourcel, targetl));
		return post;
	}

	@Override
	/*
	 * get corresponding CodeSnippet for aid
	 */
	public Map<String, String> getCS(int aId) {

		Map<String, String> res = new HashMap<String, String>();

		Map<String, Object> row = soTorrentDao.getPDG(aId);

		// When no row exists both snippets are empty strings, so callers never get null keys.
		if (row != null) {
			res.put("aCS", (String) row.get("aCS"));
			res.put("qCS", (String) row.get("qCS"));
		} else {
			res.put("aCS", "");
			res.put("qCS", "");
		}
		return res;
	}
}
