package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.metadata.SpecialFileRegistry;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedDocument;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedType;
import edu.melnerix.extreme.lead.damn.types.StatusEnumType;
import edu.melnerix.extreme.lead.damn.types.TransferStateDocument;
import edu.melnerix.extreme.lead.damn.types.TransferStatusType;
import edu.melnerix.extreme.lead.workflow_tracking.client.Callback;
import edu.melnerix.extreme.lead.workflow_tracking.client.NotificationType;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Handles completion notices for transfers started through DaMNServiceHandler. It matches each
 * notice to a stored record by its transfer ID.
 */
public class FileTransferCallback implements Callback {
    
    private static Logger log = Logger.getLogger(FileTransferCallback.class);
    private static MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();
    
    private MyLeadConnectionPool connPool;
    
    public FileTransferCallback(MyLeadConnectionPool connPool) {
        this.connPool = connPool;
    }
    
    /**
     * Every exception is caught and logged, so a failure at any step is never reported to the
     * notification client. Steps that already ran are not undone.
     */
    public void deliverMessage(String topicID, NotificationType type, XmlObject messageObj) {
        log.debug("Received FileTransferCallback with topicID " + topicID + " type " + type.toString());
        log.trace("messageObj: " + messageObj.toString());
        
        // Only Unknown-typed notifications are parsed as transfer completions. Any other type is
        // logged and dropped.
        if (type.equals(NotificationType.Unknown)) {
            
            try {
                NotifyTransferCompletedDocument completedTransferDoc = NotifyTransferCompletedDocument.Factory.parse(messageObj.xmlText());
                
                NotifyTransferCompletedType completedType = completedTransferDoc.getNotifyTransferCompleted();
                TransferStatusType transferStatusType = completedType.getStatus();
                StatusEnumType.Enum transferStatus = transferStatusType.getStatus();
                TransferStateDocument.TransferState transferState = completedType.getTransferState();
                String transferID = transferState.getTransferID();
                
                DatabaseConnector connector = new DatabaseConnector();
                
                FileDescriber fileDescriber = connector.getFileTransferInfo(transferID);
                
                // Metadata is stored first. If that throws, the special-file handling below is
                // skipped.
                if(transferStatus.equals(StatusEnumType.SUCCESS)) {
                    
                    if (fileDescriber != null) {
                        
                        String dn = fileDescriber.getUserDN();
                        String fileID = fileDescriber.getFileID();
                        String newFileID = fileDescriber.getNewFileID();
                        String parentID = fileDescriber.getParentID();
                        String metadata = fileDescriber.getMetadata();
                        
                        log.debug("dn: " + dn);
                        log.debug("fileID: " + fileID);
                        log.debug("newFileID: " + newFileID);
                        log.debug("parentID: " + parentID);
                        log.debug("metadata: " + metadata);
                        
                        // store file metadata to myLEAD
                        storeFileMetadataToMyLead(dn, newFileID, metadata, parentID);
                        
                        // check whether this is a special file and if so do the necessary actions
                        SpecialFileRegistry specialFileRegistry = SpecialFileRegistry.getInstance();
                        boolean isSpecial = true;
                        // The registry is keyed by the original fileID, not by newFileID.
                        String namelistType = specialFileRegistry.lookup(fileID);
                        if (namelistType == null) {
                            // this is not a special file
                            isSpecial = false;
                        }
                        
                        // The registry entry and database row are removed once the download
                        // has started, so they stay when it cannot be started.
                        if (isSpecial) {
                            // this is a special file, therefore a file with the same ID should be retrieved
                            // for special purposes and should be removed from special file registry
                            
                            // download the file
                            DaMNServiceHandler storageServiceHandler = new DaMNServiceHandler();
                            String subscriptionTopic = propertyReader.getProperty("SPECIAL_FILE_TRANSFER_TOPIC_ID");
                            // The download fetches newFileID, the ID the file was just stored
                            // under.
                            String specialTransferID = storageServiceHandler.getFile(newFileID, propertyReader.getProperty("MYLEAD_SPECIAL_FILE_CACHE_NET"), subscriptionTopic);
                            
                            log.debug("subscriptionTopic: " + subscriptionTopic);
                            log.debug("specialTransferID: " + specialTransferID);
                            
                            // store info into the database
                            connector.insertSpecialFileTransferInfo(specialTransferID, newFileID, fileID, namelistType, dn);
                            // Keyed by specialTransferID so its own completion notice, sent on
                            // SPECIAL_FILE_TRANSFER_TOPIC_ID, can be matched.
                            log.debug("inserted special file transfer info into the database");
                            
                            // remove special file registry entry
                            specialFileRegistry.remove(fileID);
                            log.debug("removed special file registry entry for " + fileID);
                            
                            // remove entry from the DB as well
                            connector.removeSpecialFileInfo(fileID);
                            log.debug("removed special file info from database for " + fileID);
                        }
                        
                    } else {
                        log.error("Cannot find file transfer info for " + transferID);
                    }
                } else {
                    log.error("Transfer status is " + transferStatus.toString() + " for reason: " + transferStatusType.getStringValue());
                }
                
                // The record is removed once the transfer failed or its file was handled; when a
                // step above throws, it stays.
                connector.removeFileTransferInfo(transferID);
                log.debug("removed file transfer info from database. TransferID: " + transferID);
            } catch (Exception e) {
                log.error("Exception in file transfer callback " + e);
            }
        } else {
            log.error("Invalid file transfer notification received with topicID " + topicID + " and type " + type.toString());
        }
    }
    
    /**
     * parentID must not be null. The literal "WHITEBOARD", in any letter case, is replaced by the
     * user's whiteboard ID.
     */
    private void storeFileMetadataToMyLead(String dn, String guid, String metadata, String parentID) throws Exception {
        
        // get the query handler
        MyLeadQuery myleadquery = MyLeadQuery.newInstance();
        
        // check whether parent metadata is actually the name of the whiteboard
        if (parentID.equalsIgnoreCase("WHITEBOARD")) {
            // need to get id of the whiteboard of myLEAD
            log.info("trying to get whiteboard id for user " + dn);
            parentID = myleadquery.getWhiteboardId(dn, connPool); // get from myLEAD
            log.info("whiteboard id for user " + dn + " is " + parentID);
        }
        
        // add file metadata to myLEAD server
        myleadquery.addObject(dn, metadata, "FILE", parentID, connPool);
        
        log.debug("file object added to myLEAD");
    }
}
