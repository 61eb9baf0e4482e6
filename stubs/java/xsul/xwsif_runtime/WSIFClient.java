package xsul.xwsif_runtime;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Stand-in for the web-service runtime's dynamic client. Its stubs send each call's document in a
 * SOAP 1.1 envelope to the soap:address of the WSDL and return the reply's document, typed as the
 * method returns it; a SOAP Fault is thrown. The static helpers are shared with the stand-in
 * server.
 */
public class WSIFClient {

    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String endpoint;

    WSIFClient(String wsdlLocation) throws Exception {
        XmlObject wsdl;
        if (wsdlLocation.startsWith("http:") || wsdlLocation.startsWith("https:") || wsdlLocation.startsWith("file:")) {
            wsdl = XmlObject.Factory.parse(new URL(wsdlLocation));
        } else {
            wsdl = XmlObject.Factory.parse(new File(wsdlLocation));
        }
        XmlObject[] address = wsdl.selectPath(
                "declare namespace soap='http://schemas.xmlsoap.org/wsdl/soap/' .//soap:address");
        if (address.length == 0) {
            throw new Exception("No soap:address in " + wsdlLocation);
        }
        endpoint = address[0].newCursor().getAttributeText(new QName("location"));
    }

    public Object generateDynamicStub(Class<?> portType) {
        return Proxy.newProxyInstance(portType.getClassLoader(), new Class<?>[] { portType },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return call(method, (XmlObject) args[0]);
                });
    }

    private Object call(Method method, XmlObject input) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", "\"" + method.getName() + "\"");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(envelope(input).getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        XmlCursor body = bodyElement(in);
        if (body.getName().equals(new QName(SOAP_NS, "Fault"))) {
            body.toChild(new QName("faultstring"));
            throw new RuntimeException("SOAP Fault from " + endpoint + ": " + body.getTextValue());
        }
        return parse(body, (SchemaType) method.getReturnType().getField("type").get(null));
    }

    /** The SOAP 1.1 envelope around one document. */
    public static String envelope(XmlObject document) {
        return "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + document.xmlText()
                + "</soapenv:Body></soapenv:Envelope>";
    }

    /** A cursor on the first element inside the Body of the envelope read from the stream. */
    public static XmlCursor bodyElement(InputStream in) throws Exception {
        XmlCursor cursor = XmlObject.Factory.parse(in).newCursor();
        if (!cursor.toFirstChild() || !cursor.toChild(new QName(SOAP_NS, "Body")) || !cursor.toFirstChild()) {
            throw new Exception("Not a SOAP envelope with a Body element");
        }
        return cursor;
    }

    /** The element under the cursor, parsed as a document of the given type. */
    public static XmlObject parse(XmlCursor element, SchemaType documentType) throws Exception {
        String text = element.getObject().xmlText(new XmlOptions().setSaveOuter());
        return XmlBeans.getContextTypeLoader().parse(text, documentType, null);
    }
}
