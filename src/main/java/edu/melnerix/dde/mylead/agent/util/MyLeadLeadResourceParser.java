package edu.melnerix.dde.mylead.agent.util;

import edu.melnerix.extreme.lead.metadata.LEADresourceDocument;

import java.util.UUID;

import org.apache.xmlbeans.XmlException;

public class MyLeadLeadResourceParser {

    /** The resourceID of a LEADresource document. */
    public static String extractResourceID(String metadata) throws XmlException {
        return LEADresourceDocument.Factory.parse(metadata).getLEADresource().getResourceID();
    }

    /** A new resource ID, without the UUID prefix. */
    public static String createResourceID() {
        return UUID.randomUUID().toString();
    }

    /** A LEADresource document that holds only its resource ID. */
    public static String createLeadResource(String resourceID) {
        LEADresourceDocument document = LEADresourceDocument.Factory.newInstance();
        document.addNewLEADresource().setResourceID(resourceID);
        return document.xmlText();
    }
}
