/*
 * Builds the elog record for an account change ("Modification" on "Compte") from the account map
 * in a process variable, for the base class to author and publish. A missing map raises an
 * exception, which the base class logs before skipping publication.
 */
package fr.seltatix.iam.workflow.servicetasks;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;

public class ElogChangementLabo extends Elog {

    @Override
    public String getAction() {
        return "Modification";
    }

    @Override
    public String getCible() {
        return "Compte";
    }

    @Override
    public fr.seltatix.commons.elog.Elog buildElogRecord(DelegateExecution exec, String elogUrl) throws Exception {
        String valeur;

        // UDB account
        Map newUDBaccount = (Map) exec.getVariable(Constants.VAR_UDBACCOUNT);
        if( newUDBaccount == null ) {
            throw new Exception(Constants.VAR_UDBACCOUNT + " is null");
        }
        // start record Elog
        valeur = newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_USERNAME) + ":"
                + newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_LASTNAME) + ":"
                + newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_GIVENNAME) + ":"
                + newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_LABO) + ":"
                + newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_GROUPS);

        fr.seltatix.commons.elog.Elog elog = new fr.seltatix.commons.elog.Elog(elogUrl);

        elog.put("Action", getAction());
        elog.put("Cible", getCible());
        // The username must be a String: any other type throws ClassCastException, which the base
        // class catches like any other build failure.
        elog.put("Entree", (String) newUDBaccount.get(Constants.UDBACCOUNT_ATTRIBUTE_USERNAME));
        elog.put("Valeur", valeur);
        // In test mode the base class overwrites this Text with its dump of the record.
        elog.put("Text", "[TEST] OpenIDM");

        return elog;
    }
}
