/*
 * Declares access to search results keyed by inquiry id and sub id, to their liked marks, and to
 * storing log text; ResultDaoImpl implements it with a JdbcTemplate.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.Result;

import java.util.List;

/**
 * 
 * このインターフェースは Result テーブルへアクセスするための抽象クラスです。
 * 
 */
public interface ResultDao {
	public void addResult(int id, int aId, String matchedLines, double time, String engine);

	public List<Result> getResults(int id);

	public Result getResult(int id, int subId);

	public int getNumOfResults(int id);

	public boolean isLiked(int id, int subId);

	public void setLiked(int id, int subId);

	public void cancelLiked(int id, int subId);

	public void insertLog(String json);
}
