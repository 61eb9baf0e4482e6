/*
 * Keeps a bounded list of idle JDBC connections to the catalog, guarded by the pool's monitor.
 * start reads the location and credentials and fills the list. getConnection hands out a validated
 * idle connection or opens a new one when none is left. releaseConnection returns a connection to
 * the list, or closes it once the list is full. start must run before getConnection, since the
 * credentials it reads are what new connections use.
 */
package edu.melnerix.dde.mylead.agent.connectionpool;

import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Connections to the myLEAD catalog (MYLEAD_DATABASE_*). Callers take one with getConnection and
 * hand it back with releaseConnection; up to size idle connections are kept for reuse.
 */
public class MyLeadConnectionPool {

    private static Logger log = Logger.getLogger(MyLeadConnectionPool.class);

    private final int size;
    private final LinkedList<Connection> idle = new LinkedList<Connection>();
    private String location;
    private String username;
    private String password;

    public MyLeadConnectionPool(int size) {
        this.size = size;
    }

    /** Reads the catalog's settings and opens the pool's connections. */
    public synchronized void start() throws SQLException {
        MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();
        location = propertyReader.getProperty("MYLEAD_DATABASE_LOCATION");
        username = propertyReader.getProperty("MYLEAD_DATABASE_USERNAME");
        password = propertyReader.getProperty("MYLEAD_DATABASE_PASSWORD");
        // Counting from the current idle size means a second start only tops the list up to size.
        for (int i = idle.size(); i < size; i++) {
            idle.add(DriverManager.getConnection(location, username, password));
        }
        log.debug("connection pool started with " + idle.size() + " connections to " + location);
    }

    public Connection getConnection() throws SQLException {
        synchronized (this) {
            while (!idle.isEmpty()) {
                Connection connection = idle.removeFirst();
                // A connection that fails a two-second validity check is closed and dropped, and
                // the loop tries the next one.
                if (connection.isValid(2)) {
                    return connection;
                }
                connection.close();
            }
        }
        // Opened outside the lock, so a slow connect does not hold up other callers.
        return DriverManager.getConnection(location, username, password);
    }

    public synchronized void releaseConnection(Connection connection) throws SQLException {
        if (idle.size() < size && !connection.isClosed()) {
            idle.add(connection);
        } else {
            connection.close();
        }
    }

    /** Closes the idle connections; later requests open new ones. */
    public synchronized void closeConnections() throws SQLException {
        while (!idle.isEmpty()) {
            idle.removeFirst().close();
        }
        log.info("closed the connections to " + location);
    }
}
