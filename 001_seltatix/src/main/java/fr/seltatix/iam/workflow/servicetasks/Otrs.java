package fr.seltatix.iam.workflow.servicetasks;

import fr.seltatix.commons.usersupport.OtrsConnection;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Otrs implements JavaDelegate {

	/* name of the var that hold the validator map */
	public static String VAR_VALIDATORUSER = "validatorUser";

	/* attribute of the validator map that contains user's email */
	public static String VAR_VALIDATORUSER_ATTRIBUTE_EMAIL = "mail";

	/* name of the var that hold the ticket number in Otrs */
	public static String OTRS_TICKET = "ticket";
	
	/* logger */
	final static Logger logger = LoggerFactory.getLogger(Otrs.class);

	/**
	 * Solves the ticket on behalf of the validator. Every failure is only logged and the method
	 * returns normally.
	 */
	public void execute(DelegateExecution exec) {

		/* get the Otrs service configuration */
		Map otrsService = (Map) ((Map) exec
				.getVariable(Constants.VAR_CCSERVICES)).get("otrs");
		// A missing ccservices variable or otrs entry throws NullPointerException above, before
		// any null check.
		String otrsUrl = (String) otrsService.get("url");
		
		/* get ticket number */
		String ticketNumber = (String) exec.getVariable(OTRS_TICKET);
		if(ticketNumber == null){
			logger.error("ticket is null");
			return;
		}
		String errorMsg = "Ticket " + ticketNumber + " could not be closed: ";

		/* get the creator map */
		Map creator = (Map) exec.getVariable(VAR_VALIDATORUSER);
		// A validator without a map is an expected case, hence info level rather than error.
		if (creator == null) {
			/* not managed */
			logger.info(errorMsg + " creator is null (not a managed user)");
			return;
		}

		/* get the email */
		String userMail = (String) creator.get(VAR_VALIDATORUSER_ATTRIBUTE_EMAIL);
		if (userMail == null) {
			/* not managed */
			logger.warn(errorMsg + " creator has no email");
			return;
		}

		OtrsConnection conn = null;
		String userId = null;
		String ticketId = null;
		try {
			conn = new OtrsConnection(otrsUrl);

		} catch (Exception e) {
			logger.error(errorMsg + " SOAP connection could not be established", e);
			return;
		}
		// The user id is needed by ticketSolve. Any lookup exception is reported as an
		// unreferenced email.
		try {
			userId = conn.userLookup(userMail);			
		} catch (Exception e) {
			logger.warn(errorMsg + " creator email is not referenced in Otrs [" + userMail + "]");
			try{ conn.close();} catch (Exception ignore){}//ensure that connection is closed!
			return;						
		}

		
		try {
			ticketId = conn.ticketIDLookup(ticketNumber);	
			// A null or empty id is turned into an exception so it takes the "does not exist"
			// path.
			if(ticketId == null || ticketId.isEmpty()){
				throw new Exception();
			}
		} catch (Exception e) {
			logger.warn(errorMsg + " this ticket does not exist");
			try{ conn.close();} catch (Exception ignore){}//ensure that connection is closed!
			return;	
		}
		
		
		// The finally block closes the connection on success and failure. The earlier exits close
		// it themselves.
		try {
			conn.ticketSolve(userId, ticketId);

		} catch (Exception e) {
			logger.error(errorMsg +"[userId=" + userId +",ticketId=" + ticketId +"]" , e);
			return;
		}
		finally{
			try{
				conn.close();
			}catch (Exception ignore){}//ensure that connection is closed!
		}
	}
}
