/*
 * Runs the catalog operations by calling the in-process agent with XMLBeans request documents,
 * then checks the returned XML text or reads rows back with sql. The helpers only fill in a
 * request document and unwrap its output parameters, so each test reads as a short sequence of
 * calls. Every test builds its own Tree under a fresh user, and no test relies on another's
 * objects. The later tests check the refusals and the filter and limit rules that the operations
 * follow.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishNotificationTypeEnumeration;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdsInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdsInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadWithContextQueryInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadWithContextQueryInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceStructureInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleBooleanParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleStringParamsDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import static edu.melnerix.dde.mylead.agent.AgentTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalog's jobs through MyLEADAgentImpl against MariaDB, then the rules they rest on. */
public class CatalogTest {

    /**
     * Runs once before any test in the class, so agent, sql and the other AgentTestEnv helpers are
     * ready before a Tree or any helper here uses them.
     */
    @BeforeClass
    public static void startAgent() throws Exception {
        start();
    }

    /** A user's project with an experiment, beneath it a collection with a file. */
    private static class Tree {
        /**
         * Field initialisers run before the constructor body, so dn and the three unique names
         * exist when the constructor creates the objects; only experiment waits for an id from the
         * agent.
         */
        String dn = newUser();
        String project = unique("project");
        String experiment;
        String collection = unique("collection");
        String file = unique("file");

        Tree() {
            // Creation order matters because each object needs its parent to exist. With the
            // user's whiteboard, the finished tree gives the user five objects, which is the count
            // the ALL queries and the owner_dn counts below expect.
            assertNull(createProject(dn, project).getFaultMessage());
            experiment = createExperiment(dn, project).getResourceID();
            assertNull(createCollection(dn, collection, experiment, "<title>Wind Fields</title>").getFaultMessage());
            // The object named file is made with createCollection and empty metadata, so it is
            // stored as a COLLECTION nested in collection. The move test asserts exactly that
            // type.
            assertNull(createCollection(dn, file, collection, "").getFaultMessage());
        }
    }

    /**
     * Sets limit, both filters and target on one request. Callers pass "NONE"/"ID" for the usual
     * listing and 0 as the limit for every match.
     */
    private static QueryOutputParamsType queryLead(String dn, int limit, String h, String c, String target) {
        QueryLeadInputParamsDocument doc = QueryLeadInputParamsDocument.Factory.newInstance();
        QueryLeadInputParamsType p = doc.addNewQueryLeadInputParams();
        p.setUserDN(dn);
        p.setLimit(limit);
        p.setHFilter(h);
        p.setCFilter(c);
        p.setTarget(target);
        return agent.queryLead(doc).getQueryOutputParams();
    }

    /**
     * Counts occurrences as the number of split pieces minus one. The limit of -1 keeps trailing
     * empty pieces, so a match at the very end still counts. Quoting makes the text match
     * literally rather than as a regex. Example: "<object a><object b>" with "<object " splits
     * into "", "a>", "b>", which is 3 pieces, so the count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Asks the agent to reparent id under newParent. Callers check getFaultMessage to see whether
     * the move was accepted.
     */
    private static MoveObjectOutputParamsType move(String dn, String id, String newParent) {
        MoveObjectInputParamsDocument doc = MoveObjectInputParamsDocument.Factory.newInstance();
        MoveObjectInputParamsType p = doc.addNewMoveObjectInputParams();
        p.setDN(dn);
        p.setGlobalID(id);
        p.setNewParentID(newParent);
        return agent.moveObject(doc).getMoveObjectOutputParams();
    }

    private static boolean hasAccount(String dn) {
        SimpleStringParamsDocument doc = SimpleStringParamsDocument.Factory.newInstance();
        doc.addNewSimpleStringParams().setSimpleString(dn);
        return agent.doesUserHaveMyLeadAccount(doc).getSimpleBooleanParams().getSimpleBoolean();
    }

    @Test
    public void addNewUserGivesAnAccountWithAWhiteboard() {
        // A user from newUser is expected to already have an account and a WHITEBOARD object in
        // the workspace structure.
        String dn = newUser();
        assertTrue(hasAccount(dn));
        QueryWorkspaceStructureInputParamsDocument doc = QueryWorkspaceStructureInputParamsDocument.Factory.newInstance();
        doc.addNewQueryWorkspaceStructureInputParams().setUserDN(dn);
        assertTrue(agent.queryWorkspaceStructure(doc).getQueryOutputParams().getQueryResult().contains("type=\"WHITEBOARD\""));
    }

    @Test
    public void doesUserHaveMyLeadAccountIsFalseForAStranger() {
        // The DN is made unique so that no earlier run can have registered it.
        assertFalse(hasAccount(unique("/O=test/CN=stranger")));
    }

    @Test
    public void createProjectExperimentAndCollectionBuildTheTree() throws Exception {
        Tree t = new Tree();
        // Experiment ids come from the agent with a "urn:uuid:" prefix. The rest of the id is the
        // experiment's topicID, which is also the key of its subscription row.
        assertTrue(t.experiment.startsWith("urn:uuid:"));
        String result = queryById(t.dn, t.project, "ALL", "ID").getQueryResult();
        assertTrue(result, result.contains("<object resourceID=\"" + t.project + "\" type=\"PROJECT\" parentID=\"\">"));
        assertTrue(result, result.contains("resourceID=\"" + t.experiment + "\" type=\"EXPERIMENT\" parentID=\"" + t.project
                + "\" topicID=\"" + t.experiment.substring("urn:uuid:".length()) + "\""));
        assertTrue(result, result.contains("resourceID=\"" + t.collection + "\" type=\"COLLECTION\" parentID=\"" + t.experiment));
        assertTrue(result, result.contains("resourceID=\"" + t.file + "\""));
        // Creating the experiment records a subscription for its topic under the owner's DN.
        assertEquals(t.dn, sql("SELECT dn FROM agent_subscriptions WHERE topic_id = ?",
                t.experiment.substring("urn:uuid:".length())));
    }

    @Test
    public void deleteObjectRemovesWhatLiesBeneath() throws Exception {
        Tree t = new Tree();
        DeleteObjectInputParamsDocument doc = DeleteObjectInputParamsDocument.Factory.newInstance();
        DeleteObjectInputParamsType p = doc.addNewDeleteObjectInputParams();
        p.setDN(t.dn);
        p.setGlobalID(t.experiment);
        assertNull(agent.deleteObject(doc).getDeleteObjectOutputParams().getFaultMessage());
        // Deleting the experiment also removes collection and file beneath it, so besides the
        // whiteboard only the project is left, giving a count of 1.
        assertEquals("1", sql("SELECT COUNT(*) FROM mylead_objects WHERE owner_dn = ? AND type <> 'WHITEBOARD'", t.dn));
        // A deleted object is no longer found, so asking for it by id yields a fault instead of a
        // result.
        assertNotNull(queryById(t.dn, t.file, "NONE", "ID").getFaultMessage());
    }

    @Test
    public void moveObjectShowsInTheNextSearch() {
        Tree t = new Tree();
        // file moves from collection to directly under experiment, so a CHILDREN query on
        // experiment must now list it with experiment as its parentID.
        assertNull(move(t.dn, t.file, t.experiment).getFaultMessage());
        String result = queryById(t.dn, t.experiment, "CHILDREN", "ID").getQueryResult();
        assertTrue(result, result.contains("resourceID=\"" + t.file + "\" type=\"COLLECTION\" parentID=\"" + t.experiment));
    }

    @Test
    public void storePublisherNotificationShowsWithFull() {
        Tree t = new Tree();
        PublishObjectNotificationInputParamsDocument doc = PublishObjectNotificationInputParamsDocument.Factory.newInstance();
        PublishObjectNotificationInputParamsType p = doc.addNewPublishObjectNotificationInputParams();
        p.setDN(t.dn);
        p.setResourceID(t.collection);
        p.setNotificationType(PublishNotificationTypeEnumeration.WARNING);
        // The angle brackets in the message are expected to come back escaped as &lt; and &gt; in
        // the FULL result.
        p.setMessage("disk <almost> full");
        assertNull(agent.storePublisherNotification(doc).getPublishObjectNotificationOutputParams().getFaultMessage());
        String full = queryById(t.dn, t.collection, "NONE", "FULL").getQueryResult();
        assertTrue(full, full.contains("<notification type=\"WARNING\""));
        assertTrue(full, full.contains(">disk &lt;almost&gt; full</notification>"));
        // The ID filter leaves stored notifications out of the result, while FULL includes them.
        assertFalse(queryById(t.dn, t.collection, "NONE", "ID").getQueryResult().contains("notification"));
    }

    @Test
    public void queryLeadListsTheUsersObjectsOfTheTarget() {
        Tree t = new Tree();
        new Tree(); // another user's objects never show
        String result = queryLead(t.dn, 0, "NONE", "ID", "COLLECTION").getQueryResult();
        // Target COLLECTION matches collection and file (both created as collections), giving 2.
        // The other user's two collections are not counted.
        assertEquals(result, 2, count(result, "<object "));
        // collection was created before file and is expected first in the listing.
        assertTrue(result.indexOf(t.collection) < result.indexOf(t.file));
        // ALL counts the user's five objects: whiteboard, project, experiment, collection and
        // file.
        assertEquals(5, count(queryLead(t.dn, 0, "NONE", "ID", "ALL").getQueryResult(), "<object "));
    }

    @Test
    public void queryLeadwithContextQueryMatchesTheMetadataIgnoringCase() {
        Tree t = new Tree();
        QueryLeadWithContextQueryInputParamsDocument doc = QueryLeadWithContextQueryInputParamsDocument.Factory.newInstance();
        QueryLeadWithContextQueryInputParamsType p = doc.addNewQueryLeadWithContextQueryInputParams();
        p.setUserDN(t.dn);
        p.setLimit(0);
        p.setHFilter("NONE");
        p.setCFilter("ID");
        p.setTarget("ALL");
        // The query's case differs from the stored title "Wind Fields". Only collection carries
        // that metadata, so exactly one object matches.
        p.setQuery("wind FIELDS");
        String result = agent.queryLeadwithContextQuery(doc).getQueryOutputParams().getQueryResult();
        assertEquals(result, 1, count(result, "<object "));
        assertTrue(result.contains(t.collection));
    }

    @Test
    public void queryByIdsReturnsTheObjectsInTheOrderGiven() {
        Tree t = new Tree();
        QueryByIdsInputParamsDocument doc = QueryByIdsInputParamsDocument.Factory.newInstance();
        QueryByIdsInputParamsType p = doc.addNewQueryByIdsInputParams();
        p.setUserDN(t.dn);
        p.setHFilter("NONE");
        p.setCFilter("ID");
        // The ids are given file first and project second, and the result is expected to keep that
        // order rather than tree or creation order.
        p.setResourceIDsArray(new String[] { t.file, t.project });
        String result = agent.queryByIds(doc).getQueryOutputParams().getQueryResult();
        assertEquals(2, count(result, "<object "));
        assertTrue(result.indexOf(t.file) < result.indexOf(t.project));
    }

    @Test
    public void queryWorkspaceGivesTheChildrenWithTheirMetadata() {
        Tree t = new Tree();
        // Adds a second child under experiment so that the limit of 1 has something to cut off.
        createCollection(t.dn, unique("second"), t.experiment, "");
        QueryWorkspaceInputParamsDocument doc = QueryWorkspaceInputParamsDocument.Factory.newInstance();
        QueryWorkspaceInputParamsType p = doc.addNewQueryWorkspaceInputParams();
        p.setUserDN(t.dn);
        p.setResourceId(t.experiment);
        p.setLimit(1);
        String result = agent.queryWorkspace(doc).getQueryOutputParams().getQueryResult();
        assertEquals(result, 1, count(result, "<object "));
        // The single child returned is collection, the only one carrying the title metadata.
        assertTrue(result, result.contains("<title>Wind Fields</title>"));
        assertFalse(result, result.contains(t.file)); // NONE: the child's own children stay out
    }

    @Test
    public void queryWorkspaceStructureGivesTheTopLevelTrees() {
        Tree t = new Tree();
        QueryWorkspaceStructureInputParamsDocument doc = QueryWorkspaceStructureInputParamsDocument.Factory.newInstance();
        doc.addNewQueryWorkspaceStructureInputParams().setUserDN(t.dn);
        String result = agent.queryWorkspaceStructure(doc).getQueryOutputParams().getQueryResult();
        // Five objects in total: the whiteboard and project as top-level trees, plus the
        // experiment, collection and file nested within them. The first object listed has a
        // generated "urn:uuid:" id, and no LEADresource metadata is included.
        assertEquals(5, count(result, "<object "));
        assertTrue(result.startsWith("<queryResult>\n<object resourceID=\"urn:uuid:"));
        assertTrue(result, result.contains(t.file) && !result.contains("<LEADresource"));
    }

    @Test
    public void closeMyLeadConnectionsLeavesThePoolAbleToServe() {
        Tree t = new Tree();
        SimpleBooleanParamsDocument doc = SimpleBooleanParamsDocument.Factory.newInstance();
        doc.addNewSimpleBooleanParams().setSimpleBoolean(true);
        assertTrue(agent.closeMyLeadConnections(doc).getSimpleBooleanParams().getSimpleBoolean());
        // After the pool's connections are closed, a later query must still get a connection and
        // succeed.
        assertNull(queryById(t.dn, t.project, "NONE", "ID").getFaultMessage());
    }

    @Test
    public void onlyTheAdministratorAddsUsersWithANewNonEmptyDN() {
        String dn = unique("/O=test/CN=user");
        // A caller that is not the administrator is refused, and the user is not created.
        assertTrue(agent.addNewUser(addUser("/O=test/CN=nobody", dn)).getQueryOutputParams().getFaultMessage()
                .contains("is not the myLEAD administrator"));
        assertFalse(hasAccount(dn));
        // ADMIN with an empty DN is refused.
        assertNotNull(agent.addNewUser(addUser(ADMIN, "")).getQueryOutputParams().getFaultMessage());
        String existing = newUser();
        // A DN that newUser already registered cannot be added a second time.
        assertNotNull(agent.addNewUser(addUser(ADMIN, existing)).getQueryOutputParams().getFaultMessage());
    }

    @Test
    public void objectsGoOnlyBeneathTheUsersOwnObjectsWithUnusedIDs() throws Exception {
        Tree t = new Tree();
        Tree other = new Tree();
        // A parent id that does not exist is refused, and the fault names the parent.
        assertTrue(createCollection(t.dn, unique("c"), "no-such-parent", "").getFaultMessage()
                .contains("no-such-parent is not one of the objects of"));
        // A parent owned by another user is refused.
        assertNotNull(createCollection(t.dn, unique("c"), other.project, "").getFaultMessage());
        // other.collection's id is already in use, so it cannot be reused even beneath the user's
        // own project.
        assertNotNull(createCollection(t.dn, other.collection, t.project, "").getFaultMessage());
        // A DN without an account cannot create a project.
        assertNotNull(createProject(unique("/O=test/CN=nouser"), unique("p")).getFaultMessage());
        // None of the refused calls added anything: the user still owns the five objects of the
        // tree.
        assertEquals("5", sql("SELECT COUNT(*) FROM mylead_objects WHERE owner_dn = ?", t.dn));
        // Another user's object cannot be read by id either.
        assertNotNull(queryById(t.dn, other.project, "NONE", "ID").getFaultMessage());
    }

    @Test
    public void aMoveIntoTheObjectsOwnSubtreeIsRefused() throws Exception {
        Tree t = new Tree();
        // file lies beneath experiment, so moving experiment there would make a cycle and is
        // refused.
        assertNotNull(move(t.dn, t.experiment, t.file).getFaultMessage());
        // Moving an object under itself is refused as well.
        assertNotNull(move(t.dn, t.experiment, t.experiment).getFaultMessage());
        // Both refusals leave experiment's parent unchanged in the table.
        assertEquals(t.project, sql("SELECT parent_id FROM mylead_objects WHERE resource_id = ?", t.experiment));
    }

    @Test
    public void filtersAndLimitShapeTheResult() {
        Tree t = new Tree();
        // The queried object is counted along with its children: CHILDREN of experiment gives
        // experiment plus collection, which is 2.
        assertEquals(2, count(queryById(t.dn, t.experiment, "CHILDREN", "ID").getQueryResult(), "<object "));
        // ALL adds every descendant, so file joins experiment and collection, giving 3.
        assertEquals(3, count(queryById(t.dn, t.experiment, "ALL", "ID").getQueryResult(), "<object "));
        // With a limit of 1 and target ALL, the single object returned is the whiteboard, which
        // was created with the user before the rest of the tree.
        String oldest = queryLead(t.dn, 1, "NONE", "ID", "ALL").getQueryResult();
        assertEquals(1, count(oldest, "<object "));
        assertTrue(oldest, oldest.contains("type=\"WHITEBOARD\""));
        // An unknown hierarchy filter value is refused, and the fault names it.
        assertTrue(queryById(t.dn, t.project, "SOME", "ID").getFaultMessage().contains("SOME"));
        // An unknown content filter value is refused in the same way.
        assertTrue(queryLead(t.dn, 0, "NONE", "PART", "ALL").getFaultMessage().contains("PART"));
    }
}
