/*
 * Runs one matcher analysis for one inquiry and stores its outcome. The caller sets the inquiry id
 * with appendIndex, then the task runs on a worker thread. run loads the inquiry through this
 * task's own ThreadDao and calls solve. solve writes one result row per positive matcher id, then
 * saves the status Finish or Error.
 */
package com.belnonex.fll.maestroweb.service;

import com.belnonex.fll.maestroweb.entity.Inquiry;
import com.belnonex.fll.maestroweb.repository.ThreadDao;

import java.util.List;

import matching.MatcherAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaestroServiceImpl implements MaestroService{
	/**
	 * Must be set by appendIndex before run, or the default 0 is looked up.
	 */
	private long index;
	private final ThreadDao dao;

	public MaestroServiceImpl() {
		dao = new ThreadDao();
	}

	@Override
    public void appendIndex(long index){
        this.index = index;
    }

	@Override
    public void run(){
		// Reads the inquiry fresh from the database on the worker thread; the DAO's connection is
		// closed when the inquiry is done.
		try {
			Inquiry inquiry = dao.get(index);
			solve(inquiry);
		} finally {
			dao.close();
		}
    }

	/**
     * invoke the matcher and push the results to database
     * @param inquiry inquiry
     */
    @Override
    public void solve(Inquiry inquiry){
        MatcherAPI matcher=new MatcherAPI();
        List<Integer> aIds;
        System.out.println("Start Maestro: Id = "+Integer.toString(inquiry.getId()));
        long start = System.currentTimeMillis();
        aIds = null;
        boolean hasError = false;
        try{
            // Any exception here is caught so the status can still be saved; hasError then routes
            // the inquiry to Error.
            aIds = matcher.performAnalysis(inquiry.getContents(), inquiry.getLine(), inquiry.getErrortype(), inquiry.getName());
        }catch(Exception e){
            hasError = true;
            e.printStackTrace();
        }
        double elapsed = (System.currentTimeMillis() - start)/1000.0;
        
        // The time has a floor of 0.1 seconds. For example, 40 ms gives 0.04, which is stored as
        // 0.1, while 2350 ms gives 2.35.
        final double time = elapsed < 0.1 ? 0.1 : elapsed;
        
        //Error Handling.
        if(aIds == null){
            System.out.println("(Maestro) No solution for " + inquiry.getId());            
        }
        //normal case
        if (!hasError && aIds!=null) {
            System.out.println("Size of aIds = "+aIds.size());
            for(Integer num:aIds){
                // Ids of zero or below are skipped and get no result row.
                if(num<=0)continue;
                JSONObject json = new JSONObject();
                // Each stored row is a JSON object of the form {"matchedLines":[...]} built from
                // the matcher's lines for that id.
                json.put("matchedLines", new JSONArray(matcher.getMatchedLines(num)));
                dao.addResult(inquiry.getId(),num,json.toString(),time,"maestro");
                System.out.println("Pushing "+Integer.toString(num)+" "+inquiry.getId()+" (Maestro)");
            }
            dao.get(index).getResult();
			inquiry.setResult("Finish");
		} else {
			inquiry.setResult("Error");
        }
        // Runs in both branches, so a null result list without an exception also ends as Error.
        dao.update(inquiry);
    }
}
