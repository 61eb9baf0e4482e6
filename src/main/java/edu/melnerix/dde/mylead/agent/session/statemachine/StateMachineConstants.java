/*
 * Defines state codes and event codes for a session machine, separate from the
 * CreateCollectionStates codes. No state uses 3 or 4. The state and event numbers overlap, for
 * example 5 is both FS_INPUT and EVENT_ADD_FILE, so a bare int from one set cannot be told apart
 * from the other.
 */
package edu.melnerix.dde.mylead.agent.session.statemachine;

public class StateMachineConstants {
	public static final int FS_START = 0;
	public static final int FS_HAVE_PROJECT = 1;
	public static final int FS_HAVE_EXPERIMENT = 2;

	public static final int FS_INPUT = 5;
	public static final int FS_EXECUTION = 6;
	public static final int FS_OUTPUT = 7;
	public static final int FS_FAULT = 8;
	public static final int FS_FINISH = 9;

	// events
	public static final int EVENT_ADD_PROJECT = 0;
	public static final int EVENT_ADD_EXPERIMENT = 1;
	public static final int EVENT_SELECT_WORKFLOW = 2;
	public static final int EVENT_SELECT_PREFERENCE = 3;
	public static final int EVENT_ADD_COLLECTION = 4;
	public static final int EVENT_ADD_FILE = 5;

	public static final int EVENT_NOTIF_WORKFLOW_INVOKED = 6;
	public static final int EVENT_NOTIF_RECEIVED_FAULT = 7;
	public static final int EVENT_NOTIF_RECEIVED_RESULT = 8;
 
	
	
}
