/*
 * Holds one subscription's identifiers: subscription ID, topic, EPR, DN, message box URL and
 * broker URL. Every field can be replaced through its setter.
 */
package edu.melnerix.dde.mylead.agent.subscription;

/**
 * A class to hold subscription info  
 */

public class SubscriptionDescriber {
    
    private String subscriptionId;
    private String topicId;
    private String epr;
    private String dn;
    private String messageBoxUrl;
    private String brokerUrl;
    
    /**
     * The parameter order differs from the field order, with epr second and topicId third, so
     * callers must pass the EPR before the topic.
     */
    public SubscriptionDescriber (String subscriptionId, String epr, String topicId, String dn, String messageBoxUrl, String brokerUrl) {
        this.subscriptionId = subscriptionId;
        this.topicId = topicId;
        this.epr = epr;
        this.dn = dn;
        this.messageBoxUrl = messageBoxUrl;
        this.brokerUrl = brokerUrl;
    }
    
    public void setTopicID(String topicId) {
        this.topicId = topicId;
    }
    public String getTopicID() {
        return topicId;
    }
    public void setEPR(String epr) {
        this.epr = epr;
    }
    public String getEPR() {
        return epr;
    }
    public void setDN(String dn) {
        this.dn = dn;
    }
    public String getDN() {
        return dn;
    }
    public void setSubscriptionID(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
    public String getSubscriptionID() {
        return subscriptionId;
    }
    public void setMessageBoxUrl(String messageBoxUrl) {
        this.messageBoxUrl = messageBoxUrl;
    }
    public String getMessageBoxUrl() {
        return messageBoxUrl;
    }
    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }
    public String getBrokerUrl() {
        return brokerUrl;
    }
    
}
