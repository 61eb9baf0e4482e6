package edu.melnerix.extreme.lead.workflow_tracking.client;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the workflow tracking client's subscription factory, speaking to the stand-in
 * broker and message boxes of standin.StandInServer over HTTP.
 */
public class LeadNotificationManager {

    /** Subscribes directly: the broker keeps the topic's messages for this subscription. */
    public static Subscription createSubscription(String brokerUrl, String topic, Callback callback) throws Exception {
        String id = Subscription.request(brokerUrl + "?action=subscribe&topic=" + encode(topic));
        return new Subscription(brokerUrl, null, brokerUrl + "?id=" + encode(id), id, topic, callback);
    }

    /** Creates a message box and subscribes it to the topic, so messages wait there. */
    public static Subscription createMessageBoxSubscription(String messageBoxUrl, String brokerUrl, String topic,
            Callback callback) throws Exception {
        String box = Subscription.request(messageBoxUrl + "?action=create");
        String epr = messageBoxUrl + "?box=" + encode(box);
        String id = Subscription.request(brokerUrl + "?action=subscribe&topic=" + encode(topic) + "&epr=" + encode(epr));
        return new Subscription(brokerUrl, messageBoxUrl, epr, id, topic, callback);
    }

    /** Resumes a message-box subscription made before, by its box EPR and subscription ID. */
    public static Subscription reinitializeMessageBoxSubscription(String messageBoxUrl, String brokerUrl, String epr,
            String subscriptionID, String topic, Callback callback) throws Exception {
        Subscription.request(epr + "&action=resume");
        Subscription.request(brokerUrl + "?action=subscribe&topic=" + encode(topic) + "&epr=" + encode(epr) + "&id="
                + encode(subscriptionID));
        return new Subscription(brokerUrl, messageBoxUrl, epr, subscriptionID, topic, callback);
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
