package fr.seltatix.iam.workflow.servicetasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ElogServer;

public class ElogCreationCompteTest {

	private ElogServer m_elog;

	@Before
	public void start() throws Exception {
		m_elog = new ElogServer(0, "test", "logon", "other");
	}

	@After
	public void stop() {
		m_elog.stop();
	}

	private String url() {
		return "http://localhost:" + m_elog.port() + "/";
	}

	private Map<String, String> log(String logbook, String validator) {
		Map<String, Object> elog = new HashMap<String, Object>();
		elog.put("url", url());
		elog.put("name", logbook);
		Map<String, Object> ccServices = new HashMap<String, Object>();
		ccServices.put("elog", elog);
		Map<String, Object> account = new HashMap<String, Object>();
		account.put(Elog.UDBACCOUNT_ATTRIBUTE_USERNAME, "jdoe");
		account.put(Elog.UDBACCOUNT_ATTRIBUTE_LASTNAME, "Lefèvre");
		account.put(Elog.UDBACCOUNT_ATTRIBUTE_GIVENNAME, "Hélène");
		account.put(Elog.UDBACCOUNT_ATTRIBUTE_GROUPS, "staff");
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put(Constants.VAR_CCSERVICES, ccServices);
		variables.put(Elog.VAR_VALIDATOR, validator);
		variables.put(Elog.VAR_UDBACCOUNT, account);
		new ElogCreationCompte().execute(OtrsTest.execution(variables));
		return m_elog.entries(logbook).isEmpty() ? null : m_elog.entries(logbook).get(0);
	}

	@Test
	public void logonEntry() {
		Map<String, String> entry = log("logon", "validator");
		assertEquals("validator", entry.get("Auteur"));
		assertEquals("Creation", entry.get("Action"));
		assertEquals("Compte", entry.get("Cible"));
		assertEquals("jdoe", entry.get("Entree"));
		assertEquals("jdoe:Lefèvre:Hélène:staff", entry.get("Valeur"));
		assertEquals("[TEST] OpenIDM", entry.get("Text"));
	}

	@Test
	public void testEntry() {
		Map<String, String> entry = log("test", "validator");
		assertEquals("Autre", entry.get("Type"));
		assertEquals("Autre", entry.get("Categorie"));
		assertEquals("jdoe", entry.get("Sujet"));
		assertEquals("jdoe:Lefèvre:Hélène:staff", entry.get("Text"));
	}

	@Test
	public void unsupportedLogbookOrMissingValidatorSendsNothing() {
		log("other", "validator");
		log("logon", null);
		assertTrue(m_elog.entries("other").isEmpty());
		assertTrue(m_elog.entries("logon").isEmpty());
	}

	@Test(expected = Exception.class)
	public void publishToAnUnservedLogbookThrows() throws Exception {
		new fr.seltatix.commons.elog.Elog(url() + "missing").publish();
	}

}
