package fr.seltatix.iam.workflow.servicetasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ElogTest extends StandInTestBase {

	static Map<String, Object> variables(boolean withAccount) {
		Map<String, String> account = new LinkedHashMap<String, String>();
		account.put(Constants.UDBACCOUNT_ATTRIBUTE_USERNAME, "jdoe");
		account.put(Constants.UDBACCOUNT_ATTRIBUTE_LASTNAME, "Doe");
		account.put(Constants.UDBACCOUNT_ATTRIBUTE_GIVENNAME, "John");
		account.put(Constants.UDBACCOUNT_ATTRIBUTE_LABO, "LAB");
		account.put(Constants.UDBACCOUNT_ATTRIBUTE_GROUPS, "staff");
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		env.put(Elog.VAR_VALIDATOR, "validator");
		env.put(Constants.VAR_UDBACCOUNT, withAccount ? account : null);
		return env;
	}

	@Test
	public void logonEntryNamesTheActionAndTheLabo() throws Exception {
		run(new ElogCreationCompte(), "logon", variables(true));
		run(new ElogChangementLabo(), "logon", variables(true));
		List<Map<String, String>> entries = m_elog.entries("logon");
		assertEquals("Creation", entries.get(0).get("Action"));
		assertEquals("Modification", entries.get(1).get("Action"));
		for (Map<String, String> entry : entries) {
			assertEquals("validator", entry.get("Auteur"));
			assertEquals("Compte", entry.get("Cible"));
			assertEquals("jdoe", entry.get("Entree"));
			assertEquals("jdoe:Doe:John:LAB:staff", entry.get("Valeur"));
		}
	}

	@Test
	public void testEntryDumpsTheRecord() throws Exception {
		run(new ElogChangementLabo(), "test", variables(true));
		Map<String, String> entry = m_elog.entries("test").get(0);
		assertEquals("autre", entry.get("Auteur"));
		assertEquals("Autre", entry.get("Type"));
		assertEquals("jdoe:Doe:John:LAB:staff", entry.get("Sujet"));
		assertTrue(entry.get("Text").contains("Auteur=validator\n"));
		assertTrue(entry.get("Text").contains("Action=Modification\n"));
	}

	@Test
	public void missingValidatorOrAccountSendsNothing() throws Exception {
		Map<String, Object> withoutValidator = variables(true);
		withoutValidator.put(Elog.VAR_VALIDATOR, null);
		run(new ElogCreationCompte(), "logon", withoutValidator);
		run(new ElogCreationCompte(), "logon", variables(false));
		run(new ElogChangementLabo(), "logon", variables(false));
		assertTrue(m_elog.entries("logon").isEmpty());
	}

}
