/*
 * Geocodes a postal address through the Nominatim search service. A lazily created singleton
 * checks once whether port 443 of that host accepts a connection; if not, getGeoData returns null
 * without sending a request. Otherwise the address parts are space-normalized and joined with '+'
 * before being sent. The JSON reply has its outer array brackets removed and is handed to GeoData.
 */
package frontoffice.Util.Map;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

public class GeoReader {
	static GeoReader geoReader = null;

	boolean valid = false;

	/**
	 * Not synchronized, and getDefault never repeats the reachability check once the instance
	 * exists.
	 */
	private static GeoReader getDefault() {
		if (geoReader == null) {
			geoReader = new GeoReader();
			geoReader.init();
		}
		return geoReader;
	}

	public void init() {
		try {
			Socket s = new Socket("nominatim.openstreetmap.org", 443);
			s.close();
			valid = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static GeoData getGeoData(String postalCode, String city, String street) {
		GeoData ret = null;
		GeoReader g = getDefault();
		if (g.isValid()) {
			postalCode = Toolbox.removeDoubleSpace(postalCode);
			city = Toolbox.removeDoubleSpace(city);
			street = Toolbox.removeDoubleSpace(street);
			// Spaces become '+', which send keeps as a literal '+' in the query, where it reads as
			// a space. For example, "Musterweg 1" becomes "Musterweg+1".
			postalCode = postalCode.replace(' ', '+').trim();
			city = city.replace(' ', '+').trim();
			street = street.replace(' ', '+').trim();

			try {
				String para = postalCode + "+" + city + "+" + street;
				String j = g.send(para);
				Debug.p("J: " + j);
				if (j != null && j.length() > 1) {
					// Drops the first and last characters, the brackets of the JSON result array,
					// before GeoData parses the rest.
					if (j.startsWith("[")) {
						j = j.substring(1, j.length() - 1);
					}
					ret = new GeoData(j);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		return ret;
	}

	public String send(String parameter) throws Exception {
		// URLEncoder turns '+' into %2B, and restoring it keeps the separators meaning spaces in
		// the query string.
		String url = "https://nominatim.openstreetmap.org/search?addressdetails=1&q="
				+ URLEncoder.encode(parameter, "UTF-8").replace("%2B", "+")
				+ "&format=json&polygon=1";

		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		String bytes = URLEncoder.encode(parameter, "UTF-8");

		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", "USER_AGENT");
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		con.setRequestProperty("Content-Length", bytes.length() + "");

		Debug.println(url + " Parameter:" + parameter);

		// Send post request
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(bytes);
		wr.flush();
		wr.close();

		// Forces the request to complete. HttpURLConnection.getInputStream then throws on an error
		// status, and getGeoData catches that exception and returns null.
		con.getResponseCode();

		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),
				"UTF-8"));
		String inputLine;
		StringBuffer response = new StringBuffer();

		// Lines are concatenated without separators, which keeps the JSON text parseable.
		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		return response.toString();

	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public static void main(String[] args) {
		try {
			Debug.init();
			GeoData g = GeoReader.getGeoData("12345", "Musterstadt", "Musterweg 1");
			Debug.p(g.getLatitude() + " " + g.getLongitude());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
