/*
 * Maps generated view ids of the game's dialogs to names that GameMIDletBase and DialogScreen pass
 * to findViewById to set text and attach click listeners.
 */
package com.game.ui.res;

import com.valsaren.game.ddz3.R;

/** Views of the start, login, register, pay and confirm dialogs. */
public final class ViewIds {
	/**
	 * Start dialog buttons, wired in onCreate to the login, device login, exit and register
	 * listeners.
	 */
	public static int startLoginButton = R.id.start_login;
	public static int startDeviceButton = R.id.start_device;
	public static int startExitButton = R.id.start_exit;
	public static int startRegisterButton = R.id.start_register;
	/**
	 * Login dialog; LoginClickListener is given the inflated view that holds these fields.
	 */
	public static int loginEmailEdit = R.id.login_email;
	public static int loginPasswordEdit = R.id.login_password;
	public static int loginButton = R.id.login_button;
	/**
	 * Register dialog; showRegisterDialog fills the user field with registerUser, the device
	 * identity after a 70000 message.
	 */
	public static int registerUserEdit = R.id.register_user;
	public static int registerNicknameEdit = R.id.register_nickname;
	public static int registerPasswordEdit = R.id.register_password;
	public static int registerConfirmEdit = R.id.register_confirm;
	public static int registerButton = R.id.register_button;
	public static int registerCancelButton = R.id.register_cancel;
	/**
	 * Pay dialog; startPayment sets payText to the coin title and the price in yuan.
	 */
	public static int payText = R.id.pay_text;
	public static int payButton = R.id.pay_button;
	public static int payAccountButton = R.id.pay_account_button;
	public static int payRegisterButton = R.id.pay_register_button;
	public static int payCancelButton = R.id.pay_cancel_button;
	/**
	 * Confirm dialog of DialogScreen: the OK listener leads to confirm and a reconnect, cancel
	 * only closes.
	 */
	public static int confirmText = R.id.confirm_text;
	public static int confirmOkButton = R.id.confirm_ok;
	public static int confirmCancelButton = R.id.confirm_cancel;
}
