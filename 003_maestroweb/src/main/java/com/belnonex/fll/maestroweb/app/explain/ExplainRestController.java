/*
 * Exposes search results, inquiry status and like flags as JSON under /api/v2/explain, keyed by
 * inquiry ID and, where a single result is meant, its index. Each handler makes one call to
 * ResultDao or InquiryService and returns what it gets. The like paths are the ones
 * ExplainController gives its page as likeURL: GET reads the flag, POST sets it and DELETE clears
 * it.
 */
package com.belnonex.fll.maestroweb.app.explain;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.entity.Result;
import com.belnonex.fll.maestroweb.repository.ResultDao;
import com.belnonex.fll.maestroweb.repository.ResultDaoImpl;
import com.belnonex.fll.maestroweb.service.InquiryService;
import com.belnonex.fll.maestroweb.service.InquiryServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v2/explain")
public class ExplainRestController {
    
    private final ResultDao resultDao;
    private final InquiryService inquiryService;

    @Autowired
    public ExplainRestController(ResultDaoImpl resultDao, InquiryServiceImpl inquiryService) { 
        this.resultDao = resultDao;
        this.inquiryService = inquiryService;
    }

    /**
     * 特定の問い合わせに関する特定の検索結果を返す
     * @param index 問い合わせのID
     * @param subIndex 検索結果のインデックス
     * @return 検索した結果を1個だけ返す
     */
    @GetMapping("{index}/{subIndex}")
    public Result get(@PathVariable int index, @PathVariable int subIndex) {
        return resultDao.getResult(index, subIndex);
    }
    /**
     * 特定の問い合わせに関する全ての結果を返す.
     * @param index 問い合わせのID
     * @return 全ての検索結果
     */
    @GetMapping("{index}")
    public List<Result> get(@PathVariable int index) {
        return resultDao.getResults(index);
    }

    /**
     * 特定の問い合わせのステータスを返す
     * @param index 問い合わせのID
     * @return ステータス
     */
    @GetMapping("status/{index}")
    public String getStatus(@PathVariable int index) {
        Inquiry inquiry = inquiryService.get(index);
        // Builds the JSON by hand, e.g. status Ready gives {"status":"Ready"}.
        return "{" +
                    "\"status\":\"" + inquiry.getResult() + "\"" +
                        "}";
    }
    /**
     * 特定の解説に関して「いいね」されているか取得
     * @param index 問い合わせID
     * @param subIndex 検索結果番号
     * @return いいねされているか
     */
    @GetMapping("like/{index}/{subIndex}")
    public boolean isLiked(@PathVariable int index, @PathVariable int subIndex) {
        // Returned as a bare JSON true or false.
        return resultDao.isLiked(index, subIndex);
    }
    
    /**
     * 特定の解説に関して「いいね」をする.
     * @param index 問い合わせID
     * @param subIndex 検索結果番号
     */
    @PostMapping("like/{index}/{subIndex}")
    public void like(@PathVariable int index, @PathVariable int subIndex){
        // Sets the like flag for this result; ExplainController reads the same flag through
        // isLiked when it renders the page.
        resultDao.setLiked(index, subIndex);
    }

    /**
     * 特定の解説に関する「いいね」をやめる.
     * @param index 問い合わせID
     * @param subIndex 検索結果番号
     */
    @DeleteMapping("like/{index}/{subIndex}")
    public void unlike(@PathVariable int index, @PathVariable int subIndex){
        // DELETE on the same path clears the flag that like sets.
        resultDao.cancelLiked(index, subIndex);
    }

}
