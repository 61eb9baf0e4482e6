package edu.melnerix.dde.mylead.agent.metadata;

/**
 * A special file recorded in the database: its file ID and its special file type.
 */
public class FileRegistryEntry {

    private String fileID;
    private String type;

    public FileRegistryEntry(String fileID, String type) {
        this.fileID = fileID;
        this.type = type;
    }

    public String getFileID() {
        return fileID;
    }

    public String getType() {
        return type;
    }
}
