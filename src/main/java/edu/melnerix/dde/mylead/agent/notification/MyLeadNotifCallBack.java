/*
 * Receives workflow-tracking notifications through deliverMessage, appends each raw message to a
 * per-topic XML log file, and then dispatches on the notification type to a private handler. Many
 * handlers turn the topic ID into a session key by prefixing MyLeadUtil.UUIDPrefix, then pass the
 * message and a status string to MyLeadNotifQueryConnector.storeNotifInMyLead. WorkflowInvoked
 * records the workflow identifiers in the session. ReceivedResult and ReceivedFault compare the
 * responder against those identifiers before marking the run finished and tearing down the
 * session's subscriptions. DataConsumed and DataProduced also record name-list files, and
 * WorkflowTerminated ships the topic's log file to the repository through DaMNServiceHandler. The
 * session manager and connection pool passed to the constructor are shared by all handlers.
 */
package edu.melnerix.dde.mylead.agent.notification;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.metadata.SpecialFileDictionary;
import edu.melnerix.dde.mylead.agent.metadata.SpecialFileRegistry;
import edu.melnerix.dde.mylead.agent.session.MyLeadSession;
import edu.melnerix.dde.mylead.agent.session.MyLeadSessionManager;
import edu.melnerix.dde.mylead.agent.transfer.DaMNServiceHandler;
import edu.melnerix.dde.mylead.agent.util.MyLeadLeadResourceParser;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.dde.mylead.agent.util.MyLeadUtil;
import edu.melnerix.extreme.lead.workflow_tracking.client.Callback;
import edu.melnerix.extreme.lead.workflow_tracking.client.NotificationType;
import edu.melnerix.extreme.lead.workflow_tracking.client.Subscription;
import edu.melnerix.extreme.lead.workflow_tracking.types.BaseIDType;
import edu.melnerix.extreme.lead.workflow_tracking.types.DataConsumedDocument;
import edu.melnerix.extreme.lead.workflow_tracking.types.DataProducedDocument;
import edu.melnerix.extreme.lead.workflow_tracking.types.DataProductNotificationType;
import edu.melnerix.extreme.lead.workflow_tracking.types.DataProductType;
import edu.melnerix.extreme.lead.workflow_tracking.types.FaultReceiverType;
import edu.melnerix.extreme.lead.workflow_tracking.types.ReceivedFaultDocument;
import edu.melnerix.extreme.lead.workflow_tracking.types.ReceivedResultDocument;
import edu.melnerix.extreme.lead.workflow_tracking.types.RequestReceiverType;
import edu.melnerix.extreme.lead.workflow_tracking.types.ResultReceiverType;
import edu.melnerix.extreme.lead.workflow_tracking.types.WorkflowInvokedDocument;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MyLead agent callback class to handle the notifications.
 */ 
public class MyLeadNotifCallBack implements Callback{
	
	/**
	 * Static, so every instance of the callback writes to the same log4j category, named after
	 * this class.
	 */
	private static Logger log = Logger.getLogger(MyLeadNotifCallBack.class);
	
	/** 
	 * The session manager is a map that stores the current MyLeadSession Java objects.
	 * This will be used when a notification message comes and obtain the information on 
	 * to whom the notification will deliver.
	 */
	private	MyLeadSessionManager myleadsessionmanager;
	
	/** The connection pool associated with myLEAD database which contains all information about notifications */
	private MyLeadConnectionPool connpool;
	
	/**
	 * Leaves the session manager and the connection pool null. The handlers that reach
	 * myleadsessionmanager or connpool therefore expect an instance built with the two-argument
	 * constructor; with this one they throw, and deliverMessage catches and logs the exception.
	 */
	public MyLeadNotifCallBack(){
		
	}
			
	/**
	 * Constructor
	 *  
	 * @param _myleadsessionmanager MyLead session manager
	 * @param _connectionpool myLEAD connection pool
	 */
	public MyLeadNotifCallBack(MyLeadSessionManager _myleadsessionmanager, MyLeadConnectionPool _connectionpool){
		MyLeadPropertyReader.getInstance(); // this ensures the property is loaded into the JVM
		myleadsessionmanager = _myleadsessionmanager;
		connpool = _connectionpool;
		// size() is called at once, so a null session manager fails here at construction time
		// rather than on the first notification that needs it.
		log.debug("mylead session manager size " + myleadsessionmanager.size());
	}
	
	/**
	 * @param topicID ID of the session
	 * @param notificationType notification type
	 * @param messageObj the actual notification message
	 */
	private void storeNotificationInFile(String topicID, NotificationType notificationType, XmlObject messageObj) throws IOException, Exception {
		// The directory is read from the properties on every call rather than cached, so all
		// notifications for a topic land in whatever directory the property names at that moment.
		MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();
		String notifFileDir = propertyReader.getProperty("MYLEAD_NOTIFICATION_LOG_DIRECTORY");
		log.debug("MYLEAD_NOTIFICATION_LOG_DIRECTORY: " + notifFileDir);
		
		// One file per topic. For example, topicID "t42" gives "notiflog-t42.xml", and every later
		// notification on that topic goes to the same file. processNotificationWorkflowTerminated
		// builds the identical name to locate the file it transfers.
		String notifFileName = "notiflog-" + topicID + ".xml";
		log.debug("notification log filename: " + notifFileName);
		
		// Resolving through notificationLogFile rejects a name that leaves the directory. The
		// IOException it throws is caught by deliverMessage, so the message is not written but is
		// still dispatched to its handler.
		File notifFile = notificationLogFile(notifFileDir, notifFileName);
		
		// if the file exists append the message
		if (notifFile.exists()) {
			// Appends the serialised message straight after the previous one with no separator.
			// Over time the file becomes a sequence of XML fragments rather than one single
			// document.
			try (FileWriter fileWriter = new FileWriter(notifFile, true)) {
				fileWriter.write(messageObj.xmlText());
			}
		// if not create the file
		} else {
			// Creates the file, or truncates it, and writes the first message for this topic.
			try (FileWriter fileWriter = new FileWriter(notifFile, false)) {
				fileWriter.write(messageObj.xmlText());
			}
		}
	}
	
	/**
	 * Resolves a notification log file name against the notification log directory.
	 * 
	 * @param notifFileDir notification log directory
	 * @param notifFileName notification log file name
	 * @return the notification log file inside the directory
	 */
	private static File notificationLogFile(String notifFileDir, String notifFileName) throws IOException {
		// Resolving "." against the directory lets getCanonicalPath return the directory itself,
		// with symbolic links, "." and ".." already collapsed, as the base for the prefix test.
		File baseDir = new File(notifFileDir, ".");
		File notifFile = new File(notifFileDir, notifFileName);
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/logs/notifX/..." from passing as inside
		// "/logs/notif", because "/logs/notifX" also starts with "/logs/notif".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// Worked case: the directory is "/logs/n" and topicID is "/../../etc/x", giving the name
		// "notiflog-/../../etc/x.xml". The canonical path is then "/logs/etc/x.xml", which does
		// not start with "/logs/n/", so the method throws. An ordinary topic like "t42" resolves
		// to "/logs/n/notiflog-t42.xml" and passes.
		if (!notifFile.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Notification log file " + notifFileName + " is outside " + notifFileDir);
		}
		return notifFile;
	}
	
	/**
	 * Implement the notification delivery method required by the Subscription notification consumer
	 * interface.
	 * It stores any notifications that matches with an existing session.
	 * 
	 * @param topicID 
	 * @param notificationType
	 * @param messageObj
	 */
	public void deliverMessage(String topicID, NotificationType notificationType, XmlObject messageObj){
		// Entry point called by the subscription client for each incoming message. It never lets
		// an Exception escape: the file write and each handler have their own catch blocks that
		// only log.
		log.trace("A notification message is delivered.");
		log.debug("topicID: " + topicID);
		log.debug("notificationType: " + notificationType);
		
		try {
			// The raw message is written to the per-topic file before any handler runs. A failure
			// here is logged, and the type-specific processing below still happens.
			storeNotificationInFile(topicID, notificationType, messageObj);
		} catch (IOException e) {
			log.error("Unable to store notification into file");
			log.error("TopicID: " + topicID);
			log.error("XML Object: " + messageObj.xmlText());
			log.error(e.toString());
		} catch (Exception e) {
			log.error(e);
		}
		
		// Types are compared by reference with ==, one branch per NotificationType constant. Each
		// branch wraps its handler so that one failing handler affects only that message.
		if(notificationType == NotificationType.ApplicationAudit){
			try {
				processNotificationApplicationAudit(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationReceivedFault has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ComputationDuration){
			try {
				processNotificationComputationDuration(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationComputationDuration has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.DataConsumed){
			try {
				processNotificationDataConsumed(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationDataConsumed has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.DataProduced){
			try {
				processNotificationDataProduced(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationDataProduced has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.DataReceiveDuration){
			try {
				processNotificationDataReceiveDuration(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationDataReceivedDuration has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.DataSendDuration){
			try {
				processNotificationDataSendDuration(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationDataSendDuration(topicID, messageObj has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.InvokingService){
			try {
				processNotificationInvokingService(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationInvokingService has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.InvokingServiceFailed){
			try {
				processNotificationInvokingServiceFailed(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationInvokingServiceFailed has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.InvokingServiceSucceeded){
			try {
				processNotificationInvokingServiceSucceeded(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationInvokingServiceSucceeded has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.JobStatus){
			try {
				processNotificationJobStatus(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationJobStatus has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.LogDebug){
			try {
				processNotificationLogDebug(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationLogDebug has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.LogException){
			try {
				processNotificationLogException(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationLogException has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.LogInfo){
			try {
				processNotificationLogInfo(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationLogInfo has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.LogWarning){
			try {
				processNotificationLogWarning(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationLogWarning has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.PublishURL){
			try {
				processNotificationPublishURL(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationPublishURL has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ReceivedFault){
			try {
				processNotificationReceivedFault(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationReceivedFault has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ReceivedResult){
			try {
				processNotificationReceivedResult(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationReceivedResult has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ResourceMapping){
			try {
				processNotificationResourceMapping(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationResourceMapping has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.SendingFault){
			try {
				processNotificationSendingFault(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationSendingFault has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.SendingResponseFailed){
			try {
				processNotificationSendingResponseFailed(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationSendingResponseFailed has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.SendingResponseSucceeded){
			try {
				processNotificationSendingResponseSucceeded(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationSendingResponseSucceeded has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.SendingResult){
			try {
				processNotificationSendingResult(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationSendingResult has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ServiceInitialized){
			try {
				processNotificationServiceInitialized(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationServiceInitialized has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ServiceInvoked){
			try {
				processNotificationServiceInvoked(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationServiceInvoked has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.ServiceTerminated){
			try {
				processNotificationServiceTerminated(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationServiceTerminated has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.Unknown){
			try {
				processNotificationUnknown(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationUnknown has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.WorkflowInitialized){
			try {
				processNotificationWorkflowInitialized(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationWorkflowInitialized has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.WorkflowInvoked){
			try {
				processNotificationWorkflowInvoked(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationWorkflowInvoked has an exception " + e);
			}
		}
		else if(notificationType == NotificationType.WorkflowTerminated){
			try {
				processNotificationWorkflowTerminated(topicID, messageObj);
			}
			catch (Exception e) {
				log.error("processNotificationWorkflowTerminated has an exception " + e);
			}
		}
		else{
			// Reached for a null notificationType or for any constant not tested above. The
			// message has already been written to the log file but gets no further processing.
			log.error("Received a notification with unrecognized type " + notificationType);
		}
		log.debug("exiting MyLeadNotifCallBack.deliverMessage...");
	}
	
	/**
	 * Runs when a workflow run starts. It stores the initiator's identifiers in the session,
	 * because processNotificationReceivedResult and processNotificationReceivedFault later compare
	 * against them. This notification therefore has to arrive first for the completion handlers to
	 * match.
	 */
	private void processNotificationWorkflowInvoked(String topicID, XmlObject messageObj) throws Exception{
		log.info("Got notif: WorkflowInvoked");
		// Sessions are keyed by the prefixed ID, while the database calls further down take the
		// bare topicID. For example, a prefix "P" and topic "t42" give the key "Pt42".
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		// The cast assumes the type-specific document class; any other payload throws
		// ClassCastException, which deliverMessage catches and logs.
		WorkflowInvokedDocument workflowInvokedDocument =(WorkflowInvokedDocument)messageObj;
		RequestReceiverType requestReceiverType = workflowInvokedDocument.getWorkflowInvoked();	
		BaseIDType baseIDType = requestReceiverType.getInitiator();
		log.debug("get WorkflowInvoked topicID " + topicID);
		
		// The session fetched here is only logged; the line that stores the workflow info fetches
		// it again by the same key.
		MyLeadSession sess = myleadsessionmanager.getSession(sessionID);
		log.debug("session associated with this topic is " + sess);
	
		log.debug("workflowID: " + baseIDType.getWorkflowID());
		log.debug("workflowNodeID: " + baseIDType.getWorkflowNodeID());
		log.debug("workflowTimestep: " + baseIDType.getWorkflowTimestep());
		
		// store the wf identifiers associated with this session
		myleadsessionmanager.getSession(sessionID).setWorkflowInfo(baseIDType);
		
		// consolidate the status : WorkFlow has been terminated/finished/failed/paused .....
		status = "STARTED";
		// "STARTED" is the only status this handler records; the completion handlers later record
		// FINISHED_SUCCESS or FINISHED_FAILED for the same session.
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Marks a run as succeeded only when the responder's workflow ID, node ID, service ID and
	 * timestep all equal those saved by processNotificationWorkflowInvoked. On a match it removes
	 * the session's subscriptions and then stores the notification; on a mismatch it only logs a
	 * warning.
	 */
	private void processNotificationReceivedResult(String topicID, XmlObject messageObj) throws Exception{
		log.info("Got notif: ReceivedResult");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";

		
		ReceivedResultDocument receivedResultDocument =(ReceivedResultDocument)messageObj;
		ResultReceiverType resultReceiverType = receivedResultDocument.getReceivedResult();	
		BaseIDType baseIDType = resultReceiverType.getResponder();
		
		// Reads the identifiers that processNotificationWorkflowInvoked saved in this session; it
		// expects that session and its workflow info to be present.
		BaseIDType storedWorkflowInfo = myleadsessionmanager.getSession(sessionID).getWorkflowInfo();
		
		// from the Notification message
		String workflowID  = "";
		// Optional fields start as "" or 0 and are overwritten only when set. A field absent from
		// both the message and the stored info therefore compares equal. For example, neither side
		// having a node ID still matches if the other three fields agree.
		String workflowNodeID = "";
		String serviceID = "";
		int workflowTimestep = 0;
				
		// from our stored info
		String storedWorkflowID  = "";
		String storedWorkflowNodeID = "";
		String storedServiceID = "";
		int storedWorkflowTimestep = 0;
		
		// from the Notification message
		if (baseIDType.isSetWorkflowID()) {
			workflowID = baseIDType.getWorkflowID();
			log.debug("workflowID: " + workflowID);
		}
		
		if (baseIDType.isSetWorkflowNodeID()) {
			workflowNodeID = baseIDType.getWorkflowNodeID();
			log.debug("workflowNodeID: " + workflowNodeID);
		}
		
		if (baseIDType.isSetWorkflowTimestep()) {
			workflowTimestep = baseIDType.getWorkflowTimestep();
			log.debug("workflowTimestep: " + workflowTimestep);
		}
		
		// Unlike the other three fields, the service ID is read without an isSet test and is
		// compared with equals below.
		serviceID = baseIDType.getServiceID();
		log.debug("serviceID: " + serviceID);
		
		// from our stored info
		if (storedWorkflowInfo.isSetWorkflowID()) {
			storedWorkflowID = storedWorkflowInfo.getWorkflowID();
			log.debug("storedWorkflowID: " + storedWorkflowID);
		}
		
		if (storedWorkflowInfo.isSetWorkflowNodeID()) {
			storedWorkflowNodeID = storedWorkflowInfo.getWorkflowNodeID();
			log.debug("storedWorkflowNodeID: " + storedWorkflowNodeID);
		}
		
		if (storedWorkflowInfo.isSetWorkflowTimestep()) {
			storedWorkflowTimestep = storedWorkflowInfo.getWorkflowTimestep();
			log.debug("storedWorkflowTimestep: " + storedWorkflowTimestep);
		}
		
		storedServiceID = storedWorkflowInfo.getServiceID();
		log.debug("storedServiceID: " + storedServiceID);
		
		// we check if the info matches ours
		if (workflowID.equals(storedWorkflowID) &&
		    workflowNodeID.equals(storedWorkflowNodeID) &&
		    serviceID.equals(storedServiceID) &&
		    workflowTimestep == storedWorkflowTimestep){
			// Example: a message with workflowID "wf1", timestep 3 and serviceID "S", against
			// stored "wf1", 3 and "S", with no node ID on either side, reaches this point.
			log.info("matched notif: ReceivedResult");

			// consolidate the status : WorkFlow has been terminated/finished/failed/paused .....
			status = "FINISHED_SUCCESS";
		
			/*
			 * Remove all the subscriptions associated with this session.
			 */
			ArrayList subscriptions = myleadsessionmanager.getSession(sessionID).getSubscriptions();
			// Walks every subscription held by the session. For each one it deletes its database
			// entries and then destroys the subscription, so no further notifications arrive for
			// this run.
			Iterator iterator = subscriptions.iterator();
			while (iterator.hasNext()) {
				Subscription subscription = (Subscription)iterator.next();
				// The session is looked up again on each iteration. The DN it supplies is needed
				// to identify the subscription rows in removeSubscription.
				if(myleadsessionmanager.containsSession(sessionID)){

					String subscriptionID = subscription.getSubscriptionID();
					log.debug("subscriptionID: " + subscriptionID);
					log.debug("sessionID: " + sessionID);
					String dn = myleadsessionmanager.getSession(sessionID).getDN();
					log.debug("dn: " + dn);
					
					try {
						// A new connector is created for each subscription. The rows are
						// identified by subscription ID, bare topic ID and the session owner's DN.
						DatabaseConnector databaseConnector = new DatabaseConnector();
						databaseConnector.removeSubscription(subscriptionID, topicID, dn);
						log.info("subscription entries removed.");
					}
					catch (Exception e) {
						// A database failure is only logged as a warning, so the loop goes on and
						// the subscription below is still destroyed.
						log.warn(e);
					}

				}
				else{
					log.warn("Session "+sessionID+" not found in session manager!");
				}
				// Destroyed whether or not the database removal succeeded or the session was
				// found.
				subscription.destroy();
				
			}
			
			// The final status is stored only after all subscriptions have been handled. An
			// exception thrown by destroy would skip this store, because it propagates to
			// deliverMessage.
			MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);	
			
		}
		else{
			// On a mismatch nothing is stored and the subscriptions stay active, so a later
			// matching result or fault can still close the run.
			log.warn("Notification details mismatch.");

		}
	}
	
	/**
	 * Same matching and teardown as processNotificationReceivedResult, but it reads the responder
	 * from the ReceivedFault document and records the run as FINISHED_FAILED.
	 */
	private void processNotificationReceivedFault(String topicID, XmlObject messageObj) throws Exception{
		
		log.info("Got notif: ReceivedFault");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		ReceivedFaultDocument receivedFaultDocument = (ReceivedFaultDocument)messageObj;
		FaultReceiverType faultReceiverType = receivedFaultDocument.getReceivedFault();
		BaseIDType baseIDType = faultReceiverType.getResponder();
		
		// Expects processNotificationWorkflowInvoked to have stored workflow info in this session;
		// the comparison below reads it without a null test.
		BaseIDType storedWorkflowInfo = myleadsessionmanager.getSession(sessionID).getWorkflowInfo();
		
		// from the Notification message
		String workflowID  = "";
		String workflowNodeID = "";
		String serviceID = "";
		int workflowTimestep = 0;
				
		// from our stored info
		String storedWorkflowID  = "";
		String storedWorkflowNodeID = "";
		String storedServiceID = "";
		int storedWorkflowTimestep = 0;
		
		// from the Notification message
		if (baseIDType.isSetWorkflowID()) {
			workflowID = baseIDType.getWorkflowID();
			log.debug("workflowID: " + workflowID);
		}
		
		if (baseIDType.isSetWorkflowNodeID()) {
			workflowNodeID = baseIDType.getWorkflowNodeID();
			log.debug("workflowNodeID: " + workflowNodeID);
		}
		
		if (baseIDType.isSetWorkflowTimestep()) {
			workflowTimestep = baseIDType.getWorkflowTimestep();
			log.debug("workflowTimestep: " + workflowTimestep);
		}
		
		serviceID = baseIDType.getServiceID();
		log.debug("serviceID: " + serviceID);
		
		// from our stored info
		if (storedWorkflowInfo.isSetWorkflowID()) {
			storedWorkflowID = storedWorkflowInfo.getWorkflowID();
			log.debug("storedWorkflowID: " + storedWorkflowID);
		}
		
		if (storedWorkflowInfo.isSetWorkflowNodeID()) {
			storedWorkflowNodeID = storedWorkflowInfo.getWorkflowNodeID();
			log.debug("storedWorkflowNodeID: " + storedWorkflowNodeID);
		}
		
		if (storedWorkflowInfo.isSetWorkflowTimestep()) {
			storedWorkflowTimestep = storedWorkflowInfo.getWorkflowTimestep();
			log.debug("storedWorkflowTimestep: " + storedWorkflowTimestep);
		}
		
		storedServiceID = storedWorkflowInfo.getServiceID();
		log.debug("storedServiceID: " + storedServiceID);
		
		// we check if the info matches ours
		if (workflowID.equals(storedWorkflowID) &&
		    workflowNodeID.equals(storedWorkflowNodeID) &&
		    serviceID.equals(storedServiceID) &&
		    workflowTimestep == storedWorkflowTimestep){
			// All four identifiers matched; unset optional fields on both sides count as equal
			// because of the "" and 0 defaults above.
			log.info("matched notif: ReceivedFaults");

					
			// consolidate the status : WorkFlow has been terminated/finished/failed/paused .....
			status = "FINISHED_FAILED";
		
			/*
			 * Remove all the subscriptions associated with this session.
			 */
			ArrayList subscriptions = myleadsessionmanager.getSession(sessionID).getSubscriptions();
			// Each subscription of the session is removed from the database if the session is
			// still registered, and is destroyed in every case.
			Iterator iterator = subscriptions.iterator();
			while (iterator.hasNext()) {
				Subscription subscription = (Subscription)iterator.next();
				if(myleadsessionmanager.containsSession(sessionID)){

					String subscriptionID = subscription.getSubscriptionID();
					log.debug("subscriptionID: " + subscriptionID);
					log.debug("topicID: " + sessionID);
					String dn = myleadsessionmanager.getSession(sessionID).getDN();
					log.debug("dn: " + dn);
					
					try {
						DatabaseConnector databaseConnector = new DatabaseConnector();	
						databaseConnector.removeSubscription(subscriptionID, topicID, dn);
						log.info("subscription entries removed.");
					}
					catch (Exception e) {
						log.warn(e);
					}

				}
				else{
					log.warn("Session " + sessionID + " not found in session manager!");
				}
				// Called after the database step on every iteration, including when the session
				// was not found or removal failed.
				subscription.destroy();			
			}
			
			// The failure status is recorded only after all the subscriptions are torn down.
			MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
		}
		else{
			// No status is recorded and the subscriptions remain, so only a matching fault or
			// result closes the run.
			log.warn("Notification details mismatch.");
		}
	}

	/**
	 * Log-only handler: apart from the log file written in deliverMessage, nothing is stored for
	 * this type.
	 */
	private void processNotificationApplicationAudit(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: applicationAudit");
	}
	
	/**
	 * Log-only handler: the message reaches only the per-topic file and the log.
	 */
	private void processNotificationComputationDuration(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: computationDuration");
	}
	
	/**
	 * Stores every data-consumed notification. If the producing service is listed in
	 * SpecialFileDictionary, it also registers each data product whose annotation declares the
	 * type LEADNameListFile, in the database and in SpecialFileRegistry. The registry entry links
	 * the file ID to the service's specific type.
	 */
	private void processNotificationDataConsumed(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: dataConsumed");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";

		// get the service id out of the message
		DataConsumedDocument dataConsumedDoc = (DataConsumedDocument)messageObj;
		DataProductNotificationType dataProductNotificationType = dataConsumedDoc.getDataConsumed();
		// The service ID is upper-cased before the lookup, so "wrf" and "WRF" give the same key. A
		// message without a notification source or service ID throws here, which skips storage for
		// this message.
		String serviceID = dataProductNotificationType.getNotificationSource().getServiceID().toUpperCase();
		log.debug("serviceID: " + serviceID);
		
		// look up the special file registry dictionary to determine if this message contains special files
		String specificType = null;
		SpecialFileDictionary specialFileDictionary = SpecialFileDictionary.getInstance();
		// A null result means the service has no special files, and the data products are not
		// examined at all.
		specificType = specialFileDictionary.lookup(serviceID);
		
		// it means this service has special files
		if (specificType != null) {
			
			// Every data product in the message is checked, so one notification can register
			// several files, at most one per product.
			List<DataProductType> dataProductList = dataProductNotificationType.getDataProductList();
			Iterator<DataProductType> dataProductIterator = dataProductList.iterator();
			
			while (dataProductIterator.hasNext()) {
				DataProductType dataProductType = dataProductIterator.next();
				XmlObject annotation = dataProductType.getAnnotation();
				
				if(annotation != null) {
					
					log.debug("annotation is not null");
					
					// Only the direct children of the annotation's DOM node are scanned; a type
					// element nested deeper is not found.
					Node node = annotation.getDomNode();
					NodeList nodeList = node.getChildNodes();
					
					if(nodeList != null) {
						
						int length = nodeList.getLength();
						log.debug("annotation has " + length + " children");
						
						// iterate through the child to find the type element
						for(int i = 0; i < length; i++) {
							
							// Text and whitespace nodes have a null local name, so
							// "type".equals(localName) is false for them and they are skipped.
							Node child = nodeList.item(i);
							String localName = child.getLocalName();
							String namespaceURI = child.getNamespaceURI();
							
							log.debug("localName is: " + localName);
							log.debug("namespaceURI is: " + namespaceURI);
							
							// type element
							if ("type".equals(localName) && 
								"http://www.extreme.melnerix.edu/namespaces/2004/01/gFac".equals(namespaceURI)) {
									
								// The type's value is taken from the element's first child, which
								// for a plain text element is its text node.
								String nodeValue = child.getFirstChild().getNodeValue();
								log.debug("nodeValue is: " + nodeValue);
								
								if (nodeValue.equals("LEADNameListFile")) {
								//--------------------------------------------
								// add the new element to the database and memory
								//--------------------------------------------
								String fileID = dataProductType.getId();
								// The database row is inserted before the in-memory registration.
								// If the insert throws, the file is not registered, and the
								// notification is not stored either, because the exception leaves
								// this method.
								DatabaseConnector connector = new DatabaseConnector();	
								
								connector.insertSpecialFileInfo(fileID, specificType, topicID);
								log.debug("inserted into DB special file registry entry - fileID: " + fileID 
										+ " specificType: " + specificType + " topicID: " + topicID);
								
								// register it in the memory
								SpecialFileRegistry specialFileRegistry = SpecialFileRegistry.getInstance();
								// SpecialFileRegistry is a singleton, so the entry is visible to
								// any other code that obtains the same instance.
								specialFileRegistry.register(fileID, specificType);
								log.debug("registered special file registry entry - fileID: " + fileID
									+ " specificType: " + specificType);
									
								// break out of the loop as we only deal with one of these
								break;
								}
							}
						}
					}
				}
			}
		}
			
		// Runs with an empty status whether or not any special file was found.
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Same as processNotificationDataConsumed, except that the data products come from the
	 * DataProduced document.
	 */
	private void processNotificationDataProduced(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: dataProduced");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		// get the service id out of the message
		DataProducedDocument dataProducedDoc = (DataProducedDocument)messageObj;
		DataProductNotificationType dataProductNotificationType = dataProducedDoc.getDataProduced();
		// Upper-cased for the same dictionary lookup as in processNotificationDataConsumed.
		String serviceID = dataProductNotificationType.getNotificationSource().getServiceID().toUpperCase();
		log.debug("serviceID: " + serviceID);
		
		// look up the special file registry dictionary to determine if this message contains special files
		String specificType = null;
		SpecialFileDictionary specialFileDictionary = SpecialFileDictionary.getInstance();
		// Null here means the producing service has no special files, so only the plain store at
		// the end runs.
		specificType = specialFileDictionary.lookup(serviceID);
		
		
		// it means this service has special files
		if (specificType != null) {

			List<DataProductType> dataProductList = dataProductNotificationType.getDataProductList();
			Iterator<DataProductType> dataProductIterator = dataProductList.iterator();
			
			while (dataProductIterator.hasNext()) {
				DataProductType dataProductType = dataProductIterator.next();
				XmlObject annotation = dataProductType.getAnnotation();
				
				if(annotation != null) {
					
					log.debug("annotation is not null");
					
					Node node = annotation.getDomNode();
					NodeList nodeList = node.getChildNodes();
					
					if(nodeList != null) {
						
						int length = nodeList.getLength();
						log.debug("annotation has " + length + " children");
						
						// iterate through the child to find the type element
						for(int i = 0; i < length; i++) {
							
							Node child = nodeList.item(i);
							String localName = child.getLocalName();
							String namespaceURI = child.getNamespaceURI();
							
							log.debug("localName is: " + localName);
							log.debug("namespaceURI is: " + namespaceURI);
							
							// type element
							if ("type".equals(localName) && 
								"http://www.extreme.melnerix.edu/namespaces/2004/01/gFac".equals(namespaceURI)) {
									
								String nodeValue = child.getFirstChild().getNodeValue();
								log.debug("nodeValue is: " + nodeValue);
								
								// Only the exact, case-sensitive value LEADNameListFile is
								// registered; after it, break ends the scan of this product's
								// annotation children but not the loop over products.
								if (nodeValue.equals("LEADNameListFile")) {
								//--------------------------------------------
								// add the new element to the database and memory
								//--------------------------------------------
								String fileID = dataProductType.getId();
								DatabaseConnector connector = new DatabaseConnector();	
								
								connector.insertSpecialFileInfo(fileID, specificType, topicID);
								log.debug("inserted into DB special file registry entry - fileID: " + fileID 
										+ " specificType: " + specificType + " topicID: " + topicID);
								
								// register it in the memory
								SpecialFileRegistry specialFileRegistry = SpecialFileRegistry.getInstance();
								specialFileRegistry.register(fileID, specificType);
								log.debug("registered special file registry entry - fileID: " + fileID
									+ " specificType: " + specificType);
									
								// break out of the loop as we only deal with one of these
								break;
								}
							}
						}
					}
				}
			}
		}

		// Stores the notification with an empty status, after any special-file registration above
		// has completed.
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Log-only handler; nothing is stored for this type.
	 */
	private void processNotificationDataReceiveDuration(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: dataReceiveDuration");
	}
	
	private void processNotificationDataSendDuration(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: dataSendDuration");
	}
	
	/**
	 * Stores the message for the session with an empty status, so it adds to the session's record
	 * without changing the run's state.
	 */
	private void processNotificationInvokingService(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: invokingService");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Same storage as processNotificationInvokingService: empty status, keyed by the prefixed
	 * topic.
	 */
	private void processNotificationInvokingServiceFailed(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: invokingServiceFailed");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Same storage as processNotificationInvokingService, with an empty status.
	 */
	private void processNotificationInvokingServiceSucceeded(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: invokingServiceSucceeded");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Log-only handler; nothing is stored for this type.
	 */
	private void processNotificationJobStatus(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: jobStatus");
	}
	
	private void processNotificationLogDebug(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: logDebug");
	}
	
	/**
	 * Stored with an empty status like the other plain storing handlers.
	 */
	private void processNotificationLogException(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: logException");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	private void processNotificationLogInfo(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: logInfo");
	}
	
	/**
	 * Stored with an empty status; the similar LogDebug and LogInfo handlers store nothing.
	 */
	private void processNotificationLogWarning(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: logWarning");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Stored with an empty status, keyed by the prefixed topic ID.
	 */
	private void processNotificationPublishURL(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: publishURL");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	private void processNotificationResourceMapping(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: resourceMapping");
	}
	
	private void processNotificationSendingFault(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: sendingFault");
	}
	
	/**
	 * Stored with an empty status, keyed by the prefixed topic ID.
	 */
	private void processNotificationSendingResponseFailed(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: sendingResponseFailed");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	private void processNotificationSendingResponseSucceeded(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: sendingResponseSucceeded");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	private void processNotificationSendingResult(String topicId, XmlObject messageObj) throws Exception{
		log.info("Received notif: sendingResult");
	}
	
	/**
	 * Stored with an empty status, keyed by the prefixed topic ID.
	 */
	private void processNotificationServiceInitialized(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: serviceInitialized");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	private void processNotificationServiceInvoked(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: serviceInvoked");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	/**
	 * Stored with an empty status; service termination does not end the run the way ReceivedResult
	 * or ReceivedFault do.
	 */
	private void processNotificationServiceTerminated(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: serviceTerminated");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}
	
	private void processNotificationUnknown(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: unknown");
	}
	
	/**
	 * Stored with an empty status; only WorkflowInvoked records the workflow identifiers.
	 */
	private void processNotificationWorkflowInitialized(String topicID, XmlObject messageObj) throws Exception{
		log.info("Received notif: workflowInitialized");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
	}

	/**
	 * Stores the notification, then transfers the topic's accumulated log file to the repository
	 * and records the transfer in the database. Messages that arrive for this topic afterwards are
	 * still appended to the local file but are not part of this transfer.
	 */
	private void processNotificationWorkflowTerminated(String topicID, XmlObject messageObj) throws Exception {
		log.info("Received notif: workflowTerminated");
		String sessionID = MyLeadUtil.UUIDPrefix + topicID;
		String status = "";
		
		// The store comes first, so a failure in the transfer steps below does not lose the
		// notification record.
		MyLeadNotifQueryConnector.storeNotifInMyLead(myleadsessionmanager, sessionID, status, messageObj, connpool);
		
		// Now store the notification log to the repository
		MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();
		String notifFileDir = propertyReader.getProperty("MYLEAD_NOTIFICATION_LOG_DIRECTORY");
		String notifFileName = "notiflog-" + topicID + ".xml";
		// Called only for its check: an IOException here stops the transfer when the file name
		// would leave the log directory. The returned File is not used.
		notificationLogFile(notifFileDir, notifFileName);
		
		// The source location is built from a separate network-facing directory property, passed
		// through checkEndingToken with "/" before the same file name is appended. Both properties
		// must describe the same directory for the transfer to find the file.
		String sourceFileLocation = MyLeadUtil.checkEndingToken(propertyReader.getProperty("MYLEAD_NOTIFICATION_LOG_DIRECTORY_NET"), "/");
		sourceFileLocation = sourceFileLocation + notifFileName;
		String destinationLocation = propertyReader.getProperty("MYLEAD_REPOSITORY_DESTINATION");
		
		log.debug("notifFileDir: " + notifFileDir);
		log.debug("notifFileName: " + notifFileName);
		log.debug("sourceFileLocation: " + sourceFileLocation);
		log.debug("destinationLocation: " + destinationLocation);
		
		DaMNServiceHandler storageServiceHandler = new DaMNServiceHandler();
		// A new resource ID is created for each transfer, so the stored file is identified by this
		// guid rather than by the topic.
		String guid = MyLeadUtil.UUIDPrefix + MyLeadLeadResourceParser.createResourceID();
		String subscriptionTopic = propertyReader.getProperty("NOTIFICATION_FILE_TRANSFER_TOPIC_ID");
		
		// putFile returns the transfer ID that is recorded below, and the subscription topic is
		// passed along with the transfer request.
		String transferID = storageServiceHandler.putFile(sourceFileLocation, destinationLocation, guid, subscriptionTopic);
		
		log.debug("guid: " + guid);
		log.debug("subscriptionTopic: " + subscriptionTopic);
		log.debug("transferID: " + transferID);
		
		// log into database the pair of transferID and guid
		String DN = null;
		// The DN is looked up defensively: if the session has gone, the transfer row is still
		// inserted, with a null DN.
		MyLeadSession session = myleadsessionmanager.getSession(sessionID);
		if (session != null) {
			DN = session.getDN();
		}

		log.debug("DN: " + DN);
		
		DatabaseConnector connector = new DatabaseConnector();
		// Links the transfer ID to the guid, the file name and the session, so that the transfer
		// can later be traced back to this run.
		connector.insertNotificationFileTransferInfo(transferID, guid, notifFileName, DN, sessionID);
		
		log.debug("inserted notification file transfer info");
	}
}
