/*
 * Requests a coin gift for a user id by POSTing, with no body, to a URL that carries the id and
 * game type in its query string. When state is true, GameMIDletBase.coinAmount is updated from
 * totalScore only if sentScore parses above zero. It then sends UI message 90000 with a list of
 * sentScore and sendMsg. When state is false it shows a toast, and exceptions are only printed.
 */
package tvgame.gamebase;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MoneyGiftThread extends Thread {

	private int userOid;

	public MoneyGiftThread(int userOid) {

		this.userOid = userOid;
	}

	public final void run() {

		try {
			HttpClient client = new DefaultHttpClient();
			String url = GameMIDletBase.baseUrl + "/gameapi/date_get_money_ddz.php?userOid=" + userOid + "&gemetype=" + GameMIDletBase.gameType;
			HttpPost post = new HttpPost(url);
			HttpResponse response = client.execute(post);
			// A non-200 status ends the thread with no toast and no message.
			if (response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(response.getEntity());
				JSONObject json = (JSONObject) (new JSONTokener(body)).nextValue();
				boolean success = json.getBoolean("state");
				if (!success) {
					GameMIDletBase.uiHandler.showToast("获取赠送金币错误，请稍后重试");
				} else if (success) {
					String sentScore = json.getString("sentScore");
					// A non-numeric sentScore throws here, which skips the message and ends in the
					// catch. For example, "0" leaves coinAmount unchanged but the message is still
					// sent.
					if (Integer.parseInt(sentScore) > 0) {
						GameMIDletBase.coinAmount = json.getString("totalScore");
					}
					String sendMsg = json.getString("sendMsg");
					System.out.println("dev9999999999======url=sMoney===" + sentScore);
					System.out.println("dev9999999999======url=smInfo===" + sendMsg);
					List<String> result = new ArrayList<String>();
					result.add(sentScore);
					result.add(sendMsg);
					Message message = GameMIDletBase.uiHandler.obtainMessage();
					message.what = 90000;
					message.obj = result;
					GameMIDletBase.uiHandler.sendMessage(message);
				} else {
					GameMIDletBase.uiHandler.showToast("获取赠送金币未知错误，请重试");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
