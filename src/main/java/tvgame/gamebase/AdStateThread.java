/*
 * Background thread that asks the game server whether ads are enabled for this game type. The
 * request is a POST with an empty form body, and the reply must be a JSON object. When its boolean
 * state is true and its data string equals yes, the thread enables ads on the midlet and posts
 * message 130000 to the static main handler. Any exception, including a missing JSON key or a
 * reply that is not an object, is only printed.
 */
package tvgame.gamebase;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class AdStateThread extends Thread {
	final GameMIDletBase midlet;

	AdStateThread(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		List<NameValuePair> arrayList = new ArrayList<NameValuePair>();

		try {
			HttpClient client = new DefaultHttpClient();
			String url = GameMIDletBase.baseUrl + "/gameapi/getAdState.php?cid=3&gtype="
					+ GameMIDletBase.gameType;
			HttpPost post = new HttpPost(url);

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					arrayList);
			post.setEntity(entity);
			HttpResponse response = client
					.execute(post);

			// A non-200 status is dropped without a message, so the ad setting stays as it was.
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response
						.getEntity());
				JSONObject obj = (JSONObject) new JSONTokener(result)
						.nextValue();
				boolean state = obj.getBoolean("state");
				if (state) {
					String jsonQueryResult = obj.getString("data");
					System.out.println("222222" + jsonQueryResult);
					if (jsonQueryResult.equals("yes")) {
						this.midlet.enableAd();
						GameMIDletBase.mainHandler.obtainMessage();
						Message msg = new Message();
						msg.what = 130000;
						GameMIDletBase.mainHandler.sendMessage(msg);
					}
				}
			} 
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
