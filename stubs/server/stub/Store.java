/* The replacement server's in-memory data, loaded afresh from seed.json (part of the stub server). */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Store {

	public final JsonObject root;

	private Store(JsonObject root) {
		this.root = root;
	}

	/** seed.json, and each area's seed-AREA.json merged into it. */
	static Store seed() throws Exception {
		Store s = new Store(load("seed"));
		for (String area : new String[] { "account", "courses", "classes", "tasks", "exams", "posters", "chat" }) {
			if (Store.class.getResource("/seed-" + area + ".json") != null) {
				for (java.util.Map.Entry<String, JsonElement> e : load("seed-" + area).entrySet()) {
					s.root.add(e.getKey(), e.getValue());
				}
			}
		}
		return s;
	}

	private static JsonObject load(String name) throws Exception {
		try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("/" + name + ".json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** A row's value as text, "" where the row or the key is missing. */
	public static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	public JsonObject config() {
		return root.getAsJsonObject("config");
	}

	public List<JsonObject> table(String name) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		for (JsonElement e : root.getAsJsonArray(name)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	public JsonObject find(String table, String key, String value) {
		for (JsonObject row : table(table)) {
			if (row.has(key) && row.get(key).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row with the next free "id" and returns it. */
	public JsonObject insert(String table, JsonObject row) {
		int max = 0;
		for (JsonObject r : table(table)) {
			max = Math.max(max, r.get("id").getAsInt());
		}
		row.addProperty("id", String.valueOf(max + 1));
		root.getAsJsonArray(table).add(row);
		return row;
	}

	/** Gives mid a notice (notifications) from a user, unread, with the data NotifiAdapter reads for its method. */
	public void notice(String mid, String type, String method, String title, JsonObject from, long ctime, JsonObject data) {
		JsonObject n = new JsonObject();
		n.addProperty("mid", mid);
		n.addProperty("type", type);
		n.addProperty("method", method);
		n.addProperty("title", title);
		n.addProperty("userName", str(from, "nickname"));
		n.addProperty("userface", str(from, "userface"));
		n.addProperty("ctime", String.valueOf(ctime));
		n.addProperty("isReaded", 0);
		n.add("data", data);
		insert("notifications", n);
		n.addProperty("noticeId", str(n, "id"));
	}
}
