/*
 * Thread that posts a notice query for the given user id and game type. When the JSON reply has
 * state true, it stores the sendMsg text in the static GameMIDletBase.noticeText. It posts nothing
 * to the main handler, so the new text shows only where noticeText is read again.
 */
package tvgame.gamebase;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class NoticeFetchThread extends Thread {
	private int userOid;

	public NoticeFetchThread(int uid) {
		this.userOid = uid;
	}

	public final void run() {
		try {
			HttpClient client = new DefaultHttpClient();
			String url = GameMIDletBase.baseUrl
					+ "/gameapi/date_notice_ddz.php?userOid=" + this.userOid
					+ "&gemetype=" + GameMIDletBase.gameType;
			HttpPost post = new HttpPost(url);
			HttpResponse response = client
					.execute(post);
			// A non-200 status leaves noticeText unchanged and shows no message.
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response
						.getEntity());
				JSONObject obj = (JSONObject) new JSONTokener(result)
						.nextValue();
				boolean state = obj.getBoolean("state");
				if (state) {
					// The "sendMsg" text replaces the static noticeText directly from this
					// thread.
					GameMIDletBase.noticeText = obj.getString("sendMsg");
				}
			}
		} catch (Exception e) {
			// On failure, noticeText keeps its previous value.
			e.printStackTrace();
		}
	}
}
