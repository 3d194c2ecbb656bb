/*
 * Posts one usage event to the host's /api/v2/log endpoint as a JSON object with the fields id and
 * event. The host is read from the preference store on every call. JSON and I/O failures are
 * printed and swallowed, so callers such as the popup buttons never receive an exception.
 */
package bradatix.popup;

import java.io.IOException;

import bradatix.activator.Activator;
import bradatix.preference.MaestroPreferenceInitializer;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.jface.preference.IPreferenceStore;
import org.json.JSONException;
import org.json.JSONObject;

public class log {
  /**
   * ログ送信
   * @param event ・repairSuccess：エラーの修正に成功した
   *              ・repairFail：エラーの修正に失敗した
   * @param id コードのid
   */
  public static void sendLog(String event, int id) {
    System.out.println("Sending log " + event + " " + Integer.toString(id));

    IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
    String host = preferenceStore.getString(MaestroPreferenceInitializer.KEY_HOST);
    
    HttpClient httpClient = HttpClientBuilder.create().build();
    // The path supplies its own leading slash, so a host value ending in a slash produces a double
    // slash in the URL.
    String postURL = host + "/api/v2/log";
    JSONObject log = new JSONObject();
    try {
      log.put("id", id);
      log.put("event", event);
      HttpPost httpPost = new HttpPost(postURL);
      httpPost.setEntity(new StringEntity(log.toString(), ContentType.APPLICATION_JSON));
      httpClient.execute(httpPost);
    } catch (JSONException | IOException e) {
      e.printStackTrace();
    }
  }
}
