package apps.snowbit.samis.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonFromUrl {

	/**
	 * Milliseconds, applied both to connecting and to each read: 15 seconds.
	 */
	private static final int TIMEOUT = 15000;
	private final String url;

	public GetJsonFromUrl(String url){
		this.url = url;
	}

	// Posts params as an HTML form to the url given at construction; "" when the request fails
	public String postdata(HashMap<String, String> params){
		return postdata(url, params);
	}

	// Posts params as an HTML form to address; "" when the request fails
	public String postdata(String address, HashMap<String, String> params){
		StringBuilder form = new StringBuilder();
		try {
			// HashMap gives the fields no fixed order. A null value is sent as an empty field.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			return post(address, "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// Posts json as a JSON body to address; the answer as an array, empty when the request fails or the answer is no array
	public JSONArray postHTTPData(JSONObject json, String address){
		try {
			// An empty answer fails to parse and yields an empty array.
			return new JSONArray(post(address, "application/json; charset=UTF-8", json.toString()));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	private String post(String address, String contentType, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// A status of 400 or above yields an empty body rather than an exception.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : null;
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream stream = in) {
					byte[] buf = new byte[4096];
					for (int n; (n = stream.read(buf)) != -1; ) res.write(buf, 0, n);
				}
			}
			return res.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
