/*
 * Starts analysis of an inquiry in the background. solve marks the inquiry as Processing and saves
 * it. It then builds a new MaestroServiceImpl that holds only the inquiry id and hands it to a
 * shared pool of four threads. The worker later reloads the inquiry by that id and writes the
 * final status. Callers get control back before any analysis runs, so the stored result stays
 * Processing until a worker finishes.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.repository.ResultDaoImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaestroFlowServiceImpl implements MaestroFlowService{
    private final ExecutorService executor;
    private final InquiryServiceImpl inquiryService;
    
    /**
     * 
     * @param inquiryService InquiryServiceImpl (DI)
     */
    @Autowired
    public MaestroFlowServiceImpl(InquiryServiceImpl inquiryService, ResultDaoImpl resultDao){
        this.inquiryService=inquiryService;
        // A fixed pool means at most four analyses run at once; further submissions wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(4);
    }
    
    /**
     * start Maestro threads
     * @param inquiry inquiry
     */
    @Override
    public void solve(Inquiry inquiry){
        //Processing...
        inquiry.setResult("Processing");
        inquiryService.update(inquiry);
        MaestroServiceImpl maestroService = new MaestroServiceImpl();
        maestroService.appendIndex(inquiry.getId());
        inquiryService.update(inquiry);
        // Submitted last, after the Processing status is saved, so the worker never starts before
        // that status is stored.
        executor.submit(maestroService);
    }
}
