/*
 * Asks the platform for an order's status. It posts the request fields unsigned as a URL-style
 * form and copies queryCode and orderNum from the XML reply into a RespQueryOrder.
 */
package tv.huan.pay.merchart;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.ReqQueryOrder;
import tv.huan.pay.entity.RespQueryOrder;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.HttpOperation;

public class QueryOrder {
	private String uri;
	private static final Logger log = Logger.getLogger("QueryOrder");

	public QueryOrder() {
		this.uri = "http://payment.paygate.example/huanTVPay/queryPayOrderAction.action";
	}

	/**平台基础地址
	 * @param baseUrl http://localhost:8080/
	 */
	public QueryOrder(String baseUrl) {
		// baseUrl must end with a slash, because the action path is appended directly to it.
		this.uri = baseUrl + "huanTVPay/queryPayOrderAction.action";
	}

	/**
	 * 功能描述：订单查询
	 * 
	 * @param req
	 * @return 查询结果
	 */
	public RespQueryOrder queryOrder(ReqQueryOrder req) {
		String result;
		RespQueryOrder queryOrder = new RespQueryOrder();
		try {
			log.info("订单查询开始...");
			
			String queryString = CommonUtils.objectToStringByUrl(req, null);
			
			result = HttpOperation.doPost(this.uri, queryString);
			
			log.info("订单查询返回串：" + result);
			
			queryOrder.setQueryCode(CommonUtils.getXmlValue(result, "queryCode"));
			queryOrder.setOrderNum(CommonUtils.getXmlValue(result, "orderNum"));

			log.info("订单查询结束...");
		} catch (Exception e) {
			// Errors are only logged, and the caller gets a result whose fields are null, so a
			// null queryCode marks a failed query.
			log.error("订单查询失败", e);
		}

		return queryOrder;
	}

}
