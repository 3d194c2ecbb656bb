/*
 * A runnable task that must get an inquiry id before run.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.Inquiry;

public interface MaestroService extends Runnable{
    public void run();
    public void appendIndex(long index);
    public void solve(Inquiry inquiry);
}
