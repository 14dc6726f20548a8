package fr.seltatix.commons.usersupport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Calls OTRS through its rpc.pl SOAP-RPC interface. The SOAP user and password are the user-info
 * of the url: http://user:password@host/otrs/rpc.pl
 */
public class OtrsConnection {

	private SOAPConnection m_connection;

	private String m_url;

	private String m_user;

	private String m_password;

	public OtrsConnection(String url) throws Exception {
		m_url = url;
		String[] userInfo = new URL(url).getUserInfo().split(":", 2);
		m_user = userInfo[0];
		m_password = userInfo[1];
		m_connection = SOAPConnectionFactory.newInstance().createConnection();
	}

	/**
	 * UserSearch answers the user id then the login; no value means no such user.
	 */
	public String userLookup(String email) throws Exception {
		List<String> values = dispatch("UserObject", "UserSearch", "PostMasterSearch", email);
		if (values.isEmpty())
			throw new Exception("no OTRS user with email " + email);
		return values.get(0);
	}

	/**
	 * Returns null when no ticket has that number.
	 */
	public String ticketIDLookup(String ticketNumber) throws Exception {
		List<String> values = dispatch("TicketObject", "TicketIDLookup", "TicketNumber", ticketNumber, "UserID", "1");
		return values.isEmpty() ? null : values.get(0);
	}

	public void ticketSolve(String userId, String ticketId) throws Exception {
		dispatch("TicketObject", "TicketStateSet", "State", "closed successful", "TicketID", ticketId, "UserID", userId);
	}

	public void close() throws SOAPException {
		m_connection.close();
	}

	/**
	 * Sends Core's Dispatch call: the SOAP user and password, the object, the method, then
	 * name/value pairs. Returns the values of the answer; a SOAP fault is thrown.
	 */
	private List<String> dispatch(String... arguments) throws Exception {
		SOAPMessage request = MessageFactory.newInstance().createMessage();
		SOAPElement call = request.getSOAPBody().addChildElement(new QName("Core", "Dispatch"));
		List<String> all = new ArrayList<String>(Arrays.asList(m_user, m_password));
		all.addAll(Arrays.asList(arguments));
		for (String argument : all) {
			call.addChildElement("c-gensym").addTextNode(argument);
		}
		SOAPBody body = m_connection.call(request, m_url).getSOAPBody();
		if (body.hasFault())
			throw new SOAPException(body.getFault().getFaultString());
		List<String> values = new ArrayList<String>();
		Iterator<?> results = ((SOAPElement) body.getChildElements(new QName("Core", "DispatchResponse")).next()).getChildElements();
		while (results.hasNext()) {
			Object result = results.next();
			if (result instanceof SOAPElement)
				values.add(((SOAPElement) result).getValue());
		}
		return values;
	}

}
