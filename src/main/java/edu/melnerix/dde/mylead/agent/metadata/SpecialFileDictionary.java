package edu.melnerix.dde.mylead.agent.metadata;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Which services produce special files: service ID to special file type.
 */
public class SpecialFileDictionary {

    private static final SpecialFileDictionary instance = new SpecialFileDictionary();
    private final ConcurrentHashMap<String, String> types = new ConcurrentHashMap<String, String>();

    public static SpecialFileDictionary getInstance() {
        return instance;
    }

    public void insert(String serviceID, String type) {
        types.put(serviceID, type);
    }

    /** The special file type of the service, or null when it produces none. */
    public String lookup(String serviceID) {
        return types.get(serviceID);
    }
}
