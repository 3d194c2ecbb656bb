/*
 * Declares inquiry persistence: insert returning a long, update returning an int, get all, get10
 * by an int index, a row count, and lookup by long id.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.Inquiry;

import java.util.List;

/***
 * 
 * このインタフェースはInquiryテーブルへのアクセスに使う抽象クラスです。
 * 
 */
public interface InquiryDao {
	public long insertInquiry(Inquiry inquiry);

	public int updateInquiry(Inquiry inquiry);

	public List<Inquiry> getAll();

	public List<Inquiry> get10(int index);

	public int getCount();

	public Inquiry get(long id);

}
