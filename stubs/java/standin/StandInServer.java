package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.melnerix.extreme.lead.damn.DamnServiceSkeletonInterface;
import edu.melnerix.extreme.lead.damn.types.GetDataDocument;
import edu.melnerix.extreme.lead.damn.types.GetDataRequestType;
import edu.melnerix.extreme.lead.damn.types.GetDataResponseDocument;
import edu.melnerix.extreme.lead.damn.types.NotificationBrokerEPRDocument;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedDocument;
import edu.melnerix.extreme.lead.damn.types.NotifyTransferCompletedType;
import edu.melnerix.extreme.lead.damn.types.PutDataDocument;
import edu.melnerix.extreme.lead.damn.types.PutDataRequestType;
import edu.melnerix.extreme.lead.damn.types.PutDataResponseDocument;
import edu.melnerix.extreme.lead.damn.types.StatusEnumType;
import edu.melnerix.extreme.lead.damn.types.TransferStatusType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

import xsul.xwsif_runtime.WSIFClient;

/**
 * Stand-in server for the outside services the agent calls, all kept in memory:
 * /broker   the notification broker: POST ?topic=T with one XML message publishes it to every
 *           subscription on T; ?action=subscribe (topic, epr of a message box or none), unsubscribe,
 *           and take for a direct subscription's waiting messages;
 * /msgbox   the message boxes: ?action=create, and with box=ID: deliver, take, resume, destroy;
 * /damn     the DaMN data-transfer service (SOAP, and ?wsdl): it answers at once with a transfer ID,
 *           then after a second copies the data and publishes NotifyTransferCompleted.
 * Usage: java standin.StandInServer <port>
 */
public class StandInServer implements DamnServiceSkeletonInterface {

    private final HttpServer server;
    private final Map<String, BlockingQueue<String>> queues = new ConcurrentHashMap<>();
    private final Map<String, String[]> subscriptions = new ConcurrentHashMap<>(); // id -> {topic, epr}
    private final Map<String, File> stored = new ConcurrentHashMap<>();
    private final ScheduledExecutorService transfers = Executors.newSingleThreadScheduledExecutor();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/broker", exchange -> respond(exchange, this::broker));
        server.createContext("/msgbox", exchange -> respond(exchange, this::messageBox));
        server.createContext("/damn", exchange -> respond(exchange, this::damn));
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(Integer.parseInt(args[0]));
        standIn.start();
        System.out.println("Stand-in server on port " + standIn.getPort() + ": /broker /msgbox /damn");
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private interface Handler {
        Object[] handle(Map<String, String> params, String body, HttpExchange exchange) throws Exception;
    }

    /** Runs the handler; its answer is {status, text}, with no text for 204. */
    private void respond(HttpExchange exchange, Handler handler) throws IOException {
        Object[] answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = handler.handle(params(exchange.getRequestURI().getRawQuery()), body, exchange);
        } catch (Exception e) {
            answer = new Object[] { 400, e.toString() };
        }
        int status = (Integer) answer[0];
        byte[] text = answer.length > 1 ? ((String) answer[1]).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : text.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(text);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(key, value);
            }
        }
        return params;
    }

    private Object[] broker(Map<String, String> params, String body, HttpExchange exchange) throws Exception {
        String action = params.getOrDefault("action", "publish");
        String id = params.get("id");
        switch (action) {
        case "publish":
            String topic = required(params, "topic");
            XmlObject.Factory.parse(body); // one well-formed XML message
            for (Map.Entry<String, String[]> subscription : subscriptions.entrySet()) {
                if (subscription.getValue()[0].equals(topic)) {
                    String epr = subscription.getValue()[1];
                    if (epr == null) {
                        queues.get(subscription.getKey()).add(body);
                    } else {
                        try {
                            post(epr + "&action=deliver", body);
                        } catch (Exception e) {
                            System.err.println("Unable to deliver to " + epr + ": " + e);
                        }
                    }
                }
            }
            return new Object[] { 204 };
        case "subscribe":
            id = id == null ? UUID.randomUUID().toString() : id;
            subscriptions.put(id, new String[] { required(params, "topic"), params.get("epr") });
            if (params.get("epr") == null) {
                queues.putIfAbsent(id, new LinkedBlockingQueue<>());
            }
            return new Object[] { 200, id };
        case "unsubscribe":
            subscriptions.remove(required(params, "id"));
            queues.remove(id);
            return new Object[] { 204 };
        case "take":
            return take(required(params, "id"));
        default:
            return new Object[] { 400, "Unknown action " + action };
        }
    }

    private Object[] messageBox(Map<String, String> params, String body, HttpExchange exchange) throws Exception {
        String action = required(params, "action");
        if (action.equals("create")) {
            String box = UUID.randomUUID().toString();
            queues.put(box, new LinkedBlockingQueue<>());
            return new Object[] { 200, box };
        }
        String box = required(params, "box");
        switch (action) {
        case "deliver":
            BlockingQueue<String> queue = queues.get(box);
            if (queue == null) {
                return new Object[] { 404, "No message box " + box };
            }
            queue.add(body);
            return new Object[] { 204 };
        case "take":
            return take(box);
        case "resume":
            queues.putIfAbsent(box, new LinkedBlockingQueue<>());
            return new Object[] { 204 };
        case "destroy":
            queues.remove(box);
            return new Object[] { 204 };
        default:
            return new Object[] { 400, "Unknown action " + action };
        }
    }

    /** The next message of the queue; none waits for one, so no message goes to a caller that has gone. */
    private Object[] take(String id) {
        BlockingQueue<String> queue = queues.get(id);
        if (queue == null) {
            return new Object[] { 404, "No message box or subscription " + id };
        }
        String message = queue.poll();
        return message == null ? new Object[] { 204 } : new Object[] { 200, message };
    }

    private Object[] damn(Map<String, String> params, String body, HttpExchange exchange) throws Exception {
        if (params.containsKey("wsdl")) {
            String address = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/damn";
            return new Object[] { 200, DAMN_WSDL.replace("ADDRESS", address) };
        }
        XmlCursor element = WSIFClient.bodyElement(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        QName name = element.getName();
        XmlObject reply;
        if (name.equals(PutDataDocument.type.getDocumentElementName())) {
            reply = putData((PutDataDocument) WSIFClient.parse(element, PutDataDocument.type));
        } else if (name.equals(GetDataDocument.type.getDocumentElementName())) {
            reply = getData((GetDataDocument) WSIFClient.parse(element, GetDataDocument.type));
        } else {
            return new Object[] { 500, "<soapenv:Envelope xmlns:soapenv=\"" + WSIFClient.SOAP_NS
                    + "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>Unknown operation "
                    + name + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>" };
        }
        return new Object[] { 200, WSIFClient.envelope(reply) };
    }

    public PutDataResponseDocument putData(PutDataDocument putData) {
        PutDataRequestType request = putData.getPutData();
        String dataID = request.getDestinationLocation().getDataID();
        String directory = request.getDestinationLocation().getDirectoryURL();
        String source = request.getSourceData().getDataURL();
        String transferID = schedule(request.getNotificationBrokerEPR(), () -> {
            File target = copy(location(source), directory, dataID);
            stored.put(dataID, target);
        });
        PutDataResponseDocument response = PutDataResponseDocument.Factory.newInstance();
        response.addNewPutDataResponse().addNewTransferState().setTransferID(transferID);
        return response;
    }

    public GetDataResponseDocument getData(GetDataDocument getData) {
        GetDataRequestType request = getData.getGetData();
        String dataID = request.getSourceName().getDataID();
        String directory = request.getDestinationLocation().getDirectoryURL();
        String transferID = schedule(request.getNotificationBrokerEPR(), () -> {
            File source = stored.get(dataID);
            if (source == null) {
                throw new Exception("No data stored under " + dataID);
            }
            copy(source, directory, dataID);
        });
        GetDataResponseDocument response = GetDataResponseDocument.Factory.newInstance();
        response.addNewGetDataResponse().addNewTransferState().setTransferID(transferID);
        return response;
    }

    private interface Transfer {
        void run() throws Exception;
    }

    /** Runs the transfer after a second and publishes its outcome; returns its new ID. */
    private String schedule(NotificationBrokerEPRDocument.NotificationBrokerEPR broker, Transfer transfer) {
        String transferID = UUID.randomUUID().toString();
        String brokerUrl = broker.getStringValue().trim();
        String topic = broker.getTopic();
        transfers.schedule(() -> {
            NotifyTransferCompletedDocument notice = NotifyTransferCompletedDocument.Factory.newInstance();
            NotifyTransferCompletedType completed = notice.addNewNotifyTransferCompleted();
            completed.addNewTransferState().setTransferID(transferID);
            TransferStatusType status = completed.addNewStatus();
            try {
                transfer.run();
                status.setStatus(StatusEnumType.SUCCESS);
            } catch (Exception e) {
                status.setStatus(StatusEnumType.FAILURE);
                status.setStringValue(e.toString());
            }
            try {
                post(brokerUrl + "?topic=" + URLEncoder.encode(topic, StandardCharsets.UTF_8), notice.xmlText());
            } catch (Exception e) {
                System.err.println("Unable to publish the completion of " + transferID + ": " + e);
            }
        }, 1, TimeUnit.SECONDS);
        return transferID;
    }

    /** A file: URL or a path; anything else can't be reached from here. */
    private static File location(String url) throws Exception {
        if (url.startsWith("file:")) {
            return new File(URI.create(url));
        }
        if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
            throw new Exception("Unsupported location " + url + ": only file: URLs and paths are served");
        }
        return new File(url);
    }

    private static File copy(File source, String directory, String dataID) throws Exception {
        File dir = location(directory);
        dir.mkdirs();
        File target = new File(dir, dataID);
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    private static String required(Map<String, String> params, String key) throws Exception {
        String value = params.get(key);
        if (value == null) {
            throw new Exception("Missing parameter " + key);
        }
        return value;
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() >= 300) {
            throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
        }
    }

    private static final String DAMN_WSDL = """
            <?xml version="1.0" encoding="UTF-8"?>
            <wsdl:definitions name="DamnService" targetNamespace="http://www.extreme.melnerix.edu/namespaces/damn"
                xmlns:damn="http://www.extreme.melnerix.edu/namespaces/damn" xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/"
                xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/">
              <wsdl:message name="putData"><wsdl:part name="parameters" element="damn:putData"/></wsdl:message>
              <wsdl:message name="putDataResponse"><wsdl:part name="parameters" element="damn:putDataResponse"/></wsdl:message>
              <wsdl:message name="getData"><wsdl:part name="parameters" element="damn:getData"/></wsdl:message>
              <wsdl:message name="getDataResponse"><wsdl:part name="parameters" element="damn:getDataResponse"/></wsdl:message>
              <wsdl:portType name="DamnService">
                <wsdl:operation name="putData"><wsdl:input message="damn:putData"/><wsdl:output message="damn:putDataResponse"/></wsdl:operation>
                <wsdl:operation name="getData"><wsdl:input message="damn:getData"/><wsdl:output message="damn:getDataResponse"/></wsdl:operation>
              </wsdl:portType>
              <wsdl:binding name="DamnServiceBinding" type="damn:DamnService">
                <soap:binding style="document" transport="http://schemas.xmlsoap.org/soap/http"/>
                <wsdl:operation name="putData"><soap:operation soapAction="putData"/>
                  <wsdl:input><soap:body use="literal"/></wsdl:input><wsdl:output><soap:body use="literal"/></wsdl:output></wsdl:operation>
                <wsdl:operation name="getData"><soap:operation soapAction="getData"/>
                  <wsdl:input><soap:body use="literal"/></wsdl:input><wsdl:output><soap:body use="literal"/></wsdl:output></wsdl:operation>
              </wsdl:binding>
              <wsdl:service name="DamnService">
                <wsdl:port name="DamnService" binding="damn:DamnServiceBinding"><soap:address location="ADDRESS"/></wsdl:port>
              </wsdl:service>
            </wsdl:definitions>
            """;
}
