/*
 * Checks that recorded subscriptions survive an agent restart. The test starts the agent as a
 * separate program, creates an experiment through it, and kills that program. It then publishes a
 * workflowInvoked message while no agent is running, and starts a second program on the same
 * properties and port. Only the second program can move the experiment to STARTED, so that status
 * shows the stored subscription was taken up and the waiting message delivered.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import static edu.melnerix.dde.mylead.agent.AgentTestEnv.*;
import static org.junit.Assert.assertNull;

/**
 * An agent program that stops leaves its experiments' subscriptions recorded; the next one takes
 * them up and gets the messages that waited in their boxes meanwhile.
 */
public class RestartRecoveryTest {

    @BeforeClass
    public static void startAgent() throws Exception {
        start();
    }

    /** Starts MyLEADAgentServer in its own JVM and waits until it serves its WSDL. */
    private static Process agentProgram(File properties, int port, File log) throws Exception {
        // The child runs the same java binary and classpath as the test, with the properties file
        // passed as a system property. Its stderr is merged into the log file so that a failure
        // message can quote everything it printed.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "-Dmylead.agent.properties=" + properties,
                MyLEADAgentServer.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
        // The condition is also true once the process has died. This ends the wait early instead
        // of polling a dead agent until waitFor gives up, and the check below tells the two
        // outcomes apart.
        waitFor("the agent program on port " + port, () -> {
            try {
                new URL("http://localhost:" + port + "/mylead-agent?wsdl").openStream().close();
                return true;
            } catch (Exception e) {
                return !process.isAlive();
            }
        });
        if (!process.isAlive()) {
            throw new AssertionError("the agent program ended: " + Files.readString(log.toPath()));
        }
        return process;
    }

    @Test
    public void subscriptionsAreTakenUpByTheNextAgent() throws Exception {
        String dn = newUser();
        // an earlier run's subscription whose message box is gone comes first, and is passed over
        String gone = "http://localhost:" + freePort();
        new DatabaseConnector().insertSubscription("gone", gone + "/msgbox?box=gone", unique("gone"), dn, gone + "/msgbox",
                gone + "/broker");
        String project = unique("project");
        assertNull(createProject(dn, project).getFaultMessage());
        int port = freePort();
        File properties = writeProperties("restart.properties", port);

        Process first = agentProgram(properties, port, new File(dir, "first-agent.log"));
        String experiment;
        try {
            // Talks to the child agent through a dynamic stub generated from its WSDL, because the
            // in-process agent is not the program that is restarted.
            MyLEADAgent_PortType stub = (MyLEADAgent_PortType) xsul.xwsif_runtime.XmlBeansWSIFRuntime
                    .newClient("http://localhost:" + port + "/mylead-agent?wsdl")
                    .generateDynamicStub(MyLEADAgent_PortType.class);
            edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsDocument doc =
                    edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsDocument.Factory.newInstance();
            edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsType p = doc.addNewCreateExperimentInputParams();
            p.setUID(dn);
            p.setLeadResource(metadata("Unknown", ""));
            p.setParentResourceID(project);
            // Asking for a new id makes the experiment's id carry the "urn:uuid:" prefix that is
            // stripped off below to get its topic.
            p.setAssignNewResourceID(true);
            experiment = stub.createExperiment(doc).getCreateObjectOutputParams().getResourceID();
        } finally {
            // waitFor after the forced kill ensures the first program has ended before a message
            // is published and before the second program binds the same port.
            first.destroyForcibly().waitFor();
        }
        String topic = experiment.substring("urn:uuid:".length());
        publish(topic, "<wor:workflowInvoked xmlns:wor=\"" + NS + "\"><wor:initiator serviceID=\"wrf\"/></wor:workflowInvoked>");
        Thread.sleep(500);
        // Half a second after publishing, the experiment's status must still be unset, showing
        // that no agent handled the message while none was running.
        assertNull(sql("SELECT status FROM mylead_objects WHERE resource_id = ?", experiment));

        Process second = agentProgram(properties, port, new File(dir, "second-agent.log"));
        try {
            waitFor("the waiting message handled",
                    () -> "STARTED".equals(sql("SELECT status FROM mylead_objects WHERE resource_id = ?", experiment)));
        } finally {
            second.destroyForcibly().waitFor();
        }
    }
}
