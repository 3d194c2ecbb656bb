/*
 * Hosts an embedded browser showing pages from the configured host and marks suspicious lines in
 * the file of an attached text editor. Whenever the browser shows a URL containing
 * /explain/<id>/<errorId>, whether through openURL or by navigating there, getLines extracts both
 * numbers and fetches the matched line numbers from the server's explain API. highlight then
 * replaces the file's bradatix.maestromarker markers with one marker per line. openURL also opens
 * a popup asking whether the fix worked. appendEditor must be called first; until then highlight
 * only prints the failure and returns.
 */
package bradatix.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bradatix.activator.Activator;
import bradatix.popup.MaestroPopup;
import bradatix.preference.MaestroPreferenceInitializer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.mylyn.commons.ui.dialogs.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserView extends ViewPart {
  private Composite parent;
  private Browser browser;
  /**
   * Editor whose file receives the markers; it is null until appendEditor sets it.
   */
  private ITextEditor editor;

  public void appendEditor(ITextEditor editor) {
    this.editor = editor;
  }

  /**
   * Loads url and highlights its lines straight away. If the browser throws an SWTError, a
   * read-only text reporting the failure is added to the parent and no popup opens.
   */
  public void openURL(String url) {
    try {
      browser.setUrl(url);
      highlight(getLines(url));
    } catch (SWTError e) {
      Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY);
      text.setText("Failed to open " + url);
      text.requestLayout();
      return;
    }
    // Example: .../explain/12/3 yields id 12 for the popup; the second number, the error id, is
    // only used by getLines.
    Pattern explain = Pattern.compile(".*/explain/([0-9]+)/([0-9]+).*");
    Matcher m = explain.matcher(url);
    if (m.find()) {
      int id = Integer.parseInt(m.group(1));
      AbstractNotificationPopup popup = new MaestroPopup(parent.getDisplay(), id);
      //ポップアップをフェードさせない
      popup.setFadingEnabled(false);
      //すぐに閉じない
      popup.setDelayClose(0);
      popup.open();
    }
  }

  /**
   * This is a callback that will allow us to create the viewer and
   * initialize it.
   */
  @Override
  public void createPartControl(Composite parent) {
    // Kept so openURL can add error text to it and take the display for popups.
    this.parent = parent;
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    parent.setLayout(gridLayout);

    Button backButton = new Button(parent, SWT.ARROW | SWT.LEFT);
    backButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        browser.back();
      }
    });
    Button forwardButton = new Button(parent, SWT.ARROW | SWT.RIGHT);
    forwardButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        browser.forward();
      }
    });

    try {
      browser = new Browser(parent, SWT.NONE);
      //Preference Store からhost取得
      IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
      String host = preferenceStore.getString(MaestroPreferenceInitializer.KEY_HOST);
      browser.setUrl(host + "/inquiry/");
    } catch (SWTError e) {
      Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY);
      text.setText ("Browser widget cannot be instantiated. The exact error is:\r\n" + e);
      text.requestLayout();
      return;
    }
    GridData layoutData = new GridData();
    layoutData.horizontalAlignment = SWT.FILL;
    layoutData.verticalAlignment = SWT.FILL;
    layoutData.horizontalSpan = 2;
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.grabExcessVerticalSpace = true;
    browser.setLayoutData(layoutData);
    browser.addLocationListener(new LocationListener() {
      @Override
      public void changing(LocationEvent event) {
      }

      @Override
      public void changed(LocationEvent event) {
        // Runs after every navigation, including back and forward, so the markers follow whichever
        // page is shown. A non-explain page yields an empty list, which clears the markers.
        List<Integer> lines = getLines(event.location);
        highlight(lines);
      }
    });
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  @Override
  public void setFocus() {
    if (browser != null && !browser.isDisposed()) {
      browser.setFocus();
    }
  }

  /**
   * URLからexplainページのidをパースし、該当エラーで怪しいと判定された行番号のリストを取得する
   * @return 行番号のリスト
   */
  public List<Integer> getLines(String url) {
    List<Integer> ret = new ArrayList<Integer>();
    Pattern explain = Pattern.compile(".*/explain/([0-9]+)/([0-9]+).*");
    Matcher m = explain.matcher(url);
    // Because the leading .* is greedy, the last /explain/ segment in the URL is the one matched.
    if (m.find()) {
      int id = Integer.parseInt(m.group(1));
      int errorId = Integer.parseInt(m.group(2));
      return getLines(id, errorId);
    }
    // Any URL without an explain segment gives an empty list.
    return ret;
  }
  
  /**
   * サーバから該当エラーで怪しいと判定された行番号のリストを取得する
   * @return 行番号のリスト
   */
  public List<Integer> getLines(int id, int errorId) {
    List<Integer> ret = new ArrayList<Integer>();
    HttpClient httpClient = HttpClientBuilder.create().build();
    HttpResponse response = null;
    
    IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
    String host = preferenceStore.getString(MaestroPreferenceInitializer.KEY_HOST);
    // Example: id 12 and errorId 3 give host + /api/v2/explain/12/3.
    String url = host + "/api/v2/explain/" + String.valueOf(id) + "/" + String.valueOf(errorId);
    
    HttpGet get = new HttpGet(url);
    try {
      response = httpClient.execute(get);
      String result = EntityUtils.toString(response.getEntity());
      JSONObject body = new JSONObject(result);
      // The outer matchedLines field holds a JSON string that is parsed again and must itself
      // contain a matchedLines array of integers. For example, the inner text
      // {"matchedLines":[4,9]} yields [4, 9].
      JSONObject json = new JSONObject(body.getString("matchedLines"));
      JSONArray res = json.getJSONArray("matchedLines");
      for (int i = 0; i < res.length(); i++) {
        ret.add(res.getInt(i));
      }
    } catch (IOException | JSONException e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * visualize lines in opened editor
   */
  public void highlight(List<Integer> lines) {
    IDocument document;
    IFile file;
    try {
      // Any failure here, such as no editor yet or an input that is not a workspace file, aborts
      // before any marker is changed.
      document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
      IFileEditorInput fileEditorInput = (IFileEditorInput)editor.getEditorInput();
      file = fileEditorInput.getFile();
      // Existing markers of this type are deleted first, so each call replaces the previous set
      // instead of adding to it.
      file.deleteMarkers("bradatix.maestromarker", true, IResource.DEPTH_INFINITE);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    
    for (int lineNumber : lines) {
      try {
        IRegion r = document.getLineInformation(lineNumber-1);
        IMarker marker = file.createMarker("bradatix.maestromarker");
        marker.setAttribute(IMarker.CHAR_START, r.getOffset());
        marker.setAttribute(IMarker.CHAR_END, r.getOffset()+r.getLength());
        // Transient markers are not persisted with the workspace.
        marker.setAttribute(IMarker.TRANSIENT, true);
        marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
        marker.setAttribute(IMarker.MESSAGE, "Suspecious line");
      } catch (CoreException | BadLocationException e) {
        e.printStackTrace();
      }
    }
  }
}
