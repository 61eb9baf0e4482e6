package edu.melnerix.extreme.lead.workflow_tracking.client;

/**
 * Stand-in for the workflow tracking client's notification kinds. A message's kind is the one
 * named by its root element's local name, ignoring case; any other message is Unknown.
 */
public enum NotificationType {
    ApplicationAudit, ComputationDuration, DataConsumed, DataProduced, DataReceiveDuration,
    DataSendDuration, InvokingService, InvokingServiceFailed, InvokingServiceSucceeded, JobStatus,
    LogDebug, LogException, LogInfo, LogWarning, PublishURL, ReceivedFault, ReceivedResult,
    ResourceMapping, SendingFault, SendingResponseFailed, SendingResponseSucceeded, SendingResult,
    ServiceInitialized, ServiceInvoked, ServiceTerminated, Unknown, WorkflowInitialized,
    WorkflowInvoked, WorkflowTerminated;

    static NotificationType forElement(String localName) {
        for (NotificationType type : values()) {
            if (type.name().equalsIgnoreCase(localName)) {
                return type;
            }
        }
        return Unknown;
    }
}
