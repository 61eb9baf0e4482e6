/*
 * Performs owner-checked reads and writes on the catalog's users, objects and notifications
 * through plain JDBC. Each public method borrows a connection from the pool, runs requireUser or
 * requireObject to confirm the DN owns what it names, issues statements through the helpers
 * strings, exists, update and prepare, and returns the connection in a finally block. Objects form
 * a tree through parent_id within one owner; subtree walks that tree breadth-first for deletion
 * and cycle checks. The static helpers are package-visible and also used by MyLeadAdminQuery and
 * MyLeadSearchQuery.
 */
package edu.melnerix.dde.mylead.agent.query;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.util.MyLeadLeadResourceParser;
import edu.melnerix.extreme.lead.metadata.LEADResourceType;
import edu.melnerix.extreme.lead.metadata.LEADresourceDocument;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;

/**
 * Changes to the myLEAD catalog on behalf of a user: objects (mylead_objects) and their
 * notifications (mylead_notifications). Each call fails with an exception whose message says
 * which rule it broke, and then changes nothing.
 */
public class MyLeadQuery {

    private static Logger log = Logger.getLogger(MyLeadQuery.class);

    public static MyLeadQuery newInstance() {
        return new MyLeadQuery();
    }

    /**
     * Adds the object that the metadata describes. A PROJECT is top level; any other type goes
     * beneath parentID, one of the user's objects.
     */
    public void addObject(String dn, String metadata, String type, String parentID, MyLeadConnectionPool connPool)
            throws Exception {
        // The resource ID is read from the metadata itself, so the caller never names it; it is
        // taken before a connection is borrowed.
        String resourceID = MyLeadLeadResourceParser.extractResourceID(metadata);
        Connection connection = connPool.getConnection();
        try {
            // An unknown user fails before the metadata or parent is looked at.
            requireUser(connection, dn);
            if (resourceID == null || resourceID.trim().length() == 0) {
                throw new Exception("The metadata has no resource ID");
            }
            if (exists(connection, "SELECT 1 FROM mylead_objects WHERE resource_id = ?", resourceID)) {
                throw new Exception("Resource ID " + resourceID + " is already in use");
            }
            String parent = null;
            // A PROJECT always gets a null parent, whatever parentID says; every other type needs
            // parentID to be an object owned by dn, e.g. an EXPERIMENT under project P requires a
            // row with resource_id P and owner_dn dn.
            if (!type.equals("PROJECT")) {
                requireObject(connection, dn, parentID);
                parent = parentID;
            }
            update(connection, "INSERT INTO mylead_objects (resource_id, owner_dn, type, parent_id, metadata)"
                    + " VALUES (?, ?, ?, ?, ?)", resourceID, dn, type, parent, metadata);
            log.debug("added " + type + " " + resourceID + " for " + dn);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    public void addTopicID(String dn, String resourceID, String topicID, MyLeadConnectionPool connPool) throws Exception {
        changeObject(dn, resourceID, "UPDATE mylead_objects SET topic_id = ? WHERE resource_id = ?", topicID, connPool);
    }

    /** Records the status of one of the user's objects. */
    public void setStatus(String dn, String resourceID, String status, MyLeadConnectionPool connPool) throws Exception {
        changeObject(dn, resourceID, "UPDATE mylead_objects SET status = ? WHERE resource_id = ?", status, connPool);
    }

    public boolean doesUserHaveMyLeadAccount(String dn, MyLeadConnectionPool connPool, String requester) throws Exception {
        log.debug("account of " + dn + " asked for by " + requester);
        Connection connection = connPool.getConnection();
        try {
            // The requester is only logged; any caller may ask about any DN.
            return exists(connection, "SELECT 1 FROM mylead_users WHERE dn = ?", dn);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /** Removes one of the user's objects and everything beneath it. */
    public void deleteObject(String dn, String resourceID, MyLeadConnectionPool connPool) throws Exception {
        Connection connection = connPool.getConnection();
        try {
            requireObject(connection, dn, resourceID);
            // The subtree lists the object first and its descendants after, so for A with children
            // B and C, and D under B, the deletes go A, B, C, D, each object's notifications
            // before the object itself.
            List<String> subtree = subtree(connection, dn, resourceID);
            for (String id : subtree) {
                update(connection, "DELETE FROM mylead_notifications WHERE resource_id = ?", id);
                update(connection, "DELETE FROM mylead_objects WHERE resource_id = ?", id);
            }
            log.debug("deleted " + subtree.size() + " objects of " + dn);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /** Moves one of the user's objects beneath another, which may not lie beneath it. */
    public void moveObject(String dn, String resourceID, String newParentID, MyLeadConnectionPool connPool)
            throws Exception {
        Connection connection = connPool.getConnection();
        try {
            requireObject(connection, dn, resourceID);
            requireObject(connection, dn, newParentID);
            // The subtree includes the object itself, so a move beneath itself is refused as well
            // as a move beneath a descendant; this keeps parent links free of cycles, which
            // subtree relies on to end.
            if (subtree(connection, dn, resourceID).contains(newParentID)) {
                throw new Exception("Object " + resourceID + " cannot move beneath itself (" + newParentID + ")");
            }
            update(connection, "UPDATE mylead_objects SET parent_id = ? WHERE resource_id = ?", newParentID, resourceID);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /** Adds a notification of the given type and content to one of the user's objects. */
    public void addPublisherNotification(String dn, String resourceID, String type, String message,
            MyLeadConnectionPool connPool) throws Exception {
        Connection connection = connPool.getConnection();
        try {
            requireObject(connection, dn, resourceID);
            // The notification is stored with the acting DN as well as the object's ID.
            update(connection, "INSERT INTO mylead_notifications (resource_id, dn, type, content) VALUES (?, ?, ?, ?)",
                    resourceID, dn, type, message);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    public String getWhiteboardId(String dn, MyLeadConnectionPool connPool) throws Exception {
        Connection connection = connPool.getConnection();
        try {
            requireUser(connection, dn);
            // requireUser guarantees a row, so get(0) cannot run past an empty list.
            return strings(connection, "SELECT whiteboard_id FROM mylead_users WHERE dn = ?", dn).get(0);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /**
     * Adds namelist settings ({group, name, value} each) to the data element of one of the user's
     * objects, one element each carrying the file type, group, name and value.
     */
    public void addNamelistSettings(String dn, String resourceID, String fileType, List<String[]> settings,
            MyLeadConnectionPool connPool) throws Exception {
        Connection connection = connPool.getConnection();
        try {
            requireObject(connection, dn, resourceID);
            // requireObject has confirmed the row, so the first result is the object's metadata.
            String metadata = strings(connection, "SELECT metadata FROM mylead_objects WHERE resource_id = ?", resourceID)
                    .get(0);
            LEADresourceDocument document = LEADresourceDocument.Factory.parse(metadata);
            LEADResourceType resource = document.getLEADresource();
            // New settings go into the existing data element, or one created for them, and the
            // cursor starts at its end token so they follow any content already there.
            XmlCursor cursor = (resource.isSetData() ? resource.getData() : resource.addNewData()).newCursor();
            cursor.toEndToken();
            for (String[] setting : settings) {
                // The namespace URI is the literal string LEAD; beginElement leaves the cursor
                // inside the new element, so the attributes land on it, and toNextToken steps past
                // its end so the next setting becomes a following sibling. Each setting needs at
                // least three entries: group, name and value.
                cursor.beginElement(new QName("LEAD", "namelistSetting"));
                cursor.insertAttributeWithValue("fileType", fileType);
                cursor.insertAttributeWithValue("group", setting[0]);
                cursor.insertAttributeWithValue("name", setting[1]);
                cursor.insertAttributeWithValue("value", setting[2]);
                cursor.toNextToken();
            }
            cursor.dispose();
            // The whole document is serialized back, replacing the stored metadata.
            update(connection, "UPDATE mylead_objects SET metadata = ? WHERE resource_id = ?", document.xmlText(),
                    resourceID);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /**
     * Runs an owner check, then an update whose first placeholder takes value and whose second
     * takes resourceID; addTopicID and setStatus pass SQL in that order.
     */
    private void changeObject(String dn, String resourceID, String sql, String value, MyLeadConnectionPool connPool)
            throws Exception {
        Connection connection = connPool.getConnection();
        try {
            requireObject(connection, dn, resourceID);
            update(connection, sql, value, resourceID);
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    static void requireUser(Connection connection, String dn) throws Exception {
        if (!exists(connection, "SELECT 1 FROM mylead_users WHERE dn = ?", dn)) {
            throw new Exception("User " + dn + " has no myLEAD account");
        }
    }

    static void requireObject(Connection connection, String dn, String resourceID) throws Exception {
        // Matching both ID and owner turns another user's object and a missing object into the
        // same failure; a null ID never matches, since SQL equality with NULL is not true.
        if (!exists(connection, "SELECT 1 FROM mylead_objects WHERE resource_id = ? AND owner_dn = ?", resourceID, dn)) {
            throw new Exception("Object " + resourceID + " is not one of the objects of " + dn);
        }
    }

    /** The object and the IDs of everything beneath it. */
    private static List<String> subtree(Connection connection, String dn, String resourceID) throws SQLException {
        List<String> ids = new ArrayList<String>();
        ids.add(resourceID);
        // The list grows while it is scanned, so each appended child is later scanned for its own
        // children, giving breadth-first order; only children with the same owner are followed.
        for (int i = 0; i < ids.size(); i++) {
            ids.addAll(strings(connection, "SELECT resource_id FROM mylead_objects WHERE parent_id = ? AND owner_dn = ?",
                    ids.get(i), dn));
        }
        return ids;
    }

    static boolean exists(Connection connection, String sql, Object... values) throws SQLException {
        return !strings(connection, sql, values).isEmpty();
    }

    /** The first column of the rows the query selects. */
    static List<String> strings(Connection connection, String sql, Object... values) throws SQLException {
        List<String> result = new ArrayList<String>();
        try (PreparedStatement statement = prepare(connection, sql, values); ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                result.add(rows.getString(1));
            }
        }
        return result;
    }

    static void update(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, values)) {
            statement.executeUpdate();
        }
    }

    static PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are numbered from 1, in the order the values are given; the caller
            // must close the statement.
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
