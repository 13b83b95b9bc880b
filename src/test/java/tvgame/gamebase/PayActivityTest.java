package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import paygate.PayGateStub;

/** PayActivity against the payment platform stand-in at R.string.pay_url. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	private static PayGateStub stub;

	@BeforeClass
	public static void startPlatform() throws Exception {
		stub = PayGateStub.start(18082);
	}

	@AfterClass
	public static void stopPlatform() {
		stub.stop();
	}

	private static PayActivity start(String appSerialNo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		intent.putExtra("productName", "金币");
		intent.putExtra("productCount", "1");
		intent.putExtra("productPrice", "2");
		intent.putExtra("appSerialNo", appSerialNo);
		intent.putExtra("appPayKey", "YOUR_APP_PAY_KEY");
		intent.putExtra("noticeUrl", "http://merchant.test/notice");
		intent.putExtra("huan", 0);
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	private static void waitFinished(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void unpaidOrderIsCanceledWithWhatThePlatformSaid() throws Exception {
		PayActivity activity = start("A" + System.nanoTime());
		waitFinished(activity);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		String message = shadowOf(activity).getResultIntent().getStringExtra("message");
		assertTrue(message, message.contains("queryCode 0"));
	}

	@Test
	public void orderIsOkOnlyOnceTheTestHasPaidIt() throws Exception {
		String appSerialNo = "B" + System.nanoTime();
		// paid as soon as it is opened: the activity queries the order right after opening it
		stub.payForTest(appSerialNo);
		PayActivity activity = start(appSerialNo);
		waitFinished(activity);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
