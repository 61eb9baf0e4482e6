/*
 * Acts as a client for a remote data-movement web service. The constructor builds a dynamic stub
 * from the WSDL location property, and the stub serves the instance for its lifetime. putFile and
 * getFile each build an XMLBeans request document, point its notification broker EPR at
 * MYLEAD_NOTIF_BROKER_URL1 with the caller's topic so that completion is published there, call the
 * stub, and return the transfer ID from the response's transfer state. FileTransferCallback later
 * looks up its stored record by that transfer ID when the completion message arrives.
 */
package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.extreme.lead.damn.DamnServiceSkeletonInterface;
import edu.melnerix.extreme.lead.damn.types.ClientDataType;
import edu.melnerix.extreme.lead.damn.types.ClientLocationType;
import edu.melnerix.extreme.lead.damn.types.GetDataDocument;
import edu.melnerix.extreme.lead.damn.types.GetDataRequestType;
import edu.melnerix.extreme.lead.damn.types.GetDataResponseDocument;
import edu.melnerix.extreme.lead.damn.types.GetDataResponseType;
import edu.melnerix.extreme.lead.damn.types.NotificationBrokerEPRDocument;
import edu.melnerix.extreme.lead.damn.types.PutDataDocument;
import edu.melnerix.extreme.lead.damn.types.PutDataRequestType;
import edu.melnerix.extreme.lead.damn.types.PutDataResponseDocument;
import edu.melnerix.extreme.lead.damn.types.PutDataResponseType;
import edu.melnerix.extreme.lead.damn.types.StoreLocationType;
import edu.melnerix.extreme.lead.damn.types.StoreNameType;
import edu.melnerix.extreme.lead.damn.types.TransferStateDocument;

import org.apache.log4j.Logger;

import xsul.xwsif_runtime.XmlBeansWSIFRuntime;

public class DaMNServiceHandler {
    
    private DamnServiceSkeletonInterface stub = null;
    /**
     * A static field shared by all instances, which the constructor sets again to the same
     * singleton.
     */
    private static MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();
    
    private static Logger log = Logger.getLogger(DaMNServiceHandler.class);
    
    public DaMNServiceHandler() throws Exception {
        
        propertyReader = MyLeadPropertyReader.getInstance();
        // The stub cannot be built without this property, and the constructor passes on any
        // failure from newClient as an exception.
        String wsdlLoc = propertyReader.getProperty("DAMN_SERVICE_WSDL_LOCATION");
        
        // generate client stub
        stub = (DamnServiceSkeletonInterface) XmlBeansWSIFRuntime.newClient(wsdlLoc).generateDynamicStub(DamnServiceSkeletonInterface.class);
        
    }
    
    /**
     * Sends the data at sourceLocation to the destinationLocation directory and stores it under
     * guid as its data ID. The return value is the service's transfer ID, not the data ID.
     */
    public String putFile(String sourceLocation, String destinationLocation, String guid, String topic) throws Exception {
        log.trace("in putFile");
        log.debug("sourceLocation: " + sourceLocation);
        log.debug("destinationLocation: " + destinationLocation);
        log.debug("guid: " + guid);
        log.debug("topic: " + topic);
        
        String transferID = null;
        
        PutDataDocument putDataDoc = PutDataDocument.Factory.newInstance();
        PutDataRequestType putDataRequestType = putDataDoc.addNewPutData();
        
        // add source location
        ClientDataType clientDataType = putDataRequestType.addNewSourceData();
        clientDataType.setDataURL(sourceLocation);
        
        // add destination location
        StoreLocationType storeLocationType = putDataRequestType.addNewDestinationLocation();
        storeLocationType.setDirectoryURL(destinationLocation);        
        storeLocationType.setDataID(guid);
        
        // add notif broker EPR
        NotificationBrokerEPRDocument.NotificationBrokerEPR notifBrokerEPR = putDataRequestType.addNewNotificationBrokerEPR();
        // The broker URL and topic tell the service where to publish the completion notice, and
        // the callback that subscribes to that topic reacts to it.
        notifBrokerEPR.setStringValue(propertyReader.getProperty("MYLEAD_NOTIF_BROKER_URL1"));
        notifBrokerEPR.setTopic(topic);
        
        // call stub
        PutDataResponseDocument putDataResponseDoc = stub.putData(putDataDoc);
        // A null response is only logged here, and the getPutDataResponse call below then throws
        // NullPointerException, so the caller gets an exception rather than a null ID.
        if (putDataResponseDoc == null) {
            log.error("putDataResponseDoc is null");
        } else {
            log.debug(putDataResponseDoc.xmlText());
        }
        
        PutDataResponseType putDataResponseType = putDataResponseDoc.getPutDataResponse();
        TransferStateDocument.TransferState transferState = putDataResponseType.getTransferState();
        transferID = transferState.getTransferID();
        
        return transferID;
    }
    
    /**
     * Asks the service to copy the data stored under guid into the destinationLocation directory,
     * using the same data ID that putFile sets.
     */
    public String getFile(String guid, String destinationLocation, String topic) throws Exception {
        log.trace("in getFile");
        log.debug("guid: " + guid);
        log.debug("destinationLocation: " + destinationLocation);
        log.debug("topic: " + topic);
        
        String transferID = null;
        
        GetDataDocument getDataDoc = GetDataDocument.Factory.newInstance();
        GetDataRequestType getDataRequestType = getDataDoc.addNewGetData();
        
        // add source name
        StoreNameType storeNameType = getDataRequestType.addNewSourceName();
        // The source is given only by its data ID, while putFile gives a source URL instead.
        storeNameType.setDataID(guid);
        
        // add destination location
        ClientLocationType clientLocationType = getDataRequestType.addNewDestinationLocation();
        clientLocationType.setDirectoryURL(destinationLocation);
        
        // add notif broker EPR
        NotificationBrokerEPRDocument.NotificationBrokerEPR notifBrokerEPR = getDataRequestType.addNewNotificationBrokerEPR();
        notifBrokerEPR.setStringValue(propertyReader.getProperty("MYLEAD_NOTIF_BROKER_URL1"));
        notifBrokerEPR.setTopic(topic);
        
        // call stub
        GetDataResponseDocument getDataResponseDocument = stub.getData(getDataDoc);
        // As in putFile, a null response is logged and the dereference below then throws.
        if (getDataResponseDocument == null) {
            log.error("getDataResponseDocument is null");
        } else {
            log.debug(getDataResponseDocument.xmlText());
        }
        
        GetDataResponseType getDataResponseType = getDataResponseDocument.getGetDataResponse();
        TransferStateDocument.TransferState transferState = getDataResponseType.getTransferState();
        // The returned ID identifies this transfer in the notification sent to the topic.
        transferID = transferState.getTransferID();
        
        return transferID;
    }
}
