/*
 * Implements ResultDao with plain SQL through a JdbcTemplate over the result, liked and log
 * tables. A result row is addressed by inquiry id plus sub id. addResult takes the sub id from
 * getNumOfResults, so the sub ids of one inquiry run 0, 1, 2 in insertion order, which is the
 * range QuizController pages over. Like state is simply whether a matching row exists in liked.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/***
 * 
 * このクラスはResultにアクセスするためのクラスです。
 * 
 */
@Repository
public class ResultDaoImpl implements ResultDao {


	/**
	 * The jdbcTemplate1 qualifier picks this template, while SOTorrentDaoImpl reads posts through
	 * jdbcTemplate2.
	 */
	@Autowired
	@Qualifier("jdbcTemplate1")
	private JdbcTemplate jdbcTemplate;

	/**
	 * このメソッドは問い合わせ結果を追加します。
	 * 
	 * @param id     問い合わせID
	 * @param aId    回答ポストID
	 */
	@Override
	public void addResult(int id, int aId, String matchedLines, double time, String engine) {
		// With two rows already stored for an inquiry, the count is 2 and the new row gets subId
		// 2.
		int subId = getNumOfResults(id);

		String sql = "INSERT INTO result (id, aId, matchedLines,time,engine,subId) VALUES (?,?,?,?,?,?);";
		jdbcTemplate.update(sql, id,aId, matchedLines,time,engine,subId);

	}

	/**
	 * このメソッドは問い合わせIDからResultの総数を取得します。
	 * 
	 * @param id 問い合わせID
	 */
	@Override
	public int getNumOfResults(int id) {
		String sql = "SELECT COUNT('count') from result where id = ?;";
		// COUNT always yields exactly one row, so an inquiry with no results returns 0 instead of
		// failing.
		int count = jdbcTemplate.queryForObject(sql, Integer.class, id);
		return count;
	}

	@Override
	public Result getResult(int id, int subId) {

		String sql = "SELECT * from result where id = ? AND subId=?;";
		List<Map<String, Object>> resultList = jdbcTemplate.queryForList(sql, id, subId);
		// No matching row gives null, which QuizController checks before using the result.
		if (resultList.size() == 0)
			return null;

		// Only the first row is used, and the casts need id, aId and subId to come back as
		// Integer, time as Double, and the rest as String.
		Map<String, Object> result = resultList.get(0);
		// ResultエンティティにResultの情報を追加
		return new Result((int) result.get("id"), (int) result.get("aId"), (String) result.get("matchedLines"),
				(double) result.get("time"), (String) result.get("engine"), (int) result.get("subId"));
	}

	@Override
	public List<Result> getResults(int id) {

		List<Result> results = new ArrayList<>();

		String sql = "SELECT * from result where id = ?;";
		List<Map<String, Object>> resultList = jdbcTemplate.queryForList(sql, id);
		for (Map<String, Object> result : resultList) {
			// ResultエンティティにResultの情報を追加
			Result r = new Result((int) result.get("id"), (int) result.get("aId"), (String) result.get("matchedLines"),
					(double) result.get("time"), (String) result.get("engine"), (int) result.get("subId"));
			results.add(r);
		}

		return results;
	}

	@Override
	public boolean isLiked(int id, int subId) {
		String sql = "select * from liked where id=? AND subId=?;";
		List<Map<String, Object>> resultList = jdbcTemplate.queryForList(sql, id, subId);
		// Any matching row, one or several, means liked.
		if (resultList.size() > 0)
			return true;

		return false;
	}

	@Override
	public void setLiked(int id, int subId) {
		// The row is inserted without an existence check, while cancelLiked removes every matching
		// row.
		String sql = "INSERT INTO liked (id,subId) VALUES (?,?);";
		jdbcTemplate.update(sql, id, subId);
	}

	@Override
	public void cancelLiked(int id, int subId) {
		String sql = "DELETE FROM liked WHERE id=? AND subId=?;";
		jdbcTemplate.update(sql, id, subId);
	}

	@Override
	public void insertLog(String json) {
		String sql = "INSERT INTO log (json) VALUES (?);";
		jdbcTemplate.update(sql,json);
	}

}
