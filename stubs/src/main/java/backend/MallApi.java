/*
 * Backend stand-in (see Server): the mall server behind the hosts mall.carclub.example and
 * portal.carclub.example, which the app's mall web view loads. A GET gives a plain HTML page for the
 * user the URL names (the member page calls the app's JavaScript bridge WebViewFunc). A POST to
 * aip/<shopid>/<squid>/<uid> (the page's aipweburl) is the QR-code exchange, flat JSON without the
 * envelope, reply {"code", "message"}: the scanner reports {shopid, squid, uid: 0, code} and the
 * member's own-QR screen polls {shopid, squid: 0, uid} until its code was scanned (code "0").
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

class MallApi {

	static final String MALL = "mall.carclub.example";
	static final String PORTAL = "portal.carclub.example";
	/** where the member page tells the app to report and poll scans */
	static final String AIP = "http://" + MALL + "/aip";

	static void register(Server s) {
		s.hosts.put(MALL, ex -> serve(ex, s.store));
		s.hosts.put(PORTAL, ex -> serve(ex, s.store));
	}

	static void serve(HttpExchange ex, Store store) throws java.io.IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath().replaceAll("^/+", "").replaceAll("/{2,}", "/");
		String text = new String(Server.read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		try {
			if (ex.getRequestMethod().equals("POST") && host.equals(MALL) && path.startsWith("aip/")) {
				JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
				JSONObject reply;
				synchronized (store) {
					reply = body.has("code") ? scan(body, store) : poll(body, store);
				}
				Server.send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			String page;
			synchronized (store) {
				page = ex.getRequestMethod().equals("GET") ? page(host, path, uri.getRawQuery(), store) : null;
			}
			send(ex, page == null ? 404 : 200, page == null ? html("没有这个页面", "") : page);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, html("出错了", "<p>" + escape(String.valueOf(e)) + "</p>"));
		}
	}

	/** the scanner's report: the member whose code was read is seen by the next poll of that shop and member */
	static JSONObject scan(JSONObject body, Store store) throws Exception {
		String uid = member(body.optString("code"));
		if (uid == null || store.find("users", "id", uid) == null) {
			return new JSONObject().put("code", "1").put("message", "不是本站会员的二维码");
		}
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("mall_scan"));
		row.put("shopid", body.optString("shopid"));
		row.put("squid", body.optString("squid"));
		row.put("uid", uid);
		store.table("mall_scans").add(row);
		return new JSONObject().put("code", "0").put("message", "扫码成功");
	}

	/** the own-QR screen's poll: "0" once a scan of this member for this shop came in (and is then used up) */
	static JSONObject poll(JSONObject body, Store store) throws Exception {
		for (Iterator<JSONObject> it = store.table("mall_scans").iterator(); it.hasNext(); ) {
			JSONObject row = it.next();
			if (row.getString("shopid").equals(body.optString("shopid")) && row.getString("uid").equals(body.optString("uid"))) {
				it.remove();
				return new JSONObject().put("code", "0").put("message", "扫码成功");
			}
		}
		return new JSONObject().put("code", "1").put("message", "等待扫码");
	}

	/**
	 * The member id in a scanned code. The own-QR screen shows B64(t), where t is B64(uid + "aaaa" + UUID)
	 * with its first 6 characters moved to the end after the next 7; null if the code is not of that form.
	 */
	static String member(String code) {
		try {
			String t = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8);
			int n = t.length();
			if (n < 13) {
				return null;
			}
			String a = t.substring(n - 6) + t.substring(n - 13, n - 6) + t.substring(0, n - 13);
			String s = new String(Base64.getDecoder().decode(a), StandardCharsets.UTF_8);
			int cut = s.length() - 36 - 4;
			if (cut < 0 || !s.startsWith("aaaa", cut)) {
				return null;
			}
			UUID.fromString(s.substring(cut + 4));
			return s.substring(0, cut);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** the page a GET names, or null. The mall routes by the query: "?/<route>&<params>" */
	static String page(String host, String path, String rawQuery, Store store) throws Exception {
		String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery, "UTF-8");
		String route = query.replaceAll("&.*", "");
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		if (host.equals(MALL) && path.isEmpty() && route.equals("/member/user/login/7chehuiauto")) {
			JSONObject user = store.user(params.get("usn"));
			return user == null ? null : memberPage(user, "http://" + MALL + "/?" + rawQuery, store);
		}
		if (host.equals(MALL) && path.isEmpty() && route.startsWith("/mobile/home/userXiaofeichaxun/")) {
			JSONObject user = store.find("users", "id", route.substring(route.lastIndexOf('/') + 1));
			return user == null ? null : html("车辆查询", "<p>会员：" + escape(user.optString("username")) + "</p><p>手机：" + escape(user.optString("mobile")) + "</p>");
		}
		if (host.equals(PORTAL) && path.equals("Sys/Login")) {
			JSONObject user = store.find("users", "mobile", params.get("mobile"));
			return user == null ? null : html("接车", "<p>接车员：" + escape(user.optString("username")) + "</p><p>手机：" + escape(user.optString("mobile")) + "</p>");
		}
		return null;
	}

	/** the member's mall page: goods to buy (pay screen), the own QR code and the scanner, through WebViewFunc */
	static String memberPage(JSONObject user, String home, Store store) throws Exception {
		JSONObject mall = store.seed().getJSONObject("mall");
		String shopid = String.valueOf(mall.getInt("shopid"));
		String uid = String.valueOf(user.getInt("id"));
		StringBuilder b = new StringBuilder("<p>会员：" + escape(user.optString("username")) + "</p><ul>");
		for (int i = 0; i < mall.getJSONArray("goods").length(); i++) {
			JSONObject goods = mall.getJSONArray("goods").getJSONObject(i);
			String price = String.format("%.2f", goods.getDouble("price"));
			String order = "YG" + store.nextId("mall_order");
			b.append("<li>").append(escape(goods.getString("name"))).append(" ￥").append(price)
					.append(" <a href=\"javascript:WebViewFunc.jsCallWebView(").append(args(home, "1", "http://" + MALL + "/?/mobile/pay/notify/" + order, home, order, goods.getString("name"), "1", price))
					.append(")\">购买</a></li>");
		}
		b.append("</ul><p><a href=\"javascript:WebViewFunc.jsCallWebViewShenqing(").append(args(shopid, uid, home, AIP, "请向商家出示二维码\n点击二维码可刷新")).append(")\">我的二维码</a></p>");
		b.append("<p><a href=\"javascript:WebViewFunc.jsCallWebViewSaoyiSao(").append(args(shopid, uid, home, AIP)).append(")\">扫一扫</a></p>");
		b.append("<p id=\"state\"></p><script>function SuccessCallback(){document.getElementById('state').innerHTML='支付成功';}"
				+ "function FailedCallback(){document.getElementById('state').innerHTML='支付失败';}</script>");
		return html("会员云购", b.toString());
	}

	/** JavaScript string arguments inside an HTML attribute */
	static String args(String... values) {
		StringBuilder b = new StringBuilder();
		for (String v : values) {
			b.append(b.length() == 0 ? "'" : ",'").append(escape(v.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n"))).append("'");
		}
		return b.toString();
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static void send(HttpExchange ex, int status, String page) throws java.io.IOException {
		Server.send(ex, status, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
