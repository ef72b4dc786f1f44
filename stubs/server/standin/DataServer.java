/*
 * Stand-in for the app, trial and data servers (www.appserver.example, www.trialserver.example and
 * www.drugindex.example, all under /appdrugidx/): one HTTP server on 127.0.0.1:80 that computes each
 * reply from the data set in stubs/data/drugindex.json. stubs/hosts maps the host names to 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataServer implements HttpHandler {

	static final String NOT_AVAILABLE = "Not Available";
	static final int TRIAL_DAYS = 90;
	static final String[] SAFETY_PARAS = { "Pregnancy", "Lactation", "Pediatric", "Elderly",
			"Renal Insufficiency", "Liver Insufficiency", "Pulmonary Insufficiency" };
	/** app id, four random lower-case letters, item id, and an optional ",letters" first-letter filter */
	private static final Pattern ITEM = Pattern.compile("(\\d+)[a-z]{4}(-?\\d+)(?:,([A-Z0-9]*))?");

	private final JSONObject data;
	private final Map<String, String> appIds = new HashMap<String, String>();
	private final Map<String, LocalDate> installDates = new HashMap<String, LocalDate>();
	private final Map<String, Integer> uses = new HashMap<String, Integer>();

	DataServer(JSONObject data) {
		this.data = data;
	}

	void listen() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/appdrugidx/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (System.getProperty("standin.offline") != null) {
			// a test's lost connection: the request gets no reply
			exchange.close();
			return;
		}
		String[] call = exchange.getRequestURI().getPath().substring("/appdrugidx/".length()).split("/", 2);
		byte[] body;
		try {
			body = reply(call[0], call.length > 1 ? call[1] : "").getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			body = NOT_AVAILABLE.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized String reply(String service, String argument) throws JSONException {
		if (service.equals("myapp")) {
			if (!appIds.containsKey(argument)) {
				appIds.put(argument, String.valueOf(7301 + appIds.size()));
			}
			return new JSONArray().put(appIds.get(argument)).toString();
		}
		if (service.equals("trialapp")) {
			return trial(argument.split(","));
		}
		Matcher m = ITEM.matcher(argument);
		if (!m.matches() || !appIds.containsValue(m.group(1))) {
			return NOT_AVAILABLE;
		}
		int id = Integer.parseInt(m.group(2));
		String letters = m.group(3);
		if (service.equals("drugs")) {
			return drug(id);
		}
		if (service.equals("brands")) {
			return brand(id);
		}
		if (service.equals("drugbrands") && find("drugs", id) != null) {
			return brands(holding("Drugs", id), letters);
		}
		if (service.equals("groups") && find("groups", id) != null) {
			return brands(holding("Groups", id), letters);
		}
		if (service.equals("company") && find("companies", id) != null) {
			return brands(brand -> brand.optInt("Company") == id, letters);
		}
		if (service.equals("substitute") && find("brands", id) != null) {
			String drugs = sortedIds(find("brands", id).getJSONArray("Drugs"));
			return brands(brand -> brand.optInt("Id") != id && drugs.equals(sortedIds(brand.optJSONArray("Drugs"))),
					letters);
		}
		return NOT_AVAILABLE;
	}

	/** "<status>|<install date>|<uses>": the first call of a device sets its install date, each call is a use. */
	private String trial(String[] argument) {
		if (argument.length < 3 || !appIds.containsValue(argument[0])) {
			return "";
		}
		String device = argument[0] + "," + argument[1];
		if (!installDates.containsKey(device)) {
			installDates.put(device, LocalDate.now());
		}
		int count = uses.containsKey(device) ? uses.get(device) + 1 : 1;
		uses.put(device, count);
		LocalDate installed = installDates.get(device);
		boolean active = ChronoUnit.DAYS.between(installed, LocalDate.now()) <= TRIAL_DAYS
				&& count < Integer.parseInt(argument[2]);
		return (active ? "Active" : "Expired") + "|" + installed + "|" + count;
	}

	private String drug(int id) throws JSONException {
		JSONObject drug = find("drugs", id);
		if (drug == null) {
			return NOT_AVAILABLE;
		}
		JSONObject reply = copy(drug, "Id", "Name", "Crossreaction", "Dose", "Indication", "ContraIndication",
				"Modeofaction", "Precaution", "Sideeffect");
		return reply.put("Safety", safety(drug)).toString();
	}

	private String brand(int id) throws JSONException {
		JSONObject brand = find("brands", id);
		if (brand == null) {
			return NOT_AVAILABLE;
		}
		JSONObject company = find("companies", brand.getInt("Company"));
		JSONObject reply = copy(brand, "Id", "Name", "Composition", "Dosage", "SideEffect", "ContraIndication",
				"Indication", "Precaution", "Pricing");
		reply.put("CompanyName", company.getString("Name")).put("CompanyId", company.getInt("Id"));
		reply.put("Formulation", names("drugs", brand.getJSONArray("Drugs")));
		reply.put("Grouping", names("groups", brand.getJSONArray("Groups")));
		return reply.put("Safety", safety(brand)).toString();
	}

	/** The brands that pass the test and start with one of the letters, by name, as {Id, Name, CompanyName, Pricing}. */
	private String brands(Predicate<JSONObject> test, String letters) throws JSONException {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("brands");
		for (int i = 0; i < all.length(); i++) {
			JSONObject brand = all.getJSONObject(i);
			String name = brand.getString("Name");
			if (test.test(brand) && (letters == null || letters.isEmpty() || letters.indexOf(name.charAt(0)) >= 0)) {
				chosen.add(brand);
			}
		}
		chosen.sort((a, b) -> a.optString("Name").compareTo(b.optString("Name")));
		JSONArray reply = new JSONArray();
		for (JSONObject brand : chosen) {
			reply.put(copy(brand, "Id", "Name", "Pricing").put("CompanyName",
					find("companies", brand.getInt("Company")).getString("Name")));
		}
		return reply.toString();
	}

	private static Predicate<JSONObject> holding(String list, int id) {
		return brand -> ("," + sortedIds(brand.optJSONArray(list)) + ",").contains("," + id + ",");
	}

	private JSONObject find(String table, int id) throws JSONException {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("Id") == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONArray names(String table, JSONArray ids) throws JSONException {
		JSONArray reply = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			reply.put(copy(find(table, ids.getInt(i)), "Id", "Name"));
		}
		return reply;
	}

	private static JSONArray safety(JSONObject item) throws JSONException {
		JSONArray statuses = item.getJSONArray("Safety");
		JSONArray reply = new JSONArray();
		for (int i = 0; i < SAFETY_PARAS.length; i++) {
			reply.put(new JSONObject().put("SafetyPara", SAFETY_PARAS[i]).put("SafetyStatus", statuses.getString(i)));
		}
		return reply;
	}

	private static JSONObject copy(JSONObject from, String... names) throws JSONException {
		JSONObject to = new JSONObject();
		for (String name : names) {
			to.put(name, from.get(name));
		}
		return to;
	}

	private static String sortedIds(JSONArray ids) {
		List<Integer> sorted = new ArrayList<Integer>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			sorted.add(ids.optInt(i));
		}
		sorted.sort(null);
		return sorted.toString().replaceAll("[\\[\\] ]", "");
	}
}
