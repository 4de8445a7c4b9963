package main.alipay;

import org.json.JSONObject;

import java.net.URLEncoder;

import main.rbrs.OWeb;
import main.rbrs.XGameValue;

/**
 * 支付服务器的请求。地址来自 MyUtils.getUrlByServer 读到的配置，参数放在查询串中，应答为 JSON。
 */
public class MHttpUtils {

	/**
	 * Params are key/value pairs. An odd count throws inside the try, and the method then returns
	 * null.
	 */
	private static JSONObject get(String url, String... params) {
		try {
			StringBuilder sb = new StringBuilder(url);
			for (int i = 0; i < params.length; i += 2) {
				// The first pair uses "?" unless the url already has a query, in which case it
				// uses "&". Null values are sent as empty.
				sb.append(i == 0 ? (url.contains("?") ? "&" : "?") : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			String body = OWeb.GetUrl(sb.toString());
			// An empty body, a failed request, or JSON that cannot be parsed all give null.
			return body == null || body.length() == 0 ? null : new JSONObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 用户的 code，失败时为 null
	 */
	public String getCode(String channel, String uid) {
		JSONObject o = get(XGameValue.urlPathGetCode, "channel", channel, "uid", uid);
		// A missing "code" field gives null, not an empty string.
		return o == null ? null : o.optString("code", null);
	}

	/**
	 * {token, ts}，失败时为 null
	 */
	public String[] getUserATs(String channel) {
		JSONObject o = get(XGameValue.urlPathGetUserATs, "channel", channel);
		// Both fields must be present, or the result is null.
		if (o == null || !o.has("token") || !o.has("ts"))
			return null;
		return new String[] { o.optString("token"), o.optString("ts") };
	}

	/**
	 * 建立订单：{订单号, 价格, 商品名}，失败时为 null
	 */
	public String[] getGenerateOrder(String code, String token, String channel, String ts, String uid, String goodsId) {
		JSONObject o = get(XGameValue.urlForGenerate, "code", code, "token", token, "channel", channel, "ts", ts,
				"uid", uid, "goods_id", goodsId);
		if (o == null || !o.has("order"))
			return null;
		return new String[] { o.optString("order"), o.optString("price"), o.optString("goods_name") };
	}

	/**
	 * 通知服务器订单已支付；服务器确认时返回 1，否则返回 0
	 */
	public int SendServerNotify(String code, String token, String channel, String ts, String uid, String order,
			String merOrder, Integer price, String goodsId) {
		JSONObject o = get(XGameValue.urlForNotify, "code", code, "token", token, "channel", channel, "ts", ts,
				"uid", uid, "order", order, "mer_order", merOrder, "price", String.valueOf(price), "goods_id", goodsId);
		// A missing status, or any failure, counts as 0.
		return o == null ? 0 : o.optInt("status", 0);
	}
}
