/*
 * Stand-in for the school's server (the app's *.example hosts), for tests and tries on this machine.
 * JDK only. By hand: `java stubs/server/school/SchoolServer.java [port]` seeds a student, a teacher,
 * a class and an open sign-in, prints them and serves; tests start it in-process (test classpath).
 * It speaks HTTPS only, with a key pair that keytool makes at each start in keyStore (PKCS12, password
 * PASSWORD): a client trusts it as javax.net.ssl.trustStore.
 * It serves /Mobile/Index/<name>Action from its own state. Each answer is JSON {code, msg, data},
 * DES/CBC encrypted (IV = key) and Base64 encoded with the key the app decodes it with: "KEY_HERE"
 * for the dynamic login calls, "YOUR_KEY" for the rest. Texts and mails are the device's part: a
 * code "sent" is printed and kept for the check; tests read it with code(account).
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {

	/** type 1 student, 2 teacher */
	public static class Account {
		public int uid, type;
		public String phone, email, name, password, token = "", secret = "";
	}

	public static class Clazz {
		public String courseId, classId;
		public int teacher;
		public List<Integer> students = new ArrayList<>();
	}

	/** One sign-in of a class; signs: uid -> {time (ms), latitude, longitude} */
	public static class SignIn {
		public Clazz clazz;
		public int number;
		public long start, seconds;
		public Map<Integer, String[]> signs = new LinkedHashMap<>();

		long remaining() {
			return (start + seconds * 1000 - System.currentTimeMillis() + 999) / 1000;
		}
	}

	private final List<Account> accounts = new ArrayList<>();
	private final List<Clazz> classes = new ArrayList<>();
	private final List<SignIn> signIns = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();
	private final HttpsServer http;
	public static final String PASSWORD = "school";
	public final File keyStore;

	public SchoolServer(int port) throws Exception {
		keyStore = File.createTempFile("school", ".p12");
		keyStore.delete();
		keyStore.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-alias", "school", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "7").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/Mobile/Index/", this::handle);
		http.start();
	}

	/** host:port, the value of the app's kzxt.server setting */
	public String url() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized Account addAccount(int type, String phone, String email, String password, String name) {
		Account a = new Account();
		a.uid = 1000 + accounts.size();
		a.type = type;
		a.phone = phone;
		a.email = email;
		a.password = password;
		a.name = name;
		accounts.add(a);
		return a;
	}

	/** Logs the account in as the app would, giving it fresh tokens */
	public synchronized Account login(Account a) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.secret = UUID.randomUUID().toString().replace("-", "");
		return a;
	}

	public synchronized Clazz addClass(String courseId, String classId, Account teacher, Account... students) {
		Clazz c = new Clazz();
		c.courseId = courseId;
		c.classId = classId;
		c.teacher = teacher.uid;
		for (Account s : students) {
			c.students.add(s.uid);
		}
		classes.add(c);
		return c;
	}

	/** The teacher's part: opens sign-in number n+1 of the class for the given seconds */
	public synchronized SignIn startSignIn(Clazz c, long seconds) {
		SignIn s = new SignIn();
		s.clazz = c;
		s.number = (int) signIns.stream().filter(x -> x.clazz == c).count() + 1;
		s.start = System.currentTimeMillis();
		s.seconds = seconds;
		signIns.add(s);
		return s;
	}

	/** The last code sent to a phone or an address, still unused */
	public synchronized String code(String account) {
		return codes.get(account);
	}

	private Account find(String account) {
		for (Account a : accounts) {
			if (a.phone.equals(account) || a.email.equalsIgnoreCase(account)) {
				return a;
			}
		}
		return null;
	}

	private Clazz clazz(Map<String, String> p) {
		for (Clazz c : classes) {
			if (c.courseId.equals(p.get("courseId")) && c.classId.equals(p.get("classId"))) {
				return c;
			}
		}
		return null;
	}

	private SignIn signIn(Clazz c, String number) {
		for (SignIn s : signIns) {
			if (s.clazz == c && String.valueOf(s.number).equals(number)) {
				return s;
			}
		}
		return null;
	}

	private SignIn latest(Clazz c) {
		SignIn last = null;
		for (SignIn s : signIns) {
			last = s.clazz == c ? s : last;
		}
		return last;
	}

	/** The logged-in account that the request's mid and tokens name, or null */
	private Account auth(Map<String, String> p) {
		for (Account a : accounts) {
			if (!a.token.isEmpty() && String.valueOf(a.uid).equals(p.get("mid")) && a.token.equals(p.get("oauth_token"))
					&& a.secret.equals(p.get("oauth_token_secret"))) {
				return a;
			}
		}
		return null;
	}

	private String sendCode(String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account, code);
		System.out.println("[code] to " + account + ": " + code);
		return code;
	}

	private boolean useCode(String account, String code) {
		return code != null && !code.isEmpty() && code.equals(codes.get(account)) && codes.remove(account) != null;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private static Map<String, Object> user(Account a) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", a.uid);
		d.put("oauth_token", a.token);
		d.put("oauth_token_secret", a.secret);
		d.put("nickname", a.name);
		d.put("mobile", a.phone);
		d.put("email", a.email);
		d.put("sex", "0");
		d.put("cash", "0.00");
		d.put("userface", "");
		d.put("signature", "");
		return d;
	}

	private static Object[] answer(int code, String msg, Object data) {
		return new Object[] {code, msg, data};
	}

	/** Computes the answer to one call from the state and the request */
	private synchronized Object[] answer(String name, Map<String, String> p) {
		Map<String, Object> none = new HashMap<>();
		switch (name) {
		case "getLivePwd": {
			if (find(p.get("account")) == null) {
				return answer(1002, "该账号不存在", null);
			}
			sendCode(p.get("account"));
			return answer(1000, "动态密码已发送", none);
		}
		case "login": {
			Account a = find(p.get("account"));
			if (a == null || !String.valueOf(a.type).equals(p.get("userType"))) {
				return answer(1005, "该账号不存在", null);
			}
			boolean ok = "1".equals(p.get("loginType")) ? useCode(p.get("account"), p.get("password"))
					: a.password.equals(p.get("password"));
			return ok ? answer(1000, "登录成功", user(login(a))) : answer(1001, "密码错误", null);
		}
		case "getMobileCode":
		case "getEmailCode": {
			String account = p.getOrDefault("mobile", p.get("email"));
			boolean register = "2".equals(p.get("type"));
			if (register == (find(account) != null)) {
				return answer(1001, register ? "该手机号已注册" : "该账号未注册", null);
			}
			sendCode(account);
			return answer(1000, "验证码已发送至" + account, none);
		}
		case "resetBySms":
		case "register": {
			String account = p.get("account");
			Account a = find(account);
			if (name.equals("register") == (a != null)) {
				return answer(1001, a != null ? "该手机号已注册" : "该账号未注册", null);
			}
			if (!p.get("password").equals(p.get("repassword"))) {
				return answer(1001, "两次密码不一致", null);
			}
			if (!useCode(account, p.get("code"))) {
				return answer(1001, "验证码错误", null);
			}
			if (a != null) {
				a.password = p.get("password");
				return answer(1000, "密码已重置", none);
			}
			return answer(1000, "注册成功", user(login(addAccount(1, account, "", p.get("password"), account))));
		}
		}
		Account a = auth(p);
		if (a == null) {
			return answer(1001, "登录已失效，请重新登录", null);
		}
		Clazz c = clazz(p);
		if (c == null || (c.teacher != a.uid && !c.students.contains(a.uid))) {
			return answer(1001, "你不在这个班级", null);
		}
		List<Object> list = new ArrayList<>();
		switch (name) {
		case "getSignInList": {
			if (c.teacher != a.uid) {
				return answer(1001, "只有本班老师可以查看", null);
			}
			for (SignIn s : signIns) {
				if (s.clazz == c) {
					Map<String, Object> d = new LinkedHashMap<>();
					d.put("number", s.number);
					d.put("createTime", time(s.start));
					d.put("signNum", s.signs.size());
					d.put("totalNum", c.students.size());
					list.add(0, d);
				}
			}
			return answer(1000, "", list);
		}
		case "getMySignRecord": {
			for (SignIn s : signIns) {
				if (s.clazz == c) {
					String[] sign = s.signs.get(a.uid);
					Map<String, Object> d = new LinkedHashMap<>();
					d.put("number", s.number);
					d.put("startTime", time(s.start));
					d.put("signTime", sign == null ? "" : time(Long.parseLong(sign[0])));
					list.add(0, d);
				}
			}
			return answer(1000, "", list);
		}
		case "getSignNumber": {
			SignIn s = latest(c);
			Map<String, Object> d = new HashMap<>();
			d.put("signNumber", s == null ? "0" : String.valueOf(s.number));
			return answer(1000, "", d);
		}
		case "getSignInTime":
		case "courseSignIn": {
			SignIn s = signIn(c, p.get("number"));
			boolean sign = name.equals("courseSignIn");
			if (s == null) {
				return answer(1004, "老师未发起签到", null);
			}
			if (s.signs.containsKey(a.uid)) {
				return sign ? answer(1011, "您已签到，无需重复签到", null) : answer(1006, "您已签到", null);
			}
			if (s.remaining() <= 0) {
				return answer(1005, "本次签到已结束", null);
			}
			if (!sign) {
				Map<String, Object> d = new HashMap<>();
				d.put("timeRemaining", String.valueOf(s.remaining()));
				return answer(1000, "", d);
			}
			s.signs.put(a.uid, new String[] {"" + System.currentTimeMillis(), p.get("latitude"), p.get("longitude")});
			return answer(1000, "签到成功", none);
		}
		}
		return answer(1001, "未知的请求", null);
	}

	/** Offline signs: each is recorded in the sign-in of its class that was open at its time */
	private synchronized Object[] offLineSignIn(Map<String, String> p) {
		Account a = auth(p);
		if (a == null) {
			return answer(1001, "登录已失效，请重新登录", null);
		}
		int uid = a.uid;
		int recorded = 0;
		Matcher object = Pattern.compile("\\{[^}]*\\}").matcher(p.getOrDefault("signs", ""));
		while (object.find()) {
			Map<String, String> sign = new HashMap<>();
			Matcher field = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"").matcher(object.group());
			while (field.find()) {
				sign.put(field.group(1), field.group(2));
			}
			long at = Long.parseLong(sign.getOrDefault("signTime", "0")) * 1000;
			Clazz c = clazz(sign);
			for (SignIn s : signIns) {
				if (s.clazz == c && c.students.contains(uid) && !s.signs.containsKey(uid)
						&& at >= s.start - 999 && at < s.start + s.seconds * 1000) {
					s.signs.put(uid, new String[] {"" + at, sign.get("latitude"), sign.get("longitude")});
					recorded++;
				}
			}
		}
		Map<String, Object> d = new HashMap<>();
		d.put("recorded", recorded);
		return answer(1000, "已提交", d);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String name = ex.getRequestURI().getPath().replaceAll(".*/|Action$", "");
		Object[] a = name.equals("offLineSignIn") ? offLineSignIn(p) : answer(name, p);
		String json = "{\"code\":" + a[0] + ",\"msg\":" + json(a[1]) + (a[2] == null ? "" : ",\"data\":" + json(a[2])) + "}";
		byte[] out;
		try {
			byte[] key = (name.equals("getLivePwd") || name.equals("login") ? "KEY_HERE" : "YOUR_KEY").getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
			out = Base64.getEncoder().encode(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b + "}";
		}
		if (o instanceof List) {
			StringBuilder b = new StringBuilder();
			for (Object e : (List<?>) o) {
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			}
			return b.length() == 0 ? "[]" : b + "]";
		}
		if (o instanceof Number) {
			return o.toString();
		}
		return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws Exception {
		SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		Account student = server.addAccount(1, "13800000001", "student@school.example", "123456", "学生甲");
		Account teacher = server.addAccount(2, "13800000002", "teacher@school.example", "123456", "王老师");
		Clazz clazz = server.addClass("1", "1", teacher, student);
		SignIn signIn = server.startSignIn(clazz, 600);
		System.out.println("school server at https://" + server.url() + ", key store " + server.keyStore + " (password " + PASSWORD + ")");
		System.out.println("student uid " + student.uid + ": " + student.phone + " / " + student.email + ", password 123456");
		System.out.println("teacher uid " + teacher.uid + ": " + teacher.phone + " / " + teacher.email + ", password 123456");
		System.out.println("class: courseId 1, classId 1; sign-in number " + signIn.number + " open for 600 s");
	}
}
