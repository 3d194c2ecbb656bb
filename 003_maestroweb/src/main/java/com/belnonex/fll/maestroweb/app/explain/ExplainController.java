/*
 * Renders one explanation page for an inquiry's search result, keyed by inquiry ID and result
 * index. The handler loads the inquiry and the result, always fills in exception details from
 * ShortExplainService, and stops early with only a status title when there is no result or no
 * answer ID. Otherwise it loads the answer post, its parent question post and the CS map for that
 * answer, then adds paging links, the like state and the match data. Every path ends in
 * decideTemplate, so the same model feeds either the VS Code template or the default one.
 */
package com.belnonex.fll.maestroweb.app.explain;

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

@Controller
@RequestMapping("/explain")
public class ExplainController {
    private final InquiryServiceImpl inquiryService;
    private final SOPostServiceImpl soPostService;
    private final ResultDaoImpl resultDao;

    /**
     * コンストラクタ
     * 
     * @param inquiryService - 問い合わせサービスクラス
     */
    @Autowired
    public ExplainController(InquiryServiceImpl inquiryService, SOPostServiceImpl soPostService, ResultDaoImpl resultDao) {
        this.inquiryService = inquiryService;
        this.soPostService = soPostService;
        this.resultDao = resultDao;
    }
    /**
     * 利用プラットフォームに応じたテンプレートの決定
     * @param userAgent - ユーザーエージェント
     * @return
     */
    private String decideTemplate(String userAgent){
        // Any user agent containing the lowercase substring vscode gets the VS Code template; the
        // check is case-sensitive, so VSCode falls through to the default.
        if(userAgent.contains("vscode")){
                return "explain/explain_vscode";
            }else{
                return "explain/explain";
            }
    }
    /**
     * 解説画面初期表示
     * @param index - 問い合わせID
     * @param model
     * @return - 解説画面テンプレート
     */
    @GetMapping("{index}")
    public String index(@PathVariable long index, Model model) {
        // Sends the bare inquiry path to its first result, e.g. /explain/7 redirects to
        // /explain/7/0/.
        return "redirect:/explain/" + Integer.toString((int)index) + "/0/";
    }
    /**
     * 特定の解説画面を開く
     * @param index 問い合わせID
     * @param subIndex 表示する解説のインデックス
     * @param model
     * @return
     */
    @GetMapping("{index}/{subIndex}")
    public String index(@RequestHeader("User-Agent") String userAgent, @PathVariable int index, @PathVariable int subIndex, Model model) {

        Inquiry inquiry = inquiryService.get(index);
        Result result = resultDao.getResult(index, subIndex);

        model.addAttribute("Exception_Name", inquiry.getErrortype());
        model.addAttribute("Exception_Detail", ShortExplainService.getExplain(inquiry.getErrortype()));
        model.addAttribute("Exception_Solution", ShortExplainService.getSolution(inquiry.getErrortype()));
        model.addAttribute("Code", inquiry.getContents());
        model.addAttribute("Exception_Line", inquiry.getErrortype() + ": " + Integer.toString(inquiry.getLine()));
        model.addAttribute("ID", inquiry.getId());
        // With no stored result, a title is set only for end states (Error or Finish give the
        // not-found text) or for a status containing Processing (the still-searching text); any
        // other status, such as Waiting, leaves SO_Title unset.
        if(result == null){
            if("Error".equals(inquiry.getResult()) || "Finish".equals(inquiry.getResult())){
                model.addAttribute("SO_Title", "記事が見つかりませんでした");
            }else if (inquiry.getResult().contains("Processing")){
                model.addAttribute("SO_Title", "検索中。更新してください");
            }
            return decideTemplate(userAgent);
        }
        int answerId = result.getAId();
        // An answer ID of 0 is treated like a missing result and gets the same status-based title.
        if(answerId == 0){
            if("Error".equals(inquiry.getResult()) || "Finish".equals(inquiry.getResult())){
                model.addAttribute("SO_Title", "記事が見つかりませんでした");
            }else if (inquiry.getResult().contains("Processing")){
                model.addAttribute("SO_Title", "検索中。更新してください");
            }
            return decideTemplate(userAgent);
        }
        // The question post is looked up from the answer ID, so the page shows the answer together
        // with the question it belongs to.
        SOPost qPost = soPostService.getParentPost(answerId);
        SOPost aPost = soPostService.get(answerId);
        Map<String,String> CS = soPostService.getCS(answerId);
        
        model.addAttribute("SO_Posts", ShortExplainService.getNumPosts(inquiry.getErrortype()));
        model.addAttribute("SO_Title", qPost.getTitle());
        model.addAttribute("SO_Time", result.getTime());
        model.addAttribute("SO_ID", answerId);
        model.addAttribute("Answer_Post", aPost.getBody());
        model.addAttribute("Question_Post", qPost.getBody());
        model.addAttribute("SVG", "test data");
        model.addAttribute("aCS", CS.get("aCS"));
        model.addAttribute("qCS", CS.get("qCS"));
        model.addAttribute("QuID", qPost.getUId());
        model.addAttribute("AuID", aPost.getUId());
        System.out.println(qPost.getUId());
        System.out.println(aPost.getUId());

        
        int num = resultDao.getNumOfResults(index);
        
        // With 3 results, subIndex 0 gives hasPrev false and hasNext true, and subIndex 2 gives
        // hasPrev true and hasNext false; both addresses are built even when their flag is false.
        model.addAttribute("hasPrev", subIndex != 0);
        model.addAttribute("hasNext", subIndex < num-1);
        model.addAttribute("prevAddress", "/explain/" + Integer.toString(index) + "/" + Integer.toString(subIndex-1) + "/");
        model.addAttribute("nextAddress", "/explain/" + Integer.toString(index) + "/" + Integer.toString(subIndex+1) + "/");
        model.addAttribute("liked", resultDao.isLiked(index, subIndex));
        // Points at the POST and DELETE like endpoints of ExplainRestController for the same
        // inquiry and result.
        model.addAttribute("likeURL", "/api/v2/explain/like/" + Integer.toString(index) + "/" + Integer.toString(subIndex));
        // Only the status Ready counts as unfinished here; every other status, including
        // Processing, sets isFinished to true.
        model.addAttribute("isFinished", !"Ready".equals(inquiry.getResult()));
        System.out.println(inquiry.getResult());

        // getMatchedLines must hold a JSON object with a matchedLines array, or org.json throws
        // JSONException; the array reaches the template as a JSON string.
        model.addAttribute("matchedLines", new JSONObject(result.getMatchedLines()).getJSONArray("matchedLines").toString());
        // While the status is Ready the position reads as still searching; otherwise it is
        // one-based, e.g. subIndex 1 of 4 shows 2/4.
        if("Ready".equals(inquiry.getResult())){
            model.addAttribute("currentPosition", "まだ検索中");
        }else{
            model.addAttribute("currentPosition", Integer.toString(subIndex+1) + "/" + Integer.toString(num));
        }
        return decideTemplate(userAgent);
    }
}
