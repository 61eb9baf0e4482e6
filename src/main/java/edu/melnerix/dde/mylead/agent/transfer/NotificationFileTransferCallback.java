package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.notification.NotificationFileDescriber;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.util.MyLeadLeadResourceParser;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedDocument;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedType;
import edu.melnerix.extreme.lead.damn.types.StatusEnumType;
import edu.melnerix.extreme.lead.damn.types.TransferStatusType;
import edu.melnerix.extreme.lead.workflow_tracking.client.Callback;
import edu.melnerix.extreme.lead.workflow_tracking.client.NotificationType;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Handles completion notices for experiments' notification logs sent to the repository: the log
 * becomes a FILE beneath its experiment.
 */
public class NotificationFileTransferCallback implements Callback {

    private static Logger log = Logger.getLogger(NotificationFileTransferCallback.class);

    private MyLeadConnectionPool connPool;

    public NotificationFileTransferCallback(MyLeadConnectionPool connPool) {
        this.connPool = connPool;
    }

    public void deliverMessage(String topicID, NotificationType type, XmlObject messageObj) {
        log.debug("Received NotificationFileTransferCallback with topicID " + topicID + " type " + type.toString());
        if (!type.equals(NotificationType.Unknown)) {
            log.error("Invalid notification file transfer notification received with topicID " + topicID + " and type "
                    + type);
            return;
        }
        try {
            NotifyTransferCompletedType completedType = NotifyTransferCompletedDocument.Factory.parse(messageObj.xmlText())
                    .getNotifyTransferCompleted();
            TransferStatusType transferStatusType = completedType.getStatus();
            String transferID = completedType.getTransferState().getTransferID();

            DatabaseConnector connector = new DatabaseConnector();
            NotificationFileDescriber describer = connector.getNotificationFileTransferInfo(transferID);
            connector.removeNotificationFileTransferInfo(transferID);
            log.debug("removed notification file transfer info from database. TransferID: " + transferID);

            if (!transferStatusType.getStatus().equals(StatusEnumType.SUCCESS)) {
                log.error("Transfer status is " + transferStatusType.getStatus() + " for reason: "
                        + transferStatusType.getStringValue());
            } else if (describer == null) {
                log.error("Cannot find notification file transfer info for " + transferID);
            } else {
                String metadata = MyLeadLeadResourceParser.createLeadResource(describer.getGuid());
                MyLeadQuery.newInstance().addObject(describer.getDN(), metadata, "FILE", describer.getExperimentID(),
                        connPool);
                log.info("notification log " + describer.getGuid() + " added beneath " + describer.getExperimentID());
            }
        } catch (Exception e) {
            log.error("Exception in notification file transfer callback " + e);
        }
    }
}
