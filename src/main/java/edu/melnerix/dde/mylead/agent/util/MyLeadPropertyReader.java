package edu.melnerix.dde.mylead.agent.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the agent's properties file once: the file named by the system property
 * mylead.agent.properties, else conf/mylead-agent.properties in the working directory.
 */
public class MyLeadPropertyReader {

    private static Logger log = Logger.getLogger(MyLeadPropertyReader.class);
    private static MyLeadPropertyReader instance;

    private final String location;
    private final Properties properties = new Properties();
    private boolean loaded = false;

    private MyLeadPropertyReader() {
        location = System.getProperty("mylead.agent.properties", "conf/mylead-agent.properties");
        try (InputStream in = new FileInputStream(location)) {
            properties.load(in);
            loaded = true;
        } catch (IOException e) {
            log.error("Unable to read the properties file " + location + ": " + e);
        }
    }

    public static synchronized MyLeadPropertyReader getInstance() {
        if (instance == null) {
            instance = new MyLeadPropertyReader();
        }
        return instance;
    }

    /** The value of the key, trimmed, or null when the key is missing. */
    public String getProperty(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getLocation() {
        return location;
    }
}
