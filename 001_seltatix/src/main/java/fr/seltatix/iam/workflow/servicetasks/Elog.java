package fr.seltatix.iam.workflow.servicetasks;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the Action and Cible fields, which are used only for the "logon" log.
 */
public abstract class Elog implements JavaDelegate {

	/* String: user who initiate the request */
	public static String VAR_VALIDATOR = "validator";

	/* name of the var that hold the new identity
	 * map of the new identity account */
	public static String VAR_UDBACCOUNT = "UDBAccount";
	
	/* unique user id */
	public static String UDBACCOUNT_ATTRIBUTE_USERNAME = "userName";
	/* user lastname */
	public static String UDBACCOUNT_ATTRIBUTE_LASTNAME = "lastName";
	/* user firstname */
	public static String UDBACCOUNT_ATTRIBUTE_GIVENNAME = "givenName";
	/* list of groups */
	public static String UDBACCOUNT_ATTRIBUTE_GROUPS = "groups";

	abstract public String getAction();
		
	abstract public String getCible();
		
	/* logger */
	final static Logger logger = LoggerFactory.getLogger(Elog.class);

	/**
	 * Returns without posting when the validator, the account or a supported log name is missing.
	 * Publish failures are logged but never rethrown, so the workflow continues.
	 */
	public void execute(DelegateExecution exec) {

		/* get the Elog service configuration */
		Map elogService = (Map) ((Map) exec.getVariable(	Constants.VAR_CCSERVICES)).get(fr.seltatix.commons.elog.Elog.class.getSimpleName().toLowerCase());
		// The config is looked up under "elog", the lowercased simple class name. A missing
		// ccservices variable or elog entry fails above with NullPointerException.
		String elogName = (String) elogService.get("name");
		// The name is appended directly, so the configured url must end with its path separator.
		String elogUrl = (String) elogService.get("url") + elogName;
		
		
		/* get user who initiated the request */
		String auteur = (String) exec.getVariable(VAR_VALIDATOR);
		if (auteur == null) {
			logger.error(VAR_VALIDATOR + " is null");
			return;
		}

		/* get the new UDBAccount map */
		Map newUDBaccount = (Map) exec.getVariable(VAR_UDBACCOUNT);
		if (newUDBaccount == null) {
			logger.error(VAR_UDBACCOUNT + " is null");
			return;
		}

		// Missing attributes print as "null", e.g. "u1:Last:First:null" when groups is absent.
		String valeur = newUDBaccount.get(UDBACCOUNT_ATTRIBUTE_USERNAME)
				+ ":" + newUDBaccount.get(UDBACCOUNT_ATTRIBUTE_LASTNAME) + ":" +
				newUDBaccount.get(UDBACCOUNT_ATTRIBUTE_GIVENNAME) + ":" +
				newUDBaccount.get(UDBACCOUNT_ATTRIBUTE_GROUPS);			
		
		/* create an entry */
		fr.seltatix.commons.elog.Elog elog = new fr.seltatix.commons.elog.Elog(elogUrl);
		elog.put("Auteur", auteur);

		// Each log expects its own field set. Any other name is skipped with a warning.
		if (elogName.equals("test")) {
			elog.put("Type", "Autre");
			elog.put("Categorie", "Autre");
			elog.put("Sujet",
					(String) newUDBaccount.get(UDBACCOUNT_ATTRIBUTE_USERNAME));
			elog.put("Text", valeur);
		} else if (elogName.equals("logon")) {
			elog.put("Action", getAction());
			elog.put("Cible", getCible());
			elog.put("Entree",
					(String) newUDBaccount.get(UDBACCOUNT_ATTRIBUTE_USERNAME));
			elog.put("Valeur", valeur);
			elog.put("Text", "[TEST] OpenIDM");
		} else {
			/* not managed */
			logger.warn("Elog not supported: " + elogName);
			return;
		}

		try {
			elog.publish();
		} catch (Exception e1) {
			logger.error("Could not elog to " + elogUrl, e1);
		}

	}

}
