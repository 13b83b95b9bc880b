/*
 * The constant's name is the wire text: encode writes it and decode reads it back with valueOf.
 */
package tvgame.net;

/** The channel a message travels on; table messages travel on GAME. */
public enum MessageChannel {
	GAME
}
