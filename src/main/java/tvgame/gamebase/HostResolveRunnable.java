/*
 * Resolves the static domain name to an IP address string and stores it in serverHost; if the
 * lookup fails, serverHost keeps its earlier value and the stack trace is printed.
 */
package tvgame.gamebase;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class HostResolveRunnable
  implements Runnable
{
  final GameMIDletBase midlet;

  HostResolveRunnable(GameMIDletBase midlet)
  {
    this.midlet = midlet;
  }

  public final void run()
  {
    try {
		GameMIDletBase.serverHost = InetAddress.getByName(GameMIDletBase.domain).getHostAddress();
	} catch (UnknownHostException e) {
		e.printStackTrace();
	}
  }
}
