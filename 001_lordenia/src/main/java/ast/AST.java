/*
 * Parses a Java snippet with JavaParser by trying three forms in turn (a statement block, a whole
 * compilation unit, then a single member declaration) and returns the root of the first parse that
 * reports no problems, or null when all three fail or an exception is caught.
 */
package ast;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.stmt.BlockStmt;

public class AST {

	public boolean isBuildASTSuccessful(String code)
	{
		Node root = buildAST(code);
		return root != null;
	}

	public Node buildAST(String code) {
		Node root = null;
		try
		{
			JavaParser jp = new JavaParser();

			// Try block
			ParseResult<BlockStmt> resBlock = jp.parseBlock("{" + '\n' + code + '\n'
					+ "}");
			if (!resBlock.getProblems().isEmpty())
			{
				// Try CompilationUnit
				ParseResult<CompilationUnit> resCode = jp.parse(code);
				if (!resCode.getProblems().isEmpty())
				{
					// Try Body
					ParseResult<BodyDeclaration<?>> resBody = jp
							.parseBodyDeclaration(code);
					if (!resBody.getProblems().isEmpty())
					{
						// code can't be parsed at all
					}
					else {
						root = resBody.getResult().get();
					}
				}
				else root = resCode.getResult().get();
			}
			else root = resBlock.getResult().get();
				
		}
        catch (Exception e)
        {
        	System.out.println("Some unknown problem in building AST");
        }

		return root;
	}
}
