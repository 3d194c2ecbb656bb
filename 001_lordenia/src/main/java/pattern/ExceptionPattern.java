/*
 * Runs pattern extraction for each exception name in the level-1 list, timing each run and
 * appending the name and elapsed seconds to a CSV file. performAnalysis treats each subdirectory
 * of the exception's posts folder as a question id. extractPattern localizes that question's
 * snippets against its answers, prints each resulting tree as DOT and serializes it into a pattern
 * directory beside the posts base path.
 */
package pattern;

import java.io.File;
import java.io.IOException;
import java.util.List;

import matching.MatchingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lordenia.AbstractTree;

import util.Constants;
import util.RuntimeExceptionsMasterList;

public class ExceptionPattern
{
    private static Logger logger = LogManager.getLogger();
    /**
     * Trees are written to dirPath as <qId>_cs<N>.ser, with N starting at 1 in the order
     * runLocalization returns them.
     */
    public void extractPattern(String exceptionName, String qId, String dirPath)
    {
        QLocalizedCode qLocalized = new QLocalizedCode(exceptionName, qId);
        List<AbstractTree> patterns = qLocalized.runLocalization();
        int count = 1;
        for(AbstractTree pattern: patterns)
        {
            try
            {
                System.out.println(pattern.createDotOutput());

                //store the pattern as a serialized object
                MatchingUtils.serializeDataOut(pattern,dirPath+File.separatorChar+qId+"_cs"+count+".ser");

                // The counter advances only after a successful write, so a tree that fails to
                // serialize leaves its number to the next tree.
                count++;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args)
    {
        List<String> exceptions = RuntimeExceptionsMasterList.RUNTIME_EXCEPTIONS_LEVEL1;
        for(String exceptionName: exceptions)
        {
            long startTime = System.nanoTime();
            performAnalysis(exceptionName);
            long endTime = System.nanoTime();
            long totalTime = endTime - startTime;
            double totalTimeInMiliSeconds = totalTime / 1000000;

            // Elapsed time is logged in seconds; e.g. 2,500,000,000 ns gives 2500 ms and then 2.5.
            MatchingUtils.writeCsvFile(exceptionName + "," + totalTimeInMiliSeconds / 1000);
        }
    }

    private static void performAnalysis(String exceptionName)
    {
        System.out.println("Extracting patterns of "+exceptionName);
        String path = Constants.SO_POSTS_BASE_PATH + File.separatorChar+exceptionName.toLowerCase();
        // Exceptions without a posts directory are skipped before any pattern directory is
        // created.
        if (!new File(path).exists()) return;
        ExceptionPattern ep = new ExceptionPattern();
        File base = new File(Constants.SO_POSTS_BASE_PATH);
        // The pattern directory is the parent of SO_POSTS_BASE_PATH, then PATTERN_DIR_NAME, then
        // the lowercased exception name; mkdirs creates any missing levels before files are
        // serialized into it.
        File dir = new File(base.getParentFile().getAbsolutePath()+ File.separatorChar+Constants.PATTERN_DIR_NAME+File.separatorChar+exceptionName.toLowerCase());
        dir.mkdirs();

        for(File postDir : new File(path).listFiles())
        {
            if(postDir.isDirectory())
            {
                System.out.println("post id = "+postDir.getName());
                ep.extractPattern(exceptionName, postDir.getName(), dir.getAbsolutePath());
            }
        }
        try
        {
            // Once all posts are processed, any logs/app.log inside the pattern directory is
            // deleted; a failure here is only printed, so main moves on to the next exception.
            if (new File(dir.getAbsolutePath()+File.separatorChar+"logs"+File.separatorChar+"app.log").exists())
                new File(dir.getAbsolutePath()+File.separatorChar+"logs"+File.separatorChar+"app.log").delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
