/*
 * Parses the text once in the constructor and keeps only the two coordinates, which the getters
 * return.
 */
package frontoffice.Util.Map;

import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;

/**
 * The position of one search result of the geocoding service. The text is the first JSON object
 * of the answer; anything after it (further results) is ignored. Latitude and longitude come as
 * decimal degrees ("lat", "lon"). Text that holds no JSON object throws a JSONException.
 */
public class GeoData {

	double latitude=0d;
	double longitude=0d;


	public GeoData(String text) {
		super();
		// Any exception from parsing or from reading "lat" or "lon" leaves the constructor, so no
		// GeoData exists for bad text.
		JSONObject j=new JSONObject(new JSONTokener(text));
		latitude=j.getDouble("lat");
		longitude=j.getDouble("lon");
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
