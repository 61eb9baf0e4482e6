package edu.melnerix.dde.mylead.agent.session;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of the experiments the agent follows, keyed by experiment resource ID.
 */
public class MyLeadSessionManager {

    private final ConcurrentHashMap<String, MyLeadSession> sessions = new ConcurrentHashMap<String, MyLeadSession>();

    /** Starts the experiment's session; one that is already there is kept. */
    public void createSession(String dn, String experimentID) {
        sessions.putIfAbsent(experimentID, new MyLeadSession(dn, experimentID));
    }

    /** The experiment's session, or null. */
    public MyLeadSession getSession(String experimentID) {
        return sessions.get(experimentID);
    }

    public boolean containsSession(String experimentID) {
        return sessions.containsKey(experimentID);
    }

    public int size() {
        return sessions.size();
    }
}
