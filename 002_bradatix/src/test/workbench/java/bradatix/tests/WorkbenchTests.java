package bradatix.tests;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Drives the plug-in's jobs inside the running workbench as a user reaches them (commands of the
 * menus, the console link, the Debug view, the browser view and its popup), against the web app at
 * the bradatix.tests.host system property, then prints "N passed, M failed" and ends Eclipse with
 * exit code 0 when all passed.
 */
public class WorkbenchTests implements IStartup {

	static final String SOURCE = "import java.util.HashMap;\n"
			+ "import java.util.Map;\n"
			+ "\n"
			+ "public class Demo {\n"
			+ "  static int size(Map<String, String> map, String key) {\n"
			+ "    String s = map.get(key);\n"
			+ "    int n = s.length();\n"
			+ "    return n;\n"
			+ "  }\n"
			+ "\n"
			+ "  public static void main(String[] args) {\n"
			+ "    System.out.println(size(new HashMap<>(), \"k\"));\n"
			+ "  }\n"
			+ "}\n";
	static final int FAILING_LINE = 7;
	/**
	 * watchDialogs closes only shells with this title.
	 */
	static final String DIALOG_TITLE = "Maestro StackOverflow Search";

	/**
	 * Falls back to a local web app on port 8080 when the property is unset.
	 */
	private final String host = System.getProperty("bradatix.tests.host", "http://127.0.0.1:8080");
	private final HttpClient http = HttpClient.newHttpClient();
	private final List<String> failures = new ArrayList<>();
	/**
	 * Written by the timer on the display thread and read on the startup thread, hence a
	 * copy-on-write list; watching is volatile for the same reason.
	 */
	private final List<String> dialogs = new java.util.concurrent.CopyOnWriteArrayList<>();
	private volatile boolean watching;
	private int passed;
	private Display display;
	private IFile file;
	private ILaunchConfiguration configuration;
	private TextConsole console;

	/**
	 * Like Runnable, but the body may throw checked exceptions.
	 */
	interface Job {
		void run() throws Exception;
	}

	@Override
	public void earlyStartup() {
		display = PlatformUI.getWorkbench().getDisplay();
		try {
			createProject();
			job("search from the Java editor", this::editorSearch);
			job("cancelled exception dialog says Invalid input", this::cancelledDialog);
			job("console one-click search, and a console without exception", this::consoleOneClick);
			job("console stack-trace link", this::consoleLink);
			job("Debug view right click and one click", this::debugView);
			job("browser view back, forward and popup log", this::browserView);
		} catch (Throwable e) {
			e.printStackTrace();
			failures.add("setup: " + e);
		}
		for (String failure : failures)
			System.out.println("FAILED: " + failure);
		System.out.println("Workbench: " + passed + " passed, " + failures.size() + " failed");
		// Any recorded failure gives exit code 1.
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	private void job(String name, Job job) {
		// Each job starts with an empty dialog list and a new watch loop, which stops at its next
		// tick once watching is false.
		dialogs.clear();
		watching = true;
		try {
			ui(() -> {
				watchDialogs();
				return null;
			});
			job.run();
			watching = false;
			// The cancelled-dialog job expects dialogs, so its name exempts it from the no-dialog
			// check.
			if (!name.startsWith("cancelled"))
				check("no dialog came up: " + dialogs, dialogs.isEmpty());
			passed++;
			System.out.println("PASSED: " + name);
		} catch (Throwable e) {
			watching = false;
			e.printStackTrace();
			failures.add(name + ": " + e + (dialogs.isEmpty() ? "" : " (dialogs: " + dialogs + ")"));
		}
	}

	private void createProject() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		// create throws if a project named demo already exists, so the workspace must start
		// without one.
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// Sources come from src and the default JRE, and build output goes to bin.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
		file = src.getFile("Demo.java");
		file.create(new ByteArrayInputStream(SOURCE.getBytes(StandardCharsets.UTF_8)), true, null);
		// The full build produces the class that the launches below run.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy copy = manager
				.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION).newInstance(null, "Demo");
		copy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "demo");
		copy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "Demo");
		// The saved configuration is what later jobs launch in run and debug mode.
		configuration = copy.doSave();
	}

	// --- the jobs

	private void editorSearch() throws Exception {
		// The newest id before the command lets checkNewInquiry tell a new inquiry from older
		// ones.
		int before = lastInquiryId();
		ui(() -> {
			ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file);
			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			editor.selectAndReveal(document.getLineOffset(FAILING_LINE - 1), 0);
			// The exception name is passed as a parameter, so no dialog should ask for it.
			execute("bradatix.commands.MaestroCommand", Map.of("bradatix.exceptionName", "NullPointerException"), null);
			return null;
		});
		int id = checkNewInquiry(before);
		check("the browser view is open", ui(() -> page().findView("bradatix.view.BrowserView") != null));
		// The editor's markers must match the matched lines of the first result.
		checkMarkers(id, 0);
	}

	private void cancelledDialog() throws Exception {
		int before = lastInquiryId();
		ui(() -> {
			// An empty name makes the command ask for one. The watcher closes that prompt
			// unanswered, which brings up the Invalid input message.
			execute("bradatix.commands.MaestroCommand", Map.of("bradatix.exceptionName", ""), null);
			return null;
		});
		check("the exception name was asked, then refused: " + dialogs,
				dialogs.size() == 2 && dialogs.get(0).contains("Exception") && dialogs.get(1).contains("Invalid input"));
		check("nothing was posted", lastInquiryId() == before);
	}

	private void consoleOneClick() throws Exception {
		// a console without an exception: the one click says so
		org.eclipse.ui.console.MessageConsole quiet = new org.eclipse.ui.console.MessageConsole("no exception", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { quiet });
		quiet.newMessageStream().print("Hello\nworld\n");
		// The console document fills after the stream write, so it is polled.
		waitFor("the console shows its text", () -> quiet.getDocument().get().contains("world"));
		ui(() -> {
			((IConsoleView) page().showView(IConsoleConstants.ID_CONSOLE_VIEW)).display(quiet);
			return null;
		});
		waitFor("the Console view shows the console without exception", () -> shownConsole() == quiet);
		ui(() -> {
			execute("bradatix.commands.MaestroCommandConsoleOneClick", Map.of(), null);
			return null;
		});
		check("the one click says there is no exception: " + dialogs,
				dialogs.size() == 1 && dialogs.get(0).contains("Exception name not found in the console"));
		// Cleared so that job's final no-dialog check sees only dialogs opened after this point.
		dialogs.clear();

		ILaunch launch = configuration.launch(ILaunchManager.RUN_MODE, null);
		waitFor("the program ends", launch::isTerminated);
		// The assignment inside the lambda keeps the found console in the field for consoleLink.
		waitFor("the console shows the stack trace", () -> (console = traceConsole()) != null);
		int before = lastInquiryId();
		ui(() -> {
			((IConsoleView) page().showView(IConsoleConstants.ID_CONSOLE_VIEW)).display(console);
			return null;
		});
		waitFor("the Console view shows the program's console", () -> shownConsole() == console);
		ui(() -> {
			execute("bradatix.commands.MaestroCommandConsoleOneClick", Map.of(), null);
			return null;
		});
		// The post happens after the command returns, so the id is polled. The quiet variant
		// counts a failed request as no new inquiry.
		waitFor("the one click posts an inquiry", () -> lastInquiryIdQuietly() > before);
		checkNewInquiry(before);
	}

	private void consoleLink() throws Exception {
		// The hyperlinks show up once the console's pattern listener has matched the trace lines.
		waitFor("the console has Maestro links", () -> maestroLink() != null);
		int before = lastInquiryId();
		selectFirstLine();
		ui(() -> {
			maestroLink().linkActivated();
			return null;
		});
		waitFor("the link posts an inquiry", () -> lastInquiryIdQuietly() > before);
		checkNewInquiry(before);
		checkFailingLineSelected();
	}

	private void debugView() throws Exception {
		// a Java exception breakpoint on uncaught NullPointerExceptions
		JDIDebugModel.createExceptionBreakpoint(ResourcesPlugin.getWorkspace().getRoot(), "java.lang.NullPointerException",
				false, true, false, true, null);
		ILaunch launch = configuration.launch(ILaunchManager.DEBUG_MODE, null);
		Object[] frame = new Object[1];
		// A one-element array lets the lambda hand the frame out.
		waitFor("the program suspends on the exception", () -> (frame[0] = topFrame(launch)) != null);

		int before = lastInquiryId();
		selectFirstLine();
		ui(() -> {
			AbstractDebugView view = (AbstractDebugView) page().showView(IDebugUIConstants.ID_DEBUG_VIEW);
			// The frame is both the viewer's selection and the menu selection, as a right click on
			// it would give.
			view.getViewer().setSelection(new StructuredSelection(frame[0]));
			execute("bradatix.commands.MaestroDebugViewCommand", Map.of(), new StructuredSelection(frame[0]));
			return null;
		});
		checkNewInquiry(before);
		checkFailingLineSelected();

		before = lastInquiryId();
		ui(() -> {
			page().showView(IDebugUIConstants.ID_DEBUG_VIEW);
			execute("bradatix.commands.MaestroCommandDebugViewOneClick", Map.of(), null);
			return null;
		});
		checkNewInquiry(before);
		// Ended so that the next launch is the only program suspended.
		launch.terminate();

		// suspended on a line breakpoint, the one click has no exception to search
		JDIDebugModel.createLineBreakpoint(file, "Demo", FAILING_LINE - 1, -1, -1, 0, true, null);
		ILaunch atLine = configuration.launch(ILaunchManager.DEBUG_MODE, null);
		waitFor("the program suspends on the line breakpoint", () -> topFrame(atLine) != null);
		before = lastInquiryId();
		ui(() -> {
			page().showView(IDebugUIConstants.ID_DEBUG_VIEW);
			execute("bradatix.commands.MaestroCommandDebugViewOneClick", Map.of(), null);
			return null;
		});
		check("the one click says there is nothing to search: " + dialogs,
				dialogs.size() == 1 && dialogs.get(0).contains("No data to search"));
		dialogs.clear();
		check("nothing was posted", lastInquiryId() == before);
		atLine.terminate();
	}

	private void browserView() throws Exception {
		// The newest inquiry, posted by the earlier jobs.
		int id = lastInquiryId();
		IViewPart view = ui(() -> page().showView("bradatix.view.BrowserView"));
		// arrows[0] acts as back and arrows[1] as forward, as the checks below expect.
		Button[] arrows = ui(() -> arrowButtons((Composite) viewControl(view)));
		// Explain pages are addressed by inquiry id and result index, here results 0 and 1.
		String first = host + "/explain/" + id + "/0";
		String second = host + "/explain/" + id + "/1";
		List<String> popups = new ArrayList<>();
		// the popups of the searches before stay open: close them so that only this page's show
		ui(() -> {
			for (Shell shell : display.getShells())
				if (find(shell, "YES") != null)
					shell.close();
			return null;
		});

		// openURL is looked up by reflection on the view's runtime class.
		ui(() -> view.getClass().getMethod("openURL", String.class).invoke(view, first));
		checkMarkers(id, 0);
		ui(() -> clickPopup("YES", popups));
		ui(() -> view.getClass().getMethod("openURL", String.class).invoke(view, second));
		checkMarkers(id, 1);
		ui(() -> clickPopup("NO", popups));
		check("both popups answered", popups.size() == 2);

		ui(() -> click(arrows[0]));
		checkMarkers(id, 0);
		ui(() -> click(arrows[1]));
		checkMarkers(id, 1);

		// YES is logged as repairSuccess and NO as repairFail, and the log may lag, so it is
		// polled.
		waitFor("YES and NO are logged", () -> logged(id, "repairSuccess") && logged(id, "repairFail"));
	}

	// --- checks

	private int checkNewInquiry(int before) throws Exception {
		int id = lastInquiryId();
		check("a new inquiry reached the web app", id > before);
		String inquiry = get("/api/inquiry/" + id);
		// The contents field holds the whole source, so it is cut from the printed inquiry; the
		// pattern steps over escaped quotes inside it.
		System.out.println("inquiry " + id + ": " + inquiry.replaceAll("\"contents\":\"(\\\\.|[^\"])*\",", ""));
		check("the inquiry holds the code, line " + FAILING_LINE + " and the exception: " + inquiry,
				inquiry.contains("\"line\":" + FAILING_LINE) && inquiry.contains("\"errortype\":\"NullPointerException\"")
						&& inquiry.contains("int n = s.length();"));
		return id;
	}

	// the searches select the failing line in the editor; the first line is selected before them
	private void selectFirstLine() throws Exception {
		ui(() -> {
			((ITextEditor) IDE.openEditor(page(), file)).selectAndReveal(0, 0);
			return null;
		});
	}

	private void checkFailingLineSelected() throws Exception {
		int line = ui(() -> ((ITextSelection) ((ITextEditor) page().getActiveEditor()).getSelectionProvider().getSelection())
				.getStartLine());
		check("the editor selects line " + FAILING_LINE + ", not " + (line + 1), line == FAILING_LINE - 1);
	}

	private void checkMarkers(int id, int subId) throws Exception {
		List<Integer> expected = new ArrayList<>();
		Matcher lines = Pattern.compile("\\d+").matcher(
				get("/api/v2/explain/" + id + "/" + subId).replaceAll(".*matchedLines\\\\\":\\[([0-9,]*)\\].*", "$1"));
		while (lines.find())
			expected.add(Integer.parseInt(lines.group()));
		check("the result of " + id + "/" + subId + " has matched lines", !expected.isEmpty());
		// Compared as ordered lists; markedLines sorts what it finds.
		waitFor("the editor marks lines " + expected, () -> markedLines().equals(expected));
	}

	private List<Integer> markedLines() {
		List<Integer> lines = new ArrayList<>();
		try {
			// Only markers of the plug-in's type on the file itself are read, and -1 marks one
			// without a line attribute.
			for (IMarker marker : file.findMarkers("bradatix.maestromarker", false, IResource.DEPTH_ZERO))
				lines.add(marker.getAttribute(IMarker.LINE_NUMBER, -1));
		} catch (Exception e) {
			// A partial list on error simply fails this poll, and waitFor tries again.
			return lines;
		}
		lines.sort(null);
		return lines;
	}

	private boolean logged(int id, String event) {
		try {
			// Counts log rows for this inquiry and event through a command-line database client.
			// Any failure counts as not logged, so waitFor keeps polling.
			Process query = new ProcessBuilder("mariadb", "-uroot", "-N", "maestroweb", "-e",
					"SELECT COUNT(*) FROM log WHERE json LIKE '%\"id\":" + id + "%' AND json LIKE '%" + event + "%'").start();
			return Integer.parseInt(new String(query.getInputStream().readAllBytes()).trim()) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	private void check(String what, boolean ok) {
		if (!ok)
			throw new AssertionError(what);
	}

	private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 300 polls 100 ms apart, about 30 seconds, before the wait fails with what was
		// awaited.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out: " + what);
	}

	// --- the web app

	private String get(String path) throws Exception {
		// Returns the body whatever the status code.
		return http.send(HttpRequest.newBuilder(URI.create(host + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private int lastInquiryId() throws Exception {
		// Takes the largest id listed rather than the last one, and 0 when the list is empty.
		Matcher ids = Pattern.compile("\\{\"id\":(\\d+)").matcher(get("/api/inquiry"));
		int last = 0;
		while (ids.find())
			last = Math.max(last, Integer.parseInt(ids.group(1)));
		return last;
	}

	private int lastInquiryIdQuietly() {
		try {
			return lastInquiryId();
		} catch (Exception e) {
			// 0 is never above a real earlier id, so a failed request reads as no new inquiry.
			return 0;
		}
	}

	// --- the workbench

	private <T> T ui(Callable<T> call) throws Exception {
		// syncExec runs the call on the display thread and blocks until it finishes. The arrays
		// carry the result and any exception out of the lambda, and the exception is rethrown on
		// the caller's thread.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		display.syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	private IWorkbenchWindow window() {
		// The first workbench window serves for every command and page.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	private IWorkbenchPage page() {
		return window().getActivePage();
	}

	// runs a command as its menu does; a selection stands for the right-clicked element
	private void execute(String commandId, Map<String, String> parameters, StructuredSelection menuSelection) throws Exception {
		ICommandService commands = window().getService(ICommandService.class);
		IHandlerService handlers = window().getService(IHandlerService.class);
		ParameterizedCommand command = ParameterizedCommand.generateCommand(commands.getCommand(commandId), parameters);
		// A snapshot of the current context, plus the menu selection when given, so handlers see
		// what a context menu would pass.
		IEvaluationContext context = handlers.createContextSnapshot(true);
		if (menuSelection != null)
			context.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, menuSelection);
		handlers.executeCommandInContext(command, null, context);
	}

	// closes the plug-in's dialogs as they open, keeping their texts, while the job runs
	private void watchDialogs() {
		// Every 300 ms on the display thread, it copies the labels of each visible shell with the
		// dialog title and closes it. It then reschedules itself while watching is true.
		display.timerExec(300, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && DIALOG_TITLE.equals(shell.getText())) {
					dialogs.add(labels(shell).trim());
					shell.close();
				}
			}
			if (watching)
				watchDialogs();
		});
	}

	/**
	 * Depth-first, each label's text followed by a newline.
	 */
	private String labels(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren()) {
			if (child instanceof Label)
				text.append(((Label) child).getText()).append('\n');
			if (child instanceof Composite)
				text.append(labels((Composite) child));
		}
		return text.toString();
	}

	/**
	 * Presses the button in the first visible shell that has one. The boolean result lets it serve
	 * as ui's Callable.
	 */
	private boolean clickPopup(String answer, List<String> popups) {
		for (Shell shell : display.getShells()) {
			Button button = find(shell, answer);
			if (shell.isVisible() && button != null) {
				click(button);
				popups.add(answer);
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first button with exactly this text.
	 */
	private Button find(Composite composite, String text) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText()))
				return (Button) child;
			if (child instanceof Composite) {
				Button found = find((Composite) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private Button[] arrowButtons(Composite parent) {
		List<Button> arrows = new ArrayList<>();
		// Only direct children are scanned, in child order.
		for (Control child : parent.getChildren())
			if (child instanceof Button && (child.getStyle() & SWT.ARROW) != 0)
				arrows.add((Button) child);
		return arrows.toArray(new Button[0]);
	}

	private Control viewControl(IViewPart view) throws Exception {
		// the composite the view was created in: the parent of its arrow buttons
		java.lang.reflect.Field parent = view.getClass().getDeclaredField("parent");
		parent.setAccessible(true);
		return (Control) parent.get(view);
	}

	private boolean click(Button button) {
		Event event = new Event();
		event.widget = button;
		// Fires the Selection listeners directly, without a real mouse event.
		button.notifyListeners(SWT.Selection, event);
		return true;
	}

	private TextConsole traceConsole() {
		for (IConsole candidate : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (candidate instanceof TextConsole
					&& ((TextConsole) candidate).getDocument().get().contains("Demo.java:" + FAILING_LINE + ")"))
				return (TextConsole) candidate;
		return null;
	}

	private IConsole shownConsole() {
		try {
			// Showing the view is part of the lookup, and any error gives null so waitFor tries
			// again.
			return ui(() -> ((IConsoleView) page().showView(IConsoleConstants.ID_CONSOLE_VIEW)).getConsole());
		} catch (Exception e) {
			return null;
		}
	}

	private IHyperlink maestroLink() {
		try {
			// The plug-in's links are told apart from other hyperlinks by class name.
			for (IHyperlink link : console.getHyperlinks())
				if (link.getClass().getName().equals("bradatix.console.MaestroHyperlink"))
					return link;
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	private Object topFrame(ILaunch launch) {
		try {
			// The debug target is null until the launch has started the program.
			if (launch.getDebugTarget() == null)
				return null;
			for (IThread thread : launch.getDebugTarget().getThreads())
				if (thread.isSuspended() && thread.getBreakpoints().length > 0 && thread.getTopStackFrame() != null)
					return thread.getTopStackFrame();
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
