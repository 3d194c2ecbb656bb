/*
 * Mutable bean for one Stack Overflow post, filled field by field through setters. parentId is a
 * primitive int, so it can never hold null and reads as 0 until it is set.
 */
package com.belnonex.fll.maestroweb.entity;

/**
 * 
 * このクラスは Stack Overflow の投稿を表すエンティティです。
 * 
 */
public class SOPost {
	private int id;
	private int uId;
	private int postTypeId;
	private int parentId;
	private int score;
	private String title;
	private String body;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUId() {
		return uId;
	}

	public void setUId(int uId) {
		this.uId = uId;
	}

	public int getPostTypeId() {
		return postTypeId;
	}

	public void setPostTypeId(int postTypeId) {
		this.postTypeId = postTypeId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
