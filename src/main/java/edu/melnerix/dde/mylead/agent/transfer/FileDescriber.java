/*
 * Holds the read-only record of one pending transfer: the original and new file IDs, the parent
 * ID, the user DN and the metadata. FileTransferCallback gets it from the database by transfer ID
 * and stores the metadata under the new file ID.
 */
package edu.melnerix.dde.mylead.agent.transfer;

/**
 * A class to hold file info  
 */

public class FileDescriber {
    
    private String fileID;
    private String newFileID;
    private String parentID;
    private String userDN;
    private String metadata;
    
    public FileDescriber(String fileID, String newFileID, String parentID, String userDN, String metadata) {
        
        this.fileID = fileID;
        this.newFileID = newFileID;
        this.parentID = parentID;
        this.userDN = userDN;
        this.metadata = metadata;
    }
    
    public String getFileID() {
        return fileID;
    }
    public String getNewFileID() {
        return newFileID;
    }
    /**
     * Holds either an object ID or the text WHITEBOARD, which the callback matches ignoring case
     * and replaces with the user's whiteboard ID.
     */
    public String getParentID() {
        return parentID;
    }
    public String getUserDN() {
        return userDN;
    }
    
    public String getMetadata() {
        return metadata;
    }
}
