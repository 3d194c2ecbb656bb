/*
 * Reads posts and PDGs rows through the jdbcTemplate2 template. getPost copies the first matching
 * JavaPosts row into an SOPost, and getPDG hands back the first PDGs row as a raw column map.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.SOPost;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 
 * このクラスはPostIdを元に投稿を返すためのクラスです。
 * 
 */
@Repository
public class SOTorrentDaoImpl implements SOTorrentDao {

	@Autowired
	@Qualifier("jdbcTemplate2")
	private JdbcTemplate jdbcTemplate;

	/**
	 * 
	 * このメソッドは投稿IDをもとに投稿を返します。
	 * 
	 * @param id 投稿ID
	 * @return 投稿内容
	 */
	@Override
	public SOPost getPost(int id) {
		// The post is created up front, so an unknown id returns an empty SOPost rather than null.
		SOPost post = new SOPost();
		
		String sql = "select * from JavaPosts where Id=?;";
		List<Map<String, Object>> resultList = jdbcTemplate.queryForList(sql, id);
		if (resultList.size() > 0) {
			Map<String, Object> result = resultList.get(0);
			post.setId((Integer) result.get("Id"));
			// OwnerUserId can be NULL; skipping it then keeps the post's default owner value.
			if (result.get("OwnerUserId") != null)
				post.setUId((Integer) result.get("OwnerUserId"));
			post.setPostTypeId((Integer) result.get("PostTypeId"));
			post.setBody((String) result.get("Body"));
			post.setScore((Integer) result.get("Score"));
			post.setTitle((String) result.get("Title"));

			if (post.getPostTypeId() == 2)
				// 回答Postの場合は質問IDを代入
				post.setParentId((Integer) result.get("ParentId"));
		}

		return post;
	}

	@Override
	public Map<String, Object> getPDG(int aId) {
		String sql = "select * from PDGs where aId=?;";
		List<Map<String, Object>> resultList = jdbcTemplate.queryForList(sql, aId);
		if (resultList.size() > 0) {
			// Keys are the PDGs column names as returned, and no matching row gives null.
			return resultList.get(0);
		}
		
		return null;
	}
}
