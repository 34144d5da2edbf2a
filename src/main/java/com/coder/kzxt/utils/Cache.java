/*
 * Stores one JSON array per key as a file under the app's cache directory: the expiry time first,
 * then the array text. Every get call builds a new Cache on the same directory, so instances share
 * state only through those files. Reading an expired, corrupt or unreadable entry deletes its file
 * and returns null.
 */
package com.coder.kzxt.utils;

import android.content.Context;

import org.json.JSONArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 存在应用缓存目录里的数据，每条带有效期
 */
public class Cache {
	private File dir;

	private Cache(Context context) {
		dir = new File(context.getCacheDir(), "Cache");
	}

	public static Cache get(Context context) {
		return new Cache(context);
	}

	/**
	 * @param saveTime 有效期（秒）
	 */
	public void put(String key, JSONArray value, int saveTime) {
		// The directory is created on first write. A failed write is only logged, so the caller
		// gets no sign of it.
		dir.mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(
					new File(dir, key)));
			// Example: saveTime 3600 at time T stores T + 3,600,000 ms; multiplying by a long
			// keeps large second counts from overflowing an int.
			out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
			// writeUTF limits the text to 65535 encoded bytes; a longer array makes the write
			// fail.
			out.writeUTF(value.toString());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有或已过期时返回 null
	 */
	public JSONArray getAsJSONArray(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			long deadline = in.readLong();
			String value = in.readUTF();
			in.close();
			// A read at exactly the deadline counts as expired.
			if (System.currentTimeMillis() < deadline) {
				return new JSONArray(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on expiry and on any read or parse error.
		file.delete();
		return null;
	}

	public void remove(String key) {
		new File(dir, key).delete();
	}
}
