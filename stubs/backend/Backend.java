/*
 * A small replacement of the app's backend (the server behind JApplication.INTERFACE_URL), for runs
 * and tests. JDK only, one file, Java 8 source. It keeps users, shops, products, orders, coupons,
 * evaluations, follows, posts, withdrawals and uploaded images in memory and computes every reply
 * from what it holds. It serves, under /lazy_cat/ and under /app/ alike: POST Interface.php (form or
 * multipart, the action in field "api", reply JSON {"s":0,"e":"",...}), GET images/<file>,
 * about.html and contact.html. At start it reads stubs/backend/seed.txt (relative to the working
 * directory). Run from the project root: java stubs/backend/Backend.java 8080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Backend {
	static final Charset UTF8 = StandardCharsets.UTF_8;
	static final String SEED = "stubs/backend/seed.txt";

	// ---- records held in memory; field names are the JSON keys (and the seed file's keys) ----
	static class User { String uid, phone_num = "", pwd = "", nickname = "", sex = "1", header = "", cs = "1", sta = "0",
		shop_name = "", s_header = "", s_phone = "", is_p = "1", true_name = "", identity = "0", bank_num = "0",
		weixin_num = "", pic = "", balance = "0", cash_money = "0", city = "", longitude = "", latitude = "", dateline = ""; }
	static class Photo { String img; int width, height; }
	static class Product { String id, mid, name = "", price = "0", inventory = "0", postage = "0", describe = "", sales = "0",
		state = "1", dateline = ""; List<Photo> img = new ArrayList<Photo>(); }
	static class Line { String id, name, img, price, num, postage; }
	static class Order { String id, order_sn, uid, mid, state = "1", price, postage, total_price, did = "0", full = "", minus = "",
		s_name, s_phone, s_area, s_address, expressage = "", expressage_num = "", dateline, m_dateline, is_e = "0";
		List<Line> lines = new ArrayList<Line>(); }
	static class Discount { String id, mid, money, full, limit, begin_date, end_date, dateline; int got, used; }
	static class Claim { String id, uid, dateline; Discount d; boolean used; }
	/** One score: a product's (cid set) or a shop's serve or speed score (cid ""). */
	static class Eval { String uid, cid, mid, score, content, dateline; }
	static class Post { String id, kind, uid, title = "", content = "", site = "", longitude = "", latitude = "", dateline;
		List<Photo> img = new ArrayList<Photo>(); }
	static class Cash { String id, mid, money, dateline, dateline_s = "0"; }
	/** A refused action; its message is the reply's "e". */
	static class Fail extends RuntimeException { private static final long serialVersionUID = 1L; Fail(String m) { super(m); } }

	long seq;
	String servicePhone = "";
	final List<String> cities = new ArrayList<String>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Product> products = new LinkedHashMap<String, Product>();
	final List<Order> orders = new ArrayList<Order>();
	final Map<String, Discount> discounts = new LinkedHashMap<String, Discount>();
	final List<Claim> claims = new ArrayList<Claim>();
	final List<Eval> evals = new ArrayList<Eval>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Cash> cashes = new ArrayList<Cash>();
	final List<String[]> follows = new ArrayList<String[]>(); // {gid follower, bid followed}
	final List<String[]> feedbacks = new ArrayList<String[]>(); // {uid, content, dateline}
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private HttpServer server;
	private ExecutorService pool;

	// ---- server ----
	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.seed(Paths.get(SEED));
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		b.server.createContext("/", b::handle);
		b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
		b.server.setExecutor(b.pool);
		b.server.start();
		return b;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	public static void main(String[] args) throws IOException {
		Backend b = start(Integer.parseInt(args[0]));
		System.out.println("Backend listening on http://127.0.0.1:" + b.port() + "/lazy_cat/Interface.php");
	}

	void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String sub = path.startsWith("/lazy_cat/") ? path.substring(10) : path.startsWith("/app/") ? path.substring(5) : "";
			if (sub.equals("Interface.php")) {
				Req q = parse(x);
				String json;
				synchronized (this) { json = api(q); }
				send(x, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
			} else if (sub.startsWith("images/")) {
				String name = sub.substring(7);
				byte[] b;
				synchronized (this) { b = images.get(name); }
				if (b == null) send(x, 404, "text/plain; charset=utf-8", "no such image".getBytes(UTF8));
				else send(x, 200, imageType(b, name), b);
			} else if (sub.equals("about.html") || sub.equals("contact.html")) {
				String html;
				synchronized (this) { html = page(sub); }
				send(x, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
			} else send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
	}

	// ---- request parsing: query string, urlencoded body or multipart; repeated keys kept as lists ----
	static class Req {
		final Map<String, List<String>> f = new LinkedHashMap<String, List<String>>();
		final List<byte[]> files = new ArrayList<byte[]>(); // every file part, in order, whatever its name

		void add(String k, String v) {
			List<String> l = f.get(k);
			if (l == null) f.put(k, l = new ArrayList<String>());
			l.add(v);
		}

		boolean has(String k) { return f.containsKey(k); }

		String p(String k) { List<String> l = f.get(k); return l == null ? "" : l.get(0).trim(); }

		List<String> all(String k) { List<String> l = f.get(k); return l == null ? new ArrayList<String>() : l; }
	}

	static Req parse(HttpExchange x) throws IOException {
		Req q = new Req();
		String query = x.getRequestURI().getRawQuery();
		if (query != null) form(q, query);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) o.write(buf, 0, n);
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(q, o.toByteArray(), ct);
		else form(q, new String(o.toByteArray(), UTF8));
		return q;
	}

	static void form(Req q, String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			q.add(urldec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : urldec(pair.substring(i + 1)));
		}
	}

	static String urldec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	static void multipart(Req q, byte[] b, String ct) {
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(UTF8), next = ("\r\n--" + bm.group(1)).getBytes(UTF8);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int body = indexOf(b, "\r\n\r\n".getBytes(UTF8), start), end = body < 0 ? -1 : indexOf(b, next, body + 4);
			if (end < 0) break;
			String head = new String(b, start, body - start, UTF8);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file != null) { if (end > body + 4) q.files.add(Arrays.copyOfRange(b, body + 4, end)); }
			else if (name != null) q.add(name, new String(b, body + 4, end - body - 4, UTF8));
			pos = end + 2;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- JSON writing ----
	static String json(Object o) { StringBuilder sb = new StringBuilder(); json(sb, o); return sb.toString(); }

	static void json(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				sep = ",";
				str(sb, e.getKey().toString());
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object v : (Collection<?>) o) { sb.append(sep); sep = ","; json(sb, v); }
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) sb.append(o);
		else str(sb, o == null ? "" : o.toString()); // strings are never null
	}

	static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> r = m("s", 0, "e", "");
		r.putAll(m(kv));
		return r;
	}

	/** A list reply: "data" is the page asked for by pageIndex (from 1) and displayNumber (default 20),
	 * or every row when no pageIndex is sent; "total" counts the pages (at least 1). */
	static Map<String, Object> list(List<?> rows, Req q) {
		int n = rows.size(), per = Math.max(n, 1), page = 1;
		if (q.has("pageIndex")) {
			page = Math.max(1, toInt(q.p("pageIndex"), 1));
			per = toInt(q.p("displayNumber"), 20);
			if (per < 1) per = 20;
		}
		int from = (int) Math.min(n, (long) (page - 1) * per), to = (int) Math.min(n, (long) from + per);
		return ok("data", new ArrayList<Object>(rows.subList(from, to)), "total", Math.max(1, (n + per - 1) / per));
	}

	// ---- small helpers ----
	String nid() { return String.valueOf(++seq); }

	static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

	static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

	static int toInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

	static String need(String v, String msg) { if (v.isEmpty()) throw new Fail(msg); return v; }

	static String or(String a, String b) { return a.isEmpty() ? b : a; }

	/** A non-negative decimal, or a Fail with msg. */
	static BigDecimal dec(String s, String msg) {
		try {
			BigDecimal d = new BigDecimal(s.trim());
			if (d.signum() >= 0) return d;
		} catch (NumberFormatException e) { /* refused below */ }
		throw new Fail(msg);
	}

	static String fmt(BigDecimal d) { return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString(); }

	static BigDecimal num(String s) { return dec(s, "数值有误：" + s); }

	static long idOf(String id) { try { return Long.parseLong(id); } catch (Exception e) { return 0; } }

	static <T> List<T> newestFirst(Collection<T> rows) { List<T> r = new ArrayList<T>(rows); Collections.reverse(r); return r; }

	User user(String uid) { User u = users.get(uid); if (u == null) throw new Fail("用户不存在"); return u; }

	User shop(String mid) { User u = user(mid); if (!u.sta.equals("2")) throw new Fail("店铺未通过审核"); return u; }

	Product product(String id) { Product p = products.get(id); if (p == null) throw new Fail("商品不存在"); return p; }

	Order bySn(String sn) {
		for (Order o : orders) if (o.order_sn.equals(sn)) return o;
		throw new Fail("订单不存在");
	}

	void move(Order o, String from, String to, String msg) {
		if (!o.state.equals(from)) throw new Fail(msg);
		o.state = to;
		o.m_dateline = now();
	}

	boolean follows(String gid, String bid) {
		for (String[] f : follows) if (f[0].equals(gid) && f[1].equals(bid)) return true;
		return false;
	}

	boolean onSale(Product p) { User s = users.get(p.mid); return p.state.equals("1") && s != null && s.sta.equals("2"); }

	int productCount(String mid) { int n = 0; for (Product p : products.values()) if (p.mid.equals(mid)) n++; return n; }

	/** Mean score of a shop (all its product, serve and speed scores) or of one product; 0 when none. */
	double avg(String mid, String cid) {
		double sum = 0;
		int n = 0;
		for (Eval e : evals) if (mid != null ? e.mid.equals(mid) : e.cid.equals(cid)) { sum += toInt(e.score, 0); n++; }
		return n == 0 ? 0 : sum / n;
	}

	String totalScore(String mid) { return fmt(BigDecimal.valueOf(avg(mid, null)).setScale(1, RoundingMode.HALF_UP)); }

	static double dist(String lo1, String la1, String lo2, String la2) {
		try {
			double a = Math.toRadians(Double.parseDouble(la1)), b = Math.toRadians(Double.parseDouble(la2));
			double dl = Math.toRadians(Double.parseDouble(lo2) - Double.parseDouble(lo1));
			double d = 6371000 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dl)));
			return Double.isNaN(d) ? Double.MAX_VALUE : d;
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	// ---- images ----
	List<Photo> store(List<byte[]> files) {
		List<Photo> r = new ArrayList<Photo>();
		for (byte[] b : files) {
			String t = imageType(b, "");
			String name = "u" + nid() + "_" + now() + "." + (t.startsWith("image/") ? t.substring(6).replace("jpeg", "jpg") : "img");
			images.put(name, b);
			r.add(photo(name, b));
		}
		return r;
	}

	static Photo photo(String name, byte[] b) {
		Photo f = new Photo();
		f.img = name;
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b))) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (it.hasNext()) {
				ImageReader r = it.next();
				r.setInput(in);
				f.width = r.getWidth(0);
				f.height = r.getHeight(0);
			}
		} catch (Exception e) { /* not an image we can measure: 0 x 0 */ }
		return f;
	}

	static String imageType(byte[] b, String name) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N') return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
		if (b.length > 1 && b[0] == 'B' && b[1] == 'M') return "image/bmp";
		String t = URLConnection.guessContentTypeFromName(name);
		return t != null ? t : "application/octet-stream";
	}

	/** A plain picture for an image name the seed file uses: a two-tone square coloured from the name. */
	byte[] seedImage(String name) {
		byte[] b = images.get(name);
		if (b != null) return b;
		BufferedImage im = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		int c = 0x606060 | (name.hashCode() & 0x9f9f9f);
		for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) im.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? c : c ^ 0x181818);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try { ImageIO.write(im, "png", o); } catch (IOException e) { throw new IllegalStateException(e); }
		images.put(name, o.toByteArray());
		return o.toByteArray();
	}

	// ---- seed file: "kind|key=value|..." lines ----
	void seed(Path file) throws IOException {
		if (!Files.exists(file)) { System.err.println("Backend: no seed file " + file.toAbsolutePath() + ", starting empty"); return; }
		for (String line : Files.readAllLines(file, UTF8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Map<String, String> kv = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int e = parts[i].indexOf('=');
				if (e > 0) kv.put(parts[i].substring(0, e).trim(), parts[i].substring(e + 1).trim());
			}
			String img = kv.remove("img");
			if (parts[0].equals("service")) servicePhone = kv.get("phone");
			else if (parts[0].equals("city")) cities.add(kv.get("name"));
			else if (parts[0].equals("user")) {
				User u = fill(new User(), kv);
				u.dateline = now();
				for (String n : new String[] { u.header, u.s_header, u.pic }) if (!n.isEmpty()) seedImage(n);
				users.put(u.uid, u);
				seq = Math.max(seq, idOf(u.uid));
			} else if (parts[0].equals("product")) {
				Product p = fill(new Product(), kv);
				p.dateline = now();
				for (String n : (img == null ? "" : img).split(",")) if (!n.trim().isEmpty()) p.img.add(photo(n.trim(), seedImage(n.trim())));
				products.put(p.id, p);
				seq = Math.max(seq, idOf(p.id));
			} else throw new IllegalArgumentException("seed: unknown record " + line);
		}
	}

	static <T> T fill(T o, Map<String, String> kv) {
		for (Map.Entry<String, String> e : kv.entrySet()) {
			try {
				o.getClass().getDeclaredField(e.getKey()).set(o, e.getValue());
			} catch (ReflectiveOperationException x) {
				throw new IllegalArgumentException("seed: unknown key " + e.getKey());
			}
		}
		return o;
	}

	// ---- pages ----
	String page(String name) {
		if (name.equals("about.html")) {
			int shops = 0, goods = 0;
			for (User u : users.values()) if (u.sta.equals("2")) shops++;
			for (Product p : products.values()) if (onSale(p)) goods++;
			return html("关于我们", "<p>本地商城：附近小店的商品、优惠券和动态，在这里就能看到、买到。</p><p>现有 " + shops
				+ " 家小店，" + goods + " 件商品在售。</p>");
		}
		return html("联系我们", "<p>客服电话：<a href=\"tel:" + servicePhone.replaceAll("[^0-9+]", "") + "\">" + esc(servicePhone)
			+ "</a></p><p>服务时间：每天 9:00–21:00</p>");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
			+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	// ---- reply objects (shapes of the classes in the app's result/ package) ----
	Map<String, Object> userJson(User u, String viewer) {
		return m("uid", u.uid, "nickname", u.nickname, "sex", u.sex, "header", u.header, "cs", u.cs, "shop_name", u.shop_name,
			"s_header", u.s_header, "sta", u.sta, "identity", u.identity, "bank_num", u.bank_num, "weixin_num", u.weixin_num,
			"true_name", u.true_name, "phone_num", u.phone_num, "s_phone", u.s_phone, "is_p", u.is_p, "cash_money", u.cash_money,
			"balance", u.balance, "total_score", totalScore(u.uid), "is_attention", follows(viewer, u.uid) ? "1" : "0",
			"commodity_num", String.valueOf(productCount(u.uid)), "city", u.city, "longitude", u.longitude, "latitude", u.latitude);
	}

	/** ProDetails of a user or shop; posts and product details add their own keys. */
	Map<String, Object> profile(User u) {
		return m("uid", u.uid, "mid", u.uid, "cs", u.cs, "nickname", u.nickname, "header", u.header, "sex", u.sex,
			"shop_name", u.shop_name, "s_header", u.s_header, "total_score", totalScore(u.uid),
			"commodity_num", String.valueOf(productCount(u.uid)), "site", u.city, "img", new ArrayList<Object>());
	}

	static List<Object> photos(List<Photo> l) {
		List<Object> r = new ArrayList<Object>();
		for (Photo f : l) r.add(m("img", f.img, "width", f.width, "height", f.height));
		return r;
	}

	/** Product (and ShopProduct): the thumbnail img is the first photo. */
	Map<String, Object> productJson(Product p) {
		User s = users.get(p.mid);
		Photo f = p.img.isEmpty() ? new Photo() : p.img.get(0);
		return m("id", p.id, "mid", p.mid, "name", p.name, "price", p.price, "inventory", p.inventory, "postage", p.postage,
			"describe", p.describe, "sales", p.sales, "state", p.state, "dateline", p.dateline, "img", f.img, "width", f.width,
			"height", f.height, "score", (int) Math.round(avg(null, p.id)), "shop_name", s == null ? "" : s.shop_name,
			"s_header", s == null ? "" : s.s_header);
	}

	Map<String, Object> detailJson(Product p) {
		Map<String, Object> r = profile(user(p.mid));
		r.putAll(m("id", p.id, "mid", p.mid, "uid", p.mid, "name", p.name, "price", p.price, "inventory", p.inventory,
			"postage", p.postage, "describe", p.describe, "content", p.describe, "sales", p.sales, "state", p.state,
			"dateline", p.dateline, "img", photos(p.img)));
		return r;
	}

	Map<String, Object> orderJson(Order o) {
		User s = users.get(o.mid), b = users.get(o.uid);
		List<Object> lines = new ArrayList<Object>();
		for (Line l : o.lines) lines.add(m("id", l.id, "name", l.name, "img", l.img, "price", l.price, "num", l.num,
			"postage", l.postage, "mid", o.mid, "dateline", o.dateline));
		Line f = o.lines.get(0);
		return m("id", o.id, "order_sn", o.order_sn, "uid", o.uid, "mid", o.mid, "state", o.state, "name", f.name, "img", f.img,
			"price", o.price, "postage", o.postage, "total_price", o.total_price, "did", o.did, "full", o.full, "minus", o.minus,
			"s_name", o.s_name, "s_phone", o.s_phone, "s_area", o.s_area, "s_address", o.s_address, "expressage", o.expressage,
			"expressage_num", o.expressage_num, "dateline", o.dateline, "m_dateline", o.m_dateline, "is_e", o.is_e,
			"shop_name", s.shop_name, "s_header", s.s_header, "nickname", b.nickname, "header", b.header, "product", lines);
	}

	/** Coupon as a shop offers it; is_y "2" when it has ended or none is left to claim. */
	Map<String, Object> couponJson(Discount d) {
		User s = users.get(d.mid);
		boolean dead = d.end_date.compareTo(today()) < 0 || (toInt(d.limit, 0) > 0 && d.got >= toInt(d.limit, 0));
		return m("id", d.id, "did", d.id, "mid", d.mid, "money", d.money, "full", d.full, "limit", d.limit,
			"begin_date", d.begin_date, "end_date", d.end_date, "dateline", d.dateline, "shop_name", s == null ? "" : s.shop_name,
			"already_get", String.valueOf(d.got), "already_use", String.valueOf(d.used), "is_y", dead ? "2" : "1");
	}

	Map<String, Object> postJson(Post p) {
		Map<String, Object> r = profile(users.get(p.uid));
		r.putAll(m("id", p.id, "title", p.title, "content", p.content, "site", p.site, "longitude", p.longitude,
			"latitude", p.latitude, "dateline", p.dateline, "img", photos(p.img)));
		return r;
	}

	List<Object> postRows(String kind, Set<String> who) { // who null = everyone
		List<Object> r = new ArrayList<Object>();
		for (Post p : newestFirst(posts)) if (p.kind.equals(kind) && (who == null || who.contains(p.uid))) r.add(postJson(p));
		return r;
	}

	List<Object> orderRows(String key, String id, String state) {
		List<Object> r = new ArrayList<Object>();
		for (Order o : newestFirst(orders))
			if ((key.equals("uid") ? o.uid : o.mid).equals(id) && (state.isEmpty() || o.state.equals(state))) r.add(orderJson(o));
		return r;
	}

	/** Products on sale in approved shops, newest first. */
	List<Product> catalogue() {
		List<Product> r = new ArrayList<Product>();
		for (Product p : products.values()) if (onSale(p)) r.add(p);
		r.sort((a, b) -> Long.compare(idOf(b.id), idOf(a.id)));
		return r;
	}

	List<Object> productRows(List<Product> l) {
		List<Object> r = new ArrayList<Object>();
		for (Product p : l) r.add(productJson(p));
		return r;
	}

	/** Sets a product's fields from add_commodity / up_commodity. */
	void edit(Product p, Req q) {
		String name = need(q.p("name"), "请输入商品名称");
		BigDecimal price = dec(q.p("price"), "请输入正确的价格");
		int inv = toInt(q.p("inventory"), -1);
		String postage = q.p("postage").isEmpty() ? "0" : fmt(dec(q.p("postage"), "请输入正确的邮费"));
		if (price.signum() == 0) throw new Fail("请输入正确的价格");
		if (inv < 0) throw new Fail("请输入正确的库存");
		if (q.files.size() > 5) throw new Fail("最多5张图片");
		if (q.files.isEmpty() && p.img.isEmpty()) throw new Fail("请上传商品图片");
		if (!q.files.isEmpty()) p.img = store(q.files);
		p.name = name;
		p.price = fmt(price);
		p.inventory = String.valueOf(inv);
		p.postage = postage;
		p.describe = or(q.p("describe"), q.p("desc"));
	}

	/** Optional shop place (no screen sends it yet): city and coordinates for the city filter and ord=1. */
	static void place(User u, Req q) {
		if (!q.p("city").isEmpty()) u.city = q.p("city");
		if (!q.p("longitude").isEmpty()) u.longitude = q.p("longitude");
		if (!q.p("latitude").isEmpty()) u.latitude = q.p("latitude");
	}

	// ---- actions ----
	String api(Req q) {
		Map<String, Object> r;
		try {
			r = act(q.p("api"), q);
		} catch (Fail f) {
			r = m("s", 1, "e", f.getMessage());
		} catch (RuntimeException x) {
			r = m("s", 1, "e", "服务器错误：" + x);
		}
		return json(r);
	}

	Map<String, Object> act(String api, Req q) {
		String now = now();
		switch (api) {
		// -- accounts and profiles --
		case "register": {
			String phone = need(q.p("phone"), "请输入手机号"), pwd = need(q.p("pwd"), "请输入密码");
			for (User u : users.values()) if (u.phone_num.equals(phone)) throw new Fail("该手机号已注册");
			User u = new User();
			u.uid = nid();
			u.phone_num = phone;
			u.pwd = pwd;
			u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
			u.dateline = now;
			users.put(u.uid, u);
			return ok("data", userJson(u, ""));
		}
		case "login": {
			for (User u : users.values()) {
				if (!u.phone_num.equals(q.p("phone"))) continue;
				if (!u.pwd.equals(q.p("pwd"))) throw new Fail("密码错误");
				return ok("data", userJson(u, ""));
			}
			throw new Fail("该手机号未注册");
		}
		case "user_info":
			return ok("data", userJson(user(q.p("uid")), q.p("uuid")));
		case "up_user_info": {
			User u = user(q.p("uid"));
			String name = or(q.p("name"), q.p("nickname"));
			if (!name.isEmpty()) u.nickname = name;
			if (q.p("sex").equals("1") || q.p("sex").equals("2")) u.sex = q.p("sex");
			if (!q.files.isEmpty()) u.header = store(q.files).get(0).img;
			return ok();
		}
		case "up_user_attestation": {
			User u = user(q.p("uid"));
			String[] v = { need(q.p("shop_name"), "请填写店铺名称"), need(q.p("true_name"), "请填写真实姓名"),
				need(q.p("identity"), "请填写身份证号"), need(q.p("bank_num"), "请填写银行卡号"), need(q.p("weixin_num"), "请填写微信号") };
			if (q.files.isEmpty() && u.pic.isEmpty()) throw new Fail("请上传证件照");
			if (!q.files.isEmpty()) u.pic = store(q.files).get(0).img;
			u.shop_name = v[0];
			u.true_name = v[1];
			u.identity = v[2];
			u.bank_num = v[3];
			u.weixin_num = v[4];
			u.sta = "1";
			place(u, q);
			return ok();
		}
		case "audit": { // operator action: approve (2) or reject (3) a shop application
			User u = user(q.p("uid"));
			if (!q.p("sta").equals("2") && !q.p("sta").equals("3")) throw new Fail("sta 只能是 2（通过）或 3（拒绝）");
			if (u.sta.equals("0")) throw new Fail("该用户没有提交开店申请");
			u.sta = q.p("sta");
			u.cs = u.sta.equals("2") ? "2" : "1";
			return ok();
		}
		case "up_shop_info": {
			User u = user(q.p("uid"));
			if (!q.files.isEmpty()) u.s_header = store(q.files).get(0).img;
			if (q.has("s_phone")) u.s_phone = q.p("s_phone");
			if (q.p("is_p").equals("1") || q.p("is_p").equals("2")) u.is_p = q.p("is_p");
			place(u, q);
			return ok();
		}
		case "feedback": {
			User u = user(q.p("uid"));
			feedbacks.add(new String[] { u.uid, need(q.p("content"), "请输入反馈内容"), now });
			return ok();
		}
		// -- catalogue --
		case "all_city": {
			Set<String> names = new LinkedHashSet<String>(cities);
			for (User u : users.values()) if (u.sta.equals("2") && !u.city.isEmpty()) names.add(u.city);
			List<Object> r = new ArrayList<Object>();
			for (String c : names) r.add(m("city", c));
			return ok("data", r);
		}
		case "filtrate_commodity": {
			List<Product> l = new ArrayList<Product>();
			for (Product p : catalogue()) if (q.p("city").isEmpty() || users.get(p.mid).city.equals(q.p("city"))) l.add(p);
			final String lo = q.p("longitude"), la = q.p("latitude");
			if (q.p("ord").equals("1")) l.sort(Comparator.comparingDouble(p -> dist(lo, la, users.get(p.mid).longitude, users.get(p.mid).latitude)));
			else if (q.p("ord").equals("2")) l.sort((a, b) -> toInt(b.sales, 0) - toInt(a.sales, 0));
			else if (q.p("ord").equals("3")) l.sort((a, b) -> Double.compare(avg(null, b.id) * 100 + avg(b.mid, null), avg(null, a.id) * 100 + avg(a.mid, null)));
			return list(productRows(l), q);
		}
		case "search_commodity": {
			String k = q.p("keyword").toLowerCase(Locale.ROOT);
			List<Product> l = new ArrayList<Product>();
			for (Product p : catalogue())
				if ((p.name + "\n" + p.describe + "\n" + users.get(p.mid).shop_name).toLowerCase(Locale.ROOT).contains(k)) l.add(p);
			return list(productRows(l), q);
		}
		case "merchant_commodity_list": {
			List<Product> l = new ArrayList<Product>();
			for (Product p : newestFirst(products.values()))
				if (p.mid.equals(q.p("mid")) && p.name.toLowerCase(Locale.ROOT).contains(q.p("keyword").toLowerCase(Locale.ROOT))) l.add(p);
			return list(productRows(l), q);
		}
		case "commodity_detail":
			return ok("data", detailJson(product(q.p("id"))));
		case "add_commodity": {
			User s = shop(q.p("uid"));
			Product p = new Product();
			p.mid = s.uid;
			edit(p, q);
			p.id = nid();
			p.dateline = now;
			products.put(p.id, p);
			return ok("id", p.id);
		}
		case "up_commodity":
			edit(product(q.p("id")), q);
			return ok();
		case "del_commodity":
			products.remove(product(q.p("id")).id);
			return ok();
		case "shop_cart": {
			List<Object> r = new ArrayList<Object>();
			for (String id : new LinkedHashSet<String>(Arrays.asList(q.p("ids").split("\\|")))) {
				Product p = products.get(id.trim());
				if (p == null || !onSale(p)) continue;
				Map<String, Object> j = productJson(p);
				j.put("count", 1);
				j.put("isChecked", true);
				r.add(j);
			}
			if (r.isEmpty()) throw new Fail("购物车里的商品已不存在");
			return ok("data", r);
		}
		// -- orders --
		case "submit_indent": {
			User b = user(q.p("uid"));
			need(q.p("s_name"), "请填写收件人信息");
			Map<String, String> dids = new HashMap<String, String>();
			Map<String, List<Line>> shops = new LinkedHashMap<String, List<Line>>();
			for (String v : q.all("mid_price[]")) {
				String[] a = v.split("\\|", -1);
				dids.put(a[0].trim(), a.length > 2 ? or(a[2].trim(), "0") : "0");
				shops.put(a[0].trim(), new ArrayList<Line>());
			}
			for (String v : q.all("commodity_arr[]")) {
				String[] a = v.split("\\|", -1);
				Product p = product(a[0].trim());
				int n = toInt(a.length > 1 ? a[1] : "1", 0);
				if (n < 1) throw new Fail("购买数量有误");
				if (!onSale(p)) throw new Fail("商品已下架：" + p.name);
				if (toInt(p.inventory, 0) < n) throw new Fail("库存不足：" + p.name);
				Line l = new Line();
				l.id = p.id;
				l.name = p.name;
				l.img = p.img.isEmpty() ? "" : p.img.get(0).img;
				l.price = p.price;
				l.num = String.valueOf(n);
				l.postage = p.postage;
				if (!shops.containsKey(p.mid)) shops.put(p.mid, new ArrayList<Line>());
				shops.get(p.mid).add(l);
			}
			if (shops.isEmpty()) throw new Fail("没有要购买的商品");
			List<Order> made = new ArrayList<Order>();
			for (Map.Entry<String, List<Line>> e : shops.entrySet()) {
				if (e.getValue().isEmpty()) throw new Fail("店铺没有对应的商品：" + e.getKey());
				Order o = new Order();
				o.uid = b.uid;
				o.mid = e.getKey();
				o.lines = e.getValue();
				BigDecimal goods = BigDecimal.ZERO, post = BigDecimal.ZERO, minus = BigDecimal.ZERO;
				for (Line l : o.lines) {
					goods = goods.add(num(l.price).multiply(new BigDecimal(l.num)));
					post = post.add(num(l.postage));
				}
				String did = dids.containsKey(o.mid) ? dids.get(o.mid) : "0";
				if (!did.equals("0")) {
					Claim c = null;
					for (Claim k : claims) if (k.uid.equals(b.uid) && k.d.id.equals(did)) c = k;
					if (c == null || !c.d.mid.equals(o.mid)) throw new Fail("优惠券无效");
					if (goods.add(post).compareTo(num(c.d.full)) < 0) throw new Fail("未达到优惠券的使用金额");
					o.did = did;
					o.full = c.d.full;
					o.minus = c.d.money;
					minus = num(c.d.money);
				}
				o.price = fmt(goods);
				o.postage = fmt(post);
				o.total_price = fmt(goods.add(post).subtract(minus).max(BigDecimal.ZERO));
				o.s_name = q.p("s_name");
				o.s_phone = q.p("s_phone");
				o.s_area = q.p("s_area");
				o.s_address = q.p("s_address");
				o.dateline = o.m_dateline = now;
				made.add(o);
			}
			List<String> info = new ArrayList<String>();
			for (Order o : made) {
				o.id = nid();
				o.order_sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
				orders.add(o);
				info.add(o.order_sn + "|" + o.mid + "|" + o.total_price);
			}
			return ok("order_info", info);
		}
		case "payment": { // arr[] = "order_sn|mid|price" (one or many), or order_sn
			List<Order> l = new ArrayList<Order>();
			List<String> sns = new ArrayList<String>();
			for (String v : q.all("arr[]")) sns.add(v.split("\\|")[0].trim());
			if (!q.p("order_sn").isEmpty()) sns.add(q.p("order_sn"));
			if (sns.isEmpty()) throw new Fail("缺少订单号");
			for (String sn : sns) {
				Order o = bySn(sn);
				if (!o.state.equals("1") && !o.state.equals("2")) throw new Fail("订单不能付款：" + sn);
				l.add(o);
			}
			for (Order o : l) {
				if (!o.state.equals("1")) continue; // paid already: a repeated report changes nothing
				move(o, "1", "2", "");
				for (Line ln : o.lines) {
					Product p = products.get(ln.id);
					if (p == null) continue;
					p.sales = String.valueOf(toInt(p.sales, 0) + toInt(ln.num, 0));
					p.inventory = String.valueOf(Math.max(0, toInt(p.inventory, 0) - toInt(ln.num, 0)));
				}
			}
			return ok();
		}
		case "my_indent": {
			List<Object> r = orderRows("uid", q.p("uid"), q.p("state"));
			return ok("data", r, "indent_num", r.size());
		}
		case "merchant_indent": {
			List<Object> r = orderRows("mid", q.p("mid"), q.p("state"));
			return ok("data", r, "indent_num", r.size());
		}
		case "search_indent_m": {
			String k = q.p("keyword");
			List<Object> r = new ArrayList<Object>();
			for (Order o : newestFirst(orders)) {
				if (!o.mid.equals(q.p("mid"))) continue;
				StringBuilder text = new StringBuilder(o.order_sn + "\n" + o.s_name + "\n" + o.s_phone);
				for (Line l : o.lines) text.append('\n').append(l.name);
				if (text.toString().contains(k)) r.add(orderJson(o));
			}
			return ok("data", r, "indent_num", r.size());
		}
		case "affirm_indent": {
			Order o = bySn(q.p("order_sn"));
			if (!o.state.equals("1")) throw new Fail("只能修改待付款订单的价格");
			o.total_price = fmt(dec(q.p("total_price"), "请输入正确的价格"));
			o.m_dateline = now;
			return ok();
		}
		case "cancel_indent":
			move(bySn(q.p("order_sn")), "1", "5", "只能取消待付款的订单");
			return ok();
		case "shipments": {
			Order o = bySn(q.p("order_sn"));
			String ex = need(q.p("expressage"), "请填写快递公司"), num = need(q.p("expressage_num"), "请填写快递单号");
			move(o, "2", "3", "只能给已付款的订单发货");
			o.expressage = ex;
			o.expressage_num = num;
			return ok();
		}
		case "confirm": {
			Order o = bySn(q.p("order_sn"));
			move(o, "3", "4", "只能确认已发货的订单");
			User s = users.get(o.mid);
			s.balance = fmt(num(s.balance).add(num(o.total_price)));
			return ok();
		}
		case "del_indent": {
			for (Order o : orders)
				if (o.id.equals(q.p("id"))) {
					if (!o.state.equals("5")) throw new Fail("只能删除已关闭的订单");
					orders.remove(o);
					return ok();
				}
			throw new Fail("订单不存在");
		}
		case "issue_evaluate": {
			User u = user(q.p("uid"));
			List<Eval> l = new ArrayList<Eval>();
			String[][] shopScores = { { "", q.p("serve_score"), "" }, { "", q.p("speed_score"), "" } };
			List<String[]> all = new ArrayList<String[]>(Arrays.asList(shopScores));
			for (String v : q.all("evaluate_arr[]")) all.add(v.split("\\|", 3));
			if (all.size() == 2) throw new Fail("缺少商品评价");
			for (String[] a : all) {
				Eval e = new Eval();
				e.uid = u.uid;
				e.cid = a[0].trim();
				Product p = products.get(e.cid);
				e.mid = p != null ? p.mid : user(q.p("mid")).uid;
				int sc = toInt(a.length > 1 ? a[1] : "", -1);
				if (sc < 0 || sc > 10) throw new Fail("评分应为 0 到 10");
				e.score = String.valueOf(sc);
				e.content = a.length > 2 ? a[2].trim() : "";
				e.dateline = now;
				l.add(e);
			}
			evals.addAll(l);
			return ok();
		}
		case "indent_evaluate": {
			Order o = bySn(q.p("order_sn"));
			if (!o.state.equals("4")) throw new Fail("只能评价已完成的订单");
			o.is_e = "1";
			return ok();
		}
		case "commodity_evaluate": {
			List<Object> r = new ArrayList<Object>();
			for (Eval e : newestFirst(evals)) {
				if (!e.cid.equals(q.p("id"))) continue;
				User u = users.get(e.uid);
				r.add(m("score", e.score, "content", e.content, "dateline", e.dateline, "uid", u.uid, "nickname", u.nickname,
					"header", u.header, "sex", u.sex));
			}
			return list(r, q);
		}
		// -- coupons --
		case "add_discount": {
			User s = shop(q.p("mid"));
			Discount d = new Discount();
			BigDecimal money = dec(q.p("money"), "请输入正确的优惠金额"), full = dec(q.p("full"), "请输入正确的满减金额");
			if (money.signum() == 0 || (full.signum() > 0 && money.compareTo(full) > 0)) throw new Fail("优惠金额应大于0且不超过满减金额");
			int limit = q.p("limit").isEmpty() ? 0 : toInt(q.p("limit"), -1);
			if (limit < 0) throw new Fail("请输入正确的发放数量");
			d.begin_date = q.p("begin_date");
			d.end_date = q.p("end_date");
			if (!d.begin_date.matches("\\d{4}-\\d{2}-\\d{2}") || !d.end_date.matches("\\d{4}-\\d{2}-\\d{2}")
				|| d.begin_date.compareTo(d.end_date) > 0) throw new Fail("请输入正确的起止日期（yyyy-MM-dd）");
			d.id = nid();
			d.mid = s.uid;
			d.money = fmt(money);
			d.full = fmt(full);
			d.limit = String.valueOf(limit);
			d.dateline = now;
			discounts.put(d.id, d);
			return ok("id", d.id);
		}
		case "merchant_discount_list": {
			List<Object> r = new ArrayList<Object>();
			for (Discount d : newestFirst(discounts.values())) if (d.mid.equals(q.p("mid"))) r.add(couponJson(d));
			return list(r, q);
		}
		case "user_discount": {
			List<Object> r = new ArrayList<Object>();
			for (Claim c : newestFirst(claims)) {
				if (!c.uid.equals(q.p("uid"))) continue;
				Map<String, Object> j = couponJson(c.d);
				j.putAll(m("id", c.id, "dateline", c.dateline, "is_y", c.used ? "2" : "1"));
				r.add(j);
			}
			return list(r, q);
		}
		case "get_discount": {
			User u = user(q.p("uid"));
			Discount d = discounts.get(q.p("did"));
			if (d == null) throw new Fail("优惠券不存在");
			for (Claim c : claims) if (c.uid.equals(u.uid) && c.d == d) throw new Fail("您已经领取过该优惠券");
			if (d.end_date.compareTo(today()) < 0) throw new Fail("优惠券已过期");
			if (toInt(d.limit, 0) > 0 && d.got >= toInt(d.limit, 0)) throw new Fail("优惠券已领完");
			Claim c = new Claim();
			c.id = nid();
			c.uid = u.uid;
			c.d = d;
			c.dateline = now;
			claims.add(c);
			d.got++;
			return ok("id", c.id);
		}
		case "use_discount": { // id = one claimed coupon, or ids = "id1|id2"
			List<Claim> l = new ArrayList<Claim>();
			for (String id : (q.p("id") + "|" + q.p("ids")).split("\\|")) {
				if (id.trim().isEmpty()) continue;
				Claim c = null;
				for (Claim k : claims) if (k.id.equals(id.trim()) && k.uid.equals(q.p("uid"))) c = k;
				if (c == null || c.used || l.contains(c)) throw new Fail("优惠券不可用");
				l.add(c);
			}
			if (l.isEmpty()) throw new Fail("缺少优惠券");
			for (Claim c : l) { c.used = true; c.d.used++; }
			return ok();
		}
		case "del_discount":
			if (discounts.remove(q.p("id")) == null) throw new Fail("优惠券不存在");
			return ok();
		// -- follows --
		case "attention": {
			User g = user(q.p("gid")), b = user(q.p("bid"));
			if (g == b) throw new Fail("不能关注自己");
			if (!follows(g.uid, b.uid)) follows.add(new String[] { g.uid, b.uid });
			return ok();
		}
		case "cancel_attention": {
			for (Iterator<String[]> it = follows.iterator(); it.hasNext();) {
				String[] f = it.next();
				if (f[0].equals(q.p("gid")) && f[1].equals(q.p("bid"))) it.remove();
			}
			return ok("data", new ArrayList<Object>());
		}
		case "my_attention": {
			List<Object> r = new ArrayList<Object>();
			for (String[] f : newestFirst(follows)) {
				User b = users.get(f[1]);
				if (f[0].equals(q.p("uid")) && (q.p("cs").isEmpty() || b.cs.equals(q.p("cs")))) r.add(profile(b));
			}
			return list(r, q);
		}
		// -- posts: friend_circle, exchange_guest, engagement --
		case "issue_friend_circle":
		case "issue_exchange_guest":
		case "issue_engagement": {
			User u = user(q.p("uid"));
			Post p = new Post();
			p.kind = api.substring(6);
			p.uid = u.uid;
			p.title = q.p("title");
			p.content = q.p("content");
			p.site = q.p("site");
			p.longitude = or(q.p("longitude"), q.p("lo"));
			p.latitude = or(q.p("latitude"), q.p("la"));
			if (p.kind.equals("exchange_guest") && (p.title.isEmpty() || p.content.isEmpty())) throw new Fail("请填写标题和内容");
			if (p.kind.equals("engagement") && p.content.isEmpty()) throw new Fail("请填写内容");
			if (p.content.isEmpty() && q.files.isEmpty()) throw new Fail("请填写内容或选择图片");
			if (q.files.size() > 6) throw new Fail("最多6张图片");
			p.img = store(q.files);
			p.id = nid();
			p.dateline = now;
			posts.add(p);
			return ok("id", p.id);
		}
		case "my_attention_friend_circle":
		case "my_attention_engagement":
		case "my_attention_exchange_guest": { // the posts of the users the viewer follows and the viewer's own; no uid: everyone's
			Set<String> who = null;
			if (users.containsKey(q.p("uid"))) {
				who = new HashSet<String>();
				who.add(q.p("uid"));
				for (String[] f : follows) if (f[0].equals(q.p("uid"))) who.add(f[1]);
			}
			return list(postRows(api.substring(13), who), q);
		}
		case "my_friend_circle":
		case "my_engagement":
		case "my_exchange_guest":
			return list(postRows(api.substring(3), Collections.singleton(q.p("uid"))), q);
		case "del_friend_circle":
		case "del_engagement":
		case "del_exchange_guest": {
			for (Post p : posts)
				if (p.id.equals(q.p("id")) && p.kind.equals(api.substring(4))) {
					posts.remove(p);
					return ok();
				}
			throw new Fail("动态不存在");
		}
		// -- merchant money and customers --
		case "merchant_client": {
			Set<String> seen = new LinkedHashSet<String>();
			List<Object> r = new ArrayList<Object>();
			for (Order o : newestFirst(orders)) {
				if (!o.mid.equals(q.p("mid")) || !seen.add(o.uid)) continue;
				User u = users.get(o.uid);
				r.add(m("uid", u.uid, "nickname", u.nickname, "header", u.header, "sex", u.sex, "dateline", o.dateline));
			}
			return list(r, q);
		}
		case "merchant_cash_list": {
			List<Object> r = new ArrayList<Object>();
			for (Cash c : newestFirst(cashes))
				if (c.mid.equals(q.p("mid"))) r.add(m("id", c.id, "mid", c.mid, "money", c.money, "dateline", c.dateline, "dateline_s", c.dateline_s));
			return list(r, q);
		}
		case "apply_cash": {
			User s = user(q.p("mid"));
			BigDecimal money = dec(q.p("money"), "请输入正确的金额");
			if (money.signum() == 0 || money.scale() > 2) throw new Fail("请输入正确的金额");
			if (money.compareTo(num(s.balance)) > 0) throw new Fail("可提现余额不足");
			Cash c = new Cash();
			c.id = nid();
			c.mid = s.uid;
			c.money = fmt(money);
			c.dateline = now;
			cashes.add(c);
			s.balance = fmt(num(s.balance).subtract(money));
			s.cash_money = fmt(num(s.cash_money).add(money));
			return ok();
		}
		default:
			throw new Fail("未知接口：" + api);
		}
	}
}
