/*
 * Posts a user id and score as form fields to the server's score endpoint for game type 9 on its
 * own thread, logs the reply on HTTP 200, then requests the same URL through JsonHttpLoader.
 */
package com.valsaren.game.ddz3;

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

import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.JsonHttpLoader;

final class ScoreUploadThread extends Thread {
	private String userOid;
	private String userScore;
	final DoudizhuScreen owner;

	private ScoreUploadThread(DoudizhuScreen screen, String oid, String score) {
		super();
		this.owner = screen;
		this.userOid = oid;
		this.userScore = score;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	ScoreUploadThread(DoudizhuScreen screen, String oid, String score, byte marker) {
		this(screen, oid, score);
	}

	@Override
	public final void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("userOid", userOid));
			params.add(new BasicNameValuePair("userScore", userScore));

			//上传成绩
			String updateScoreURL = GameMIDletBase.baseUrl + "/gameapi/update_score_all_ddz.php?gametype=" + 9;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(updateScoreURL);
			// UrlEncodedFormEntity sends the two pairs as an application/x-www-form-urlencoded
			// body.
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// Any other status is dropped silently, and no retry happens.
			if (response.getStatusLine().getStatusCode() == 200) {
				String msg = EntityUtils.toString(response.getEntity());
				System.out.println(msg);

				JsonHttpLoader.fetchJson(updateScoreURL);

				System.out.println("cy9999999999======result====" + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
