/*
 * Stand-in for OTRS's rpc.pl SOAP interface, which can't be had here. It answers Core's Dispatch
 * call for UserSearch, TicketIDLookup and TicketStateSet only, from a data file of lines
 *   soap <user> <password>
 *   user <id> <email>
 *   ticket <id> <number> <state>
 * Wrong credentials or another method get a SOAP fault.
 * Start: java -cp stubs/target/classes stubs.OtrsServer <port> <data file>
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OtrsServer {

	private final HttpServer m_server;

	private String m_user;

	private String m_password;

	/* email -> user id */
	private final Map<String, String> m_users = new HashMap<String, String>();

	/* ticket number -> ticket id */
	private final Map<String, String> m_tickets = new HashMap<String, String>();

	/* ticket id -> state */
	private final Map<String, String> m_states = new ConcurrentHashMap<String, String>();

	public OtrsServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] fields = line.trim().split("\\s+", 4);
			if (fields[0].equals("soap")) {
				m_user = fields[1];
				m_password = fields[2];
			} else if (fields[0].equals("user")) {
				m_users.put(fields[2], fields[1]);
			} else if (fields[0].equals("ticket")) {
				m_tickets.put(fields[2], fields[1]);
				m_states.put(fields[1], fields[3]);
			}
		}
		m_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public String state(String ticketId) {
		return m_states.get(ticketId);
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		List<String> arguments = new ArrayList<String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS("*", "Body").item(0);
			Node call = body.getFirstChild();
			while (call.getNodeType() != Node.ELEMENT_NODE)
				call = call.getNextSibling();
			for (Node argument = call.getFirstChild(); argument != null; argument = argument.getNextSibling()) {
				if (argument.getNodeType() == Node.ELEMENT_NODE)
					arguments.add(argument.getTextContent());
			}
		} catch (Exception e) {
			arguments.clear();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 4; i + 1 < arguments.size(); i += 2)
			parameters.put(arguments.get(i), arguments.get(i + 1));

		List<String> values = new ArrayList<String>();
		String fault = null;
		if (arguments.size() < 4 || !arguments.get(0).equals(m_user) || !arguments.get(1).equals(m_password)) {
			fault = "Authorization failed";
		} else if (arguments.get(3).equals("UserSearch")) {
			String email = parameters.get("PostMasterSearch");
			if (m_users.containsKey(email)) {
				values.add(m_users.get(email));
				values.add(email);
			}
		} else if (arguments.get(3).equals("TicketIDLookup")) {
			if (m_tickets.containsKey(parameters.get("TicketNumber")))
				values.add(m_tickets.get(parameters.get("TicketNumber")));
		} else if (arguments.get(3).equals("TicketStateSet") && m_states.containsKey(parameters.get("TicketID"))) {
			m_states.put(parameters.get("TicketID"), parameters.get("State"));
			System.out.println("ticket " + parameters.get("TicketID") + ": " + parameters.get("State"));
			values.add("1");
		} else {
			fault = "No such method or ticket: " + arguments.get(2) + " " + arguments.get(3);
		}

		StringBuilder answer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		if (fault != null) {
			answer.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>").append(fault)
					.append("</faultstring></soap:Fault>");
		} else {
			answer.append("<DispatchResponse xmlns=\"Core\">");
			for (String value : values)
				answer.append("<s-gensym>").append(value).append("</s-gensym>");
			answer.append("</DispatchResponse>");
		}
		byte[] bytes = answer.append("</soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(fault == null ? 200 : 500, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		OtrsServer server = new OtrsServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("OTRS stand-in on http://localhost:" + server.port() + "/otrs/rpc.pl");
	}

}
