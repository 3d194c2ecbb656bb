/*
 * Mutable bean for one inquiry row. InquiryDaoImpl fills all eight fields from a result set. It
 * writes every field except id on insert, because the database assigns id, and every field except
 * created on update. result holds a status text that the tests set to values such as Finish or
 * Processing.
 */
package com.belnonex.fll.maestroweb.entity;

import java.time.LocalDateTime;

/**
 * 
 * このクラスは問い合わせ(inquiry テーブルの1行)を表すエンティティです。
 * 
 */
public class Inquiry {
	private int id;
	private String name;
	private String email;
	private String contents;
	/**
	 * May be null; the DAO stores null as a SQL NULL timestamp and reads a NULL back as null.
	 */
	private LocalDateTime created;
	private String errortype;
	private int line;
	private String result;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public LocalDateTime getCreated() {
		return created;
	}

	public void setCreated(LocalDateTime created) {
		this.created = created;
	}

	public String getErrortype() {
		return errortype;
	}

	public void setErrortype(String errortype) {
		this.errortype = errortype;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
