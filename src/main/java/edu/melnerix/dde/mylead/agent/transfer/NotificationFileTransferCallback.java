/*
 * Turns a successful transfer of an experiment's notification log into a repository object.
 * TransferCompletedCallback parses the notice and calls takeRow, then calls completed on success.
 * The describer's GUID becomes the resource ID of a minimal LEADresource document, which is added
 * as a FILE under the experiment's ID in the owner's name.
 */
package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.notification.NotificationFileDescriber;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.util.MyLeadLeadResourceParser;

import org.apache.log4j.Logger;

/**
 * Handles completion notices for experiments' notification logs sent to the repository: the log
 * becomes a FILE beneath its experiment, owned by the experiment's owner.
 */
public class NotificationFileTransferCallback extends TransferCompletedCallback<NotificationFileDescriber> {

    private static Logger log = Logger.getLogger(NotificationFileTransferCallback.class);

    public NotificationFileTransferCallback(MyLeadConnectionPool connPool) {
        super(connPool);
    }

    /**
     * Reads the row before deleting it, since the delete would leave nothing to return. The row is
     * gone even if completed fails later.
     */
    protected NotificationFileDescriber takeRow(DatabaseConnector connector, String transferID) throws Exception {
        NotificationFileDescriber describer = connector.getNotificationFileTransferInfo(transferID);
        connector.removeNotificationFileTransferInfo(transferID);
        return describer;
    }

    protected void completed(NotificationFileDescriber describer) throws Exception {
        String metadata = MyLeadLeadResourceParser.createLeadResource(describer.getGuid());
        MyLeadQuery.newInstance().addObject(describer.getDN(), metadata, "FILE", describer.getExperimentID(), connPool);
        log.info("notification log " + describer.getGuid() + " added beneath " + describer.getExperimentID());
    }
}
