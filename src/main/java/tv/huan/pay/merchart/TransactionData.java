/*
 * Fetches transaction data. It signs the serialised request, appends the signed form to the action
 * address as a query string, and returns the raw GET response body.
 */
package tv.huan.pay.merchart;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.TransactionDataReq;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.HttpOperation;
import tv.huan.pay.util.MD5Encrypt;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

public class TransactionData {

	private static final Logger log = Logger.getLogger("TransactionData");
	private String uri;

	public TransactionData() {
		this.uri = "http://payment.paygate.example/huanTVPay/transactionDataAction.action";
	}
	
	/**平台基础地址
	 * @param baseUrl http://localhost:8080/
	 */
	public TransactionData(String baseUrl) {
		// baseUrl must end with a slash, because the action path is appended directly to it.
		this.uri = baseUrl + "huanTVPay/transactionDataAction.action";
	}

	public String queryData(TransactionDataReq req) {
		String result = "";
		try {
			// Only md5n and certificate signing are offered here; any other signType, md5
			// included, uses the certificate Signature.
			String sign = "md5n".equals(req.getSignType()) ? MD5Encrypt.getInstance()
					.encodeByCustom(CommonUtils.objectToStringByUrl(req, null), PayUtils.MD5_KEY) : 
					Signature.getInstance().sign(CommonUtils.objectToStringByUrl(req,null));
			
			String queryString = CommonUtils.objectToStringByUrl(req, sign);
			
			String requestUrl = uri + "?" + queryString;
			log.info("请求交易地址：" + requestUrl);

			result = HttpOperation.doGet(requestUrl);
		} catch (Exception e) {
			log.error("获取对账数据失败", e);
		}

		// Returns "" when anything fails, after logging the error.
		return result;
	}

}
