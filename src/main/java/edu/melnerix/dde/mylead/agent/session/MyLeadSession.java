package edu.melnerix.dde.mylead.agent.session;

import edu.melnerix.extreme.lead.workflow_tracking.client.Subscription;
import edu.melnerix.extreme.lead.workflow_tracking.types.BaseIDType;

import java.util.ArrayList;

/**
 * An experiment's session: its owner, its notification subscriptions and the workflow IDs of the
 * invocation reported for it.
 */
public class MyLeadSession {

    private final String dn;
    private final String experimentID;
    private final ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
    private volatile BaseIDType workflowInfo;

    public MyLeadSession(String dn, String experimentID) {
        this.dn = dn;
        this.experimentID = experimentID;
    }

    public String getDN() {
        return dn;
    }

    public BaseIDType getWorkflowInfo() {
        return workflowInfo;
    }

    public void setWorkflowInfo(BaseIDType workflowInfo) {
        this.workflowInfo = workflowInfo;
    }

    public synchronized void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** A copy of the session's subscriptions. */
    public synchronized ArrayList<Subscription> getSubscriptions() {
        return new ArrayList<Subscription>(subscriptions);
    }
}
