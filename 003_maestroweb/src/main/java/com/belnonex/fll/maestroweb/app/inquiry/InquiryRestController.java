/*
 * Accepts and serves inquiries under /api/inquiry: GET lists them or fetches one, and POST stores
 * a new one and hands it to the flow service. A posted form that fails validation gets 422 with
 * the text Invalid post and is neither saved nor passed on. A valid form is saved first with
 * status Waiting, and the generated ID is set on the entity before solve is called, so the flow
 * receives an inquiry that already has its ID.
 */
package com.belnonex.fll.maestroweb.app.inquiry;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.service.InquiryServiceImpl;
import com.belnonex.fll.maestroweb.service.MaestroFlowService;
import com.belnonex.fll.maestroweb.service.MaestroFlowServiceImpl;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/inquiry")
public class InquiryRestController {
    
    private final InquiryServiceImpl inquiryService;
    private final MaestroFlowService maestroService;

    /**
     * コンストラクタ
     */
    @Autowired
    public InquiryRestController(InquiryServiceImpl inquiryService, MaestroFlowServiceImpl maestroService) {
        this.inquiryService = inquiryService;
        this.maestroService = maestroService;
    }

    /**
     * <h3>GET /api/inquiry</h3>
     * 問い合わせのリストを返却します。
     * @return - 問い合わせのリスト
     */
    @GetMapping
    public List<Inquiry> getAll(){
        return inquiryService.getAll();
    }

    /**
     * <h3>GET /api/inquiry/{index}</h3>
     * 指定されたIDの問い合わせを返却します。
     * @param index - 問い合わせのID
     * @return - 問い合わせ本体
     */
    @GetMapping("{index}")
    public Inquiry get(@PathVariable long index){
        return inquiryService.get(index);
    }

    
    /**
     * <h3>POST /api/inquiry</h3>
     * 問い合わせをDBに登録し、フローを起動します。
     * 
     * <code> { email="***@**.**" } </code>
     * <code> { contents="****" } </code>
     * @param inquiryForm - Post で送信された問い合わせ
     * @return - 結果
     */
    @PostMapping
    public ResponseEntity<String> post(@Validated @RequestBody InquiryForm inquiryForm, BindingResult result){
        HttpHeaders headers = new HttpHeaders();
        // Requestの形式が正しくない場合はエラー(422)を返す
        if(result.hasErrors()){
            // Spring passes validation errors in here instead of throwing only because
            // BindingResult directly follows the validated form parameter.
            System.out.println(result);
            HttpStatus status = HttpStatus.UNPROCESSABLE_ENTITY;
            return new ResponseEntity<String>("Invalid post", headers, status);
        }
        Inquiry inquiry = new Inquiry();
        inquiry.setName(inquiryForm.getName());
        inquiry.setEmail(inquiryForm.getEmail());
        inquiry.setContents(inquiryForm.getContents());
        // The creation time comes from the server clock, not from the form.
        inquiry.setCreated(LocalDateTime.now());
        inquiry.setErrortype(inquiryForm.getErrortype());
        inquiry.setLine(inquiryForm.getLine());
        // Every new inquiry starts as Waiting; ExplainController later reads this status field to
        // choose its titles and the finished flag.
        inquiry.setResult("Waiting");
        // save returns the new ID, which is copied onto the entity so that solve below gets an
        // inquiry carrying its ID.
        long index = inquiryService.save(inquiry);
        inquiry.setId((int)index);

        
        // 問い合わせ情報を元に、Maestroのフローを起動する
        maestroService.solve(inquiry);
        HttpStatus status = HttpStatus.OK;

        // The ID is returned as a quoted string, e.g. ID 42 gives {"id": "42"}.
        return new ResponseEntity<String>("{\"id\": \"" + String.valueOf(index) + "\"}", headers, status);

    }
    
}
