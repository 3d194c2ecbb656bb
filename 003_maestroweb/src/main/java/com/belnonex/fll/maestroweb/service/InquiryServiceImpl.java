/*
 * Thin layer over InquiryDaoImpl that passes each call straight through, with two exceptions. get
 * turns the DAO's null for a missing id into InquiryNotFoundException. update drops the DAO's
 * count of changed rows.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.repository.InquiryDao;
import com.belnonex.fll.maestroweb.repository.InquiryDaoImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * このクラスは問い合わせを保存・取得するサービスです。
 * 
 */
@Service
public class InquiryServiceImpl implements InquiryService {
	private final InquiryDao dao;

	/**
	 * 
	 * @param dao InquiryDaoImpl (DI)
	 */
	@Autowired
	public InquiryServiceImpl(InquiryDaoImpl dao) {
		this.dao = dao;
	}

	/**
	 * @return 採番された問い合わせID
	 */
	@Override
	public long save(Inquiry inquiry) {
		return dao.insertInquiry(inquiry);
	}

	@Override
	public void update(Inquiry inquiry) {
		// The row count is discarded, so updating an id that has no row ends silently.
		dao.updateInquiry(inquiry);
	}

	@Override
	public List<Inquiry> getAll() {
		return dao.getAll();
	}

	/**
	 * @param pageNumber ページ番号(0から、新しい順に10件ずつ)
	 */
	@Override
	public List<Inquiry> get10(int pageNumber) {
		return dao.get10(pageNumber);
	}

	/**
	 * 該当する問い合わせがない場合は InquiryNotFoundException を投げます。
	 */
	@Override
	public Inquiry get(long id) {
		Inquiry inquiry = dao.get(id);
		// The test relies on this for an id such as Integer.MAX_VALUE, which has no row.
		if (inquiry == null)
			throw new InquiryNotFoundException("Inquiry not found: " + id);
		return inquiry;
	}

	@Override
	public int getCount() {
		return dao.getCount();
	}
}
