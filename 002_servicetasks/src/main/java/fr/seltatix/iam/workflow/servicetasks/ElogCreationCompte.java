/*
 * Builds the elog record for a Creation action on a Compte target from the UDBAccount process
 * variable; the base class then adds the author and publishes it.
 */
package fr.seltatix.iam.workflow.servicetasks;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;

public class ElogCreationCompte extends Elog {

	@Override
	public String getAction() {
		return "Creation";
	}

	@Override
	public String getCible() {
		return "Compte";
	}

	@SuppressWarnings("unchecked")
	@Override
	public fr.seltatix.commons.elog.Elog buildElogRecord(DelegateExecution exec, String url) throws Exception {

		Map<String, String> newUDBaccount = (Map<String, String>) exec.getVariable(Constants.VAR_UDBACCOUNT);
		// A missing account throws, which the base execute catches and logs, so nothing is
		// published.
		if (newUDBaccount == null) 
			throw new Exception(Constants.VAR_UDBACCOUNT+" is null");

		// Building elog parameters
		String valeur = newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_USERNAME)
							+":"+newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_LASTNAME)
							+":"+newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_GIVENNAME)
							+":"+newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_LABO)
							+":"+newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_GROUPS);
		
		fr.seltatix.commons.elog.Elog elog = new fr.seltatix.commons.elog.Elog(url);

		elog.put("Action", this.getAction());
		elog.put("Cible", this.getCible());
		elog.put("Entree", newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_USERNAME));
		// Valeur joins username, last name, given name, labo and groups with colons; a missing key
		// yields the text null, as in jdoe:Doe:John:null:null.
		elog.put("Valeur", valeur);
		elog.put("Text", "[TEST] OpenIDM");

		return elog;
	}

}
