/*
 * Reads the purchase from the launching Intent and builds an md5-signed init request. It then
 * chains two background calls, each handing its response back through runOnUiThread. The single
 * TextView shows progress and then the final message. done() is the only exit: it sets the result
 * and finishes, so the caller always gets exactly one answer.
 */
package tvgame.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.valsaren.game.ddz3.R;

import tv.huan.pay.entity.ReqInitPay;
import tv.huan.pay.entity.ReqQueryOrder;
import tv.huan.pay.entity.RespInitPay;
import tv.huan.pay.entity.RespQueryOrder;
import tv.huan.pay.merchart.InitPay;
import tv.huan.pay.merchart.QueryOrder;
import tv.huan.pay.util.CommonUtils;

/**
 * Pays for one product on the payment platform (address: R.string.pay_url).
 * A worker thread opens the order with InitPay; back on the UI thread the order is shown and a
 * second worker queries it with QueryOrder. The result is RESULT_OK only when the platform answers
 * that the order is paid; otherwise RESULT_CANCELED, with what the platform said in the extra
 * "message". Started by DefaultPayClickListener / HuanPayClickListener.
 */
public class PayActivity extends Activity {
	/** queryCode of a paid order (unpaid orders answer 0). */
	public static final String PAID = "1";

	/**
	 * The whole screen: progress text first, then the message passed to done().
	 */
	private TextView text;
	/**
	 * Kept as fields because the query request after a successful init reuses them, and done()
	 * returns appSerialNo.
	 */
	private String baseUrl;
	private String appPayKey;
	private String appSerialNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(28);
		text.setText("正在连接支付平台…");
		setContentView(text);

		Intent intent = getIntent();
		// The payment platform's base address comes from resources, so InitPay and QueryOrder both
		// talk to the same host.
		baseUrl = getString(R.string.pay_url);
		appPayKey = intent.getStringExtra("appPayKey");
		appSerialNo = intent.getStringExtra("appSerialNo");
		final ReqInitPay req = new ReqInitPay();
		req.setAppPayKey(appPayKey);
		req.setAppSerialNo(appSerialNo);
		req.setProductName(intent.getStringExtra("productName"));
		req.setProductCount(intent.getStringExtra("productCount"));
		req.setProductPrice(intent.getStringExtra("productPrice"));
		req.setNoticeUrl(intent.getStringExtra("noticeUrl"));
		// which pay button started this (0 default, 1 huan); it comes back in the notice
		req.setExtension("huan=" + intent.getIntExtra("huan", 0));
		// Local time as 14 digits, year first down to the second.
		req.setDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		req.setSignType("md5");

		// The init call does network I/O, so it runs off the UI thread; the response is handled on
		// the UI thread so onInit may touch the view.
		new Thread("PayInit") {
			public void run() {
				final RespInitPay resp = new InitPay(baseUrl).init(req);
				runOnUiThread(new Runnable() {
					public void run() {
						onInit(resp);
					}
				});
			}
		}.start();
	}

	private void onInit(RespInitPay resp) {
		// The user may have backed out while the request ran; the result is then left as it is and
		// nothing else happens.
		if (isFinishing()) {
			return;
		}
		// No token means the platform opened no order. The message is the platform's error text,
		// or a fixed no-answer text when that is blank too.
		if (CommonUtils.isBlank(resp.getTokenId())) {
			done(RESULT_CANCELED, CommonUtils.isBlank(resp.getErrorInfo()) ? "支付平台无应答" : resp.getErrorInfo());
			return;
		}
		text.setText("订单 " + appSerialNo + " 查询中…");
		final ReqQueryOrder req = new ReqQueryOrder();
		req.setAppPayKey(appPayKey);
		req.setAppSerialNo(appSerialNo);
		new Thread("PayQuery") {
			public void run() {
				final RespQueryOrder resp = new QueryOrder(baseUrl).queryOrder(req);
				runOnUiThread(new Runnable() {
					public void run() {
						onQuery(resp);
					}
				});
			}
		}.start();
	}

	private void onQuery(RespQueryOrder resp) {
		if (isFinishing()) {
			return;
		}
		// Compared as PAID.equals(...) so a null queryCode does not throw here and goes on to the
		// blank check.
		if (PAID.equals(resp.getQueryCode())) {
			done(RESULT_OK, "订单 " + resp.getOrderNum() + " 已支付");
		} else if (CommonUtils.isBlank(resp.getQueryCode())) {
			done(RESULT_CANCELED, "支付平台无应答");
		} else {
			done(RESULT_CANCELED, "订单 " + resp.getOrderNum() + " 未支付 (queryCode " + resp.getQueryCode() + ")");
		}
	}

	/**
	 * The same message is shown and returned. appSerialNo goes back so the caller can match the
	 * result to the order it started.
	 */
	private void done(int resultCode, String message) {
		text.setText(message);
		Intent data = new Intent();
		data.putExtra("message", message);
		data.putExtra("appSerialNo", appSerialNo);
		setResult(resultCode, data);
		finish();
	}
}
