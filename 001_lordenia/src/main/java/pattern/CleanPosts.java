/*
 * Lists question posts under the arithmetic-exception posts directory whose titles do not mention
 * the exception name. For each one it prints the exception name, the title and a question link.
 */
package pattern;

import java.io.File;

import stackoverflow.Post;

import util.Constants;
import util.Util;

public class CleanPosts
{
    /**
     * Strips whitespace, dots, hyphens and underscores from the title, then tests
     * case-insensitively whether it contains the name; e.g. "Arithmetic Exception: / by zero"
     * becomes "ArithmeticException:/byzero", which contains "arithmeticexception".
     */
    public static boolean isValid(String title, String exceptionName)
    {
        title = title.replaceAll("\\s","");
        title = title.replaceAll("\\.","");
        title = title.replaceAll("-","");
        title = title.replaceAll("_","");
        if(title.toLowerCase().contains(exceptionName.toLowerCase()))
            return true;
        return false;
    }
    public static void main(String[] args)
    {
        File exceptionDir = new File(Constants.SO_POSTS_BASE_PATH+File.separatorChar+"arithmeticexception");
        for (File postDir : exceptionDir.listFiles())
        {
            for (File file : postDir.listFiles())
            {
                // Only a post's question file triggers a lookup; every other file in the post
                // directory is skipped.
                if (file.getName().endsWith("-ques.json"))
                {
                    Post p = Util.getPostFromJson(exceptionDir.getName(),postDir.getName(), postDir.getName());

                    boolean valid = isValid(p.getTitle(),exceptionDir.getName());
                    if(!valid)
                    {
                        System.out.println(exceptionDir.getName()+" -> "+p.getTitle()+" -> http://stackoverflow.com/q/"+p.getId());
                    }
                }
            }
        }
    }
}
