/*
 * Renders the quiz/quiz explanation page for a stored inquiry. The one-segment route fills only
 * the inquiry's error type, code and line. The two-segment route also loads one search result by
 * inquiry id and sub index. When that result names an answer post, it adds the question and answer
 * bodies, their CS values, paging links, the liked flag and the matched lines. Inquiries come from
 * the inquiry service, posts from the post service, and result rows, counts and likes from
 * ResultDaoImpl.
 */
package com.belnonex.fll.maestroweb.app.quiz;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.entity.Result;
import com.belnonex.fll.maestroweb.entity.SOPost;
import com.belnonex.fll.maestroweb.repository.ResultDaoImpl;
import com.belnonex.fll.maestroweb.service.InquiryServiceImpl;
import com.belnonex.fll.maestroweb.service.SOPostServiceImpl;
import com.belnonex.fll.maestroweb.service.ShortExplainService;

import java.util.Map;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 
 * このBeanクラスは解説ページを表示するためのコントローラです。
 * 
 */
@Controller
@RequestMapping("/quiz")
public class QuizController {

	private final InquiryServiceImpl inquiryService;
	private final SOPostServiceImpl soPostService;
	private final ResultDaoImpl resultDao;

	@Autowired
	public QuizController(InquiryServiceImpl inquiryService, SOPostServiceImpl soPostService,
			ResultDaoImpl resultDao) {
		this.inquiryService = inquiryService;
		this.soPostService = soPostService;
		this.resultDao = resultDao;
	}

	private String decideTemplate(String userAgent) {
		return "quiz/quiz";
	}

	@GetMapping(value = "{index}")
	public String index(@PathVariable long index, Model model) {
		Inquiry inquiry = inquiryService.get(index);
		model.addAttribute("Exception_Name", inquiry.getErrortype());
		model.addAttribute("Code", inquiry.getContents());
		model.addAttribute("Exception_Line", inquiry.getErrortype() + ": " + Integer.toString(inquiry.getLine()));
		return "quiz/quiz";

	}

	@GetMapping(value = "{index}/{subIndex}")
	public String index(@RequestHeader("User-Agent") String userAgent, @PathVariable int index,
			@PathVariable int subIndex, Model model) {
		Inquiry inquiry = inquiryService.get(index);
		Result result = resultDao.getResult(index, subIndex);

		model.addAttribute("Exception_Name", inquiry.getErrortype());
		model.addAttribute("Exception_Detail", ShortExplainService.getExplain(inquiry.getErrortype()));
		model.addAttribute("Exception_Solution", ShortExplainService.getSolution(inquiry.getErrortype()));
		model.addAttribute("Code", inquiry.getContents());
		model.addAttribute("Exception_Line", inquiry.getErrortype() + ": " + Integer.toString(inquiry.getLine()));

		// With no row for this index and sub index, the title shows not-found once the status is
		// Error or Finish, shows a searching notice while the status contains Processing, and is
		// left unset otherwise; returning here skips all post lookups.
		if (result == null) {
			if ("Error".equals(inquiry.getResult()) || "Finish".equals(inquiry.getResult())) {
				model.addAttribute("SO_Title", "記事が見つかりませんでした");
			} else if (inquiry.getResult().contains("Processing"))
				model.addAttribute("SO_Title", "検索中。更新してください");
			return decideTemplate(userAgent);
		}
		int answerId = result.getAId();
		// An answer id of 0 is handled exactly like a missing row, so no post is fetched for it.
		if (answerId == 0) {
			if ("Error".equals(inquiry.getResult()) || "Finish".equals(inquiry.getResult())) {
				model.addAttribute("SO_Title", "記事が見つかりませんでした");
			} else if (inquiry.getResult().contains("Processing"))
				model.addAttribute("SO_Title", "検索中。更新してください");
			return decideTemplate(userAgent);
		}

		SOPost qPost = soPostService.getParentPost(answerId);
		SOPost aPost = soPostService.get(answerId);
		// The CS map is read below under the keys aCS and qCS.
		Map<String, String> CS = soPostService.getCS(answerId);

		model.addAttribute("SO_Posts", ShortExplainService.getNumPosts(inquiry.getErrortype()));
		model.addAttribute("SO_Title", qPost.getTitle());
		model.addAttribute("SO_Time", result.getTime());
		model.addAttribute("SO_ID", answerId);
		model.addAttribute("Answer_Post", aPost.getBody());
		model.addAttribute("Question_Post", qPost.getBody());
		model.addAttribute("SVG", "test data");
		model.addAttribute("aCS", CS.get("aCS"));
		model.addAttribute("qCS", CS.get("qCS"));

		// num is the count of result rows for this inquiry; because ResultDaoImpl numbers sub ids
		// from 0, valid sub indexes run from 0 to num-1.
		int num = resultDao.getNumOfResults(index);

		// Both links are always built and the flags decide whether they apply: with num 3 and
		// subIndex 2, hasPrev is true, hasNext is false because 2 < 2 fails, and prevAddress is
		// /quiz/{index}/1/.
		model.addAttribute("hasPrev", subIndex != 0);
		model.addAttribute("hasNext", subIndex < num - 1);
		model.addAttribute("prevAddress", "/quiz/" + Integer.toString(index) + "/" + Integer.toString(subIndex - 1)
				+ "/");
		model.addAttribute("nextAddress", "/quiz/" + Integer.toString(index) + "/" + Integer.toString(subIndex + 1)
				+ "/");

		model.addAttribute("liked", resultDao.isLiked(index, subIndex));
		model.addAttribute("likeURL",
				"/api/v2/explain/like/" + Integer.toString(index) + "/" + Integer.toString(subIndex));

		// Any status other than Ready, null included, counts as finished.
		model.addAttribute("isFinished", !"Ready".equals(inquiry.getResult()));
		System.out.println(inquiry.getResult());
		// The stored text must be a JSON object holding a matchedLines array; only that array is
		// passed on, and org.json throws if the text is not JSON or the key is absent.
		model.addAttribute("matchedLines", new JSONObject(result.getMatchedLines()).getJSONArray("matchedLines").toString());

		// While the status is Ready, a fixed searching message replaces the position; otherwise
		// subIndex 1 of num 5 shows "2/5".
		if ("Ready".equals(inquiry.getResult())) {
			model.addAttribute("currentPosition", "まだ検索中");
		} else {
			model.addAttribute("currentPosition", Integer.toString(subIndex + 1) + "/" + Integer.toString(num));
		}

		return decideTemplate(userAgent);
	}

}
