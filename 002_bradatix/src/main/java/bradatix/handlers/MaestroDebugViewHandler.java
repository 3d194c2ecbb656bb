/*
 * Handles two Debug view commands that find the source line where a Java thread stopped on an
 * exception breakpoint. The handler opens that line in an editor and passes the simple exception
 * name, the line and the editor to MaestroHandler.executeFromConsole. execute picks the path by
 * command id. The right-click path uses the stack frame selected in the menu. The one-click path
 * takes the first thread of the last debug target and searches its frames from the top for the
 * first type that is workspace source. Both paths require the thread's first breakpoint to be an
 * exception breakpoint, resolve the source through searchFile and open it through
 * processSearchResult.
 */
package bradatix.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.views.launch.LaunchView;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jdt.debug.core.IJavaExceptionBreakpoint;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.debug.core.JavaDebugUtils;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public class MaestroDebugViewHandler extends AbstractHandler {
	/**
	 * ソースとなる対象を取得する。
	 * @param typeName 対象となるクラス名
	 * @param launch デバッグ対象
	 * @return 見つかったリソース。
	 */
	protected Object searchFile(String typeName, ILaunch launch) {
		// Tries three lookups in order and keeps the first non-null result: the workspace with the
		// flag set, the launch's source lookup by the source name derived from the type, then the
		// workspace with the flag cleared; a CoreException ends the chain, shows the dialog and
		// returns what was found so far.
		Object result = null;
		try {
			result = OpenTypeAction.findTypeInWorkspace(typeName, true);
			if (result == null && launch != null) {
				result = JavaDebugUtils.resolveSourceElement(
						JavaDebugUtils.generateSourceName(typeName), launch);
			}
			if (result == null) {
				result = OpenTypeAction.findTypeInWorkspace(typeName, false);
			}
		} catch (CoreException e) {
			Shell shell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(shell,
					"Maestro StackOverflow Search", "ファイルが見つかりませんでした\nFile not found\n" + typeName);
		}
		return result;
	}

	/**
	 * 対象が見つかった後、その情報を元にエディタを開き、エラーの行を選択する。
	 * @param sourceElement 対象のソース
	 * @param lineNumber エラーの位置を示す行番号
	 * @param expName 例外名
	 */
	protected void processSearchResult(Object sourceElement, int lineNumber, String expName) {
		if (sourceElement == null)
			return;
		IDebugModelPresentation pres = JDIDebugUIPlugin.getDefault()
				.getModelPresentation();
		IEditorInput editorInput = pres.getEditorInput(sourceElement);
		if (editorInput == null) {
			return;
		}
		String editorId = pres.getEditorId(editorInput, sourceElement);
		if (editorId == null) {
			return;
		}
		try {
			IEditorPart part = JDIDebugUIPlugin.getActivePage().openEditor(
					editorInput, editorId);
			if (part instanceof ITextEditor) {
				// A frame without line information reports -1 and is skipped; a line of 0 becomes
				// -1 below, and its BadLocationException is ignored, so only the selection is
				// lost.
				if (lineNumber >= 0) {
					ITextEditor editor = (ITextEditor) part;
					IDocumentProvider provider = editor.getDocumentProvider();
					provider.connect(editorInput);
					IDocument document = provider.getDocument(editorInput);
					try {
						// the frame's line is one-based, document lines are zero-based
						IRegion line = document.getLineInformation(lineNumber - 1);
						editor.selectAndReveal(line.getOffset(),
								line.getLength());
					} catch (BadLocationException e) {
					}
					provider.disconnect(editorInput);
					MaestroHandler handler = new MaestroHandler();
					// Called with the opened editor even when the line could not be selected.
					handler.executeFromConsole(expName, lineNumber, editor);
				}
			}
		} catch (CoreException e1) {
			JDIDebugUIPlugin.statusDialog(e1.getStatus());
		}
	}

	protected void executeRightClick(ExecutionEvent event) throws ExecutionException {
		// メニューから選択されたスタックのフレームを取得
		ISelection selection = HandlerUtil.getActiveMenuSelection(event);

		// The selection is taken to be structured with a Java stack frame first; any further
		// selected elements are ignored.
		IStructuredSelection structured = (IStructuredSelection) selection;
		Object[] objs = structured.toArray();
		if (objs.length > 0) {
			IJavaStackFrame frame = (IJavaStackFrame) objs[0];
			try {
				IJavaThread thread = (IJavaThread) frame.getThread();
				// Only the first breakpoint the thread is suspended at is checked, since an
				// exception breakpoint is what supplies the exception name.
				if (thread.getBreakpoints().length > 0 && thread.getBreakpoints()[0] instanceof IJavaExceptionBreakpoint) {
					IJavaExceptionBreakpoint breakpoint = (IJavaExceptionBreakpoint) thread.getBreakpoints()[0];
					Object source = searchFile(frame.getDeclaringTypeName(), frame.getLaunch());
					String exp = breakpoint.getExceptionTypeName();
					// Strips the package, so "java.lang.NullPointerException" becomes
					// "NullPointerException" and a name without a dot is kept whole; unlike
					// startSearch, the selected frame is used even when its type is not workspace
					// source.
					processSearchResult(source, frame.getLineNumber(), exp.substring(exp.lastIndexOf(".") == -1 ? 0 : exp.lastIndexOf(".") + 1));
				} else {
					Shell shell = Display.getDefault().getActiveShell();
					MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "検索すべき場所が分かりません(1)\nNo data to search");
				}
			} catch (CoreException e) {
				Shell shell = Display.getDefault().getActiveShell();
				MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "検索に失敗しました\nFailed to search");
				e.printStackTrace();
			}
		} else {
			Shell shell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "検索すべき場所が分かりません(2)\nNo data to search");
		}
	}

	/**
	 * Searches only when the thread's first breakpoint is an exception breakpoint, which supplies
	 * the exception name; otherwise it tells the user that there is nothing to search.
	 */
	protected void startSearch(IJavaThread thread) {
		if (thread.getBreakpoints().length == 0 || !(thread.getBreakpoints()[0] instanceof IJavaExceptionBreakpoint)) {
			Shell shell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "検索すべき場所が分かりません(1)\nNo data to search");
			return;
		}
		IJavaExceptionBreakpoint breakpoint = (IJavaExceptionBreakpoint) thread.getBreakpoints()[0];
		String exceptionTypeName = breakpoint.getExceptionTypeName();
		String expName = exceptionTypeName.substring(exceptionTypeName.lastIndexOf(".") == -1 ? 0 : exceptionTypeName.lastIndexOf(".") + 1);

		try {
			IStackFrame[] frames = thread.getStackFrames();
			boolean hasSearched = false;
			// Frames run from the top of the stack, so the innermost frame whose declaring type is
			// workspace source is used, as in the console search.
			for (IStackFrame frameItem : frames) {
				IJavaStackFrame frame = (IJavaStackFrame) frameItem;
				String typeName = frame.getDeclaringTypeName();
				Object result = null;

				try {
					result = OpenTypeAction.findTypeInWorkspace(typeName, false);
				} catch (CoreException e) {
					e.printStackTrace();
				}

				/*
				 *  プロジェクト内のクラスが見つかったかのチェック
				 *  Check file in workspace
				 */
				if (result != null && result instanceof SourceType) {
					// searchFile resolves the type again with its own lookup order, starting with
					// the flag set rather than cleared.
					this.processSearchResult(searchFile(frame.getDeclaringTypeName(), frame.getLaunch()), frame.getLineNumber(), expName);
					hasSearched = true;
					break;
				}
			}
			if(!hasSearched){
				Shell shell = Display.getDefault().getActiveShell();
				MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "検索すべき場所がありませんでした\nNo data to search");
			}
		} catch (DebugException e) {
			e.printStackTrace();
		}
	}

	protected void executeOneClick(ExecutionEvent event) throws ExecutionException {
		Object obj = HandlerUtil.getActivePartChecked(event);
		// Acts only when the Debug view is the active part; from any other part the command does
		// nothing.
		if (obj instanceof LaunchView) {
			ILaunchManager launchmgr = DebugPlugin.getDefault().getLaunchManager();

			IDebugTarget[] debugTargets = launchmgr.getDebugTargets();
			if (debugTargets.length > 0) {
				// Uses the last target in the launch manager's list and only its first thread;
				// when there is no thread or it is not a Java thread, nothing is shown.
				IDebugTarget target = debugTargets[debugTargets.length - 1];

				try {
					IThread[] threads = target.getThreads();
					if (threads.length > 0 && threads[0] instanceof IJavaThread) {
						IJavaThread thread = (IJavaThread) threads[0];
						startSearch(thread);
					}
				} catch (DebugException e) {
					e.printStackTrace();
				}
			} else {
				Shell shell = Display.getDefault().getActiveShell();
				MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "StackTraceがありません\nNo stack trace");
			}
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Both command ids share this handler; any other id does nothing, and the result is always
		// null.
		String command = event.getCommand().getId();
		if("bradatix.commands.MaestroDebugViewCommand".equals(command)){
			executeRightClick(event);
		} else if("bradatix.commands.MaestroCommandDebugViewOneClick".equals(command)){
			executeOneClick(event);
		}
		return null;
	}
}
