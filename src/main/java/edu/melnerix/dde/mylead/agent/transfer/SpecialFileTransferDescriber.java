package edu.melnerix.dde.mylead.agent.transfer;

/**
 * A special file on its way to the special-file cache: the transfer, the file's resource ID, its
 * key, its special file type and its owner.
 */
public class SpecialFileTransferDescriber {

    private String transferID;
    private String fileID;
    private String fileKey;
    private String fileType;
    private String dn;

    public SpecialFileTransferDescriber(String transferID, String fileID, String fileKey, String fileType, String dn) {
        this.transferID = transferID;
        this.fileID = fileID;
        this.fileKey = fileKey;
        this.fileType = fileType;
        this.dn = dn;
    }

    public String getFileID() {
        return fileID;
    }

    public String getFileType() {
        return fileType;
    }

    public String getDN() {
        return dn;
    }
}
