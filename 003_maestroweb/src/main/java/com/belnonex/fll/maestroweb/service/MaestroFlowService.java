/*
 * Contract with a single method that takes an inquiry to solve.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.Inquiry;

public interface MaestroFlowService {
	public void solve(Inquiry inquiry);
}
