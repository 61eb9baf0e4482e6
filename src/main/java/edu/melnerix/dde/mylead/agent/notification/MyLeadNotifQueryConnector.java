package edu.melnerix.dde.mylead.agent.notification;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.session.MyLeadSession;
import edu.melnerix.dde.mylead.agent.session.MyLeadSessionManager;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Stores workflow notifications in the myLEAD catalog.
 */
public class MyLeadNotifQueryConnector {

    private static Logger log = Logger.getLogger(MyLeadNotifQueryConnector.class);

    /**
     * Adds the message to the experiment sessionID, typed by its root element, on behalf of the
     * session's owner; a non-empty status becomes the experiment's status.
     */
    public static void storeNotifInMyLead(MyLeadSessionManager sessionManager, String sessionID, String status,
            XmlObject message, MyLeadConnectionPool connPool) throws Exception {
        MyLeadSession session = sessionManager.getSession(sessionID);
        if (session == null) {
            throw new Exception("No session for experiment " + sessionID);
        }
        XmlCursor cursor = message.newCursor();
        cursor.toFirstChild();
        String type = cursor.getName().getLocalPart();

        MyLeadQuery myleadquery = MyLeadQuery.newInstance();
        myleadquery.addPublisherNotification(session.getDN(), sessionID, type, message.xmlText(), connPool);
        if (status != null && status.length() > 0) {
            myleadquery.setStatus(session.getDN(), sessionID, status, connPool);
        }
        log.debug("stored notification " + type + " for " + sessionID);
    }
}
