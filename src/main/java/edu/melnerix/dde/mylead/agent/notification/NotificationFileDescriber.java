package edu.melnerix.dde.mylead.agent.notification;

/**
 * A notification log on its way to the repository: the guid it is stored under, its file name,
 * the experiment's owner and the experiment.
 */
public class NotificationFileDescriber {

    private String guid;
    private String fileName;
    private String dn;
    private String experimentID;

    public NotificationFileDescriber(String guid, String fileName, String dn, String experimentID) {
        this.guid = guid;
        this.fileName = fileName;
        this.dn = dn;
        this.experimentID = experimentID;
    }

    public String getGuid() {
        return guid;
    }

    public String getDN() {
        return dn;
    }

    public String getExperimentID() {
        return experimentID;
    }
}
