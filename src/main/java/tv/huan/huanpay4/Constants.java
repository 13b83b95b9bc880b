/*
 * Static and not final, so it can be switched at runtime.
 */
package tv.huan.huanpay4;

/**
 * Settings of the pay client. Log writes to android.util.Log only when isTest is true.
 */
public class Constants {
	public static boolean isTest = false;
}
