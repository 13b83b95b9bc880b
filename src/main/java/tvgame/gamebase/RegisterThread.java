/*
 * Registers an account on a background thread. It shows a loading indicator, then posts the user
 * name, nick, password, email and a channel value taken from midlet.defaultPassword to the
 * registration endpoint. It reads state and errorInfo from the JSON reply. On success it shows a
 * toast, cancels the registration dialog and starts a LoginByEmailThread with the same name and
 * password. On failure it shows the server's errorInfo as a toast, and exceptions show a generic
 * error toast.
 */
package tvgame.gamebase;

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

final class RegisterThread extends Thread {
	final GameMIDletBase midlet;
	private String email;
	private String password;
	private String userName;
	private String nick;
	private RegisterThread(final GameMIDletBase midlet, final String email, final String userName, final String nick, final String password) {
		this.midlet = midlet;
		this.email = email;
		this.nick = nick;
		this.password = password;
		this.userName = userName;
	}

	RegisterThread(GameMIDletBase midlet, String email, String userName, String nick, String password, byte marker) {
		this(midlet, email, userName, nick, password);
	}
	public final void run() {

		GameMIDletBase.uiHandler.showLoading("正在注册中，请稍后");
		List params = new ArrayList();
		try {
			// Name and nick are percent-encoded here and then encoded again by the form entity. If
			// encoding throws after the name is added, nick is left out of the request.
			String encodedUserName = URLEncoder.encode(this.userName, "utf-8");
			params.add(new BasicNameValuePair("userName", encodedUserName));
			String encodedNick = URLEncoder.encode(this.nick, "utf-8");
			params.add(new BasicNameValuePair("nick", encodedNick));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("userPwd", this.password));
		params.add(new BasicNameValuePair("userEmail", this.email));
		// The sentChannel field takes its value from midlet.defaultPassword.
		params.add(new BasicNameValuePair("sentChannel", this.midlet.defaultPassword));

		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(GameMIDletBase.baseUrl + "/gameapi/check_reg_addnick_email_channel.php");
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(response.getEntity());
				JSONObject json = (JSONObject) (new JSONTokener(body)).nextValue();
				boolean success = json.getBoolean("state");
				// errorInfo is read before state is checked, so a reply without it throws even
				// when state is true and ends in the generic error toast.
				String errorInfo = json.getString("errorInfo");
				if (!success) {
					System.out.println("此用户名存在，请换一个用户名");
					GameMIDletBase.uiHandler.showToast(errorInfo);
				} else if (success) {
					System.out.println("注册成功");
					GameMIDletBase.uiHandler.showToast("恭喜，自动注册成功");
					// The dialog is closed before login starts. Login gets the raw user name,
					// which LoginByEmailThread encodes itself.
					midlet.registerDialog.cancel();
					(new LoginByEmailThread(midlet, this.userName,password, (byte) 0)).start();
				} else {
					GameMIDletBase.uiHandler.showToast("未知错误，注册失败，请退出后重试");
				}
			}

		} catch (Exception e) {
			System.out.println(e.toString());
			GameMIDletBase.uiHandler.showToast("未知错误，注册失败，请退出后重试");
		}
	}
}
