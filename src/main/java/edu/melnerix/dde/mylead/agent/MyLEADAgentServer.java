/*
 * Exposes a port-type implementation as a SOAP 1.1 endpoint on the JDK's built-in HTTP server. The
 * one handler registered by start either returns the WSDL, with its address taken from the
 * request's Host header, or passes the body to invoke, which calls the interface method whose
 * input element matches the Body's first child. Either way, envelope wraps the reply or a fault
 * and send writes it. One agent instance serves every request, possibly on several pool threads at
 * once.
 */
package edu.melnerix.dde.mylead.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Serves one MyLEADAgentImpl over SOAP 1.1 at /mylead-agent on MYLEAD_AGENT_PORT. A POSTed
 * envelope's Body element picks the operation whose input document it is; GET ?wsdl returns the
 * service description.
 */
public class MyLEADAgentServer {

    private static final Logger log = Logger.getLogger(MyLEADAgentServer.class);
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String PATH = "/mylead-agent";

    public static void main(String[] args) throws Exception {
        MyLEADAgentImpl agent = new MyLEADAgentImpl();
        int port = Integer.parseInt(MyLeadPropertyReader.getInstance().getProperty("MYLEAD_AGENT_PORT"));
        start(agent, port);
        System.out.println("MyLEAD agent at http://localhost:" + port + PATH + "?wsdl");
    }

    public static HttpServer start(MyLEADAgent_PortType agent, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(PATH, exchange -> {
            int status = 200;
            String reply;
            try {
                // Only a GET whose whole query string is exactly wsdl gets the description; a GET
                // with any other query, or none, falls through to invoke and ends as a fault.
                if ("GET".equals(exchange.getRequestMethod()) && "wsdl".equals(exchange.getRequestURI().getQuery())) {
                    reply = wsdl("http://" + exchange.getRequestHeaders().getFirst("Host") + PATH);
                } else {
                    reply = envelope(invoke(agent, exchange.getRequestBody()).xmlText());
                }
            } catch (Exception e) {
                log.error("SOAP request failed: " + e);
                // Every failure, whether from parsing, dispatch or the agent, becomes status 500
                // with a soapenv:Client fault; & and < are escaped so the message stays text, and
                // a null message appears as the word null.
                status = 500;
                reply = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                        + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soapenv:Fault>");
            }
            send(exchange, status, reply);
        });
        server.start();
        log.info("MyLEAD agent listening on port " + server.getAddress().getPort());
        return server;
    }

    /** Calls the operation whose input document is the Body's element. */
    private static XmlObject invoke(MyLEADAgent_PortType agent, InputStream request) throws Exception {
        XmlCursor cursor = XmlObject.Factory.parse(request).newCursor();
        // Moves from the document to its root element, whose name is not checked, then to a Body
        // child in the SOAP 1.1 namespace, then to the Body's first element; if any step fails,
        // the request is rejected.
        if (!cursor.toFirstChild() || !cursor.toChild(new QName(SOAP_NS, "Body")) || !cursor.toFirstChild()) {
            throw new Exception("The request is not a SOAP envelope with a Body element");
        }
        QName element = cursor.getName();
        for (Method method : MyLEADAgent_PortType.class.getMethods()) {
            // Each method's single parameter is an XMLBeans document class, whose static type
            // field gives the schema type and so the element name to match; a method with no
            // parameter would make this index fail for every request.
            SchemaType type = (SchemaType) method.getParameterTypes()[0].getField("type").get(null);
            if (element.equals(type.getDocumentElementName())) {
                // Saving with the outer element keeps the matched element itself, so reparsing
                // against the method's type yields a document of that class.
                String input = cursor.getObject().xmlText(new XmlOptions().setSaveOuter());
                return (XmlObject) method.invoke(agent, XmlBeans.getContextTypeLoader().parse(input, type, null));
            }
        }
        throw new Exception("No operation takes the element " + element);
    }

    /** The WSDL from the resources, its soap:address set to the given URL. */
    private static String wsdl(String address) throws IOException {
        try (InputStream in = MyLEADAgentServer.class.getResourceAsStream("/mylead-agent.wsdl")) {
            String wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return wsdl.replaceFirst("(<soap:address location=\")[^\"]*", "$1" + address);
        }
    }

    private static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
