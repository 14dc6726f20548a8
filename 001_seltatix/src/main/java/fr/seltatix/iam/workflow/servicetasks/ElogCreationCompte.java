/*
 * Supplies the Action and Cible values that the inherited execute posts only when the configured
 * Elog name is logon.
 */
package fr.seltatix.iam.workflow.servicetasks;

public class ElogCreationCompte extends Elog {

	public ElogCreationCompte() {
	}

	@Override
	public String getAction() {
		return "Creation";
	}

	@Override
	public String getCible() {
		return "Compte";
	}
		
}
