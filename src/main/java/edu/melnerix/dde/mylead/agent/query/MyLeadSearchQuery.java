/*
 * Builds queryResult XML text from the catalog for one user. Each public entry point either checks
 * the caller's hierarchy and content filters or sets its own, composes SQL whose first placeholder
 * is the user's DN, and then passes it to search or walks the IDs itself. objects reads rows into
 * six-column arrays, and appendObject writes each row as an object element, recursing into
 * children per hFilter and adding metadata and notifications per cFilter. All work for one call
 * uses a single borrowed connection.
 */
package edu.melnerix.dde.mylead.agent.query;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches of the myLEAD catalog, over the caller's own objects only. Each returns a queryResult
 * document of object elements; cFilter ID gives the objects alone, FULL adds their metadata and
 * notifications; hFilter NONE gives no objects beneath, CHILDREN the direct children, ALL
 * everything beneath.
 */
public class MyLeadSearchQuery {

    /**
     * The column order here fixes the indexes of the row arrays: 0 is resource_id and 5 is
     * metadata.
     */
    private static final String COLUMNS = "SELECT resource_id, type, parent_id, topic_id, status, metadata"
            + " FROM mylead_objects WHERE owner_dn = ?";
    /**
     * resource_id breaks ties between rows created at the same time, so the order is stable.
     */
    private static final String OLDEST_FIRST = " ORDER BY created, resource_id";
    private static final String CHILDREN = COLUMNS + " AND parent_id = ?" + OLDEST_FIRST;

    /** The user's objects of the target type (ALL: any), oldest first, at most limit (0: all). */
    public static String queryLeadToServer(String uid, MyLeadConnectionPool connPool, int limit, String hFilter,
            String cFilter, String target) throws Exception {
        return queryLeadToServer(uid, connPool, limit, hFilter, cFilter, target, null);
    }

    /** As above, only those whose metadata contains the query's text, ignoring case. */
    public static String queryLeadToServer(String uid, MyLeadConnectionPool connPool, int limit, String hFilter,
            String cFilter, String target, String query) throws Exception {
        checkFilters(hFilter, cFilter);
        String sql = COLUMNS;
        List<Object> values = new ArrayList<Object>(Arrays.asList(uid));
        // Placeholders are appended in the same order as their values, so optional clauses can be
        // skipped freely; e.g. target FILE, query rain and limit 5 give values uid, FILE, rain, 5.
        if (!"ALL".equals(target)) {
            sql += " AND type = ?";
            values.add(target);
        }
        if (query != null) {
            // LOCATE returns the 1-based position of the text in the metadata, or 0 if it is
            // absent; lowering both sides makes the match ignore case.
            sql += " AND LOCATE(LOWER(?), LOWER(metadata)) > 0";
            values.add(query);
        }
        sql += OLDEST_FIRST;
        if (limit > 0) {
            sql += " LIMIT ?";
            values.add(limit);
        }
        return search(connPool, hFilter, cFilter, sql, values.toArray());
    }

    public static String queryByIdToServer(String uid, MyLeadConnectionPool connPool, String hFilter, String cFilter,
            String resourceID) throws Exception {
        return queryByIdToServer(uid, connPool, hFilter, cFilter, new String[] { resourceID });
    }

    /** The named objects in the order given; each must be one of the user's. */
    public static String queryByIdToServer(String uid, MyLeadConnectionPool connPool, String hFilter, String cFilter,
            String[] resourceIDs) throws Exception {
        checkFilters(hFilter, cFilter);
        Connection connection = connPool.getConnection();
        try {
            StringBuilder result = new StringBuilder("<queryResult>\n");
            for (String resourceID : resourceIDs) {
                // One lookup per ID, so a repeated ID appears twice; the first ID the user does
                // not own fails the whole call.
                List<String[]> objects = objects(connection, COLUMNS + " AND resource_id = ?", uid, resourceID);
                if (objects.isEmpty()) {
                    throw new Exception("Object " + resourceID + " is not one of the objects of " + uid);
                }
                appendObject(result, connection, uid, objects.get(0), hFilter, cFilter);
            }
            return result.append("</queryResult>").toString();
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /** The direct children of resourceID with their metadata, at most limit (0: all). */
    public static String queryWorkspaceToServer(String uid, MyLeadConnectionPool connPool, String resourceID, int limit)
            throws Exception {
        // resourceID is not checked first; an ID with none of the user's objects beneath it gives
        // an empty queryResult.
        if (limit > 0) {
            return search(connPool, "NONE", "FULL", CHILDREN + " LIMIT ?", uid, resourceID, limit);
        }
        return search(connPool, "NONE", "FULL", CHILDREN, uid, resourceID);
    }

    /** The user's top-level objects with everything beneath them, IDs only. */
    public static String queryWorkspaceToServer(String uid, MyLeadConnectionPool connPool) throws Exception {
        return search(connPool, "ALL", "ID", COLUMNS + " AND parent_id IS NULL" + OLDEST_FIRST, uid);
    }

    private static void checkFilters(String hFilter, String cFilter) throws Exception {
        // Values must match exactly and in upper case; null for either filter is rejected.
        if (!Arrays.asList("NONE", "CHILDREN", "ALL").contains(hFilter)) {
            throw new Exception("Unknown hFilter value " + hFilter + " (NONE, CHILDREN or ALL)");
        }
        if (!Arrays.asList("ID", "FULL").contains(cFilter)) {
            throw new Exception("Unknown cFilter value " + cFilter + " (ID or FULL)");
        }
    }

    private static String search(MyLeadConnectionPool connPool, String hFilter, String cFilter, String sql,
            Object... values) throws Exception {
        Connection connection = connPool.getConnection();
        try {
            StringBuilder result = new StringBuilder("<queryResult>\n");
            for (String[] object : objects(connection, sql, values)) {
                // The owner DN is taken from the first bound value, which every caller of search
                // puts there.
                appendObject(result, connection, (String) values[0], object, hFilter, cFilter);
            }
            return result.append("</queryResult>").toString();
        } finally {
            connPool.releaseConnection(connection);
        }
    }

    /** Rows of {resource_id, type, parent_id, topic_id, status, metadata}. */
    private static List<String[]> objects(Connection connection, String sql, Object... values) throws SQLException {
        List<String[]> objects = new ArrayList<String[]>();
        try (PreparedStatement statement = MyLeadQuery.prepare(connection, sql, values);
                ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                String[] object = new String[6];
                for (int i = 0; i < 6; i++) {
                    object[i] = rows.getString(i + 1);
                }
                objects.add(object);
            }
        }
        return objects;
    }

    private static void appendObject(StringBuilder result, Connection connection, String uid, String[] object,
            String hFilter, String cFilter) throws SQLException {
        // A top-level object gets an empty parentID, and topicID and status are left out when
        // null, so their absence marks an unset value.
        result.append("<object resourceID=\"").append(escape(object[0])).append("\" type=\"").append(object[1])
                .append("\" parentID=\"").append(object[2] == null ? "" : escape(object[2])).append('"');
        if (object[3] != null) {
            result.append(" topicID=\"").append(escape(object[3])).append('"');
        }
        if (object[4] != null) {
            result.append(" status=\"").append(escape(object[4])).append('"');
        }
        result.append(">\n");
        if (cFilter.equals("FULL")) {
            // Stored metadata goes in as markup, not text, after any leading XML declaration is
            // removed, since a declaration may not appear inside another document.
            result.append(object[5].replaceFirst("^\\s*<\\?xml[^>]*\\?>", "")).append('\n');
            try (PreparedStatement statement = MyLeadQuery.prepare(connection,
                    "SELECT type, time, content FROM mylead_notifications WHERE resource_id = ? ORDER BY time",
                    object[0]); ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    // Notification content is escaped, so it appears as text, in time order; the
                    // time is written as the driver formats it.
                    result.append("<notification type=\"").append(escape(rows.getString(1))).append("\" time=\"")
                            .append(rows.getString(2)).append("\">").append(escape(rows.getString(3)))
                            .append("</notification>\n");
                }
            }
        }
        if (!hFilter.equals("NONE")) {
            for (String[] child : objects(connection, CHILDREN, uid, object[0])) {
                // CHILDREN passes NONE down, so only one level is added; ALL passes ALL and
                // recurses to every depth, e.g. A with child B with child C gives A>B under
                // CHILDREN and A>B>C under ALL.
                appendObject(result, connection, uid, child, hFilter.equals("ALL") ? "ALL" : "NONE", cFilter);
            }
        }
        result.append("</object>\n");
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again; e.g. a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
