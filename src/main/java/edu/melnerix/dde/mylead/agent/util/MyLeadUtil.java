/*
 * Checks the agent's configuration at start-up and offers small string and time helpers.
 * checkConfigurationFile loads the properties through MyLeadPropertyReader and tests three things
 * in order. The file must have been read, each fixed key must exist, and each numbered key asked
 * for by the two count keys must exist. Only the first problem found is logged, printed and
 * thrown.
 */
package edu.melnerix.dde.mylead.agent.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class MyLeadUtil {

    private static Logger log = Logger.getLogger(MyLeadUtil.class);

    public static final String UUIDPrefix = "urn:uuid:";

    /** Every key the agent reads, besides the numbered ones that the counts below ask for. */
    private static final String[] REQUIRED_KEYS = { "LOG4J_PATH", "MYLEAD_AGENT_PORT", "MYLEAD_AGENT_NOTIF_PORT",
            "MYLEAD_CONNECTION_POOL_SIZE", "MYLEAD_NOTIFICATION_BROKER_COUNT", "MYLEAD_NOTIF_BROKER_URL1",
            "MYLEAD_NOTIF_MESSAGEBOX_URL1", "SPECIAL_FILE_COUNT", "REGISTER_FILE_TRANSFER_TOPIC_ID",
            "SPECIAL_FILE_TRANSFER_TOPIC_ID", "NOTIFICATION_FILE_TRANSFER_TOPIC_ID", "MYLEAD_REPOSITORY_DESTINATION",
            "MYLEAD_AGENT_DATABASE_LOCATION", "MYLEAD_AGENT_DATABASE_USERNAME", "MYLEAD_AGENT_DATABASE_PASSWORD",
            "MYLEAD_DATABASE_LOCATION", "MYLEAD_DATABASE_USERNAME", "MYLEAD_DATABASE_PASSWORD", "MYLEAD_ADMIN_DN",
            "MYLEAD_NOTIFICATION_LOG_DIRECTORY", "MYLEAD_NOTIFICATION_LOG_DIRECTORY_NET", "DAMN_SERVICE_WSDL_LOCATION",
            "MYLEAD_SPECIAL_FILE_CACHE", "MYLEAD_SPECIAL_FILE_CACHE_NET" };

    /**
     * Throws, after logging why, when the properties file was not read or a key the agent reads is
     * missing.
     */
    public static void checkConfigurationFile() throws Exception {
        MyLeadPropertyReader reader = MyLeadPropertyReader.getInstance();
        String problem = null;
        if (!reader.isLoaded()) {
            problem = "The properties file " + reader.getLocation() + " could not be read";
        } else {
            for (String key : REQUIRED_KEYS) {
                // The loop keeps going after a miss but keeps only the first missing key, in array
                // order.
                if (problem == null && reader.getProperty(key) == null) {
                    problem = "The properties file " + reader.getLocation() + " has no " + key;
                }
            }
            // Runs only while no problem has been found, so a missing count key is reported as
            // missing and never reaches parseInt.
            problem = problem != null ? problem : checkNumbered(reader, "MYLEAD_NOTIFICATION_BROKER_COUNT",
                    "MYLEAD_NOTIF_BROKER_URL", "MYLEAD_NOTIF_MESSAGEBOX_URL");
            problem = problem != null ? problem : checkNumbered(reader, "SPECIAL_FILE_COUNT",
                    "SPECIAL_FILE_SERVICE_ID", "SPECIAL_FILE_SOURCE");
        }
        if (problem != null) {
            log.fatal(problem);
            System.err.println(problem);
            throw new Exception(problem);
        }
    }

    /**
     * Returns a message for the first missing numbered key, or null. With a count of 2 and
     * prefixes A and B, it tries A1, B1, A2 and B2 in that order. A count of 0 or less checks
     * nothing. A value such as " 2" parses, because getProperty trims.
     */
    private static String checkNumbered(MyLeadPropertyReader reader, String countKey, String... prefixes) {
        int count;
        try {
            count = Integer.parseInt(reader.getProperty(countKey));
        } catch (NumberFormatException e) {
            return countKey + " is not a number";
        }
        for (int i = 1; i <= count; i++) {
            for (String prefix : prefixes) {
                if (reader.getProperty(prefix + i) == null) {
                    return "The properties file " + reader.getLocation() + " has no " + prefix + i;
                }
            }
        }
        return null;
    }

    /** The topic of an experiment: its ID without the UUID prefix. */
    public static String generateTopicID(String resourceID) {
        // Only a leading prefix is removed: "urn:uuid:ab12" gives "ab12", and an ID without the
        // prefix comes back unchanged.
        return resourceID.startsWith(UUIDPrefix) ? resourceID.substring(UUIDPrefix.length()) : resourceID;
    }

    /** The time in the form of the agent tables' time column. */
    public static String getDateTimeStamp(Calendar calendar) {
        // Builds a new formatter for each call. The instant is rendered in the JVM's default time
        // zone, not in the calendar's.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    /** The text, ending with the token. */
    public static String checkEndingToken(String text, String token) {
        // "dir" with "/" gives "dir/", while "dir/" stays as it is.
        return text.endsWith(token) ? text : text + token;
    }
}
