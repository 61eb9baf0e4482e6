/*
 * Publishes workflow messages on an experiment's topic and waits for their effects on the
 * experiment's status, its FULL metadata, its subscription row and its notification log file. The
 * instance fields hold the current experiment, and each test calls newExperiment before any other
 * helper reads them. JUnit creates a fresh instance for every test, so tests do not share these
 * fields. invoke brings an experiment to STARTED before the tests that need a running workflow.
 */
package edu.melnerix.dde.mylead.agent;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import static edu.melnerix.dde.mylead.agent.AgentTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Workflow notifications published on an experiment's topic reach the catalog. */
public class WorkflowNotificationTest {

    private String dn;
    private String experiment;
    private String topic;

    @BeforeClass
    public static void startAgent() throws Exception {
        start();
    }

    private void newExperiment() {
        dn = newUser();
        String project = unique("project");
        assertNull(createProject(dn, project).getFaultMessage());
        experiment = createExperiment(dn, project).getResourceID();
        // The topic is the experiment id without its "urn:uuid:" prefix, matching the topic the
        // agent subscribed to.
        topic = experiment.substring("urn:uuid:".length());
    }

    private static String element(String name, String content) {
        return "<wor:" + name + " xmlns:wor=\"" + NS + "\">" + content + "</wor:" + name + ">";
    }

    private static String ids(String workflowID) {
        // These attributes identify the workflow node. Only workflowID varies, and a result or
        // fault has to match the invoking workflowID to finish the experiment.
        return "workflowID=\"" + workflowID + "\" workflowNodeID=\"node1\" workflowTimestep=\"3\" serviceID=\"wrf\"";
    }

    private String status() throws Exception {
        return sql("SELECT status FROM mylead_objects WHERE resource_id = ?", experiment);
    }

    private String full() {
        return queryById(dn, experiment, "NONE", "FULL").getQueryResult();
    }

    private String logFile() throws Exception {
        // Each topic's messages are written to notifications/notiflog-<topic>.xml under dir.
        // Before anything has been logged the file does not exist, and an empty string is
        // returned.
        File file = new File(new File(dir, "notifications"), "notiflog-" + topic + ".xml");
        return file.exists() ? Files.readString(file.toPath()) : "";
    }

    private void invoke() throws Exception {
        publish(topic, element("workflowInvoked", "<wor:initiator " + ids("wf1") + "/>"));
        // Waits so that later messages are handled against an experiment that is already STARTED.
        waitFor("STARTED", () -> "STARTED".equals(status()));
    }

    @Test
    public void workflowInvokedThenItsResultFinishesTheExperimentAndEndsItsSubscription() throws Exception {
        newExperiment();
        invoke();
        assertTrue(full().contains("<notification type=\"workflowInvoked\""));
        publish(topic, element("receivedResult", "<wor:responder " + ids("wf1") + "/>"));
        // A receivedResult from the same workflow, wf1, marks the experiment FINISHED_SUCCESS and
        // removes its subscription.
        waitFor("FINISHED_SUCCESS", () -> "FINISHED_SUCCESS".equals(status()));
        assertEquals("0", sql("SELECT COUNT(*) FROM agent_subscriptions WHERE topic_id = ?", topic));
        assertTrue(full().contains("<notification type=\"receivedResult\""));

        publish(topic, element("serviceInvoked", "<wor:id>late</wor:id>"));
        // The three-second pause gives a late message time to be logged or stored if it were still
        // received after the subscription ended.
        Thread.sleep(3000);
        assertFalse(logFile().contains("late"));
        assertFalse(full().contains("serviceInvoked"));
    }

    @Test
    public void aMatchingFaultFailsTheExperiment() throws Exception {
        newExperiment();
        invoke();
        publish(topic, element("receivedFault", "<wor:responder " + ids("wf1") + "/>"));
        // A receivedFault from the invoking workflow fails the experiment and likewise ends its
        // subscription.
        waitFor("FINISHED_FAILED", () -> "FINISHED_FAILED".equals(status()));
        assertEquals("0", sql("SELECT COUNT(*) FROM agent_subscriptions WHERE topic_id = ?", topic));
    }

    @Test
    public void aResultOfAnotherWorkflowChangesNothing() throws Exception {
        newExperiment();
        invoke();
        publish(topic, element("receivedResult", "<wor:responder " + ids("wf2") + "/>"));
        // A result from wf2 still reaches the log file, and the wait for it ensures the message
        // has been handled before the checks below.
        waitFor("the result in the log", () -> logFile().contains("receivedResult"));
        Thread.sleep(500);
        assertEquals("STARTED", status());
        assertEquals("1", sql("SELECT COUNT(*) FROM agent_subscriptions WHERE topic_id = ?", topic));
        // The mismatched result is logged but not stored as a notification, and the experiment
        // stays STARTED and subscribed.
        assertFalse(full().contains("receivedResult"));
    }

    @Test
    public void logOnlyKindsGoToTheLogFileAlone() throws Exception {
        newExperiment();
        // logInfo is published before logWarning, so once logWarning is stored, the logInfo text
        // is expected to be in the log file too.
        publish(topic, element("logInfo", "just saying"));
        publish(topic, element("logWarning", "careful"));
        waitFor("logWarning stored", () -> full().contains("<notification type=\"logWarning\""));
        assertTrue(logFile().contains("just saying"));
        // logInfo is written to the log file but not stored in the experiment's metadata, unlike
        // logWarning.
        assertFalse(full().contains("logInfo"));
    }
}
