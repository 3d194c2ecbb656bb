/*
 * Accepts a POST to /api/v2/log and stores the raw request body as one row in the log table
 * through the result DAO; nothing is returned to the caller.
 */
package com.belnonex.fll.maestroweb.app.log;

import com.belnonex.fll.maestroweb.repository.ResultDao;
import com.belnonex.fll.maestroweb.repository.ResultDaoImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * このクラスはログを書き込むためのAPIコントローラです。
 * 
 */
@RestController
@RequestMapping("/api/v2/log")
public class LogRestController {
	private final ResultDao dao;

	@Autowired
	public LogRestController(ResultDaoImpl resultDao) {
		dao = resultDao;
	}

	/**
	 * 
	 * これはログを書き込むためのAPIです。
	 * 
	 * @param text
	 */
	@PostMapping
	public void insertLog(@RequestBody String text) {
		// The text is neither parsed nor checked, so any body, JSON or not, becomes one row.
		dao.insertLog(text);
	}
}
