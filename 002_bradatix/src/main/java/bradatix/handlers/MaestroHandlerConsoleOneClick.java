/*
 * Starts a one-push search over the console: the handler brings up the console view in the active
 * window, wraps its current console in a MaestroHyperlink and calls startOnePushSearch. If no
 * active window is found or the view cannot be shown, it shows an information dialog instead.
 */
package bradatix.handlers;

import bradatix.console.MaestroHyperlink;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.HandlerUtil;

public class MaestroHandlerConsoleOneClick extends AbstractHandler{
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IWorkbenchWindow window=HandlerUtil.getActiveWorkbenchWindowChecked(event);
			IConsoleView view = (IConsoleView)window.getActivePage().showView("org.eclipse.ui.console.ConsoleView");
			// The casts expect the console view to be an IConsoleView showing a TextConsole, the
			// type MaestroHyperlink is built from.
			TextConsole console = (TextConsole)view.getConsole();
			MaestroHyperlink m = new MaestroHyperlink(console);
			m.startOnePushSearch();
			
		} catch (PartInitException | ExecutionException e) {
	    	Shell shell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(
					shell,
					"Maestro StackOverflow Search",
					"コンソールの検索準備に失敗しました\nFailed to initialize console search");
			e.printStackTrace();
		}
		return null;
	}	
}
