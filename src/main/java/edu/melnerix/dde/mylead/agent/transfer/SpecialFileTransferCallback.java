package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedDocument;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedType;
import edu.melnerix.extreme.lead.damn.types.StatusEnumType;
import edu.melnerix.extreme.lead.damn.types.TransferStatusType;
import edu.melnerix.extreme.lead.workflow_tracking.client.Callback;
import edu.melnerix.extreme.lead.workflow_tracking.client.NotificationType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Handles completion notices for special files fetched into MYLEAD_SPECIAL_FILE_CACHE by
 * FileTransferCallback: the settings of a fetched namelist are added to the file's metadata.
 */
public class SpecialFileTransferCallback implements Callback {

    private static Logger log = Logger.getLogger(SpecialFileTransferCallback.class);
    private static MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();

    private MyLeadConnectionPool connPool;

    public SpecialFileTransferCallback(MyLeadConnectionPool connPool) {
        this.connPool = connPool;
    }

    public void deliverMessage(String topicID, NotificationType type, XmlObject messageObj) {
        log.debug("Received SpecialFileTransferCallback with topicID " + topicID + " type " + type.toString());
        if (!type.equals(NotificationType.Unknown)) {
            log.error("Invalid special file transfer notification received with topicID " + topicID + " and type " + type);
            return;
        }
        try {
            NotifyTransferCompletedType completedType = NotifyTransferCompletedDocument.Factory.parse(messageObj.xmlText())
                    .getNotifyTransferCompleted();
            TransferStatusType transferStatusType = completedType.getStatus();
            String transferID = completedType.getTransferState().getTransferID();

            DatabaseConnector connector = new DatabaseConnector();
            SpecialFileTransferDescriber describer = connector.getSpecialFileTransferInfo(transferID);
            connector.removeSpecialFileTransferInfo(transferID);
            log.debug("removed special file transfer info from database. TransferID: " + transferID);

            if (!transferStatusType.getStatus().equals(StatusEnumType.SUCCESS)) {
                log.error("Transfer status is " + transferStatusType.getStatus() + " for reason: "
                        + transferStatusType.getStringValue());
            } else if (describer == null) {
                log.error("Cannot find special file transfer info for " + transferID);
            } else {
                File namelist = new File(propertyReader.getProperty("MYLEAD_SPECIAL_FILE_CACHE"), describer.getFileID());
                List<String[]> settings = readNamelist(namelist);
                MyLeadQuery.newInstance().addNamelistSettings(describer.getDN(), describer.getFileID(),
                        describer.getFileType(), settings, connPool);
                log.info("added " + settings.size() + " namelist settings to " + describer.getFileID());
            }
        } catch (Exception e) {
            log.error("Exception in special file transfer callback " + e);
        }
    }

    /**
     * The settings of a Fortran namelist file as {group, name, value}: "&group" opens a group,
     * "name = value," lines set its values, "/" closes it and "!" starts a comment.
     */
    static List<String[]> readNamelist(File file) throws Exception {
        List<String[]> settings = new ArrayList<String[]>();
        String group = null;
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.replaceFirst("!.*", "").trim();
            if (line.startsWith("&")) {
                group = line.substring(1).trim();
            } else if (line.equals("/")) {
                group = null;
            } else if (group != null && line.contains("=")) {
                int eq = line.indexOf('=');
                String value = line.substring(eq + 1).trim().replaceFirst(",$", "").trim();
                settings.add(new String[] { group, line.substring(0, eq).trim(), value });
            }
        }
        return settings;
    }
}
