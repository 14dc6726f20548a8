/*
 * Base Activiti service task that writes one elog record per run. execute reads the "elog" entry
 * of the services map held in a process variable and checks the validator variable. It then calls
 * the subclass hook buildElogRecord and adds the author. In "test" mode it rewrites the record
 * before publishing it. Every failure is logged and ends the task without throwing, so the
 * workflow goes on even when nothing is published.
 */
package fr.seltatix.iam.workflow.servicetasks;

import java.util.Iterator;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Elog implements JavaDelegate {

    /**
     * Name of the process variable holding the author; when it is absent, execute stops before any
     * record is built.
     */
    public static String VAR_VALIDATOR = "validator";

    final static Logger logger = LoggerFactory.getLogger(Elog.class);

    public abstract String getAction();

    public abstract String getCible();

    /**
     * Subclass hook that builds the record for the given URL. Any exception it throws is caught by
     * execute, logged by message only, and then nothing is published.
     */
    public abstract fr.seltatix.commons.elog.Elog buildElogRecord(DelegateExecution exec, String elogUrl) throws Exception;

    @Override
    public void execute(DelegateExecution exec) {

        // get ELOG service parameters
        Map<String,String> elogService = (Map) ((Map) exec.getVariable(Constants.VAR_CCSERVICES)).get("elog");
        String elogName = elogService.get("name");
        // The record URL is the configured base url followed by the service name, e.g. url "base/"
        // and name "test" give "base/test".
        String elogUrl = elogService.get("url") + elogName;

        // get validator
        String auteur = (String) exec.getVariable(VAR_VALIDATOR);
        if( auteur == null ) {
            logger.error(VAR_VALIDATOR + " is null");
            return;
        }

        // create elog record
        fr.seltatix.commons.elog.Elog elog;
        try {
            // fill elog record
            elog = buildElogRecord(exec, elogUrl);
        } catch( Exception e1 ) {
            logger.error(e1.getMessage());
            return;
        }
        // fill elog record
        elog.put("Auteur", auteur);
        // Test mode: every entry, including the real Auteur just added, is dumped as key=value
        // lines into Text. Author, type and category are then replaced with neutral values, and
        // Sujet copies Valeur.
        if( elogName.equals("test") ) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String,String>> i = elog.entrySet().iterator();
            while( i.hasNext() ) {
                Map.Entry<String,String> e = i.next();
                sb = sb.append(e.getKey()).append("=").append(e.getValue()).append("\n");
            }
            logger.info(sb.toString());
            elog.put("Text", sb.toString());
            elog.put("Auteur", "autre");
            elog.put("Type", "Autre");
            elog.put("Categorie", "Autre");
            elog.put("Sujet", elog.get("Valeur"));
        }

        // publish elog record
        try {
            // A publish failure is logged with the URL and not rethrown, so the task still
            // completes.
            elog.publish();
        } catch( Exception e ) {
            logger.error("Could not elog to " + elogUrl, e);
        }
    }
}
