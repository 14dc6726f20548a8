package fr.seltatix.iam.workflow.servicetasks;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.OtrsServer;

public class OtrsTest {

	private OtrsServer m_otrs;

	@Before
	public void start() throws Exception {
		m_otrs = new OtrsServer(0, "../stubs/otrs.txt");
	}

	@After
	public void stop() {
		m_otrs.stop();
	}

	/**
	 * A mock execution, as the engine hands it to a task, holding the given variables.
	 */
	static DelegateExecution execution(final Map<String, Object> variables) {
		return (DelegateExecution) Proxy.newProxyInstance(OtrsTest.class.getClassLoader(),
				new Class<?>[] { DelegateExecution.class }, (proxy, method, arguments) -> variables.get(arguments[0]));
	}

	private void solve(String email, String ticket) {
		Map<String, Object> otrs = new HashMap<String, Object>();
		otrs.put("url", "http://soapuser:soappass@localhost:" + m_otrs.port() + "/otrs/rpc.pl");
		Map<String, Object> ccServices = new HashMap<String, Object>();
		ccServices.put("otrs", otrs);
		Map<String, Object> validatorUser = new HashMap<String, Object>();
		validatorUser.put(Otrs.VAR_VALIDATORUSER_ATTRIBUTE_EMAIL, email);
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put(Constants.VAR_CCSERVICES, ccServices);
		variables.put(Otrs.VAR_VALIDATORUSER, validatorUser);
		variables.put(Otrs.OTRS_TICKET, ticket);
		new Otrs().execute(execution(variables));
	}

	@Test
	public void solvesTheTicketAsTheValidator() {
		solve("validator@example.org", "2026121710000017");
		assertEquals("closed successful", m_otrs.state("7"));
	}

	@Test
	public void missingOrUnknownEmailOrUnknownTicketLeavesTheTicket() {
		solve(null, "2026121710000017");
		solve("nobody@example.org", "2026121710000017");
		solve("validator@example.org", "2026121799999999");
		assertEquals("open", m_otrs.state("7"));
	}

}
