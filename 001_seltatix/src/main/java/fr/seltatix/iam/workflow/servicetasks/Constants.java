package fr.seltatix.iam.workflow.servicetasks;

/**
 * Shared workflow variable names. The ccservices map is read by both the Elog and Otrs tasks.
 */
public class Constants {

	/* map of all the services configurations */
	/* key: VAR_CCSERVICES value: Map of all service configuration (key: service name, value: Map of parameters) */
	public static String VAR_CCSERVICES = "ccservices";

}
