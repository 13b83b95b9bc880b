/*
 * Logs in on a background thread by posting a URL-encoded user name and the password to the
 * email-login endpoint, then reads the JSON reply. When state is true, it stores name, nick,
 * nickOther, id and password in the "user_record" preferences. It then sends UI handler message
 * 50000 carrying a list of nick, id and password. When state is false, or on any exception, it
 * only shows a toast, and all UI feedback goes through GameMIDletBase.uiHandler.
 */
package tvgame.gamebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class LoginByEmailThread extends Thread {
	final GameMIDletBase midlet;

	private String userEmail;
	private String userName;
	private String userPwd;
	private String nick;
	private String nickOther;
	private String userId;
	private LoginByEmailThread(final GameMIDletBase midlet,final String username,final String password ) {

		this.midlet=midlet;
		this.userName =username;
		this.userPwd=password;
	}

	LoginByEmailThread(final GameMIDletBase midlet,final String username,final String password, final byte marker) {
		this(midlet,username,password);
	}

	public final void run() {

		List params = new ArrayList();
		try {
			// The name is percent-encoded here and encoded again by UrlEncodedFormEntity. For
			// example, a space becomes "+" here and then "%2B" on the wire.
			String encodedUserName = URLEncoder.encode(this.userName, "utf-8");
			params.add(new BasicNameValuePair("userName", encodedUserName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("userPwd", this.userPwd));
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(GameMIDletBase.baseUrl + "/gameapi/getLoginNameEmail.php");
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client.execute(post);
			// A non-200 status ends the thread with no toast and no message.
			if (response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(response.getEntity());
				System.out.println(body);
				JSONObject json = (JSONObject) (new JSONTokener(body)).nextValue();
				// The cast throws if the body is not a JSON object, and getBoolean throws if
				// "state" is missing. Both end in the catch and show the generic error toast.
				boolean success = json.getBoolean("state");
				if (!success) {
					GameMIDletBase.uiHandler.showToast("用户名不存在，请重试");
				} else if (success) {
					userEmail = json.getString("name");
					nick = json.getString("nick");
					nickOther = json.getString("nickOther");
					userId = json.getString("id");
					System.out.println(userEmail);
					// Stores under the same keys that LogoutClickListener removes. The nick is
					// stored exactly as received, without URL decoding.
					SharedPreferences preferences = midlet.getSharedPreferences("user_record", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("userName", nick);
					editor.putString("getUserNickOther", nickOther);
					editor.putString("userEmail", userEmail);
					editor.putString("userOid", userId);
					editor.putString("userPwd", userPwd);
					// commit writes synchronously on this background thread, before the UI message
					// is built.
					editor.commit();
					System.out.println("yyyyyyyyyyyyyy");

					// The payload list is ordered nick, id, password.
					List<String> list = new ArrayList<String>();
					list.add(nick);
					list.add(userId);
					list.add(userPwd);
					Message message = GameMIDletBase.uiHandler.obtainMessage();
					message.what = 50000;
					message.obj=list;
					GameMIDletBase.uiHandler.sendMessage(message);

				}  else {
					GameMIDletBase.uiHandler.showToast("未知错误，请重试！");
				}
			}

		} catch (Exception e) {
			System.out.println(e.toString());
			GameMIDletBase.uiHandler.showToast("未知错误，请重试！");
		}
	}
}
