/*
 * Maps generated view ids of the hall dialogs to names, grouped by dialog: the coin menu, then the
 * info center, score list and more-info pages.
 */
package com.tvgame.lobby.res;

import com.valsaren.game.ddz3.R;

/** Views of the hall's dialogs. */
public final class ViewIds {
	/**
	 * Coin menu: a gift button, four option buttons and cancel.
	 */
	public static int giftButton = R.id.gift_button;
	public static int option1Button = R.id.option1_button;
	public static int option2Button = R.id.option2_button;
	public static int option5Button = R.id.option5_button;
	public static int option10Button = R.id.option10_button;
	public static int cancelButton = R.id.cancel_button;
	/**
	 * The info, score and more pages each pair a WebView with a back button; the info center adds
	 * more, get and recharge buttons.
	 */
	public static int infoWebView = R.id.info_web;
	public static int infoBackButton = R.id.info_back;
	public static int infoMoreButton = R.id.info_more;
	public static int infoGetButton = R.id.info_get;
	public static int infoRechargeButton = R.id.info_recharge;
	public static int scoreWebView = R.id.score_web;
	public static int scoreBackButton = R.id.score_back;
	public static int moreWebView = R.id.more_web;
	public static int moreBackButton = R.id.more_back;
}
