// Stand-in for the Twitter REST API 1.1 and the Facebook Graph API, which can't be reached here: a small
// HTTP server on loopback that answers just the two calls the author manager makes, from a JSON file of
// profiles ({"twitter": [users/show answers], "facebook": [Graph user answers]}).
//   GET /1.1/users/show.json?screen_name=NAME  with "Authorization: Bearer TOKEN"
//       the stored profile; 404 unknown user; 401 no bearer token;
//       429 once the token made more calls within 15 minutes than the limit it was started with
//   GET /ID_OR_USERNAME  the stored Graph profile; 404 unknown user
// Start: SocialNetworkStub <port> <profiles.json> <twitterLimit>
package socialnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialNetworkStub {

	private static final long TWITTER_PERIOD = 15 * 60 * 1000L;

	public static void main(String[] args) throws IOException {
		HttpServer lvServer = start(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
		System.out.println(String.format("SocialNetworkStub listening on [%s]", lvServer.getAddress()));
	}

	public static HttpServer start(int port, String profilesFile, int twitterLimit) throws IOException {

		JSONObject lvProfiles = new JSONObject(new String(Files.readAllBytes(Paths.get(profilesFile)), StandardCharsets.UTF_8));
		Map<String, List<Long>> lvCallsOfToken = new HashMap<String, List<Long>>();

		HttpServer lvServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

		lvServer.createContext("/1.1/users/show.json", exchange -> {
			String lvAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
			if ( lvAuthorization == null || !lvAuthorization.startsWith("Bearer ") || lvAuthorization.trim().length() <= 6 ) {
				answer(exchange, 401, null);
				return;
			}
			synchronized (lvCallsOfToken) {
				long lvNow = System.currentTimeMillis();
				List<Long> lvCalls = lvCallsOfToken.computeIfAbsent(lvAuthorization.substring(7), k -> new LinkedList<Long>());
				lvCalls.removeIf(time -> time <= lvNow - TWITTER_PERIOD);
				lvCalls.add(lvNow);
				if ( lvCalls.size() > twitterLimit ) {
					answer(exchange, 429, null);
					return;
				}
			}
			String lvScreenName = null;
			String lvQuery = exchange.getRequestURI().getRawQuery();
			for ( String lvParameter : ( lvQuery == null ? "" : lvQuery ).split("&") ) {
				if ( lvParameter.startsWith("screen_name=") )
					lvScreenName = URLDecoder.decode(lvParameter.substring(12), "UTF-8");
			}
			answer(exchange, 200, find(lvProfiles.optJSONArray("twitter"), "screen_name", lvScreenName));
		});

		lvServer.createContext("/", exchange -> {
			String lvId = exchange.getRequestURI().getPath().substring(1);
			JSONObject lvProfile = find(lvProfiles.optJSONArray("facebook"), "id", lvId);
			answer(exchange, 200, lvProfile != null ? lvProfile : find(lvProfiles.optJSONArray("facebook"), "username", lvId));
		});

		lvServer.start();
		return lvServer;
	}

	private static JSONObject find(JSONArray profiles, String key, String value) {
		for ( int i = 0; profiles != null && value != null && i < profiles.length(); i++ ) {
			JSONObject lvProfile = profiles.getJSONObject(i);
			if ( value.equalsIgnoreCase(lvProfile.optString(key)) )
				return lvProfile;
		}
		return null;
	}

	// a missing profile answers 404
	private static void answer(HttpExchange exchange, int status, JSONObject profile) throws IOException {
		if ( status == 200 && profile == null )
			status = 404;
		byte[] lvBody = ( profile != null ? profile.toString() : String.format("{\"errors\":[{\"code\":%d}]}", status) ).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, lvBody.length);
		try ( OutputStream lvStream = exchange.getResponseBody() ) {
			lvStream.write(lvBody);
		}
	}
}
