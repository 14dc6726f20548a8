/*
 * Activiti service task that builds an elog record through a subclass hook and publishes it.
 * execute reads the elog service map from the ccservices variable, joins its url and name into the
 * target address, requires a validator variable, then calls buildElogRecord, sets the author and
 * publishes. Each failure is logged and ends the task without throwing, so the process goes on.
 */
package fr.seltatix.iam.workflow.servicetasks;

import java.util.Iterator;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class Elog implements JavaDelegate{
	
	public static String VAR_VALIDATOR = "validator";

	final static Logger logger = LoggerFactory.getLogger(Elog.class);

	abstract public String getAction();

	abstract public String getCible();

	abstract public fr.seltatix.commons.elog.Elog buildElogRecord(DelegateExecution exec, String url) throws Exception;
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(DelegateExecution exec) {

		// Retrieve the address of the elog service and target instance
		Map<String,String> elogService = (Map<String, String>) ((Map<?, ?>) exec.getVariable(Constants.VAR_CCSERVICES)).get("elog");
		String elogName = elogService.get("name");
		// The name is appended with no separator, so the configured url needs its own trailing
		// slash.
		String elogUrl = elogService.get("url")+elogName;
		
		// Get validator
		String auteur = (String) exec.getVariable(VAR_VALIDATOR);
		if (auteur == null) {
			logger.error(VAR_VALIDATOR+" is null");
			return;
		}

		fr.seltatix.commons.elog.Elog elog;
		try {
			elog = this.buildElogRecord(exec, elogUrl);
		} catch (Exception e1) {
			logger.error(e1.getMessage());
			return;
		}

		elog.put("Auteur", auteur);

		// Fill "Text" with the record's fields for the test instance
		if (elogName.equals("test")) {
			StringBuilder sb = new StringBuilder();
			Iterator<Map.Entry<String, String>> i = elog.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, String> e = i.next();
				sb = sb.append(e.getKey()).append("=").append(e.getValue()).append("\n");
			}
			logger.info(sb.toString());
			elog.put("Text", sb.toString());
			elog.put("Auteur", "autre");
			elog.put("Type", "Autre");
			elog.put("Categorie", "Autre");
			elog.put("Sujet", elog.get("Valeur"));
		}

		// Send
		try {
			elog.publish();
		} catch (Exception e) {
			logger.error("Could not elog to "+elogUrl, e);
		}
	}

}
