// Stand-in for the MSL4 gateway and the MBConfig server (import types 9 and 5); see the class comment.
package frontoffice.Database.Service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the two JSON-over-HTTP sources of the import jobs: the MSL4 gateway (import type 9,
 * ImportMSL4) and the MBConfig server (import type 5, ImportMBConfig). It answers exactly the GET
 * requests these importers send through ImportJob.readJSON, from JSON files in one folder, read
 * again on every request (so values can be added between runs):
 *
 *   devices.json      {"items":[{"deviceid":11,"name":..,"period":900,"deviceaddress":..,
 *                      "timestamp":..,"devicetype":..,...}, ...]}   (the device keys the importers read)
 *   &lt;deviceid&gt;.json   {"channels":[{"channelid":..,"name":..,"channelnr":..,"unit":..,"timestamp":..,
 *                                  "factor":..,"values":[{"time":&lt;ms&gt;,"value":..},...]}, ...],
 *                      "monthvalues":[{"time":&lt;ms&gt;,"channelnr":..,"value":..}, ...],
 *                      "history":[{"time":&lt;ms&gt;,"energyp":..,"energyn":..,"reactivep":..,"reactiven":..,"data":".."}, ...]}
 *
 * Requests (the last path segment names the request, whatever folder precedes it):
 *   devices                                 the items of devices.json
 *   channels?deviceid=D                     the channels of D.json, without their values
 *   data?channelid=C&amp;from=F&amp;till=T          the values of channel C (of any device) with F &lt;= time &lt;= T
 *   monthvalues?deviceid=D&amp;from=F&amp;till=T      the month values of D with F &lt;= time &lt;= T
 *   history?deviceid=D&amp;from=F&amp;till=T          the history records of D with F &lt;= time &lt;= T
 * Every answer is {"items":[...]}; an unknown request or device gives 404, a missing parameter 400.
 * Started with a user and password, a request without that basic authentication gets 401.
 *
 * Usage: JSONGateway port folder [user password]
 */
public class JSONGateway {

	HttpServer server = null;
	File folder = null;
	String user = null;
	String password = null;
	List<String> requests = new ArrayList<String>();

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: JSONGateway port folder [user password]");
			System.exit(2);
		}
		JSONGateway gateway = start(Integer.parseInt(args[0]), new File(args[1]), args.length == 4 ? args[2] : null, args.length == 4 ? args[3] : null);
		System.out.println("JSONGateway on port " + gateway.getPort() + " serving " + gateway.folder.getAbsolutePath());
	}

	/**
	 * Starts the server on port (0 = any free port) of all local addresses.
	 */
	public static JSONGateway start(int port, File folder, String user, String password) throws IOException {
		JSONGateway gateway = new JSONGateway();
		gateway.folder = folder;
		gateway.user = user;
		gateway.password = password;
		gateway.server = HttpServer.create(new InetSocketAddress(port), 0);
		gateway.server.createContext("/", gateway::handle);
		gateway.server.start();
		return gateway;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The requests answered so far (path and query), oldest first.
	 */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		int status = HttpURLConnection.HTTP_OK;
		String body = null;
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			synchronized (this) {
				requests.add(path + (query != null ? "?" + query : ""));
			}
			if (user != null && !authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"JSONGateway\"");
				status = HttpURLConnection.HTTP_UNAUTHORIZED;
			} else {
				String request = path.substring(path.lastIndexOf('/') + 1);
				JSONArray items = answer(request, parameters(query));
				if (items == null) {
					status = HttpURLConnection.HTTP_NOT_FOUND;
				} else {
					body = new JSONObject().put("items", items).toString();
				}
			}
		} catch (IllegalArgumentException e) {
			status = HttpURLConnection.HTTP_BAD_REQUEST;
			body = String.valueOf(e.getMessage());
		} catch (Exception e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			body = String.valueOf(e);
		}
		byte[] bytes = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", status == HttpURLConnection.HTTP_OK ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	boolean authorized(String header) {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + (password != null ? password : "")).getBytes(StandardCharsets.UTF_8));
		return expected.equals(header);
	}

	/**
	 * The items answering request, or null when there is no such request or device.
	 */
	JSONArray answer(String request, Map<String, String> p) throws IOException {
		switch (request) {
			case "devices":
				return read("devices.json").getJSONArray("items");
			case "channels": {
				JSONObject device = device(p);
				if (device == null) {
					return null;
				}
				JSONArray ret = new JSONArray();
				JSONArray channels = device.optJSONArray("channels");
				for (int i = 0; channels != null && i < channels.length(); i++) {
					JSONObject channel = new JSONObject(channels.getJSONObject(i).toString());
					channel.remove("values");
					ret.put(channel);
				}
				return ret;
			}
			case "data": {
				long channelID = number(p, "channelid");
				for (JSONObject device : devices()) {
					JSONArray channels = device.optJSONArray("channels");
					for (int i = 0; channels != null && i < channels.length(); i++) {
						if (channels.getJSONObject(i).getLong("channelid") == channelID) {
							return between(channels.getJSONObject(i).optJSONArray("values"), p);
						}
					}
				}
				return null;
			}
			case "monthvalues":
			case "history": {
				JSONObject device = device(p);
				return device == null ? null : between(device.optJSONArray(request), p);
			}
		}
		return null;
	}

	/**
	 * The file of the device named by the parameter deviceid, null if the gateway has no such device.
	 */
	JSONObject device(Map<String, String> p) throws IOException {
		long id = number(p, "deviceid");
		JSONArray items = read("devices.json").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getLong("deviceid") == id) {
				File file = new File(folder, id + ".json");
				return file.exists() ? read(file.getName()) : new JSONObject();
			}
		}
		return null;
	}

	List<JSONObject> devices() throws IOException {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		JSONArray items = read("devices.json").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			File file = new File(folder, items.getJSONObject(i).getLong("deviceid") + ".json");
			if (file.exists()) {
				ret.add(read(file.getName()));
			}
		}
		return ret;
	}

	/**
	 * The records of list whose "time" lies in [from, till].
	 */
	JSONArray between(JSONArray list, Map<String, String> p) {
		long from = number(p, "from");
		long till = number(p, "till");
		JSONArray ret = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			long time = list.getJSONObject(i).getLong("time");
			if (time >= from && time <= till) {
				ret.put(list.getJSONObject(i));
			}
		}
		return ret;
	}

	JSONObject read(String name) throws IOException {
		return new JSONObject(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8));
	}

	static long number(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null) {
			throw new IllegalArgumentException("parameter " + key + " missing");
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("parameter " + key + " is no number: " + value);
		}
	}

	static Map<String, String> parameters(String query) {
		Map<String, String> ret = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int pos = pair.indexOf('=');
				if (pos > 0) {
					ret.put(URLDecoder.decode(pair.substring(0, pos), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return ret;
	}
}
