package fr.seltatix.iam.workflow.servicetasks;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class OtrsTest extends StandInTestBase {

	static Map<String, Object> variables(String email, String ticket) {
		Map<String, String> validatorUser = new LinkedHashMap<String, String>();
		validatorUser.put(Otrs.VAR_VALIDATORUSER_ATTRIBUTE_EMAIL, email);
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		env.put(Otrs.VAR_VALIDATORUSER, validatorUser);
		env.put(Otrs.OTRS_TICKET, ticket);
		return env;
	}

	private void solve(String email, String ticket) throws Exception {
		run(new Otrs(), "test", variables(email, ticket));
	}

	@Test
	public void solvesTheTicketAsTheValidator() throws Exception {
		solve("validator@example.org", "2026121710000017");
		assertEquals("closed successful", m_otrs.state("7"));
	}

	@Test
	public void missingOrUnknownEmailOrUnknownTicketLeavesTheTicket() throws Exception {
		solve(null, "2026121710000017");
		solve("nobody@example.org", "2026121710000017");
		solve("validator@example.org", "2026121799999999");
		assertEquals("open", m_otrs.state("7"));
	}

}
