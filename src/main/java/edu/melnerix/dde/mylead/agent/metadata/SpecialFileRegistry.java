package edu.melnerix.dde.mylead.agent.metadata;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The special files announced by notifications and not yet registered: file ID to type.
 */
public class SpecialFileRegistry {

    private static final SpecialFileRegistry instance = new SpecialFileRegistry();
    private final ConcurrentHashMap<String, String> files = new ConcurrentHashMap<String, String>();

    public static SpecialFileRegistry getInstance() {
        return instance;
    }

    public void register(String fileID, String type) {
        files.put(fileID, type);
    }

    /** The type of the special file, or null when the file is not a special one. */
    public String lookup(String fileID) {
        return files.get(fileID);
    }

    public void remove(String fileID) {
        files.remove(fileID);
    }
}
