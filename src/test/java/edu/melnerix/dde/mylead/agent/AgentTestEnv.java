/*
 * Brings up, once per JVM, everything the agent tests need, and offers helpers that drive the
 * agent. start makes a temporary folder and readies the mylead_test database. It writes log4j and
 * agent properties that point at that database and at the StandInServer, then starts the server
 * and the agent over HTTP. The static fields it fills are read by the other helpers. The request
 * helpers build XMLBeans documents and call the agent object directly. publish, sql and waitFor
 * let tests feed notifications in and watch the database for their effects.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsType;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * One agent for all the tests of this JVM, as the programs join it: a stand-in server, the agent
 * (MyLEADAgentImpl) served over HTTP, and the database mylead_test on the local MariaDB.
 */
public class AgentTestEnv {

    /**
     * Used by the helpers and written into both database key groups, so the two groups point at
     * the same database.
     */
    public static final String DB = "jdbc:mysql://127.0.0.1:3306/mylead_test";
    /**
     * Written as MYLEAD_ADMIN_DN and sent by newUser as the administrator adding each user.
     */
    public static final String ADMIN = "/O=myLEAD/CN=admin";
    public static final String NS = "http://www.extreme.melnerix.edu/namespaces/workflow_tracking";

    /**
     * Set by start and null or zero before it, so the other helpers need start to have run.
     */
    public static File dir;
    public static File propertiesFile;
    public static int standInPort;
    public static int agentPort;
    public static MyLEADAgentImpl agent;

    /**
     * Read and set only under the class lock in start, so two tests starting together build one
     * environment.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        dir = Files.createTempDirectory("mylead-test").toFile();
        // Deletes the folder at JVM exit. Walking in reverse order removes each file before the
        // folder holding it, and a failed delete just leaves the folder behind.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (Exception e) {
                // the temporary folder stays
            }
        }));
        // These three folders back the notification log, repository and special-file cache entries
        // in the properties.
        for (String sub : new String[] { "notifications", "repository", "special-files" }) {
            new File(dir, sub).mkdirs();
        }
        // Connects to the existing test database first, because mylead_test may not exist yet to
        // connect to.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
                Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE IF NOT EXISTS mylead_test");
        }
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement s = c.createStatement()) {
            String schema = new String(AgentTestEnv.class.getResourceAsStream("/mylead-schema.sql").readAllBytes(),
                    StandardCharsets.UTF_8);
            // Removes whole-line "--" comments and then splits on ";". Blank pieces, such as the
            // one after the last statement, are skipped.
            for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                if (statement.trim().length() > 0) {
                    s.execute(statement);
                }
            }
            // Empties the agent's tables so each run starts without rows from an earlier one.
            for (String table : new String[] { "agent_subscriptions", "agent_special_file_info", "agent_file_transfer_info",
                    "agent_special_file_transfer_info", "agent_notification_file_transfer_info",
                    "agent_file_transfer_subscriptions" }) {
                s.execute("DELETE FROM " + table);
            }
        }
        // Ports are chosen before the properties are written, since the agent port and the
        // StandInServer URLs go into them.
        standInPort = freePort();
        agentPort = freePort();
        File log4j = new File(dir, "log4j.properties");
        Files.writeString(log4j.toPath(), "log4j.rootLogger=WARN, c\nlog4j.appender.c=org.apache.log4j.ConsoleAppender\n"
                + "log4j.appender.c.layout=org.apache.log4j.PatternLayout\nlog4j.appender.c.layout.ConversionPattern=%-5p %c{1} - %m%n\n");
        propertiesFile = writeProperties("agent.properties", agentPort);
        // Must be set before anything builds MyLeadPropertyReader, which reads its file location
        // once and keeps the instance.
        System.setProperty("mylead.agent.properties", propertiesFile.getPath());
        // Started before the agent, whose properties name its broker, message box and DAMN WSDL
        // URLs.
        new StandInServer(standInPort).start();
        agent = new MyLEADAgentImpl();
        MyLEADAgentServer.start(agent, agentPort);
        // Set last, so a start that throws can be tried again by the next call.
        started = true;
    }

    /** The agent's properties for this test run, with the given agent port. */
    public static File writeProperties(String name, int port) throws Exception {
        // Reads standInPort and dir, so it needs start to have set them; a test can write a second
        // file for another agent port. The file holds every key checkConfigurationFile asks for,
        // plus the numbered keys for one broker and one special file.
        String standIn = "http://localhost:" + standInPort;
        String p = "LOG4J_PATH=" + new File(dir, "log4j.properties") + "\nMYLEAD_AGENT_PORT=" + port
                + "\nMYLEAD_ADMIN_DN=" + ADMIN + "\nMYLEAD_CONNECTION_POOL_SIZE=3\nMYLEAD_AGENT_NOTIF_PORT=1"
                + "\nMYLEAD_NOTIFICATION_BROKER_COUNT=1\nMYLEAD_NOTIF_BROKER_URL1=" + standIn + "/broker"
                + "\nMYLEAD_NOTIF_MESSAGEBOX_URL1=" + standIn + "/msgbox\nDAMN_SERVICE_WSDL_LOCATION=" + standIn + "/damn?wsdl"
                + "\nREGISTER_FILE_TRANSFER_TOPIC_ID=test-register\nSPECIAL_FILE_TRANSFER_TOPIC_ID=test-special"
                + "\nNOTIFICATION_FILE_TRANSFER_TOPIC_ID=test-notification\nMYLEAD_REPOSITORY_DESTINATION="
                + new File(dir, "repository").toURI() + "\nMYLEAD_NOTIFICATION_LOG_DIRECTORY=" + new File(dir, "notifications")
                + "\nMYLEAD_NOTIFICATION_LOG_DIRECTORY_NET=" + new File(dir, "notifications").toURI()
                + "\nMYLEAD_SPECIAL_FILE_CACHE=" + new File(dir, "special-files") + "\nMYLEAD_SPECIAL_FILE_CACHE_NET="
                + new File(dir, "special-files").toURI() + "\nSPECIAL_FILE_COUNT=1\nSPECIAL_FILE_SERVICE_ID1=arps_preprocessor"
                + "\nSPECIAL_FILE_SOURCE1=namelist\n";
        // Adds _LOCATION, _USERNAME and _PASSWORD for both prefixes, for example
        // MYLEAD_DATABASE_LOCATION set to DB. Both groups use the same database and user.
        for (String prefix : new String[] { "MYLEAD_AGENT_DATABASE", "MYLEAD_DATABASE" }) {
            p += prefix + "_LOCATION=" + DB + "\n" + prefix + "_USERNAME=root\n" + prefix + "_PASSWORD=\n";
        }
        File file = new File(dir, name);
        Files.writeString(file.toPath(), p);
        return file;
    }

    public static int freePort() throws Exception {
        // Binds port 0 so the system picks a free port, then closes the socket and returns the
        // port number.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }

    /** A LEADresource document with the given ID and data content. */
    public static String metadata(String id, String data) {
        // The ID and data are pasted in without escaping, so data must already be well-formed XML
        // content.
        return "<LEADresource xmlns=\"LEAD\"><resourceID xmlns=\"LEADElements\">" + id + "</resourceID><data>" + data
                + "</data></LEADresource>";
    }

    /** A new user, added by the administrator. */
    public static String newUser() {
        String dn = unique("/O=test/CN=user");
        // Fails the test if the agent reports a fault. The DN carries a random UUID, so each call
        // adds a different user.
        QueryOutputParamsType result = agent.addNewUser(addUser(ADMIN, dn)).getQueryOutputParams();
        assertNull(result.getFaultMessage());
        return dn;
    }

    public static AddNewUserInputParamsDocument addUser(String adminDN, String dn) {
        AddNewUserInputParamsDocument doc = AddNewUserInputParamsDocument.Factory.newInstance();
        AddNewUserInputParamsType params = doc.addNewAddNewUserInputParams();
        params.setAdminDN(adminDN);
        params.addNewNewUserInfo().setDN(dn);
        return doc;
    }

    public static CreateObjectOutputParamsType createProject(String dn, String id) {
        CreateProjectInputParamsDocument doc = CreateProjectInputParamsDocument.Factory.newInstance();
        CreateProjectInputParamsType params = doc.addNewCreateProjectInputParams();
        params.setUID(dn);
        params.setLeadResource(metadata(id, ""));
        params.setAssignNewResourceID(false);
        return agent.createProject(doc).getCreateObjectOutputParams();
    }

    /** A new experiment with a urn:uuid: ID assigned by the agent. */
    public static CreateObjectOutputParamsType createExperiment(String dn, String parentID) {
        CreateExperimentInputParamsDocument doc = CreateExperimentInputParamsDocument.Factory.newInstance();
        CreateExperimentInputParamsType params = doc.addNewCreateExperimentInputParams();
        params.setUID(dn);
        params.setLeadResource(metadata("Unknown", "<title>experiment</title>"));
        params.setParentResourceID(parentID);
        params.setAssignNewResourceID(true);
        return agent.createExperiment(doc).getCreateObjectOutputParams();
    }

    public static CreateObjectOutputParamsType createCollection(String dn, String id, String parentID, String data) {
        CreateCollectionInputParamsDocument doc = CreateCollectionInputParamsDocument.Factory.newInstance();
        CreateCollectionInputParamsType params = doc.addNewCreateCollectionInputParams();
        params.setUID(dn);
        params.setLeadResource(metadata(id, data));
        params.setParentResourceID(parentID);
        params.setAssignNewResourceID(false);
        return agent.createCollection(doc).getCreateObjectOutputParams();
    }

    public static CreateObjectOutputParamsType registerFile(String dn, String id, String source, String parentID) {
        RegisterFileInputParamsDocument doc = RegisterFileInputParamsDocument.Factory.newInstance();
        RegisterFileInputParamsType params = doc.addNewRegisterFileInputParams();
        params.setUID(dn);
        params.setLeadResource(metadata(id, ""));
        params.setDatasourcelocation(source);
        params.setParentResourceID(parentID);
        params.setAssignNewResourceID(false);
        return agent.registerFile(doc).getCreateObjectOutputParams();
    }

    public static QueryOutputParamsType queryById(String dn, String id, String hFilter, String cFilter) {
        QueryByIdInputParamsDocument doc = QueryByIdInputParamsDocument.Factory.newInstance();
        QueryByIdInputParamsType params = doc.addNewQueryByIdInputParams();
        params.setUserDN(dn);
        params.setHFilter(hFilter);
        params.setCFilter(cFilter);
        params.setResourceIDs(id);
        return agent.queryById(doc).getQueryOutputParams();
    }

    /** Publishes one workflow notification on the topic, at the stand-in broker. */
    public static void publish(String topic, String message) throws Exception {
        // The topic is URL-encoded into the query string, and the message is the raw POST body in
        // UTF-8.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + standInPort + "/broker?topic="
                + URLEncoder.encode(topic, StandardCharsets.UTF_8)).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; any status of 300 or more
        // fails the test.
        if (conn.getResponseCode() >= 300) {
            fail("publish answered " + conn.getResponseCode());
        }
    }

    /** The first column of the query's first row, or null. */
    public static String sql(String query, String... values) throws Exception {
        // Opens a new connection per call. The values bind as strings to the ? marks in order,
        // starting at index 1.
        try (Connection c = DriverManager.getConnection(DB, "root", "");
                java.sql.PreparedStatement s = c.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) {
                s.setString(i + 1, values[i]);
            }
            try (ResultSet rows = s.executeQuery()) {
                // Later rows and columns are ignored, and no row gives null.
                return rows.next() ? rows.getString(1) : null;
            }
        }
    }

    /** Waits up to 20 seconds for the condition. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once. Otherwise it is polled every 100 ms until 20000 ms have passed, and then fail ends
        // the wait. An exception thrown by the condition ends the wait and propagates.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }
}
