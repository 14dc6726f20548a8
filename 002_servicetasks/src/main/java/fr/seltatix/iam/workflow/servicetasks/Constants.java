/*
 * Names of the Activiti process variables the service tasks read, and the keys looked up inside
 * the account map, shared by the elog and ticket delegates.
 */
package fr.seltatix.iam.workflow.servicetasks;

public class Constants {

	public static String VAR_CCSERVICES = "ccservices";
	
	public static String VAR_UDBACCOUNT = "UDBAccount";
	public static String VAR_IDENTITY = "identity";

	public static String UDBACCOUNT_ATTRIBUTE_USERNAME = "userName";
	public static String UDBACCOUNT_ATTRIBUTE_LASTNAME = "lastName";
	public static String UDBACCOUNT_ATTRIBUTE_GIVENNAME = "givenName";
	public static String UDBACCOUNT_ATTRIBUTE_LABO = "labo";
	public static String UDBACCOUNT_ATTRIBUTE_GROUPS = "groups";
	

}
