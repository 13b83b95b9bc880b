/*
 * Queries the platform for an account balance. It posts the request fields as a URL-style form,
 * reads huanID, accountBalance and rmbToHuan from the XML reply, and returns them in a
 * RespAccountBalance. No signature is computed or added here.
 */
package tv.huan.pay.merchart;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.ReqAccountBalance;
import tv.huan.pay.entity.RespAccountBalance;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.HttpOperation;

public class AccountBalance {
	private final Logger log = Logger.getLogger("QueryOrder");

	private String uri;

	public AccountBalance() {
		this.uri = "http://payment.paygate.example/huanTVPay/queryAccountBalanceAction.action";
	}
	
	/**平台基础地址
	 * @param baseUrl http://localhost:8080/
	 */
	public AccountBalance(String baseUrl) {
		// baseUrl must end with a slash, because the action path is appended directly to it.
		this.uri = baseUrl + "huanTVPay/queryAccountBalanceAction.action";
	}
	
	public RespAccountBalance queryAccount(ReqAccountBalance req) {
		RespAccountBalance account = new RespAccountBalance();
		try {
			log.info("账户余额查询开始...");
			String queryString = CommonUtils.objectToStringByUrl(req, null);
			String result = HttpOperation.doPost(uri, queryString);
			log.info("账户余额查询返回串：" + result);
			account.setHuanID(CommonUtils.getXmlValue(result, "huanID"));
			account.setAccountBalance(CommonUtils.getXmlValue(result, "accountBalance"));
			account.setRmbToHuan(CommonUtils.getXmlValue(result, "rmbToHuan"));
			log.info("账户余额查询结束...");
		} catch (Exception e) {
			log.error("账户余额查询失败", e);
			// Any failure overrides the "0.00" default with null so callers can detect it; huanID
			// and rmbToHuan may already be set from a reply that failed partway.
			account.setAccountBalance(null);
		}
		return account;
	}

}
