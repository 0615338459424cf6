/*
 * State of the backend stand-in (see Server): the seed data and, in memory, what the app's own
 * calls made (users, cars, orders, posts, messages, uploads ...).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static final String BASE_URL = "http://api.example/";

	final JSONObject seed;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, Integer> ids = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	private final Path seedFiles;

	Store(JSONObject seed, Path seedFiles) {
		this.seed = seed;
		this.seedFiles = seedFiles;
	}

	public JSONObject seed() {
		return seed;
	}

	/** the rows of a table that the app's calls fill, created empty */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** the first row of a table whose field equals value, or null */
	public JSONObject find(String table, String field, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** the registered user with this usersn, or null */
	public JSONObject user(String usersn) {
		return usersn == null || usersn.isEmpty() ? null : find("users", "usersn", usersn);
	}

	/** the next id of a kind, from 1 */
	public int nextId(String kind) {
		int id = ids.getOrDefault(kind, 0) + 1;
		ids.put(kind, id);
		return id;
	}

	/** keeps an upload sent as Base64 text (line breaks allowed) and gives the URL it is served at */
	public String saveUpload(String base64, String suffix) {
		byte[] bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
		String name = nextId("file") + (suffix == null ? "" : suffix);
		files.put(name, bytes);
		return BASE_URL + "files/" + name;
	}

	/** an upload, else a file that ships with the seed (stubs/files), else null */
	byte[] file(String name) throws java.io.IOException {
		if (files.containsKey(name)) {
			return files.get(name);
		}
		Path seedFile = seedFiles.resolve(name);
		return Files.isRegularFile(seedFile) ? Files.readAllBytes(seedFile) : null;
	}

	static String contentType(String path) {
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".wav") || path.endsWith(".amr")) return "audio/amr";
		return "application/octet-stream";
	}

	/** the rows of a list as a JSON array */
	public static JSONArray array(List<JSONObject> rows) {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(row);
		}
		return out;
	}
}
