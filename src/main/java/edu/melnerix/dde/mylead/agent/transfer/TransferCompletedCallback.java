/*
 * Runs the shared part of handling a transfer-completed notice and leaves the table lookup and the
 * action to subclasses. deliverMessage parses the notice, takes the transfer ID from its transfer
 * state and calls takeRow to read and delete the row. It calls completed only when the status is
 * SUCCESS and a row was found. Exceptions are logged rather than passed back to the notification
 * client.
 */
package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedDocument;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedType;
import edu.melnerix.extreme.lead.damn.types.StatusEnumType;
import edu.melnerix.extreme.lead.damn.types.TransferStatusType;
import edu.melnerix.extreme.lead.workflow_tracking.client.Callback;
import edu.melnerix.extreme.lead.workflow_tracking.client.NotificationType;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Handles NotifyTransferCompleted notices as FileTransferCallback does: the transfer's row is
 * found by its transfer ID and removed, and acted on only when the transfer succeeded.
 */
abstract class TransferCompletedCallback<T> implements Callback {

    /**
     * Named after the runtime class, so each subclass logs under its own name.
     */
    private final Logger log = Logger.getLogger(getClass());

    protected MyLeadConnectionPool connPool;

    TransferCompletedCallback(MyLeadConnectionPool connPool) {
        this.connPool = connPool;
    }

    public void deliverMessage(String topicID, NotificationType type, XmlObject messageObj) {
        log.debug("Received " + getClass().getSimpleName() + " with topicID " + topicID + " type " + type);
        // Only notices of type Unknown go on; any other type is logged and dropped.
        if (!type.equals(NotificationType.Unknown)) {
            log.error("Invalid transfer notification received with topicID " + topicID + " and type " + type);
            return;
        }
        try {
            NotifyTransferCompletedType completedType = NotifyTransferCompletedDocument.Factory.parse(messageObj.xmlText())
                    .getNotifyTransferCompleted();
            TransferStatusType transferStatusType = completedType.getStatus();
            String transferID = completedType.getTransferState().getTransferID();

            // The row is taken before the status is checked, so the row of a failed transfer is
            // deleted as well.
            T row = takeRow(new DatabaseConnector(), transferID);
            log.debug("removed transfer info from database. TransferID: " + transferID);

            if (!transferStatusType.getStatus().equals(StatusEnumType.SUCCESS)) {
                log.error("Transfer status is " + transferStatusType.getStatus() + " for reason: "
                        + transferStatusType.getStringValue());
            } else if (row == null) {
                log.error("Cannot find transfer info for " + transferID);
            } else {
                completed(row);
            }
        } catch (Exception e) {
            // Parse errors, database errors and exceptions thrown by completed all end here and
            // are only logged.
            log.error("Exception in transfer callback " + e);
        }
    }

    /** The transfer's row, or null; it is removed from its table. */
    protected abstract T takeRow(DatabaseConnector connector, String transferID) throws Exception;

    /** Acts on the row of a transfer that succeeded. */
    protected abstract void completed(T row) throws Exception;
}
