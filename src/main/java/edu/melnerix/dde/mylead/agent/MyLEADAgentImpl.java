/*
 * Implements a web-service port: each public operation takes an XML request document, reads its
 * typed fields, calls the query, database, storage-transfer or notification helpers, and returns
 * an XML response that carries either the result or the caught exception's text as a fault
 * message. The constructor builds shared state in a fixed order: logging, a configuration check,
 * the broker list and special-file tables, then the session manager and connection pool, and last
 * the subscriptions restored from the database, which need both. Object-creating operations read
 * the resource ID from the metadata and can swap in a fresh prefixed UUID that is written back
 * into the metadata. Experiments also get a session and one notification subscription per
 * configured broker, while file registrations start a storage transfer and record it in the
 * database under its transfer ID.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.metadata.FileRegistryEntry;
import edu.melnerix.dde.mylead.agent.metadata.SpecialFileDictionary;
import edu.melnerix.dde.mylead.agent.metadata.SpecialFileRegistry;
import edu.melnerix.dde.mylead.agent.notification.MyLeadNotifCallBack;
import edu.melnerix.dde.mylead.agent.query.MyLeadAdminQuery;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.query.MyLeadSearchQuery;
import edu.melnerix.dde.mylead.agent.session.MyLeadSession;
import edu.melnerix.dde.mylead.agent.session.MyLeadSessionManager;
import edu.melnerix.dde.mylead.agent.subscription.SubscriptionDescriber;
import edu.melnerix.dde.mylead.agent.transfer.DaMNServiceHandler;
import edu.melnerix.dde.mylead.agent.transfer.FileTransferCallback;
import edu.melnerix.dde.mylead.agent.transfer.NotificationFileTransferCallback;
import edu.melnerix.dde.mylead.agent.transfer.SpecialFileTransferCallback;
import edu.melnerix.dde.mylead.agent.util.MyLeadLeadResourceParser;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.dde.mylead.agent.util.MyLeadUtil;
import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkCreateObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkCreateObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkRegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkRegisterFileInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MyLeadUserParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishNotificationTypeEnumeration;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdsInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdsInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadWithContextQueryInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadWithContextQueryInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceStructureInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceStructureInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleBooleanParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleBooleanParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleStringParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleStringParamsType;
import edu.melnerix.extreme.lead.metadata.LEADResourceType;
import edu.melnerix.extreme.lead.metadata.LEADresourceDocument;
import edu.melnerix.extreme.lead.workflow_tracking.client.Callback;
import edu.melnerix.extreme.lead.workflow_tracking.client.LeadNotificationManager;
import edu.melnerix.extreme.lead.workflow_tracking.client.Subscription;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class MyLEADAgentImpl implements MyLEADAgent_PortType{

    private static final Logger log = Logger.getLogger(MyLEADAgentImpl.class);
    /**
     * Created in the constructor before resubscribeResidualTopics, which throws if it is still
     * null; createExperiment registers a session here that subscribeNotification then looks up by
     * the same resource ID.
     */
    private MyLeadSessionManager sessionManager;
    /**
     * Sized from connpoolsize and started in the constructor; every query helper, admin query and
     * notification or transfer callback in this class is handed this same pool.
     */
    private MyLeadConnectionPool connPool;
    /**
     * Stays 0 unless MYLEAD_AGENT_NOTIF_PORT parses. initNotificationPort only fills the broker
     * list when this is above 0, so at 0 the list stays empty and subscribeNotification subscribes
     * to nothing.
     */
    private int notifPortNum = 0;
    /**
     * Default used when MYLEAD_CONNECTION_POOL_SIZE is missing or not a number, or when the port
     * property before it fails to parse, since both are read in one try block.
     */
    private int connpoolsize = 5;
    private MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();
    /**
     * Raw list of NotifBrokerContainer, created in the constructor before initNotificationPort
     * fills it; its order follows the property suffixes 1..N, and subscribeNotification subscribes
     * once per entry in that order.
     */
    private ArrayList notificationBrokerList = null;
    /**
     * Singleton that initSpecialFileRegistry fills at startup with file IDs and types read from
     * the database.
     */
    private SpecialFileRegistry specialFileRegistry = null;
    /**
     * Singleton that initSpecialFileDictionary fills with upper-cased service IDs and their
     * upper-cased sources.
     */
    private SpecialFileDictionary specialFileDictionary = null;


    /**
     *
     * A Simple class to hold notification broker's url and its message box url
     */
    private class NotifBrokerContainer {
        /**
         * The value "OFF" in messageBoxUrl means subscribe straight to the broker with no message
         * box, and no subscription row is recorded for it.
         */
        private String brokerUrl;
        private String messageBoxUrl;

        /**
         * Starts both URLs as empty strings rather than null.
         */
        public NotifBrokerContainer() {
            brokerUrl = "";
            messageBoxUrl = "";
        }

        /**
         * The only constructor used in this class, called by initNotificationPort with one
         * broker/message-box pair read from the numbered properties.
         */
        public NotifBrokerContainer(String brokerUrl, String messageBoxUrl) {
            this.brokerUrl = brokerUrl;
            this.messageBoxUrl = messageBoxUrl;
        }

        public void setBrokerUrl(String brokerUrl) {
            this.brokerUrl = brokerUrl;
        }

        public void setMessageBoxUrl(String messageBoxUrl) {
            this.messageBoxUrl = messageBoxUrl;
        }

        public String getBrokerUrl() {
            return brokerUrl;
        }

        public String getMessageBoxUrl() {
            return messageBoxUrl;
        }
    }

    /**
     * Steps run in order. A log4j setup failure is only logged. A failed configuration check ends
     * the JVM with status -1. Any exception in the last block is logged, and the fields it had not
     * yet set keep their defaults.
     */
    public MyLEADAgentImpl() {
        //Configure log4j
        try {
            // The log4j configuration file path comes from the LOG4J_PATH property. Log calls made
            // before this line use whatever configuration log4j already had.
            PropertyConfigurator.configure(propertyReader.getProperty("LOG4J_PATH"));
        } catch (Exception e) {
            log.error(e);
        }

        // check for properties
        try {
            // Nothing is logged before the exit, so the status code is the only sign that the
            // configuration check failed.
            MyLeadUtil.checkConfigurationFile();
        } catch (Exception e) {
            System.exit(-1);
        }

        // get properties
        try {
            specialFileDictionary = SpecialFileDictionary.getInstance();
            // Must exist before initNotificationPort, which appends one container per configured
            // broker to it.
            notificationBrokerList = new ArrayList();

            // Must run before initNotificationPort, which reads notifPortNum, and before the pool
            // is built from connpoolsize.
            initConfValues();
            initSpecialFileRegistry();

            // initialize the connection pool and the session manager
            initNotificationPort();
            // A non-numeric SPECIAL_FILE_COUNT throws here, which skips the session manager, the
            // pool and both resubscription steps below.
            initSpecialFileDictionary();
            // Has to exist before resubscribeResidualTopics, which re-creates sessions in it and
            // throws if it is null.
            sessionManager = new MyLeadSessionManager();
            connPool = new MyLeadConnectionPool(connpoolsize);
            // The pool is started before the resubscriptions because the callbacks they register
            // are given this pool.
            connPool.start();

            // resubscribe residual notification topics
            resubscribeResidualTopics();
            // Runs only if resubscribeResidualTopics returned normally; an exception there jumps
            // to the catch and leaves pending transfers unsubscribed.
            resubscribePendingTransfers();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Both values are parsed in one try, so a bad port value also leaves the pool size at its
     * default. For example, port "7000" and size "10" give 7000 and 10, while port "x" gives 0 and
     * 5.
     */
    private void initConfValues() {
        try {
            notifPortNum = Integer.parseInt(propertyReader.getProperty("MYLEAD_AGENT_NOTIF_PORT"));
            connpoolsize = Integer.parseInt(propertyReader.getProperty("MYLEAD_CONNECTION_POOL_SIZE"));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Copies every file ID and type from the database's previous registry into the singleton. A
     * database error is logged with its own message and any other error is logged plainly, so
     * startup continues either way.
     */
    private void initSpecialFileRegistry() throws ClassNotFoundException {

        specialFileRegistry = SpecialFileRegistry.getInstance();

        // get pre-existing files from db
        DatabaseConnector dbConn = null;
        try {
            dbConn = new DatabaseConnector();
            ArrayList fileEntries = dbConn.getPreviousFileRegistry();
            Iterator iterator = fileEntries.iterator();
            while (iterator.hasNext()) {
                // The connector returns a raw list, so each element is cast to FileRegistryEntry;
                // an element of another type would throw ClassCastException and be logged by the
                // generic catch.
                FileRegistryEntry entry = (FileRegistryEntry) iterator.next();
                specialFileRegistry.register(entry.getFileID(), entry.getType());
            }
        } catch (SQLException e) {
            log.error("Unable to get previous file registry info. Exception is " + e);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Reads MYLEAD_NOTIFICATION_BROKER_COUNT and pairs the numbered broker and message-box
     * properties. A count of 2 reads MYLEAD_NOTIF_BROKER_URL1 with MYLEAD_NOTIF_MESSAGEBOX_URL1,
     * then the pair ending in 2.
     */
    private void initNotificationPort() {
        log.trace("entering initNotificationPort");

        String brokerUrl;
        String msgboxUrl;
        try {
            if (notifPortNum > 0) {
                // there are topics to be subscribed to only if notifPortNum > 0
                int brokerCount = Integer.parseInt(propertyReader.getProperty("MYLEAD_NOTIFICATION_BROKER_COUNT"));
                log.debug("number of brokers: " + brokerCount);
                NotifBrokerContainer container;
                // The loop index is 0-based but the property suffixes are 1-based, hence i + 1. If
                // the loop throws partway, the brokers already added stay in the list.
                for (int i = 0; i < brokerCount; i++) {
                    brokerUrl = propertyReader.getProperty("MYLEAD_NOTIF_BROKER_URL" + (i + 1));
                    msgboxUrl = propertyReader.getProperty("MYLEAD_NOTIF_MESSAGEBOX_URL" + (i + 1));
                    log.debug("brokerUrl: " + brokerUrl);
                    log.debug("msgboxUrl: " + msgboxUrl);
                    container = new NotifBrokerContainer(brokerUrl, msgboxUrl);
                    notificationBrokerList.add(container);
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Uses the same 1-based suffix scheme as the broker properties. For example,
     * SPECIAL_FILE_COUNT 1 reads SPECIAL_FILE_SERVICE_ID1 and SPECIAL_FILE_SOURCE1. Unlike the
     * other init methods it does not catch anything, so errors reach the constructor's catch.
     */
    private void initSpecialFileDictionary() throws Exception {
        log.trace("entering initSpecialFileDictionary");

        int specialFileCount = Integer.parseInt(propertyReader.getProperty("SPECIAL_FILE_COUNT"));
        String key;
        String value;

        for (int i = 0; i < specialFileCount; i++) {
            key = propertyReader.getProperty("SPECIAL_FILE_SERVICE_ID" + (i + 1));
            value = propertyReader.getProperty("SPECIAL_FILE_SOURCE" + (i + 1));
            // Key and value are both upper-cased before insertion, whatever their case in the
            // properties file; a null value for either throws NullPointerException here.
            specialFileDictionary.insert(key.toUpperCase(), value.toUpperCase());
        }

    }

    /**
     * resubscribeResidualTopics resubscribes to the left over notification
     * topics.
     */
    private void resubscribeResidualTopics() throws SQLException, ClassNotFoundException, Exception {
        log.trace("Entering resubscribeResidualTopics");
        DatabaseConnector dbConn = new DatabaseConnector();
        // Each element describes one message-box subscription recorded earlier by
        // subscribeNotification: its EPR, subscription ID, user DN, topic, message-box URL and
        // broker URL.
        ArrayList residualTopics = dbConn.getPreviousSubscriptions();
        Iterator iterator = residualTopics.iterator();

        MyLeadSession myleadSession;
        Callback cb;

        while (iterator.hasNext()) {
            SubscriptionDescriber subDesc = (SubscriptionDescriber) iterator.next();
            String epr = subDesc.getEPR();
            String subscriptionID = subDesc.getSubscriptionID();
            String UID = subDesc.getDN();
            String topicID = subDesc.getTopicID();
            String messageBoxUrl = subDesc.getMessageBoxUrl();
            String brokerUrl = subDesc.getBrokerUrl();
            log.debug("epr: " + epr);
            log.debug("subscriptionID: " + subscriptionID);
            log.debug("dn: " + UID);
            log.debug("topicID: " + topicID);
            log.debug("messageBoxUrl: " + messageBoxUrl);
            log.debug("brokerUrl: " + brokerUrl);

            // re-create the session for this topic
            String EID = MyLeadUtil.UUIDPrefix + topicID;
            // A null session manager aborts the whole loop with an exception, so none of the
            // remaining rows are restored.
            if (sessionManager != null) {
                sessionManager.createSession(UID, EID);
                myleadSession = sessionManager.getSession(EID);
                if (myleadSession == null)
                    log.warn("re-create session gets back null.");
                else
                    log.debug("re-created session");
            } else {
                log.error("sessionManager is null.");
                throw new Exception("sessionManager must be initialized first.");
            }

            // subscribe to notification
            cb = new MyLeadNotifCallBack(sessionManager, connPool);
            Subscription subscription = null;
            // A stored "OFF" row is only warned about; subscription stays null and that null is
            // still passed to addSubscription below.
            if (messageBoxUrl.equals("OFF")) {
                log.warn("Found OFF for messageBoxUrl. Check code!");
            } else {
                try {
                    // Rebuilds the subscription from the stored message box, broker, EPR and
                    // subscription ID instead of creating a new one.
                    subscription = LeadNotificationManager.reinitializeMessageBoxSubscription(messageBoxUrl, brokerUrl, epr, subscriptionID, topicID, cb);
                } catch (Exception e) {
                    log.error("Unable to resubscribe to topic " + topicID + ": " + e);
                    // A failed resubscription skips only this row; continue also bypasses
                    // addSubscription, so the session keeps no subscription for this topic.
                    continue;
                }
            }

            myleadSession.addSubscription(subscription);
            log.debug("resubscribed successfully.");
        }
    }

    /**
     * Restores the three configured file-transfer topics, each with its own callback type built on
     * the shared pool. Each call sits in its own try, so a failure on one topic is logged and does
     * not stop the other two.
     */
    public void resubscribePendingTransfers() throws Exception {

        log.trace("In resubscribePendingTransfer");

        String registerFileTransferTopicID = propertyReader.getProperty("REGISTER_FILE_TRANSFER_TOPIC_ID");
        String specialFileTransferTopicID = propertyReader.getProperty("SPECIAL_FILE_TRANSFER_TOPIC_ID");
        String notificationFileTransferTopicID = propertyReader.getProperty("NOTIFICATION_FILE_TRANSFER_TOPIC_ID");

        FileTransferCallback fileTransferCallback = new FileTransferCallback(connPool);
        try {
            resubscribePendingFileTransfers(registerFileTransferTopicID, fileTransferCallback);
        } catch (Exception e) {
            log.error(e);
        }

        SpecialFileTransferCallback specialFileTransferCallback = new SpecialFileTransferCallback(connPool);
        try {
            resubscribePendingFileTransfers(specialFileTransferTopicID, specialFileTransferCallback);
        } catch (Exception e) {
            log.error(e);
        }

        NotificationFileTransferCallback notificationFileTransferCallback = new NotificationFileTransferCallback(connPool);
        try {
            resubscribePendingFileTransfers(notificationFileTransferTopicID, notificationFileTransferCallback);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * If the database holds a subscription row for the topic, it is reinitialized from that row.
     * If not, a new one is created using broker 1's properties and recorded, so that the next
     * startup takes the reinitialize branch.
     */
    private void resubscribePendingFileTransfers(String topicID, Callback cb) throws SQLException, Exception {

        log.trace("In resubscribePendingRegisteredFileTransfers");

        DatabaseConnector connector = new DatabaseConnector();
        // Looks up the stored message-box subscription for this transfer topic; the else branch
        // below runs when none is returned.
        SubscriptionDescriber subscriptionDescriber = connector.getFileTransferSubscription(topicID);
        if (subscriptionDescriber != null) {
            String subscriptionID = subscriptionDescriber.getSubscriptionID();
            String messageboxUrl = subscriptionDescriber.getMessageBoxUrl();
            String brokerUrl = subscriptionDescriber.getBrokerUrl();
            String EPR = subscriptionDescriber.getEPR();

            log.debug("Found previous subscription info for topic " + topicID);
            log.debug("subscriptionID = " + subscriptionID);
            log.debug("messageboxUrl = " + messageboxUrl);
            log.debug("brokerUrl = " + brokerUrl);
            log.debug("EPR = " + EPR);

            // A stored "OFF" row only produces a warning, and the topic is left with no
            // subscription at all for this run.
            if (messageboxUrl.equals("OFF")) {
                log.warn("Found OFF for messageboxUrl. Check code!");
            } else {
                LeadNotificationManager.reinitializeMessageBoxSubscription(messageboxUrl, brokerUrl, EPR,
                        subscriptionID, topicID, cb);
                log.debug("resubscribed for topic " + topicID);
            }
        } else {
            log.debug("No previous subscription info found for topic " + topicID);
            log.debug("Creating new subscription for topic " + topicID);

            // Always uses the first broker's properties, whatever notifPortNum or the broker list
            // built by initNotificationPort hold.
            String messageboxUrl = propertyReader.getProperty("MYLEAD_NOTIF_MESSAGEBOX_URL1");
            String brokerUrl = propertyReader.getProperty("MYLEAD_NOTIF_BROKER_URL1");

            Subscription subscription;
            if (messageboxUrl.equals("OFF")) {
                // In the direct-subscription case the returned subscription is not kept, and no
                // row is inserted for the topic.
                LeadNotificationManager.createSubscription(brokerUrl, topicID, cb);
                log.warn("It is not recommended to have a direct subscription to the notification server without a messagebox!");
                log.info("No messagebox. Subscription descriptor not recorded.");
            } else {
                subscription = LeadNotificationManager.createMessageBoxSubscription(messageboxUrl, brokerUrl,
                        topicID, cb);
                log.info("Subscribed to topicID: " + topicID);

                // record subscription info to database.
                String subscriptionID = subscription.getSubscriptionID();
                String EPR = subscription.getMessageBoxEPR();
                log.debug("subscriptionID: " + subscriptionID);
                log.debug("EPR: " + EPR);

                // Records the subscription ID, message box, broker and EPR under the topic so that
                // the next startup can reinitialize this subscription.
                connector.insertFileTransferSubscription(topicID, subscriptionID, messageboxUrl, brokerUrl, EPR);
                log.info("Subscription descriptor recorded");
            }
        }
    }

    /**
     * Stores a top-level object of type "PROJECT" with an empty parent ID and returns the resource
     * ID that was stored. Any exception, such as unparsable metadata or a query failure, becomes a
     * fault message built from the exception's toString, and no resource ID is returned.
     */
    public CreateObjectOutputParamsDocument createProject(CreateProjectInputParamsDocument createProject) {
        log.trace("Entering createProject");
        try {
            CreateProjectInputParamsType param = createProject.getCreateProjectInputParams();
            String UID = param.getUID();
            String metadata = param.getLeadResource();
            boolean assignNewResourceID = param.getAssignNewResourceID();

            // extract the resource id from the metadata
            String resourceID = MyLeadLeadResourceParser.extractResourceID(metadata);
            log.info("Received createProject request");
            log.debug("UID: " + UID);
            log.debug("resourceID: " + resourceID);
            log.debug("assignNewResourceID: " + assignNewResourceID);
            log.trace("metadata: " + metadata);

            // check whether need to create a new resourceID
            if (assignNewResourceID){
                // The new ID is UUIDPrefix followed by a freshly created resource ID, the same
                // form used for experiments, collections and files.
                resourceID = MyLeadLeadResourceParser.createResourceID();
                resourceID = MyLeadUtil.UUIDPrefix + resourceID;
                log.debug("New UUID is: " + resourceID);

                // The metadata is parsed, given the new ID and serialized again, so the stored
                // metadata and the returned resource ID agree.
                LEADresourceDocument leadResourceDoc = LEADresourceDocument.Factory.parse(metadata);
                LEADResourceType leadResourceType = leadResourceDoc.getLEADresource();
                leadResourceType.setResourceID(resourceID);
                metadata = leadResourceDoc.toString();
                log.trace("New project metadata: " + metadata);
            }

            // perform the query
            MyLeadQuery myleadquery = MyLeadQuery.newInstance();
            myleadquery.addObject(UID, metadata, "PROJECT", "", connPool);

            // fill the output parameter with the results and return it
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setResourceID(resourceID);
            return resultDoc;
        } catch (Exception e) {
            log.error(e);
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Subscribes the experiment's topic once for each configured broker, in list order.
     * Message-box subscriptions are added to the session and recorded in the database with the
     * topic, user and URLs, so resubscribeResidualTopics can restore them. Direct "OFF"
     * subscriptions are only added to the session. The session for EID must already exist, and an
     * exception on one broker stops the remaining brokers.
     */
    private void subscribeNotification(String UID, String EID) throws Exception {
        log.trace("Entering subscribeNotification");

        // The topic is derived from the experiment ID with the same generateTopicID call that
        // createExperiment uses when it stores the topic ID.
        String topicID = MyLeadUtil.generateTopicID(EID);
        MyLeadSession myleadSession;
        String subscriptionID;
        String messageBoxUrl;
        String brokerUrl;
        String epr;
        NotifBrokerContainer container;
        Callback cb;
        Subscription subscription = null;
        // One connector is reused for the inserts of all brokers in this call.
        DatabaseConnector databaseConnector = new DatabaseConnector();
        Iterator iterator = notificationBrokerList.iterator();
        while (iterator.hasNext()) {
            container = (NotifBrokerContainer) iterator.next();
            brokerUrl = container.getBrokerUrl();
            messageBoxUrl = container.getMessageBoxUrl();
            // Each broker gets its own callback instance, all sharing the session manager and the
            // pool.
            cb = new MyLeadNotifCallBack(sessionManager, connPool);

            if (messageBoxUrl.equals("OFF")) {
                subscription = LeadNotificationManager.createSubscription(brokerUrl, topicID, cb);
                log.warn("It is not recommended to have a direct subscription to the notification server without a messagebox!");
            } else {
                subscription = LeadNotificationManager.createMessageBoxSubscription(messageBoxUrl, brokerUrl,
                        topicID, cb);
            }

            // Looks up the session created by createExperiment; the same session receives the
            // subscription of every broker.
            myleadSession = sessionManager.getSession(EID);
            myleadSession.addSubscription(subscription);
            log.info("subscribed to topicID: " + topicID);

            if (messageBoxUrl.equals("OFF")) {
                log.info("No messagebox. Subscription descriptor not recorded.");
            } else {
                // record subscription info into db
                subscriptionID = subscription.getSubscriptionID();
                epr = subscription.getMessageBoxEPR();
                log.debug("subscriptionID: " + subscriptionID);
                log.debug("epr: " + epr);

                // Recorded only for message-box subscriptions, because a reinitialize needs the
                // message-box EPR and subscription ID.
                databaseConnector.insertSubscription(subscriptionID, epr, topicID, UID,
                        messageBoxUrl, brokerUrl);
                log.info("Subscription descriptor recorded.");
            }
        }
    }

    /**
     * Runs in order: store the object under its parent, store its topic ID, create a session, then
     * subscribe to notifications. If the session or subscription step throws after the two store
     * calls have run, the caller gets only a fault message and no resource ID.
     */
    public CreateObjectOutputParamsDocument createExperiment(CreateExperimentInputParamsDocument createExperiment) {
        log.trace("Entering createExperiment");
        try {
            CreateExperimentInputParamsType param = createExperiment.getCreateExperimentInputParams();
            String UID = param.getUID();
            String metadata = param.getLeadResource();
            // The parent resource ID is passed straight to addObject; this method does not check
            // it.
            String parentResourceID = param.getParentResourceID();
            boolean assignNewResourceID = param.getAssignNewResourceID();
            String resourceID = MyLeadLeadResourceParser.extractResourceID(metadata);
            log.info("Received a CreateExperiment request");
            log.debug("UID: " + UID);
            log.debug("resourceID: " + resourceID);
            log.debug("parentID: " + parentResourceID);
            log.debug("assignNewResourceID: " + assignNewResourceID);
            log.trace("metadata: " + metadata);

            // check whether need to create a new resourceID
            if (assignNewResourceID){
                resourceID = MyLeadLeadResourceParser.createResourceID();
                resourceID = MyLeadUtil.UUIDPrefix + resourceID;
                log.debug("New UUID is: " + resourceID);

                LEADresourceDocument leadResourceDoc = LEADresourceDocument.Factory.parse(metadata);
                LEADResourceType leadResourceType = leadResourceDoc.getLEADresource();
                leadResourceType.setResourceID(resourceID);
                metadata = leadResourceDoc.toString();
                log.trace("New experiment metadata: " + metadata);
            }

            // add to mylead db
            MyLeadQuery myleadquery = MyLeadQuery.newInstance();
            myleadquery.addObject(UID, metadata, "EXPERIMENT", parentResourceID, connPool);

            // add topic id
            myleadquery.addTopicID(UID, resourceID, MyLeadUtil.generateTopicID(resourceID), connPool);

            // fill the output parameter with the results and return it
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setResourceID(resourceID);

            // register session
            sessionManager.createSession(UID, resourceID);

            // subscribe to notification
            subscribeNotification(UID, resourceID);

            return resultDoc;
        } catch (Exception e) {
            log.error("createExperiment: " + e);
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Same ID handling as createProject, but the object is stored as "COLLECTION" under the given
     * parent. Unlike experiments, collections get no topic ID, session or subscription.
     */
    public CreateObjectOutputParamsDocument createCollection(CreateCollectionInputParamsDocument createCollection) {
        log.trace("Entering createCollection");
        try {
            CreateCollectionInputParamsType param = createCollection.getCreateCollectionInputParams();
            String UID = param.getUID();
            String metadata = param.getLeadResource();
            String parentResourceID = param.getParentResourceID();
            boolean assignNewResourceID = param.getAssignNewResourceID();
            String resourceID = MyLeadLeadResourceParser.extractResourceID(metadata);
            log.info("Received a createCollection request");
            log.debug("UID: " + UID);
            log.debug("resourceID: " + resourceID);
            log.debug("parentID: " + parentResourceID);
            log.debug("assignNewResourceID: " + assignNewResourceID);
            log.trace("metadata: " + metadata);

            // check whether need to create a new resourceID
            if (assignNewResourceID){
                resourceID = MyLeadLeadResourceParser.createResourceID();
                resourceID = MyLeadUtil.UUIDPrefix + resourceID;
                log.debug("New UUID: " + resourceID);

                LEADresourceDocument leadResourceDoc = LEADresourceDocument.Factory.parse(metadata);
                LEADResourceType leadResourceType = leadResourceDoc.getLEADresource();
                leadResourceType.setResourceID(resourceID);
                metadata = leadResourceDoc.toString();
                log.trace("New collection metadata: " + metadata);
            }

            // perform the query
            MyLeadQuery myleadquery = MyLeadQuery.newInstance();
            myleadquery.addObject(UID, metadata, "COLLECTION", parentResourceID, connPool);

            // fill the output parameter with the results and return it
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setResourceID(resourceID);
            return resultDoc;
        } catch (Exception e) {
            log.error(e);
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Keeps two IDs. resourceID is the one from the incoming metadata, and newResourceID is the
     * one the file is transferred under and returned. With ID "abc" and assignNewResourceID false,
     * both are "abc". With it true, newResourceID becomes the prefix plus a fresh ID and
     * resourceID stays "abc", except under parent "WHITEBOARD", where both take the fresh ID.
     */
    public CreateObjectOutputParamsDocument registerFile(RegisterFileInputParamsDocument input) {
        String resourceID;
        String newResourceID;

        log.trace("in registerFile");
        try {
            // get input parameters
            RegisterFileInputParamsType params = input.getRegisterFileInputParams();
            String UID = params.getUID();
            String metadata = params.getLeadResource();
            String dataSourceLocation = params.getDatasourcelocation();
            String parentResourceID = params.getParentResourceID();
            boolean assignNewResourceID = params.getAssignNewResourceID();

            // get metadata
            resourceID = MyLeadLeadResourceParser.extractResourceID(metadata);
            newResourceID = resourceID;

            // assign new resource id if necessary
            if (assignNewResourceID) {
                newResourceID = MyLeadUtil.UUIDPrefix + MyLeadLeadResourceParser.createResourceID();
                log.debug("New UUID is: " + newResourceID);

                LEADresourceDocument leadResourceDoc = LEADresourceDocument.Factory.parse(metadata);
                LEADResourceType leadResourceType = leadResourceDoc.getLEADresource();
                leadResourceType.setResourceID(newResourceID);
                metadata = leadResourceDoc.toString();
                log.debug("**** New file metadata: " + metadata);
            }

            // A null parent ID throws NullPointerException here, and the request returns a fault
            // message.
            if (parentResourceID.equals("WHITEBOARD")) {
                resourceID = newResourceID;
                log.debug("this is an import... setting resourceID to newResourceID");
            }

            log.info("Received a registerFile request");
            log.debug("UID: " + UID);
            log.debug("dataSourceLocation: " + dataSourceLocation);
            log.debug("resourceID: " + resourceID);
            log.debug("parentID: " + parentResourceID);
            log.debug("assignNewResourceID: " + assignNewResourceID);
            log.debug("newResourceID: " + newResourceID);
            log.trace("metadata: " + metadata);

            // perform the transfer by passing to DaMN storage service
            DaMNServiceHandler storageServiceHandler = new DaMNServiceHandler();
            // The configured register-transfer topic is passed to putFile; it is the same topic
            // that resubscribePendingTransfers subscribes FileTransferCallback to at startup.
            String subscriptionTopic = propertyReader.getProperty("REGISTER_FILE_TRANSFER_TOPIC_ID");
            String destinationLocation = propertyReader.getProperty("MYLEAD_REPOSITORY_DESTINATION");
            log.debug("register file transfer topic ID: " + subscriptionTopic);
            log.debug("destination: " + destinationLocation);
            // The file goes from the caller's source location to the configured repository
            // destination under newResourceID, and the storage service returns a transfer ID.
            String transferID = storageServiceHandler.putFile(dataSourceLocation, destinationLocation, newResourceID,
                    subscriptionTopic);
            log.debug("file transfer ID: " + transferID);

            DatabaseConnector connector = new DatabaseConnector();
            // Stored after the transfer is requested, keyed by the transfer ID, with both IDs, the
            // parent, the user and the final metadata. If this insert throws, the transfer has
            // still been requested and the response is a fault message.
            connector.insertFileTransferInfo(transferID, resourceID, newResourceID, parentResourceID,
                    UID, metadata);
            log.debug("Inserted file info into db");

            // fill the output parameter with the results and return it
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setResourceID(newResourceID);
            return resultDoc;
        } catch (Exception e) {
            log.error(e);
            CreateObjectOutputParamsDocument resultDoc = CreateObjectOutputParamsDocument.Factory.newInstance();
            CreateObjectOutputParamsType result = resultDoc.addNewCreateObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Repeats the registerFile steps for each metadata entry, using parallel arrays that must be
     * at least as long as the metadata array. An exception at any index returns a fault message
     * for the whole request, and files before that index have already been transferred and
     * recorded.
     */
    public BulkCreateObjectOutputParamsDocument bulkRegisterFile(BulkRegisterFileInputParamsDocument input) {

        log.trace("in bulkRegisterFile");
        log.info("Received a bulkRegisterFile request");

        try {
            BulkRegisterFileInputParamsType param = input.getBulkRegisterFileInputParams();
            String UID = param.getUID();
            log.debug("UID: " + UID);
            String[] metadata = param.getLeadResourceArray();
            String[] dataSourceLocation = param.getDatasourcelocationArray();
            String parentResourceID = param.getParentResourceID();
            log.debug("parentID: " + parentResourceID);
            boolean[] assignNewResourceID = param.getAssignNewResourceIDArray();
            // Both ID arrays are sized from the metadata array, so an empty request makes no
            // transfers and returns an empty ID array.
            String[] resourceID = new String[metadata.length];
            String[] newResourceID = new String[metadata.length];

            // One storage handler and one database connector serve every file in the request, and
            // the topic and destination properties are read once.
            DaMNServiceHandler storageServiceHandler = new DaMNServiceHandler();
            DatabaseConnector connector = new DatabaseConnector();

            String subscriptionTopic = propertyReader.getProperty("REGISTER_FILE_TRANSFER_TOPIC_ID");
            String destinationLocation = propertyReader.getProperty("MYLEAD_REPOSITORY_DESTINATION");
            log.debug("register file transfer topic ID: " + subscriptionTopic);
            log.debug("destination: " + destinationLocation);

            for (int i = 0; i < metadata.length; i++) {
                resourceID[i] = MyLeadLeadResourceParser.extractResourceID(metadata[i]);
                newResourceID[i] = resourceID[i];

                // check whether need to create a new resourceID
                if (assignNewResourceID[i]) {
                    newResourceID[i] = MyLeadUtil.UUIDPrefix + MyLeadLeadResourceParser.createResourceID();
                    log.debug("New UUID[" + i + "] is: " + newResourceID[i]);

                    LEADresourceDocument leadResourceDoc = LEADresourceDocument.Factory.parse(metadata[i]);
                    LEADResourceType leadResourceType = leadResourceDoc.getLEADresource();
                    leadResourceType.setResourceID(newResourceID[i]);
                    // The metadata array is updated in place, so the metadata recorded for index i
                    // carries the new ID.
                    metadata[i] = leadResourceDoc.toString();
                    log.trace("New file metadata[" + i + "]: " + metadata[i]);
                }

                // Checked inside the loop, but the parent ID is the same for every file, so either
                // every resourceID[i] takes its new ID or none does.
                if (parentResourceID.equals("WHITEBOARD")) {
                    resourceID[i] = newResourceID[i];
                    log.debug("this is an import... setting resourceID[" + i + "] to newResourceID[" + i + "]");
                }

                log.debug("dataSourceLocation[" + i + "]: " + dataSourceLocation[i]);
                log.debug("resourceID[" + i + "]: " + resourceID[i]);
                log.debug("assignNewResourceID[" + i + "]: " + assignNewResourceID[i]);
                log.debug("newResourceID[" + i + "]: " + newResourceID[i]);

                // perform the transfer by passing to DaMN storage service
                String transferID = storageServiceHandler.putFile(dataSourceLocation[i], destinationLocation,
                        newResourceID[i], subscriptionTopic);
                log.debug("file transfer ID: " + transferID);

                connector.insertFileTransferInfo(transferID, resourceID[i], newResourceID[i], parentResourceID,
                        UID, metadata[i]);
                log.debug("Inserted file[" + i + "] info into db");
            }

            // fill the output parameter with the results and return it
            BulkCreateObjectOutputParamsDocument resultDoc = BulkCreateObjectOutputParamsDocument.Factory.newInstance();
            BulkCreateObjectOutputParamsType result = resultDoc.addNewBulkCreateObjectOutputParams();
            // IDs come back in the same order as the input metadata entries.
            result.setResourceIDArray(newResourceID);
            return resultDoc;

        } catch (Exception e) {
            log.error(e);
            BulkCreateObjectOutputParamsDocument resultDoc = BulkCreateObjectOutputParamsDocument.Factory.newInstance();
            BulkCreateObjectOutputParamsType result = resultDoc.addNewBulkCreateObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Returns the query's boolean answer for the given user DN. Any exception is logged and
     * returned as a fault message, with the boolean left unset.
     */
    public SimpleBooleanParamsDocument doesUserHaveMyLeadAccount(SimpleStringParamsDocument input) {
        try {
            // get the input parameters
            SimpleStringParamsType param = input.getSimpleStringParams();
            String UID = param.getSimpleString();
            log.info("MyLEAD agent received a DoesUserHaveMyLeadAccount request with input: " + UID);

            // perform the query
            MyLeadQuery myleadquery = MyLeadQuery.newInstance();

            // fill the output parameter with the results and return it
            SimpleBooleanParamsDocument resultDoc = SimpleBooleanParamsDocument.Factory.newInstance();
            SimpleBooleanParamsType result = resultDoc.addNewSimpleBooleanParams();
            // The third argument is passed as an empty string, and the connection pool is passed
            // in for the check.
            result.setSimpleBoolean(myleadquery.doesUserHaveMyLeadAccount(UID, connPool, ""));
            return resultDoc;
        } catch (Exception e) {
            log.error(e);
            SimpleBooleanParamsDocument resultDoc = SimpleBooleanParamsDocument.Factory.newInstance();
            SimpleBooleanParamsType result = resultDoc.addNewSimpleBooleanParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Closes the pool's connections only when the input is true. A false input still returns true,
     * and any exception from closing returns false without being logged.
     */
    public SimpleBooleanParamsDocument closeMyLeadConnections(SimpleBooleanParamsDocument input) {

        // get the input parameters
        SimpleBooleanParamsType param = input.getSimpleBooleanParams();
        boolean b = param.getSimpleBoolean();
        log.info("MyLEAD agent received a closeMyLeadConnections request with input: " + b);

        try {
            if (b) {
                connPool.closeConnections();
            }

            // fill the output parameter with the results and return it
            SimpleBooleanParamsDocument resultDoc = SimpleBooleanParamsDocument.Factory.newInstance();
            SimpleBooleanParamsType result = resultDoc.addNewSimpleBooleanParams();
            result.setSimpleBoolean(true);
            return resultDoc;
        } catch (Exception e) {
            SimpleBooleanParamsDocument resultDoc = SimpleBooleanParamsDocument.Factory.newInstance();
            SimpleBooleanParamsType result = resultDoc.addNewSimpleBooleanParams();
            result.setSimpleBoolean(false);
            return resultDoc;
        }
    }

    /**
     * The parameters are read outside the try, so errors there propagate to the caller. Only the
     * search call and response building fall back to a fault message, and the search string is
     * returned unchanged as the query result.
     */
    public QueryOutputParamsDocument queryLeadwithContextQuery(QueryLeadWithContextQueryInputParamsDocument input) {

        // get the input parameters
        QueryLeadWithContextQueryInputParamsType param = input.getQueryLeadWithContextQueryInputParams();
        String uid = param.getUserDN();
        int limit = param.getLimit();
        String hfilter = param.getHFilter();
        String filterStr = param.getCFilter();
        String targetStr = param.getTarget();
        String query = param.getQuery();

        // perform the query
        try {
            // Same call as in queryLead, with the context query string as an extra final argument.
            String queryResult = MyLeadSearchQuery.queryLeadToServer(uid, connPool, limit, hfilter, filterStr, targetStr, query);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult(queryResult);

            return resultDoc;
        } catch (Exception e) {
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Same as queryLeadwithContextQuery but without a context query, so the six-argument search
     * call is used.
     */
    public QueryOutputParamsDocument queryLead(QueryLeadInputParamsDocument input) {

        // get the input parameters
        QueryLeadInputParamsType param = input.getQueryLeadInputParams();
        String uid = param.getUserDN();
        int limit = param.getLimit();
        String hfilter = param.getHFilter();
        String filterStr = param.getCFilter();
        String targetStr = param.getTarget();

        // perform the query
        try {
            String queryResult = MyLeadSearchQuery.queryLeadToServer(uid, connPool, limit, hfilter, filterStr, targetStr);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult(queryResult);

            return resultDoc;
        } catch (Exception e) {
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Takes the resource IDs as a single string and uses the queryByIdToServer overload that
     * accepts a string.
     */
    public QueryOutputParamsDocument queryById(QueryByIdInputParamsDocument input) {

        // get input parameters
        QueryByIdInputParamsType param = input.getQueryByIdInputParams();
        String uid = param.getUserDN();
        String hFilter = param.getHFilter();
        String cFilter = param.getCFilter();
        String resourceid = param.getResourceIDs();

        // perform the query
        try {
            String queryResult = MyLeadSearchQuery.queryByIdToServer(uid, connPool, hFilter, cFilter, resourceid);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult(queryResult);

            return resultDoc;
        } catch (Exception e) {
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Array form of queryById: each element is one resource ID, passed to the overload that
     * accepts an array.
     */
    public QueryOutputParamsDocument queryByIds(QueryByIdsInputParamsDocument input) {

        // get input parameters
        QueryByIdsInputParamsType param = input.getQueryByIdsInputParams();
        String uid = param.getUserDN();
        String hFilter = param.getHFilter();
        String cFilter = param.getCFilter();
        String[] resourceidArray = param.getResourceIDsArray();


        // perform the query
        try {
            String queryResult = MyLeadSearchQuery.queryByIdToServer(uid, connPool, hFilter, cFilter, resourceidArray);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult(queryResult);

            return resultDoc;
        } catch (Exception e) {
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Queries the user's workspace from the given resource ID with a result limit, and returns the
     * search string unchanged.
     */
    public QueryOutputParamsDocument queryWorkspace(QueryWorkspaceInputParamsDocument input) {

        // get the input parameters
        QueryWorkspaceInputParamsType param = input.getQueryWorkspaceInputParams();
        String uid = param.getUserDN();
        String resourceID = param.getResourceId();
        int limit = param.getLimit();

        // perform the query
        try {
            String queryResult = MyLeadSearchQuery.queryWorkspaceToServer(uid, connPool, resourceID, limit);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult(queryResult);

            return resultDoc;
        } catch (Exception e) {
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Uses the two-argument queryWorkspaceToServer overload with only the user DN and the pool,
     * with no resource ID or limit.
     */
    public QueryOutputParamsDocument queryWorkspaceStructure(QueryWorkspaceStructureInputParamsDocument input) {

        // get the input parameters
        QueryWorkspaceStructureInputParamsType param = input.getQueryWorkspaceStructureInputParams();
        String uid = param.getUserDN();

        // perform the query
        try {
            String queryResult = MyLeadSearchQuery.queryWorkspaceToServer(uid, connPool);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult(queryResult);

            return resultDoc;
        } catch (Exception e) {
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * The new user's fields and the admin DN are passed to the admin query. A fixed success
     * message is returned when it does not throw, and any exception becomes a fault message
     * without being logged.
     */
    public QueryOutputParamsDocument addNewUser(AddNewUserInputParamsDocument input){
        log.trace("in addNewUser");
        log.info("Received a request for creating new user");

        try{
            // get the input parameters
            AddNewUserInputParamsType param = input.getAddNewUserInputParams();
            String adminDN = param.getAdminDN();
            log.debug("adminDN = " + adminDN);
            MyLeadUserParamsType userParType = param.getNewUserInfo();

            // The null check only guards the debug logging; a null user info is still passed to
            // addUserInfo below.
            if (userParType != null){
                log.debug("userParType not null");
                log.debug("new user DN is " + userParType.getDN());
            }

            MyLeadAdminQuery adminQuery = MyLeadAdminQuery.newInstance();
            log.debug("got a new instance of admin query");
            adminQuery.addUserInfo(userParType, connPool, adminDN);

            // fill the output parameter with the results and return it
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setQueryResult("New User's Account is created Successfully.");

            return resultDoc;
        }catch (Exception e){
            QueryOutputParamsDocument resultDoc = QueryOutputParamsDocument.Factory.newInstance();
            QueryOutputParamsType result = resultDoc.addNewQueryOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Deletes the object with the given global ID on behalf of the DN. The input is read outside
     * the try, so errors there propagate. The success response is a fixed message and a failure
     * returns the exception text.
     */
    public DeleteObjectOutputParamsDocument deleteObject(DeleteObjectInputParamsDocument input) {

        DeleteObjectInputParamsType param = input.getDeleteObjectInputParams();
        String dn = param.getDN();
        String globalID = param.getGlobalID();

        try{
            MyLeadQuery myLeadQuery = MyLeadQuery.newInstance();
            myLeadQuery.deleteObject(dn, globalID, connPool);


            // fill the output parameter with the results and return it
            DeleteObjectOutputParamsDocument resultDoc = DeleteObjectOutputParamsDocument.Factory.newInstance();
            DeleteObjectOutputParamsType result = resultDoc.addNewDeleteObjectOutputParams();
            result.setResults("Object deleted successfully.");

            return resultDoc;
        }catch (Exception e){
            DeleteObjectOutputParamsDocument resultDoc = DeleteObjectOutputParamsDocument.Factory.newInstance();
            DeleteObjectOutputParamsType result = resultDoc.addNewDeleteObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Moves the object to newParentID with the same error handling as deleteObject, and returns a
     * fixed success message when the move does not throw.
     */
    public MoveObjectOutputParamsDocument moveObject(MoveObjectInputParamsDocument input) {

        MoveObjectInputParamsType param = input.getMoveObjectInputParams();
        String dn = param.getDN();
        String globalID = param.getGlobalID();
        String newParentID = param.getNewParentID();

        try{
            MyLeadQuery myLeadQuery = MyLeadQuery.newInstance();
            myLeadQuery.moveObject(dn, globalID, newParentID, connPool);

            MoveObjectOutputParamsDocument resultDoc = MoveObjectOutputParamsDocument.Factory.newInstance();
            MoveObjectOutputParamsType result = resultDoc.addNewMoveObjectOutputParams();
            result.setResults("Object moved successfully");

            return resultDoc;
        } catch (Exception e){
            MoveObjectOutputParamsDocument resultDoc = MoveObjectOutputParamsDocument.Factory.newInstance();
            MoveObjectOutputParamsType result = resultDoc.addNewMoveObjectOutputParams();
            result.setFaultMessage(e.toString());
            return resultDoc;
        }
    }

    /**
     * Records a publisher notification, with its type stored in string form, for the given DN and
     * resource. The input is read outside the try, so a null notification type throws
     * NullPointerException at toString before any response exists.
     */
    public PublishObjectNotificationOutputParamsDocument storePublisherNotification(PublishObjectNotificationInputParamsDocument input) {

        // get input parameters
        log.info("Received a request for store publisher notification.");
        PublishObjectNotificationInputParamsType pubObjNotifType = input.getPublishObjectNotificationInputParams();
        String DN = pubObjNotifType.getDN();
        log.debug("DN is " + DN);
        String resourceID = pubObjNotifType.getResourceID();
        log.debug("resource ID is " + resourceID);
        PublishNotificationTypeEnumeration.Enum notifType = pubObjNotifType.getNotificationType();
        // The enumeration value is stored in string form, the value passed to
        // addPublisherNotification.
        String notifTypeStr = notifType.toString();
        log.debug("notification type is " + notifTypeStr);
        String message = pubObjNotifType.getMessage();
        log.debug("notification message is " + message);

        // fill output parameter
        PublishObjectNotificationOutputParamsDocument resultDoc = PublishObjectNotificationOutputParamsDocument.Factory.newInstance();
        // Created before the try so both branches fill the same document, either with the results
        // text or with the prefixed fault message.
        PublishObjectNotificationOutputParamsType resultType= resultDoc.addNewPublishObjectNotificationOutputParams();

        try{
            MyLeadQuery myleadquery = MyLeadQuery.newInstance();
            myleadquery.addPublisherNotification(DN, resourceID, notifTypeStr, message, connPool);
            log.info("Publisher notification successfully added.");
            resultType.setResults("Publisher notification successfully added.");
        }catch (Exception e){
            log.error("Adding publisher notification encountered an exception: " + e);
            resultType.setFaultMessage("Publisher notification add failed. Exception is " + e);
        }

        return resultDoc;
    }

}
