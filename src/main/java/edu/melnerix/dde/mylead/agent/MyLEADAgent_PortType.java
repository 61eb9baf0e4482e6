/*
 * Declares one method per SOAP operation, each taking and returning an XMLBeans document.
 * MyLEADAgentServer dispatches by scanning these methods and matching the element name of each
 * parameter's document type against the request's Body element. So every method must have exactly
 * one such parameter, and no two methods may share an input document type; getMethods returns them
 * in no set order, so a shared type would make the choice arbitrary.
 */
package edu.melnerix.dde.mylead.agent;

import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkCreateObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.BulkRegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.PublishObjectNotificationOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryByIdsInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryLeadWithContextQueryInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryWorkspaceStructureInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleBooleanParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleStringParamsDocument;

/**
 * The agent's port type: one document in, one document out for each operation of
 * mylead-agent.wsdl. MyLEADAgentImpl implements it; clients call it through a dynamic stub.
 */
public interface MyLEADAgent_PortType {

    /**
     * createProject, createExperiment, createCollection and registerFile all answer with the same
     * output document type; only their input documents tell the server which to call.
     */
    CreateObjectOutputParamsDocument createProject(CreateProjectInputParamsDocument input);

    CreateObjectOutputParamsDocument createExperiment(CreateExperimentInputParamsDocument input);

    CreateObjectOutputParamsDocument createCollection(CreateCollectionInputParamsDocument input);

    CreateObjectOutputParamsDocument registerFile(RegisterFileInputParamsDocument input);

    BulkCreateObjectOutputParamsDocument bulkRegisterFile(BulkRegisterFileInputParamsDocument input);

    /**
     * As inputs, the string document belongs only to this method and the boolean document only to
     * closeMyLeadConnections, which keeps dispatch unambiguous even though the boolean type is
     * also both methods' output.
     */
    SimpleBooleanParamsDocument doesUserHaveMyLeadAccount(SimpleStringParamsDocument input);

    SimpleBooleanParamsDocument closeMyLeadConnections(SimpleBooleanParamsDocument input);

    /**
     * The method name has a lower-case w, while its input type QueryLeadWithContextQuery does not;
     * dispatch goes by the parameter type, not the method name.
     */
    QueryOutputParamsDocument queryLeadwithContextQuery(QueryLeadWithContextQueryInputParamsDocument input);

    QueryOutputParamsDocument queryLead(QueryLeadInputParamsDocument input);

    QueryOutputParamsDocument queryById(QueryByIdInputParamsDocument input);

    QueryOutputParamsDocument queryByIds(QueryByIdsInputParamsDocument input);

    QueryOutputParamsDocument queryWorkspace(QueryWorkspaceInputParamsDocument input);

    QueryOutputParamsDocument queryWorkspaceStructure(QueryWorkspaceStructureInputParamsDocument input);

    /**
     * addNewUser answers with the query output document, like the query operations, rather than a
     * creation result.
     */
    QueryOutputParamsDocument addNewUser(AddNewUserInputParamsDocument input);

    DeleteObjectOutputParamsDocument deleteObject(DeleteObjectInputParamsDocument input);

    MoveObjectOutputParamsDocument moveObject(MoveObjectInputParamsDocument input);

    PublishObjectNotificationOutputParamsDocument storePublisherNotification(PublishObjectNotificationInputParamsDocument input);
}
