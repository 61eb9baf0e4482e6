/*
 * Checks the agent as it is served over HTTP on agentPort. One test runs the command-line client's
 * main against the WSDL address and inspects what it prints and what it stored. The other posts a
 * raw SOAP envelope to the endpoint to check how an unknown operation is answered.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.client.MyLEADClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import static edu.melnerix.dde.mylead.agent.AgentTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The served agent, as the client and other SOAP callers reach it over HTTP. */
public class MyLEADAgentServerTest {

    @BeforeClass
    public static void startAgent() throws Exception {
        start();
    }

    private static String wsdl() {
        return "http://localhost:" + agentPort + "/mylead-agent?wsdl";
    }

    /**
     * Redirects System.out to a buffer while the client runs and restores it in finally, so a
     * throwing client does not leave later output lost. The autoflush stream and UTF-8 on both
     * sides keep the captured text whole.
     */
    private static String client(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MyLEADClient.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void clientCommandsReachTheServedAgent() throws Exception {
        String dn = unique("/O=test/CN=client");
        // ADMIN is passed as the acting administrator, so this call must succeed for the later
        // commands to have an account to work with.
        client(wsdl(), "--create-user", dn, ADMIN);
        String project = unique("project");
        String printed = client(wsdl(), "--create-project", dn, project);
        assertTrue(printed, printed.contains("new resource id=" + project));
        printed = client(wsdl(), "--create-collection", dn, unique("c"), "no-such-parent");
        // The agent's fault text for a missing parent reaches the client's printed output
        // unchanged.
        assertTrue(printed, printed.contains("no-such-parent is not one of the objects of " + dn));
        // The project row in the database confirms that the create command really went through the
        // served agent.
        assertEquals("PROJECT", sql("SELECT type FROM mylead_objects WHERE resource_id = ? AND owner_dn = ?", project, dn));
    }

    @Test
    public void anUnknownBodyElementGetsASoapFault() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + agentPort + "/mylead-agent").openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<x:noSuchOperation xmlns:x=\"urn:x\"/></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
        // An element that names no operation is answered with HTTP 500.
        assertEquals(500, conn.getResponseCode());
        // A 500 response makes HttpURLConnection throw from getInputStream, so the fault body is
        // read from the error stream instead.
        String reply = new String(conn.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("Fault>") && reply.contains("noSuchOperation"));
    }
}
