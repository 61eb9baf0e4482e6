package edu.melnerix.extreme.lead.workflow_tracking.client;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in for the workflow tracking client's consumer interface: a subscription hands each
 * message of its topic to it.
 */
public interface Callback {

    void deliverMessage(String topic, NotificationType type, XmlObject message);
}
