/*
 * Unchecked exception that only passes a message to RuntimeException.
 */
package com.belnonex.fll.maestroweb.service;

public class InquiryNotFoundException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public InquiryNotFoundException(String message) {
		super(message);
	}
}
