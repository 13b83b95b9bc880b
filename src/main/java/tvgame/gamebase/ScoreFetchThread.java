/*
 * Thread that asks the server for the user's score for this game type. On a JSON reply with state
 * true, it stores myscore in the static coinAmount and posts message 100000 carrying that string
 * to the main handler. A false state, or any exception from the network or from parsing, shows an
 * error message through the main handler instead.
 */
package tvgame.gamebase;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ScoreFetchThread extends Thread
{
  private int userOid;
  final GameMIDletBase midlet;

  ScoreFetchThread(GameMIDletBase midlet, int uid)
  {
    this.midlet = midlet;
    this.userOid = uid;
  }

  public final void run()
  {
    try
    {
      HttpClient client = new DefaultHttpClient();
      String url = GameMIDletBase.baseUrl+"/gameapi/get_score_ddz.php?userOid=" + this.userOid + "&gemetype="+GameMIDletBase.gameType;
      HttpPost post = new HttpPost(url);
      HttpResponse response = client.execute(post);
      // A non-200 status falls through with no message and no change to coinAmount.
      if (response.getStatusLine().getStatusCode() == 200)
      {
        String result = EntityUtils.toString(response.getEntity());
           System.out.println("kx5555===result="+result);
        JSONObject obj = (JSONObject)new JSONTokener(result).nextValue();
        boolean state = obj.getBoolean("state");
        Message msg;
        if (!state)
        {
        	GameMIDletBase.mainHandler.showMessage("获取财富错误，请重试");
        }
        else if (state)
        {
      	  // coinAmount keeps the score as the string the server sent and is not parsed as a number
      	  // here.
      	  GameMIDletBase.coinAmount = obj.getString("myscore");
          msg = GameMIDletBase.mainHandler.obtainMessage();
          msg.what = 100000;
          msg.obj = GameMIDletBase.coinAmount;
          GameMIDletBase.mainHandler.sendMessage(msg);
        }
        else{
            GameMIDletBase.mainHandler.showMessage("获取财富未知错误，请重试");
        }
      }
    }
    catch (Exception e)
    {
      // Network or parse errors are told, and coinAmount keeps its previous value.
      e.printStackTrace();
      GameMIDletBase.mainHandler.showMessage("获取财富错误，请重试");
    }
  }

}
