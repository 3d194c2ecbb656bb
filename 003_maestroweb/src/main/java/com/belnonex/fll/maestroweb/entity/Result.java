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

	public void setId(int id) {
		this.id = id;
	}

	public int getAId() {
		return aId;
	}

	public void setAId(int aId) {
		this.aId = aId;
	}

	public String getMatchedLines() {
		return matchedLines;
	}

	public void setMatchedLines(String matchedLines) {
		this.matchedLines = matchedLines;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}
}
