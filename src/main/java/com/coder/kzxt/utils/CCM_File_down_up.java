/*
 * Sends every call through the private request method. read_Json_NoThread issues a GET on the
 * given URL. Each other public method names its form fields and hands them to post, which
 * URL-encodes them into a POST body. Calls block the calling thread, so they run from async tasks.
 * Any failure, including a status of 400 or more that makes getInputStream throw, gives an empty
 * string rather than an exception.
 */
package com.coder.kzxt.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 访问学校服务器：返回服务器的原始应答，出错时返回空串
 */
public class CCM_File_down_up {

	public String read_Json_NoThread(String url) {
		return request(url, null);
	}

	public String read_Json_Post_PhoneText(String url, String mobile, String type) {
		return post(url, "mobile", mobile, "type", type);
	}

	public String read_Json_Post_EmailText(String url, String email, String type) {
		return post(url, "email", email, "type", type);
	}

	public String read_Json_Post_FindPasswordNumber(String url, String account,
			String code, String password, String repassword, String type,
			String source) {
		return post(url, "account", account, "code", code, "password",
				password, "repassword", repassword, "type", type, "source",
				source);
	}

	public String read_Json_Post_login(String url, String account,
			String password, String userType, String loginType, String source) {
		return post(url, "account", account, "password", password, "userType",
				userType, "loginType", loginType, "source", source);
	}

	public String read_Json_Post_GetDynamicText(String url, String account) {
		return post(url, "account", account);
	}

	public String Shake_SignIn(String url, String courseId, String classId,
			String number, String mid, String uid, String act,
			String latitude, String longitude, String oauth_token,
			String oauth_token_secret, String role, String publicCourse) {
		return post(url, "courseId", courseId, "classId", classId, "number",
				number, "mid", mid, "uid", uid, "act", act, "latitude",
				latitude, "longitude", longitude, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "role", role,
				"publicCourse", publicCourse);
	}

	/**
	 * fields must come in name, value pairs.
	 */
	private String post(String url, String... fields) {
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				// Example: ("mobile", "139 0", "type", "2") becomes mobile=139+0&type=2. Names are
				// not encoded, and a null value is sent as an empty one.
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? ""
								: fields[i + 1], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request(url, body.toString());
	}

	/**
	 * body 为 null 时发 GET，否则 POST 表单。设了系统属性 kzxt.server（如
	 * 127.0.0.1:8090）时，请求发往那台主机，协议、路径和参数不变
	 */
	private String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			String server = System.getProperty("kzxt.server");
			if (!TextUtils.isEmpty(server)) {
				URL u = new URL(url);
				// getFile keeps the path with its query string but drops any fragment.
				url = u.getProtocol() + "://" + server + u.getFile();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each limit is 10 seconds, so a stalled server ends in the empty-string reply.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Only null selects GET; an empty body still makes a POST.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole reply is gathered before it is decoded as UTF-8, so a multi-byte character
			// split across buffers stays intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on success and on error alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
