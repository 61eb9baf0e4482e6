/*
 * Adds a user account with its whiteboard, after checking that the caller's DN equals the
 * configured administrator DN.
 */
package edu.melnerix.dde.mylead.agent.query;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.util.MyLeadLeadResourceParser;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.dde.mylead.agent.util.MyLeadUtil;
import edu.melnerix.dde.mylead.agent.xmlbeans.MyLeadUserParamsType;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Changes to the myLEAD catalog that only the administrator (MYLEAD_ADMIN_DN) may make.
 */
public class MyLeadAdminQuery {

    private static Logger log = Logger.getLogger(MyLeadAdminQuery.class);

    public static MyLeadAdminQuery newInstance() {
        return new MyLeadAdminQuery();
    }

    /** Adds the user and the user's whiteboard. */
    public void addUserInfo(MyLeadUserParamsType user, MyLeadConnectionPool connPool, String adminDN) throws Exception {
        String administrator = MyLeadPropertyReader.getInstance().getProperty("MYLEAD_ADMIN_DN");
        // A null caller is refused outright, and if the property is unset every caller is refused,
        // since equals against null is false.
        if (adminDN == null || !adminDN.equals(administrator)) {
            throw new Exception(adminDN + " is not the myLEAD administrator");
        }
        if (user == null || user.getDN() == null || user.getDN().trim().length() == 0) {
            throw new Exception("The new user's DN is empty");
        }
        String dn = user.getDN();
        String whiteboardID = MyLeadUtil.UUIDPrefix + MyLeadLeadResourceParser.createResourceID();
        Connection connection = connPool.getConnection();
        try {
            // The duplicate check runs before the transaction starts, so its failure needs no
            // rollback.
            if (MyLeadQuery.exists(connection, "SELECT 1 FROM mylead_users WHERE dn = ?", dn)) {
                throw new Exception("User " + dn + " already has a myLEAD account");
            }
            // The user row and the whiteboard object are committed together, so neither is stored
            // without the other.
            connection.setAutoCommit(false);
            MyLeadQuery.update(connection, "INSERT INTO mylead_users (dn, name, address_street, whiteboard_id)"
                    + " VALUES (?, ?, ?, ?)", dn, user.getName(), user.getAddressStreet(), whiteboardID);
            MyLeadQuery.update(connection, "INSERT INTO mylead_objects (resource_id, owner_dn, type, metadata)"
                    + " VALUES (?, ?, 'WHITEBOARD', ?)", whiteboardID, dn,
                    MyLeadLeadResourceParser.createLeadResource(whiteboardID));
            connection.commit();
            log.info("added user " + dn + " with whiteboard " + whiteboardID);
        } catch (Exception e) {
            // Auto-commit is off only once the transaction has begun, so failures from the
            // duplicate check skip the rollback.
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
            throw e;
        } finally {
            // Auto-commit is restored before the connection goes back to the pool, because the
            // pool hands the same connection to later callers, who expect each statement to commit
            // on its own.
            connection.setAutoCommit(true);
            connPool.releaseConnection(connection);
        }
    }
}
