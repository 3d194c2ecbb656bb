/*
 * Holds the fields of a posted inquiry. Bean validation rejects it when contents or errortype is
 * null, empty or only whitespace. name, email and line have no constraint, and line stays 0 when
 * it is never set.
 */
package com.belnonex.fll.maestroweb.app.inquiry;

import javax.validation.constraints.NotBlank;

/**
 * 
 * このクラスは POST で送信される問い合わせのフォームです。
 * コード(contents)と例外名(errortype)は必須です。
 * 
 */
public class InquiryForm {
	private String name;
	private String email;
	@NotBlank
	private String contents;
	@NotBlank
	private String errortype;
	private int line;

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
}
