/*
 * Stand-in for an Elog logbook server, which no registry serves. It serves the logbooks named on
 * its command line: a multipart/form-data POST to /<logbook> stores the entry's UTF-8 fields under the
 * next entry number, prints them and answers 302 with a Location to that entry; an unknown
 * logbook answers 404.
 * Start: java -cp stubs/target/classes stubs.ElogServer <port> <logbook>...
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ElogServer {

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer m_server;

	/* logbook -> its entries, entry n at index n - 1; the handler runs on the server's one thread */
	private final Map<String, List<Map<String, String>>> m_logbooks = new HashMap<String, List<Map<String, String>>>();

	public ElogServer(int port, String... logbooks) throws IOException {
		for (String logbook : logbooks)
			m_logbooks.put(logbook, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
		m_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public List<Map<String, String>> entries(String logbook) {
		return m_logbooks.get(logbook);
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String logbook = exchange.getRequestURI().getPath().substring(1);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		List<Map<String, String>> entries = m_logbooks.get(logbook);
		if (entries == null || type == null || !type.startsWith("multipart/form-data")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]*).*", "$1");
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int value = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (value >= 0 && name.find() && name.start() < value)
				fields.put(name.group(1), part.substring(value + 4, part.length() - 2));
		}
		entries.add(fields);
		int number = entries.size();
		System.out.println(logbook + " entry " + number + ": " + fields);
		exchange.getResponseHeaders().set("Location", "/" + logbook + "/" + number);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		String[] logbooks = Arrays.copyOfRange(args, 1, args.length);
		ElogServer server = new ElogServer(Integer.parseInt(args[0]), logbooks);
		System.out.println("Elog stand-in on http://localhost:" + server.port() + "/ serving " + String.join(" ", logbooks));
	}

}
