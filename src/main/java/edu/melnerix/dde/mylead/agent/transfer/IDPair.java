/*
 * Holds an immutable pair that links a transfer ID to a resource ID. Both values are set in the
 * constructor and only read after that.
 */
package edu.melnerix.dde.mylead.agent.transfer;

/**
 * A class to hold id info
 */

public class IDPair {
    
    private String transferID;
    private String resourceID;
    
    public IDPair(String transferID, String resourceID) {
        
        this.transferID = transferID;
        this.resourceID = resourceID;
    }
    
    public String getTransferID() {
        return transferID;
    }
    
    public String getResourceID() {
        return resourceID;
    }
    
}
