/*
 * Stand-in for the agent's listing server (app.property.hk and app.realty-feed.example), which
 * can't be had here. It answers the app's XML feeds from feed-data.txt beside this file, computing
 * each answer from that data and the request's parameters, and serves thumb.png as every
 * thumbnail. Start it from the project's root: java stubs/server/feed/FeedServer.java [port]
 * (8080 by default), then point the app at it with -Dfeed.server=http://127.0.0.1:8080/.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {

	static final Path DIR = Path.of("stubs/server/feed");
	/** The area each list feed names; tpo_list's type (PSK, KTS) names an area of its own. */
	static final Map<String, String> AREA_FEEDS = Map.of("st_list.php", "ST", "stroad_list.php", "SS", "tpo_list.php", "TP");
	/** The fields of tran_detail, as TranDetail reads them. */
	static final String[] DETAIL = { "ref", "mem_no", "input", "nature", "usage", "district", "building", "cbuilding",
			"street", "cstreet", "caddress", "eaddress", "gross", "price", "unitpriceg", "op", "le", "ler", "facing",
			"layout", "remark" };
	/** prop_list's ranges: parameter name and the record's field it bounds. */
	static final String[][] RANGES = { { "area", "gross" }, { "saleable", "saleable" }, { "price", "price" }, { "rent", "rent" } };
	static final String OTHER = "其他";

	final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Feed server on port " + port);
	}

	/** Starts the server on port (0: any free port). */
	public static HttpServer start(int port) throws IOException {
		FeedServer feeds = new FeedServer();
		List<String> columns = null;
		for (String line : Files.readAllLines(DIR.resolve("feed-data.txt"))) {
			String[] cells = line.split("\t");
			if (line.startsWith("# ") || line.isBlank()) {
				continue;
			} else if (line.startsWith("#")) {
				columns = List.of(cells);
				feeds.tables.put(cells[0].substring(1), new ArrayList<>());
				continue;
			}
			Map<String, String> row = new HashMap<>();
			for (int i = 1; i < cells.length; i++) {
				row.put(columns.get(i), cells[i].equals("-") ? "" : cells[i]);
			}
			feeds.tables.get(cells[0]).add(row);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				feeds.answer(exchange);
			}
		});
		server.start();
		return server;
	}

	void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String feed = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/thumb/")) {
			send(exchange, "image/png", Files.readAllBytes(DIR.resolve("thumb.png")));
			return;
		}
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String thumbs = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumb/";
		StringBuilder items = new StringBuilder();
		switch (feed) {
		case "hotlist10.php":
			for (Map<String, String> area : tables.get("area")) {
				if (area.get("hot").length() != 0) {
					Map<String, String> first = buildings(area.get("code")).stream().findFirst().orElse(Map.of("name", "", "thumb", ""));
					item(items, "ref", area.get("code"), "district", area.get("hot"), "building", first.get("name"),
							"thumbnail", thumb(thumbs, first));
				}
			}
			break;
		case "st_list.php":
		case "stroad_list.php":
		case "tpo_list.php":
			for (Map<String, String> building : buildings(query.getOrDefault("type", AREA_FEEDS.get(feed)))) {
				item(items, "ref", building.get("ref"), "building", building.get("name"), "thumbnail", thumb(thumbs, building));
			}
			item(items, "ref", "0", "building", OTHER);
			break;
		case "map_list.php":
			for (Map<String, String> building : tables.get("building")) {
				item(items, "ref", building.get("ref"), "building", building.get("name"), "lat", building.get("lat"), "lng", building.get("lng"));
			}
			break;
		case "prop_list.php":
			for (Map<String, String> record : tables.get("record")) {
				if (matches(record, query)) {
					item(items, "ref", record.get("ref"), "year", record.get("year"), "building", record.get("cbuilding"),
							"price", given(record.get("price")), "rent", given(record.get("rent")), "gross", record.get("gross"));
				}
			}
			break;
		case "tran_detail.php":
		case "tran_detail_en.php":
			for (Map<String, String> record : tables.get("record")) {
				if (record.get("ref").equals(query.get("ref")) && record.get("year").equals(query.get("yr"))) {
					String[] fields = new String[DETAIL.length * 2];
					for (int i = 0; i < DETAIL.length; i++) {
						fields[2 * i] = DETAIL[i];
						fields[2 * i + 1] = DETAIL[i].equals("unitpriceg") ? unitPrice(record) : record.get(DETAIL[i]);
					}
					item(items, fields);
				}
			}
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		send(exchange, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel>" + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
	}

	List<Map<String, String>> buildings(String area) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> building : tables.get("building")) {
			if (building.get("area").equals(area)) {
				list.add(building);
			}
		}
		return list;
	}

	static String thumb(String thumbs, Map<String, String> building) {
		return building.get("thumb").equals("y") ? thumbs + building.get("ref") + ".png" : "";
	}

	/** prop_list gives a sale's price or a lease's rent, and leaves out the other. */
	static String given(String value) {
		return value.length() == 0 ? null : value;
	}

	/** Dollars per square foot of gross area; price is in 萬 (ten thousands). */
	static String unitPrice(Map<String, String> record) {
		if (record.get("price").length() == 0 || record.get("gross").length() == 0) {
			return "";
		}
		return String.valueOf(Math.round(Double.parseDouble(record.get("price")) * 10000 / Double.parseDouble(record.get("gross"))));
	}

	/**
	 * District and type must equal the record's; the building text is found in its building names
	 * or is its district, and 其他 with a district takes its buildings that are on no area list.
	 * A range needs the field, at least _min and at most _max.
	 */
	boolean matches(Map<String, String> record, Map<String, String> query) {
		String district = query.get("district");
		String text = query.getOrDefault("building", "");
		if (district != null && !district.equals(record.get("district"))
				|| query.containsKey("lstype") && !query.get("lstype").equals(record.get("lstype"))) {
			return false;
		}
		if (text.equals(OTHER) && district != null) {
			for (Map<String, String> building : tables.get("building")) {
				if (building.get("name").equals(record.get("cbuilding"))) {
					return false;
				}
			}
		} else if (!record.get("cbuilding").contains(text) && !record.get("district").equals(text)
				&& !record.get("building").toLowerCase().contains(text.toLowerCase())) {
			return false;
		}
		for (String[] range : RANGES) {
			String value = record.get(range[1]);
			String min = query.get(range[0] + "_min");
			String max = query.get(range[0] + "_max");
			if ((min != null || max != null) && value.length() == 0
					|| min != null && Double.parseDouble(value) < Double.parseDouble(min)
					|| max != null && Double.parseDouble(value) > Double.parseDouble(max)) {
				return false;
			}
		}
		return true;
	}

	/** An item of name, value pairs; a null value is left out, an empty one is an empty element. */
	static void item(StringBuilder items, String... pairs) {
		items.append("<item>");
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				String value = pairs[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				items.append('<').append(pairs[i]).append('>').append(value).append("</").append(pairs[i]).append('>');
			}
		}
		items.append("</item>\n");
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
