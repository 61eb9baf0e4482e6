/*
 * Defines the seven state codes 0 to 6 that CreateCollectionFSM uses as array indexes, and maps
 * each code back to the name of its constant.
 */
package edu.melnerix.dde.mylead.agent.session.statemachine;

public class CreateCollectionStates {

	// states - for Create Collection FSM
	public static final int CREATE_EXPERIMENT = 0;
	public static final int SET_EXPERIMENT = 1;
	public static final int ADD_FILE = 2;
	public static final int CREATE_COLLECTION = 3;
	public static final int EXECUTION = 4;
	public static final int END_EXPERIMENT = 5;
	public static final int FAIL_EXPERIMENT = 6;

	/**
	 * Returns the constant's name for codes 0 to 6 and null for any other value, and MyLeadState
	 * keeps that null as its label.
	 */
	public static String getStateByInt(int state) {
		switch (state) {
		case CREATE_EXPERIMENT:
			return "CREATE_EXPERIMENT";
		case SET_EXPERIMENT:
			return "SET_EXPERIMENT";
		case ADD_FILE:
			return "ADD_FILE";
		case CREATE_COLLECTION:
			return "CREATE_COLLECTION";
		case EXECUTION:
			return "EXECUTION";
		case END_EXPERIMENT:
			return "END_EXPERIMENT";
		case FAIL_EXPERIMENT:
			return "FAIL_EXPERIMENT";

		}
		return null;

	}

}
