/*
 * Contract for saving an inquiry and returning a long, updating it, listing, counting and fetching
 * inquiries by id.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.Inquiry;

import java.util.List;

public interface InquiryService {
	public long save(Inquiry inquiry);

	public void update(Inquiry inquiry);

	public List<Inquiry> getAll();

	public List<Inquiry> get10(int pageNumber);

	public Inquiry get(long id);

	public int getCount();
}
