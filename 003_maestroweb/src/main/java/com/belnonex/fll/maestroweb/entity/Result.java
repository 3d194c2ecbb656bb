/*
 * Immutable value for one search-result row. All six fields are set in the single constructor and
 * read only through getters. No setters exist, so a changed row needs a new object.
 */
package com.belnonex.fll.maestroweb.entity;

/**
 * 
 * このクラスは問い合わせの検索結果(result テーブルの1行)を表すエンティティです。
 * 
 */
public class Result {
	private int id;
	private int aId;
	private String matchedLines;
	private double time;
	private String engine;
	private int subId;

	public Result(int id, int aId, String matchedLines, double time, String engine, int subId) {
		this.id = id;
		this.aId = aId;
		this.matchedLines = matchedLines;
		this.time = time;
		this.engine = engine;
		this.subId = subId;
	}

	public int getId() {
		return id;
	}

	public int getAId() {
		return aId;
	}

	public String getMatchedLines() {
		return matchedLines;
	}

	public double getTime() {
		return time;
	}

	public String getEngine() {
		return engine;
	}

	public int getSubId() {
		return subId;
	}
}
