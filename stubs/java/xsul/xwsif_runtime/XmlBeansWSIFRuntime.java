package xsul.xwsif_runtime;

/**
 * Stand-in for the web-service runtime's entry point: makes a client for the service that a WSDL
 * (a URL or a file) describes.
 */
public class XmlBeansWSIFRuntime {

    public static WSIFClient newClient(String wsdlLocation) throws Exception {
        return new WSIFClient(wsdlLocation);
    }
}
