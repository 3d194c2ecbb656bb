/*
 * Maps two GET paths to view names: /index.html renders the index template and /eclipse renders
 * plugin/eclipse; neither handler touches the model.
 */
package com.belnonex.fll.maestroweb.app;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/")
public class TopController {

    /**
     * TOP画面初期表示
     * @return - TOP画面テンプレート
     */
    @GetMapping("index.html")
    public String top() {
        return "index";
    }

    @GetMapping("eclipse")
    public String eclipse() {
        return "plugin/eclipse";
    }

}
