/*
 * Stores JSON values as text files in a "Cache" folder under the app's cache directory, one file
 * per key. get hands out one shared instance per directory path. Writes go through putString,
 * which puts an absolute expiry time in milliseconds on the first line and the text after it.
 * Reads go through getString, which checks that line, deletes the file if it has expired, and
 * returns the rest. putString, getString and remove all lock on the instance, so a read never sees
 * a half-written file from the same instance.
 */
package com.coder.kzxt.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * 简单的文件缓存（类似 ACache）：每个 key 存成缓存目录下的一个文件，
 * 可带保存时长（秒），过期后读取时删除并返回 null
 */
public class Cache {

	private static final String DIR_NAME = "Cache";
	/**
	 * Keyed by the absolute directory path, so every call that resolves to the same directory gets
	 * the same object and therefore the same lock.
	 */
	private static final Map<String, Cache> INSTANCES = new HashMap<String, Cache>();

	private final File cacheDir;

	private Cache(File cacheDir) {
		this.cacheDir = cacheDir;
		// The mkdirs result is ignored; putString checks again before each write in case the
		// directory has since been removed.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static Cache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), DIR_NAME);
		// Locking the map stops two threads from each creating and registering their own instance
		// for one directory.
		synchronized (INSTANCES) {
			Cache cache = INSTANCES.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new Cache(dir);
				INSTANCES.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	public void put(String key, JSONObject value) {
		// A saveTime of -1 means the entry never expires.
		putString(key, value.toString(), -1);
	}

	public void put(String key, JSONArray value) {
		putString(key, value.toString(), -1);
	}

	/**
	 * @param saveTime 保存时长，单位秒
	 */
	public void put(String key, JSONArray value, int saveTime) {
		putString(key, value.toString(), saveTime);
	}

	public JSONObject getAsJSONObject(String key) {
		String text = getString(key);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		String text = getString(key);
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		synchronized (this) {
			// Returns false when no file exists for the key.
			return fileOf(key).delete();
		}
	}

	private File fileOf(String key) {
		// The file name is the decimal hash of the key, so the key itself is never stored; for
		// example, "a".hashCode() is 97, which gives the file "97".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/** 文件第一行是过期时间（毫秒，-1 表示不过期），其余是内容 */
	private void putString(String key, String value, int saveTime) {
		// The seconds value is widened to long before multiplying; for example, 3600 gives now +
		// 3,600,000 ms. A zero or negative saveTime stores -1, which never expires.
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : -1;
		synchronized (this) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			Writer out = null;
			try {
				// FileOutputStream truncates any existing file, so putting a key again replaces
				// both its value and its deadline.
				out = new OutputStreamWriter(new FileOutputStream(fileOf(key)), "UTF-8");
				// The newline ends the header line, which getString reads back with readLine.
				out.write(deadline + "\n");
				out.write(value);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private String getString(String key) {
		synchronized (this) {
			File file = fileOf(key);
			if (!file.exists()) {
				return null;
			}
			BufferedReader in = null;
			boolean expired = false;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String first = in.readLine();
				// A missing first line (null) or a non-numeric one throws here and is caught
				// below; the method then returns null and leaves the file in place.
				long deadline = Long.parseLong(first.trim());
				// Only positive deadlines can expire; the -1 stored for no expiry never does.
				if (deadline > 0 && System.currentTimeMillis() > deadline) {
					expired = true;
					return null;
				}
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				// The rest of the file is read in raw chunks rather than line by line, so newlines
				// inside the stored text are kept.
				while ((n = in.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The delete runs after the reader is closed; the early return null for an expired
				// entry still passes through this finally block.
				if (expired) {
					file.delete();
				}
			}
		}
	}
}
