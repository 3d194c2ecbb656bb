/*
 * Sends an exception name, the full text of a Java editor and a cursor line to a Maestro server,
 * waits briefly for the server to process that inquiry, then opens the server's explanation page
 * in the plug-in's browser view. Both entry points, execute and executeFromConsole, first reload
 * server, name and email from the preference store and build a new HTTP client, because
 * getCurrentRequest, postRequest and getStatus all read those fields. Data flows from
 * getCurrentRequest, which builds a JSON POST, to postRequest, which sends it and returns the
 * body. The "id" in that body is then polled through getStatus, and showWebPage opens the explain
 * URL for that id. The editor, doc and lineNumber fields are shared state, filled either by the
 * caller or by getEditorPosition, and later used by the request and the browser view.
 */
package bradatix.handlers;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Enumeration;

import bradatix.activator.Activator;
import bradatix.preference.MaestroPreferenceInitializer;
import bradatix.view.BrowserView;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.json.JSONException;
import org.json.JSONObject;

public class MaestroHandler extends AbstractHandler {
	/**
	 * Rebuilt at each entry point; postRequest and getStatus both use it, so it must be set before
	 * either runs.
	 */
	private HttpClient client;
	/**
	 * Base URL prefix for every request; reloaded together with username and email from the
	 * preference store at each entry point.
	 */
	private String server;
	private String username;
	private String email;
	
    // 当該Exceptionの発生した行数
    int lineNumber = 0;
    
    // エディタの全文
    String doc = "";
    /**
     * Editor the inquiry came from; showWebPage hands it to the browser view. It keeps its value
     * from an earlier call when the active part is not a text editor.
     */
    private ITextEditor editor;
	
    /**
     * Console path: the caller supplies the exception name, the 1-based line and the editor, so no
     * dialog or active-editor lookup is made; only the document text is read from the given
     * editor.
     */
    public void executeFromConsole(String expName, int lineNumber, ITextEditor editor){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		server = store.getString(MaestroPreferenceInitializer.KEY_HOST);
		username = store.getString(MaestroPreferenceInitializer.KEY_NAME);
		email = store.getString(MaestroPreferenceInitializer.KEY_EMAIL);
        client = HttpClientBuilder.create().build();
		this.lineNumber = lineNumber;
		this.editor = editor;

        IDocumentProvider dp = editor.getDocumentProvider();
        doc = dp.getDocument(editor.getEditorInput()).get();            
		String postURL = server + "/api/inquiry";
		HttpPost request = getCurrentRequest(postURL, doc, lineNumber, expName);
		int id = 0;
		try {
			JSONObject result = new JSONObject(postRequest(request));
			// An empty body returned by postRequest after a failed send also fails to parse here,
			// so the invalid-data dialog covers that case too.
			id = Integer.parseInt(result.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
			Shell shell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "サーバーから不正なデータが送られました\nInvalid data from server");
			return;
		}
		
		String status = "";
		int count = 0;
		// Polls at most ten times: count runs from 0 to 9 and count>8 stops at 9, with nine 250 ms
		// sleeps, about 2.25 s. The page opens after the last poll whatever the status, except on
		// Error, where getStatus has already shown a dialog and nothing opens.
		while(true){
			status = getStatus(id);
			if("Error".equals(status))return;
			if("Finish".equals(status)||"Ready".equals(status)||count>8)break;
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			count++;
		}
		
		// For id 42 this opens server + /explain/42/0.
		showWebPage(server+"/explain/".concat(String.valueOf(id).concat("/0")));
    }
    

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    	Shell shell = Display.getDefault().getActiveShell();
		server = store.getString(MaestroPreferenceInitializer.KEY_HOST);
		username = store.getString(MaestroPreferenceInitializer.KEY_NAME);
		email = store.getString(MaestroPreferenceInitializer.KEY_EMAIL);
        client = HttpClientBuilder.create().build();
        
		boolean debug = false;
		
		// An empty parameter means the command was run without a preset exception name, so the
		// user is asked for one, with NullPointerException offered as the default.
		String errorType = event.getParameter("bradatix.exceptionName");

		if(errorType.equals("")){
			String defaultText = "NullPointerException";  
			InputDialog dialog = new InputDialog(shell, "Maestro StackOverflow Search", "Exception名を入力して下さい", defaultText, null);
			int ret = dialog.open();
			// Any return but OK, including closing the dialog, aborts.
			if( ret == Window.OK){  
			    errorType = dialog.getValue();
			}
			else{
				MessageDialog.openInformation(
						shell,
						"Maestro StackOverflow Search",
						"不正な入力\nInvalid input");
			   return null;
			}
		}
		getEditorPosition();
		
		if(!debug){
			String postURL = server + "/api/inquiry";
			HttpPost request = getCurrentRequest(postURL, doc, lineNumber, errorType);
			int id = 0;
			try {
				JSONObject result = new JSONObject(postRequest(request));
				id = Integer.parseInt(result.getString("id"));
			} catch (JSONException e) {
				MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "サーバーから不正なデータが送られました\nInvalid data from server");
				e.printStackTrace();
				return null;
			}
			
			String status = "";
			int count = 0;
			// Same bounded poll as in executeFromConsole: up to ten status requests, then the page
			// opens.
			while(true){
				status = getStatus(id);
				if("Error".equals(status))return null;
				if("Finish".equals(status)||"Ready".equals(status)||count>8)break;
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++;
			}
			String address = server+"/explain/".concat(String.valueOf(id).concat("/0"));
			showWebPage(address);
		}else{
			showEditorPosition(event);
		}
		return null;
	}
	
	/**
	 * Shows the exception name, the stored line number and the whole document text in one dialog,
	 * without contacting the server.
	 */
	private void showEditorPosition(ExecutionEvent event) throws ExecutionException{
        /* Exception名の取得 */
        String errorType = event.getParameter("bradatix.exceptionName");
        
        IWorkbenchWindow window=HandlerUtil.getActiveWorkbenchWindowChecked(event);        
        String message = "######### Error type: ".concat(errorType);
        message = message.concat("\n\n######### Line number: ").concat(String.valueOf(lineNumber));
        message = message.concat("\n\n######### Text: \n\n").concat(doc);
		MessageDialog.openInformation(
			window.getShell(),
			"Myplugin",
			message);     	
	}
	
    /**
     * Reads the active editor's whole document and the start line of its current selection.
     * ITextSelection lines are 0-based, hence the +1, so a cursor on the first line gives 1.
     * Without a text selection the earlier lineNumber stays.
     */
    private void getEditorPosition() throws ExecutionException {
        // Editorを取得
    	IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();        	
        if (editorPart instanceof ITextEditor) {
            // エディタの取得
            ITextEditor editor = (ITextEditor)editorPart;  
            this.editor = editor;

            // カーソル選択を取得
            ISelection selection = editor.getSelectionProvider().getSelection();
            if (selection instanceof ITextSelection) {
                // 行番号を取得
                ITextSelection textSelection = (ITextSelection)selection;
                lineNumber = textSelection.getStartLine()+1;
            }

            IDocumentProvider dp = editor.getDocumentProvider();
            doc = dp.getDocument(editor.getEditorInput()).get();            
        }        
    }
    
    /**
     * Returns the hardware address of the first interface that is up, not loopback, not virtual
     * and has exactly six bytes, as uppercase hex pairs joined by dashes; bytes 0,1,2,3,4,255 give
     * 00-01-02-03-04-FF. If none qualifies or the lookup throws, the text Eclipse Plugin is
     * returned.
     */
    private String getMACAddr(){
    	String res = "Eclipse Plugin";
    	try {
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while(nics.hasMoreElements()){
				NetworkInterface ni = nics.nextElement();
				if (ni.isUp() && !ni.isLoopback() && !ni.isVirtual()) {
				    byte[] MAC = ni.getHardwareAddress();

				    // 6バイトのハードウェアアドレスを持つインタフェースのみ対象
				    if (null == MAC) continue;
				    if (6 != MAC.length) continue;

				    StringBuilder sb = new StringBuilder();
				    for(int i = 0;i < MAC.length; i++){
				    	sb.append(String.format("%02X%s", MAC[i], (i < (MAC.length - 1)) ? "-" : ""));
				    }
				    res = sb.toString();
				    break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Failed to get MAC address.");
		} 
    	return res;
    }
    
    private HttpPost getCurrentRequest(String url,String doc, int lineNumber, String errorType){
		HttpPost request = new HttpPost(url);
    	Shell shell = Display.getDefault().getActiveShell();
    	
		JSONObject params = new JSONObject();
		// A username equal to Eclipse Plugin is replaced by the MAC string, so the server receives
		// a per-machine name; the field is reread from preferences at the next entry point.
		if ("Eclipse Plugin".equals(username)) {
			username = getMACAddr();
		}
		try {
			params.put("name", username);
			params.put("email", email);
			params.put("contents", doc);
			params.put("line", lineNumber);
			params.put("errortype", errorType);
			// The body is a JSON object with the keys name, email, contents, line and errortype;
			// if building it fails, the request is returned with no entity.
			request.setEntity(new StringEntity(params.toString(),ContentType.APPLICATION_JSON));			
		} catch (JSONException e) {
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search", "リクエストの生成に失敗しました\nInvalid request data");
			e.printStackTrace();
		}
		return request;
    }
    
    /**
     * Returns the response body as text, or an empty string when the request could not be sent or
     * its body could not be read. Each failure shows its own numbered dialog, so the caller may
     * show a second dialog when it parses the empty result.
     */
    private String postRequest(HttpPost request){
		String result = "";
		HttpResponse response = null;
    	Shell shell = Display.getDefault().getActiveShell();
		try {
			response = client.execute(request);
		} catch (ClientProtocolException e) {
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search","サーバーへのリクエスト中にエラーが発生しました（1）\nError while sending request");
			e.printStackTrace();
		} catch (IOException e) {
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search","サーバーへのリクエスト中にエラーが発生しました（2）\nError while sending request");
			e.printStackTrace();
		}
		if (response == null) {
			return result;
		}
		try {
			result = EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search","サーバーから不正なレスポンスを受け取りました（1）\nInvalid response");
			e.printStackTrace();
		} catch (IOException e) {
			MessageDialog.openInformation(shell, "Maestro StackOverflow Search","サーバーから不正なレスポンスを受け取りました（2）\nInvalid response");
			e.printStackTrace();
		}
		return result;
    }

    /**
     * Any failure, including a body without a status key, shows a dialog and yields Error, which
     * makes both callers return without opening a page.
     */
    private String getStatus(int id){
    	String url = server + "/api/v2/explain/status/".concat(String.valueOf(id));
    	Shell shell = Display.getDefault().getActiveShell();
    	HttpResponse response;
		HttpGet request = new HttpGet(url);
		
    	try {
			response = client.execute(request);
			JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity()));
			return result.getString("status");
    	} catch(Exception e){
    		MessageDialog.openInformation(shell, "Maestro StackOverflow Search","処理状況の取得に失敗しました\nFailed to get solving status");
    		e.printStackTrace();
    		return "Error";
    	}
    }
    /**
     * The editor is handed to the view before the URL is loaded; if the view cannot be opened, the
     * error is only printed.
     */
    private void showWebPage(String urlString) {
    	try {
    		BrowserView browser = (BrowserView) 
    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("bradatix.view.BrowserView");

    		browser.appendEditor(editor);
    		browser.openURL(urlString);

    	} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
