/*
 * Checks that catalog entries for files appear only once their transfer finishes. Registering a
 * file returns at once, and the test then waits for the copy in the repository, the catalog row,
 * or the removal of the transfer record. Failed transfers must leave no entry and no transfer
 * record behind, while a file that cannot be added keeps its record. Workflow messages can mark a
 * file as a namelist so that its settings are parsed into metadata, and a terminated workflow's
 * notification log becomes a file of its experiment.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.database.DatabaseConnector;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkCreateObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkRegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkRegisterFileInputParamsType;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import static edu.melnerix.dde.mylead.agent.AgentTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Files moved by the data-transfer service reach the catalog when their transfer completes. */
public class TransferCompletionTest {

    @BeforeClass
    public static void startAgent() throws Exception {
        start();
    }

    /**
     * Each source is a new temp file under dir, so concurrent or repeated tests never share
     * content.
     */
    private static File source(String text) throws Exception {
        File file = File.createTempFile("source", ".txt", dir);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * SELECT 1 returns null when no row matches, so a non-null result means the object is in the
     * catalog.
     */
    private static boolean exists(String id) throws Exception {
        return sql("SELECT 1 FROM mylead_objects WHERE resource_id = ?", id) != null;
    }

    @Test
    public void registerFileAddsTheFileOnceItsTransferCompletes() throws Exception {
        String dn = newUser();
        String project = unique("project");
        createProject(dn, project);
        String id = unique("file");
        // The given id is returned straight away. The catalog entry appears only after the
        // transfer, so the test waits for it.
        assertEquals(id, registerFile(dn, id, source("data").toURI().toString(), project).getResourceID());
        waitFor("the file in the catalog", () -> exists(id));
        // The transferred copy lands in dir/repository under the file's id with the source's
        // content.
        assertEquals("data", Files.readString(new File(new File(dir, "repository"), id).toPath()));
        assertTrue(queryById(dn, project, "CHILDREN", "ID").getQueryResult().contains("resourceID=\"" + id + "\" type=\"FILE\""));
    }

    @Test
    public void bulkRegisterFileAddsEachFile() throws Exception {
        String dn = newUser();
        BulkRegisterFileInputParamsDocument doc = BulkRegisterFileInputParamsDocument.Factory.newInstance();
        BulkRegisterFileInputParamsType p = doc.addNewBulkRegisterFileInputParams();
        p.setUID(dn);
        p.setLeadResourceArray(new String[] { metadata("Unknown", ""), metadata(unique("kept"), "") });
        // One source is a plain path and one a file URI. The first entry asks for a new id and the
        // second keeps its own. Both are placed under "WHITEBOARD", which is expected to resolve
        // to the user's whiteboard_id.
        p.setDatasourcelocationArray(new String[] { source("one").getPath(), source("two").toURI().toString() });
        p.setAssignNewResourceIDArray(new boolean[] { true, false });
        p.setParentResourceID("WHITEBOARD");
        BulkCreateObjectOutputParamsType result = agent.bulkRegisterFile(doc).getBulkCreateObjectOutputParams();
        assertNull(result.getFaultMessage());
        for (String id : result.getResourceIDArray()) {
            waitFor(id + " in the catalog", () -> exists(id));
            assertEquals(sql("SELECT whiteboard_id FROM mylead_users WHERE dn = ?", dn),
                    sql("SELECT parent_id FROM mylead_objects WHERE resource_id = ?", id));
        }
    }

    @Test
    public void aFailedTransferAddsNothingAndForgetsTheTransfer() throws Exception {
        String dn = newUser();
        String project = unique("project");
        createProject(dn, project);
        String id = unique("file");
        // The source cannot be fetched, but registration itself still succeeds and leaves a
        // transfer record for the id.
        assertNull(registerFile(dn, id, "gsiftp://storage.example/nonexist.txt", project).getFaultMessage());
        assertEquals("1", sql("SELECT COUNT(*) FROM agent_file_transfer_info WHERE new_file_id = ?", id));
        waitFor("the transfer forgotten",
                () -> "0".equals(sql("SELECT COUNT(*) FROM agent_file_transfer_info WHERE new_file_id = ?", id)));
        // The short pause after the record disappears gives a late catalog insert time to show up
        // before asserting that none happened.
        Thread.sleep(300);
        assertTrue(!exists(id));

        // the same for a special file's transfer into the cache
        String transferID = unique("transfer");
        // Records a special transfer into the cache directly. The FAILURE completion message
        // published below must remove that record and add no namelist settings to the project.
        new DatabaseConnector().insertSpecialFileTransferInfo(transferID, project, project, "NAMELIST", dn);
        publish("test-special", "<d:NotifyTransferCompleted xmlns:d=\"http://www.extreme.melnerix.edu/namespaces/damn\">"
                + "<d:TransferState><d:transferID>" + transferID + "</d:transferID></d:TransferState>"
                + "<d:status status=\"FAILURE\">unreachable</d:status></d:NotifyTransferCompleted>");
        waitFor("the special transfer forgotten", () -> sql(
                "SELECT 1 FROM agent_special_file_transfer_info WHERE transfer_id = ?", transferID) == null);
        assertTrue(!queryById(dn, project, "NONE", "FULL").getQueryResult().contains("namelistSetting"));
    }

    @Test
    public void aFileThatCannotBeAddedKeepsItsTransfer() throws Exception {
        String dn = newUser();
        String id = unique("file");
        // The parent id does not exist, so the copy reaches the repository but the catalog insert
        // cannot succeed.
        assertNull(registerFile(dn, id, source("data").toURI().toString(), unique("missing")).getFaultMessage());
        waitFor("the copy in the repository", () -> new File(new File(dir, "repository"), id).exists());
        String project = unique("project");
        createProject(dn, project);
        String later = unique("file");
        registerFile(dn, later, source("later").toURI().toString(), project);
        // A later file with a valid parent is still added, showing that the stuck transfer does
        // not block those after it.
        waitFor("the later file in the catalog", () -> exists(later));
        assertTrue(!exists(id));
        // The transfer that could not be completed keeps its record.
        assertEquals("1", sql("SELECT COUNT(*) FROM agent_file_transfer_info WHERE new_file_id = ?", id));
    }

    @Test
    public void aNamelistsSettingsReachItsMetadata() throws Exception {
        String dn = newUser();
        String project = unique("project");
        createProject(dn, project);
        String experiment = createExperiment(dn, project).getResourceID();
        String id = unique("namelist");
        // A dataProduced message whose data product is annotated as LEADNameListFile marks that id
        // as a special file before the file itself is registered.
        publish(experiment.substring("urn:uuid:".length()), "<wor:dataProduced xmlns:wor=\"" + NS + "\">"
                + "<wor:notificationSource serviceID=\"ARPS_Preprocessor\"/><wor:dataProduct><wor:id>" + id + "</wor:id>"
                + "<wor:annotation><g:type xmlns:g=\"http://www.extreme.melnerix.edu/namespaces/2004/01/gFac\">"
                + "LEADNameListFile</g:type></wor:annotation></wor:dataProduct></wor:dataProduced>");
        waitFor("the special file", () -> sql("SELECT type FROM agent_special_file_info WHERE file_id = ?", id) != null);
        // Two namelist groups, grid and output. The "! metres" comment is expected to be stripped
        // so that dx reads 3000.0, while the quotes around './out' are kept in the value.
        File namelist = source("&grid\n  nx = 67,\n  dx = 3000.0, ! metres\n/\n&output\n  dir = './out',\n/\n");
        registerFile(dn, id, namelist.toURI().toString(), experiment);
        // String.valueOf turns a null result into the text "null" so the check can be polled
        // without throwing.
        waitFor("the settings", () -> String.valueOf(queryById(dn, id, "NONE", "FULL").getQueryResult()).contains("namelistSetting"));
        String full = queryById(dn, id, "NONE", "FULL").getQueryResult();
        assertTrue(full, full.contains("fileType=\"NAMELIST\" group=\"grid\" name=\"nx\" value=\"67\""));
        assertTrue(full, full.contains("group=\"grid\" name=\"dx\" value=\"3000.0\""));
        assertTrue(full, full.contains("group=\"output\" name=\"dir\" value=\"'./out'\""));
        // Once the settings are stored, the special transfer record for the file is removed.
        assertNull(sql("SELECT 1 FROM agent_special_file_transfer_info WHERE file_id = ?", id));
    }

    @Test
    public void aTerminatedWorkflowsNotificationLogBecomesAFileOfItsExperiment() throws Exception {
        String dn = newUser();
        String project = unique("project");
        createProject(dn, project);
        String experiment = createExperiment(dn, project).getResourceID();
        // A workflowTerminated message on the experiment's topic leads to a FILE child of the
        // experiment holding the topic's notification log.
        publish(experiment.substring("urn:uuid:".length()), "<wor:workflowTerminated xmlns:wor=\"" + NS + "\"/>");
        waitFor("the log file", () -> sql("SELECT resource_id FROM mylead_objects WHERE parent_id = ? AND type = 'FILE'",
                experiment) != null);
        String guid = sql("SELECT resource_id FROM mylead_objects WHERE parent_id = ?", experiment);
        assertNotNull(queryById(dn, guid, "NONE", "FULL").getQueryResult());
        // The logged file in the repository contains the terminating message itself and is owned
        // by the experiment's user.
        assertTrue(Files.readString(new File(new File(dir, "repository"), guid).toPath()).contains("workflowTerminated"));
        assertEquals(dn, sql("SELECT owner_dn FROM mylead_objects WHERE resource_id = ?", guid));
    }
}
