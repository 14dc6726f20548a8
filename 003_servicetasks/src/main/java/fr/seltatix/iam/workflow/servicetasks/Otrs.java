package fr.seltatix.iam.workflow.servicetasks;

import fr.seltatix.commons.usersupport.OtrsConnection;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Solves an OTRS ticket over a SOAP connection for the user who validated the request. It reads
 * the "otrs" url from the services map, the ticket number, and the mail of the validator user. It
 * then looks up the OTRS user id by mail and the ticket id by number, and solves the ticket. Each
 * missing input or failed step is logged and ends the task without throwing. Once the connection
 * is open, every exit path closes it and ignores errors from close.
 */
public class Otrs implements JavaDelegate {

    /**
     * Process variable holding the validator user as a map; its "mail" entry is the key for the
     * OTRS user lookup.
     */
    public static String VAR_VALIDATORUSER = "validatorUser";
    public static String VAR_VALIDATORUSER_ATTRIBUTE_EMAIL = "mail";
    public static String OTRS_TICKET = "ticket";

    final static Logger logger = LoggerFactory.getLogger(Otrs.class);

    @Override
    public void execute(DelegateExecution exec) {

        // get service parameters
        Map<String,String> otrsService = (Map) ((Map) exec.getVariable(Constants.VAR_CCSERVICES)).get("otrs");
        String otrsUrl = otrsService.get("url");

        // get ticket number
        String ticketNumber = (String) exec.getVariable(OTRS_TICKET);
        if( ticketNumber == null ) {
            logger.error("ticket is null");
            return;
        }
        String errorMsg = "Ticket " + ticketNumber + " could not be closed: ";

        // get validator user "creator"
        Map creator = (Map) exec.getVariable(VAR_VALIDATORUSER);
        if( creator == null ) {
            // A missing validator user is logged at info level only, being treated as a user not
            // managed here.
            logger.info(errorMsg + " creator is null (not a managed user)");
            return;
        }

        // get email
        String userMail = (String) creator.get(VAR_VALIDATORUSER_ATTRIBUTE_EMAIL);
        if( userMail == null ) {
            logger.warn(errorMsg + " creator has no email");
            return;
        }

        // establish SOAP connection
        OtrsConnection otrsConnection;
        // If the connection cannot be opened, there is nothing to close, so the task returns
        // directly.
        try {
            otrsConnection = new OtrsConnection(otrsUrl);
        } catch(Exception e){
            logger.error(errorMsg + " SOAP connection could not be established", e);
            return;
        }

        // get userId from user email
        String userId;
        try {
            // user id lookup
            userId = otrsConnection.userLookup(userMail);
        } catch(Exception e){
            logger.warn(errorMsg + " creator email is not referenced in Otrs [" + userMail + "]");
            // The connection is closed before returning; a failure to close is ignored so that
            // only the lookup error is logged.
            try{
                otrsConnection.close();
            } catch(Exception ee){
                // ignore
            }
            return;
        }

        // get real ticket ID from ticket number
        String ticketId;
        try {
            // ticket id lookup
            ticketId = otrsConnection.ticketIDLookup(ticketNumber);
            // check validity
            if( ticketId == null || ticketId.isEmpty() ) {
                // A null or empty id is turned into an exception so that it follows the same "does
                // not exist" path as a failed lookup.
                throw new Exception(); // throw exception to warn
            }
        } catch(Exception e){
            logger.warn(errorMsg + " this ticket does not exist");
            try{
                otrsConnection.close();
            } catch(Exception ee){
                // ignore
            }
            return;
        }

        // solve the ticket
        try {
            // solve ticket
            otrsConnection.ticketSolve(userId, ticketId);
        } catch(Exception e){
            // A solve failure is logged with both ids; the finally block still closes the
            // connection after this return.
            logger.error(errorMsg + "[userId=" + userId + ",ticketId=" + ticketId + "]", e);
            return;
        } finally {
            // The finally block runs on both success and failure, so the connection is closed
            // after the solve attempt.
            try{
                otrsConnection.close();
            } catch(Exception e){
                // ignore
            }
        }
    }
}
