/*
 * Serves the inquiry list page under /inquiry/ for a zero-based page number. It reads the total
 * count and that page of ten inquiries from the service, then gives the template the items, the
 * count, the page and flags for previous and next links.
 */
package com.belnonex.fll.maestroweb.app.inquiry;

import com.belnonex.fll.maestroweb.service.InquiryService;
import com.belnonex.fll.maestroweb.service.InquiryServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 
 * このBeanクラスは問い合わせ一覧画面(10件ずつ)のコントローラです。
 * 
 */
@Controller
@RequestMapping("/inquiry")
public class InquiryController {
	private final InquiryService inquiryService;

	@Autowired
	public InquiryController(InquiryServiceImpl inquiryService) {
		this.inquiryService = inquiryService;
	}

	/**
	 * 問い合わせ一覧画面
	 * @param page - ページ番号(0から)
	 * @return - 一覧画面テンプレート
	 */
	@GetMapping("/")
	public String list(@RequestParam(defaultValue = "0") int page, Model model) {
		int count = inquiryService.getCount();
		model.addAttribute("inquiries", inquiryService.get10(page));
		model.addAttribute("count", count);
		model.addAttribute("page", page);
		model.addAttribute("hasPrev", page > 0);
		// A next page exists while the rows shown so far are fewer than the total. With 25
		// inquiries, page 1 gives 20 < 25, which is true. Page 2 gives 30 < 25, which is false.
		model.addAttribute("hasNext", (page + 1) * 10 < count);
		return "inquiry/list";
	}
}
