// Stand-in for the web gateway's server (the servlets WebFactory posts to); see the class comment.
package frontoffice.Database.Gate;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/**
 * Stand-in for the servlet side of the web gateway that WebFactory talks to (POST
 * host/servlet/WebLogin, WebSelect, WebSynStore, ...): the server a client reaches when its host
 * contains "/" or its database port does not answer. It answers each request name WebFactory sends
 * by doing the work on a DBFactory of the local database: statements come with the schema
 * "webschema", which is mapped to the database's own; objects are built from their type numbers by
 * DBObject.createByType; the answers are URL-encoded JSON with "error" (0 = done) as WebFactory
 * reads them. Listens on this machine only.
 * Usage: WebGateway port [host instance user password], by default localhost webdb web web.
 */
public class WebGateway {

	final DBFactory f;
	final String user, password;

	public WebGateway(DBFactory f, String user, String password) {
		this.f = f;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		String[] db = args.length >= 5 ? Arrays.copyOfRange(args, 1, 5) : new String[] { "localhost", "webdb", "web", "web" };
		DBFactory f = null;
		try {
			f = DBCallCenter.getCenter(db[0], db[1], db[2], db[3]).getDefault();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (f == null) {
			System.err.println("no connection to " + db[0] + "/" + db[1]);
			System.exit(1);
		}
		WebGateway gateway = new WebGateway(f, db[2], db[3]);
		HttpServer server = null;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		} catch (Exception e) {
			System.err.println("cannot listen: " + e);
			System.exit(1);
		}
		server.createContext("/servlet/", gateway::handle);
		server.start();
		System.out.println("WebGateway on http://localhost:" + server.getAddress().getPort() + " for " + db[0] + "/" + db[1]);
	}

	void handle(HttpExchange x) throws IOException {
		JSONObject a = new JSONObject();
		try {
			String name = x.getRequestURI().getPath().substring("/servlet/".length());
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer(name, new JSONObject(URLDecoder.decode(body, "UTF-8")), a);
			if (!a.has("error"))
				a.put("error", 0);
		} catch (Exception e) {
			e.printStackTrace();
			a = new JSONObject();
			a.put("error", 1);
			a.put("message", String.valueOf(e));
		}
		byte[] out = URLEncoder.encode(a.toString(), "UTF-8").getBytes(StandardCharsets.US_ASCII);
		x.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	void answer(String name, JSONObject j, JSONObject a) throws Exception {
		String stmnt = j.has("stmnt") ? j.getString("stmnt").replace("webschema", f.getSchema()) : null;
		Object[] p = params(j);
		DBObject proto = j.has("dbobjecttype") ? DBObject.createByType(f, j.getInt("dbobjecttype")) : null;
		switch (name) {
			case "WebLogin": {
				String login = j.getString("login"), pw = j.getString("password");
				DBUser u = login.equalsIgnoreCase(user) ? null : DBUser.findByLogin(f, login);
				boolean ok = login.equalsIgnoreCase(user) ? password.equals(pw) : u != null && u.isActive() && u.getPassword().equals(pw);
				a.put("error", ok ? 0 : 1);
				break;
			}
			case "WebSelectObject": {
				DBObject o = f.getSelectObject(proto, stmnt, p);
				if (o != null)
					a.put("dbobject", o.getJSON());
				else
					a.put("error", 1);
				break;
			}
			case "WebSelect": {
				JSONArray array = new JSONArray();
				for (DBObject o : j.has("maxcount") ? f.getSelect(proto.getClass(), proto, stmnt, p, j.getInt("maxcount")) : f.getSelect(proto.getClass(), proto, stmnt, p))
					array.put(o.getJSON());
				a.put("array", array);
				break;
			}
			case "WebSelectID":
				a.put("id", f.getSelectID(j.getString("table")));
				break;
			case "WebSynStore": {
				ArrayList<DBObject> list = new ArrayList<DBObject>();
				JSONArray array = j.getJSONArray("array");
				for (int i = 0; i < array.length(); i++)
					list.add(fromJSON(array.getJSONObject(i)));
				f.synStore(list);
				break;
			}
			case "WebStoreDelete":
				f.synStoreDelete(fromJSON(j.getJSONObject("dbobject")));
				break;
			case "WebInsert":
				proto.setID(idParam(proto, stmnt, p));
				a.put("count", f.executeInsert(proto, stmnt, p));
				a.put("dbobject", proto.getJSON());
				break;
			case "WebUpdate":
				a.put("count", f.executeUpdate(stmnt, p));
				break;
			case "WebUpdateBlob":
				proto.setID(idParam(proto, stmnt, p));
				a.put("count", f.executeUpdateBlob(proto, stmnt, p));
				break;
			case "WebSelectValue":
				a.put("value", f.getSelectValue(stmnt, p));
				break;
			case "WebSelectTime":
				a.put("time", f.getSelectTime(stmnt, p));
				break;
			case "WebSelectString":
				a.putNull("text", f.getSelectString(stmnt, p));
				break;
			case "WebTVSelect": {
				// getTVSelect and getIntegerSelect both send it; their statements select five
				// columns (time, value, type, corrected value, corrected type) or one integer
				int columns;
				try (PreparedStatement s = f.getConnection().prepareStatement(stmnt)) {
					columns = s.getMetaData().getColumnCount();
				}
				if (columns >= 5)
					a.put("timevalues", bytes(f.getTVSelect(stmnt, p)));
				else
					a.put("integervalues", bytes(f.getIntegerSelect(stmnt, p)));
				break;
			}
			case "WebGetTimeValue":
				a.put("timevalue", bytes(f.getTimeValue(null, stmnt, p)));
				break;
			case "WebChannelDataSets":
				a.put("channeldatasets", bytes(f.channelDataSets(j.getLong("deviceid"), j.getInt("channelnr"), j.getLong("from"), j.getLong("till"))));
				break;
			case "WebGetChannelDataSet":
				a.put("channeldataset", bytes(f.getChannelDataSet(Channel.get(f, j.getLong("channelid")), j.getLong("reftime"), j.getLong("from"), j.getLong("till"))));
				break;
			case "WebGetChannelDataSetStart":
				a.put("channeldataset", bytes(f.getChannelDataSetStart(Channel.get(f, j.getLong("channelid")), j.getLong("from"), j.getLong("till"))));
				break;
			case "WebGetChannelDataSetEnd":
				a.put("channeldataset", bytes(f.getChannelDataSetEnd(Channel.get(f, j.getLong("channelid")), j.getLong("from"), j.getLong("till"))));
				break;
			case "WebGetDataPackage":
				a.put("timevalue", bytes(f.getDataPackage(Device.get(f, j.getLong("deviceid")), j.getInt("period"), j.getLong("from"), j.getLong("till"))));
				break;
			case "WebStoreDataSet":
				f.storeDataSet((DataSet) object(j.getBinary("dataset")));
				break;
			case "WebStoreDataPackage":
				f.storeDataPackage((DataPackage) object(j.getBinary("datapackage")));
				break;
			case "WebStoreDataPackageAdd":
				f.storeDataPackageAdd((DataPackage) object(j.getBinary("datapackage")));
				break;
			case "WebStoreList": {
				@SuppressWarnings("unchecked")
				DBObjectList<DBObject> list = (DBObjectList<DBObject>) object(j.getBinary("dbobjectlist"));
				f.storeList(list);
				break;
			}
			case "WebReloadData":
				proto.setID(j.getLong("dbobjectid"));
				f.reloadData(proto);
				a.put("data", proto.getData());
				break;
			default:
				throw new Exception("unknown request " + name);
		}
	}

	/** The parameters keyed "0", "1", ... as WebFactory.getPara encodes them ("long;5", "date;ms", "object;null", ...). */
	static Object[] params(JSONObject j) {
		ArrayList<Object> p = new ArrayList<Object>();
		for (int i = 0; j.has(i + ""); i++) {
			String s = j.getString(i + "");
			String type = s.substring(0, s.indexOf(';')), v = s.substring(s.indexOf(';') + 1);
			switch (type) {
				case "integer": p.add(Integer.valueOf(v)); break;
				case "long": p.add(Long.valueOf(v)); break;
				case "string": p.add(v); break;
				case "double": p.add(Double.valueOf(v)); break;
				case "boolean": p.add(Boolean.valueOf(v)); break;
				case "date": p.add(new Date(Long.parseLong(v))); break;
				case "bytes": p.add(Base64.getDecoder().decode(v)); break;
				default: p.add(v.equals("null") ? null : v);
			}
		}
		return p.toArray();
	}

	/** The id an INSERT or UPDATE statement gives its object: the parameter of the column "table"ID. */
	static long idParam(DBObject o, String stmnt, Object[] p) {
		String s = stmnt.toLowerCase().replace(" ", ""), column = o.getMainTable().toLowerCase() + "id";
		int k = s.lastIndexOf(column + "=?");
		if (k >= 0)
			k = s.substring(0, k).replaceAll("[^?]", "").length();
		else
			k = Arrays.asList(s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",")).indexOf(column);
		return k >= 0 && k < p.length && p[k] instanceof Number ? ((Number) p[k]).longValue() : 0;
	}

	/** An object sent for storing, built by its type number; it is stored as its store action says. */
	DBObject fromJSON(JSONObject j) throws Exception {
		DBObject o = DBObject.createFromJSON(f, j);
		o.setDirty(true);
		return o;
	}

	static byte[] bytes(Object o) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(o);
		}
		return b.toByteArray();
	}

	/** A Java-serialized object from WebFactory; its DBObjects get this factory and schema. */
	Object object(byte[] data) throws Exception {
		String schema = f.getSchema();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			{
				enableResolveObject(true);
			}

			@Override
			protected Object resolveObject(Object o) {
				if (o instanceof DBObject) {
					((DBObject) o).setDBFactory(f);
					((DBObject) o).schema = schema;
				}
				return o;
			}
		}) {
			return in.readObject();
		}
	}
}
