/*
 * A background thread that posts the user's id and score as form fields to the server's
 * cash-to-money endpoint for the current game type. On an HTTP 200 it prints the response body and
 * then requests the same URL through JsonHttpLoader.fetchJson. Any exception is caught and
 * printed, and nothing is reported to the UI.
 */
package tvgame.gamebase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class CashToMoneyThread extends Thread {
	final GameMIDletBase midlet;
	private String userOid;
	private String userScore;
	private CashToMoneyThread(final GameMIDletBase midlet, final String userOid,final String userScore) {
		this.midlet = midlet;
		this.userOid =userOid;
		this.userScore=userScore;
	}
	CashToMoneyThread(final GameMIDletBase midlet, final String userOid,final String userScore, final byte marker) {
		this(midlet, userOid,userScore);
	}

	public final void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("userOid", userOid));
			params.add(new BasicNameValuePair("userScore", userScore));

			// The game type travels in the query string, while userOid and userScore go in the
			// form-encoded body.
			String url=GameMIDletBase.baseUrl + "/gameapi/cash_to_money_ddz.php?gametype=" + GameMIDletBase.gameType;
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client.execute(post);
			// Responses with any other status end the thread without output.
			if (response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(response.getEntity());
				System.out.println(body);
				JsonHttpLoader.fetchJson(url);
				System.out.println("dev9999999999======result====" + body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
