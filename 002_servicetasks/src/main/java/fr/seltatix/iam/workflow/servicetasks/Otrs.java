/*
 * Activiti service task that closes the OTRS ticket named by the ticket variable on behalf of the
 * validating user. It reads the otrs url from ccservices, checks the ticket number and the
 * validatorUser map's mail, opens a connection, looks up the user id by email and the ticket id by
 * number, then solves the ticket. Each failed step is logged and returns without throwing, and
 * once opened the connection is closed on every path.
 */
package fr.seltatix.iam.workflow.servicetasks;

import fr.seltatix.commons.usersupport.OtrsConnection;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Otrs implements JavaDelegate {

	public static String VAR_VALIDATORUSER = "validatorUser";
	public static String VAR_VALIDATORUSER_ATTRIBUTE_EMAIL = "mail";
	public static String OTRS_TICKET = "ticket";
	
	final static Logger logger = LoggerFactory.getLogger(Otrs.class);

	@SuppressWarnings("unchecked")
	@Override
	public void execute(DelegateExecution exec) {

		// Retrieve the address of the otrs service
		Map<String,String> otrsService = (Map<String, String>) ((Map<?, ?>) exec.getVariable(Constants.VAR_CCSERVICES)).get("otrs");
		String otrsUrl = otrsService.get("url");

		// Get ticket
		String ticketNumber = (String) exec.getVariable(OTRS_TICKET);
		if (ticketNumber == null) {
			logger.error("ticket is null");
			return;
		}
		// Shared prefix for the failure messages below; each appends its own reason.
		String errorMsg = "Ticket "+ticketNumber+" could not be closed: ";

		// Get creator
		Map<String, String> creator = (Map<String, String>) exec.getVariable(VAR_VALIDATORUSER);
		// A missing validatorUser is logged at info only, since it means the validator is not a
		// managed user.
		if (creator == null) {
			logger.info(errorMsg+" creator is null (not a managed user)");
			return;
		}

		// Get creator email
		String userMail = (String) creator.get(VAR_VALIDATORUSER_ATTRIBUTE_EMAIL);
		if (userMail == null) {
			logger.warn(errorMsg+" creator has no email");
			return;
		}

		// Connect to otrs server
		OtrsConnection otrsConnection;
		try {
			otrsConnection = new OtrsConnection(otrsUrl);
		} catch (Exception e) {
			logger.error(errorMsg+" SOAP connection could not be established", e);
			return;
		}

		// Get user Id from its email address
		String userId;
		try {
			userId = otrsConnection.userLookup(userMail);
		} catch (Exception e) {
			logger.warn(errorMsg+" creator email is not referenced in Otrs ["+userMail+"]");
			try {
				otrsConnection.close();
			} catch (Exception ee) {}
			return;
		}

		// Get ticket Id from its number
		String ticketId;
		try {
			ticketId = otrsConnection.ticketIDLookup(ticketNumber);
			// A null or empty id is turned into an exception so it shares the does-not-exist
			// message and the close path.
			if (ticketId == null || ticketId.isEmpty())
				throw new Exception();
		} catch (Exception e) {
			logger.warn(errorMsg+" this ticket does not exist");
			try {
				otrsConnection.close();
			} catch (Exception ee) {}
			return;
		}

		// Solve ticket
		try {
			otrsConnection.ticketSolve(userId, ticketId);
		} catch (Exception e) {
			logger.error(errorMsg+"[userId="+userId+",ticketId="+ticketId+"]", e);
			return;
		} finally {
			// Close connection
			try {
				otrsConnection.close();
			} catch (Exception ee) {}
		}

	}

}
