package edu.melnerix.extreme.lead.workflow_tracking.client;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in for the workflow tracking client's subscription. A background thread fetches the
 * messages waiting at its EPR (a message box, or the broker for a direct subscription) and hands
 * each to the callback, typed by its root element and parsed with XmlObject.Factory.parse.
 */
public class Subscription {

    private static final Logger log = Logger.getLogger(Subscription.class);

    private final String brokerUrl;
    private final String messageBoxUrl;
    private final String epr;
    private final String subscriptionID;
    private final String topic;
    private final Callback callback;
    private volatile boolean destroyed;

    Subscription(String brokerUrl, String messageBoxUrl, String epr, String subscriptionID, String topic,
            Callback callback) {
        this.brokerUrl = brokerUrl;
        this.messageBoxUrl = messageBoxUrl;
        this.epr = epr;
        this.subscriptionID = subscriptionID;
        this.topic = topic;
        this.callback = callback;
        Thread thread = new Thread(this::fetch, "subscription-" + topic);
        thread.setDaemon(true);
        thread.start();
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public String getMessageBoxEPR() {
        return epr;
    }

    /** Ends the subscription: the broker stops sending, the box is removed, fetching stops. */
    public void destroy() throws Exception {
        destroyed = true;
        request(brokerUrl + "?action=unsubscribe&id=" + LeadNotificationManager.encode(subscriptionID));
        if (messageBoxUrl != null) {
            request(epr + "&action=destroy");
        }
    }

    private void fetch() {
        while (!destroyed) {
            try {
                String message = request(epr + "&action=take");
                if (message == null || destroyed) {
                    Thread.sleep(200);
                    continue;
                }
                XmlObject xml = XmlObject.Factory.parse(message);
                XmlCursor cursor = xml.newCursor();
                cursor.toFirstChild();
                QName root = cursor.getName();
                callback.deliverMessage(topic, NotificationType.forElement(root.getLocalPart()), xml);
            } catch (Exception e) {
                log.warn("Subscription to " + topic + " at " + epr + ": " + e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** POSTs to the URL; returns the reply's text, or null when it has none (204). */
    static String request(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        int code = conn.getResponseCode();
        if (code == 204) {
            return null;
        }
        if (code >= 300) {
            throw new Exception("HTTP " + code + " from " + url);
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
