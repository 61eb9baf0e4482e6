/*
 * Stores the namelist settings of a special file that has finished arriving in the cache.
 * TransferCompletedCallback calls takeRow, which reads and deletes the transfer row, then calls
 * completed on success. completed opens the file named by the file ID inside
 * MYLEAD_SPECIAL_FILE_CACHE and parses it with readNamelist. It hands the settings, with the owner
 * and file type, to MyLeadQuery.
 */
package edu.melnerix.dde.mylead.agent.transfer;

import edu.melnerix.dde.mylead.agent.connectionpool.MyLeadConnectionPool;
import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.query.MyLeadQuery;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handles completion notices for special files fetched into MYLEAD_SPECIAL_FILE_CACHE by
 * FileTransferCallback: the settings of a fetched namelist are added to the file's metadata.
 */
public class SpecialFileTransferCallback extends TransferCompletedCallback<SpecialFileTransferDescriber> {

    private static Logger log = Logger.getLogger(SpecialFileTransferCallback.class);
    /**
     * A shared singleton; the cache folder is looked up on each completion, not when the class
     * loads.
     */
    private static MyLeadPropertyReader propertyReader = MyLeadPropertyReader.getInstance();

    public SpecialFileTransferCallback(MyLeadConnectionPool connPool) {
        super(connPool);
    }

    protected SpecialFileTransferDescriber takeRow(DatabaseConnector connector, String transferID) throws Exception {
        SpecialFileTransferDescriber describer = connector.getSpecialFileTransferInfo(transferID);
        connector.removeSpecialFileTransferInfo(transferID);
        return describer;
    }

    protected void completed(SpecialFileTransferDescriber describer) throws Exception {
        File namelist = new File(propertyReader.getProperty("MYLEAD_SPECIAL_FILE_CACHE"), describer.getFileID());
        List<String[]> settings = readNamelist(namelist);
        MyLeadQuery.newInstance().addNamelistSettings(describer.getDN(), describer.getFileID(), describer.getFileType(),
                settings, connPool);
        log.info("added " + settings.size() + " namelist settings to " + describer.getFileID());
    }

    /**
     * The settings of a Fortran namelist file as {group, name, value}: "&group" opens a group,
     * "name = value," lines set its values, "/" closes it and "!" starts a comment.
     */
    static List<String[]> readNamelist(File file) throws Exception {
        List<String[]> settings = new ArrayList<String[]>();
        String group = null;
        for (String line : Files.readAllLines(file.toPath())) {
            // Strips everything from the first "!" before trimming, so "  dx = 1000.0, ! grid
            // step" becomes "dx = 1000.0,".
            line = line.replaceFirst("!.*", "").trim();
            if (line.startsWith("&")) {
                group = line.substring(1).trim();
            } else if (line.equals("/")) {
                group = null;
            } else if (group != null && line.contains("=")) {
                int eq = line.indexOf('=');
                // Splits at the first "=" only, then drops one trailing comma: "dx = 1000.0,"
                // gives name "dx" and value "1000.0".
                String value = line.substring(eq + 1).trim().replaceFirst(",$", "").trim();
                settings.add(new String[] { group, line.substring(0, eq).trim(), value });
            }
        }
        return settings;
    }
}
