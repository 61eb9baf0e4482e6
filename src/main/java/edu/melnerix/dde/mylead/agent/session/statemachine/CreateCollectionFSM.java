/*
 * Keeps one shared, table-driven state machine for creating a collection, with seven states
 * indexed by the CreateCollectionStates codes and nineteen (state, task, next state) rules. Class
 * loading builds the only instance, and its constructor fills the states before the rules. Callers
 * get that instance from newInstance and ask getNextState where a task code leads from a state. A
 * matching rule gives the next state; if no rule matches, a task the current state accepts keeps
 * the machine where it is, and any other task yields -1.
 */
package edu.melnerix.dde.mylead.agent.session.statemachine;

import static edu.melnerix.dde.mylead.agent.session.statemachine.CreateCollectionStates.*;

public class CreateCollectionFSM {

	// this is a singleton
	// need to get an instance by a call to CreateCollectionFSM.newInstance();

	private int countOfTransitionFunctions = 19;
	/**
	 * Must equal the number of state codes (0 to 6), because each code is used directly as an
	 * index into createCollectionState.
	 */
	private int countOfStates = 7; // states indexed from start_state = 0
	private MyLeadState[] createCollectionState;
	private MyLeadTransitionFunction[] transfunc;
	/**
	 * Built eagerly when the class loads, so both arrays are complete before any caller can reach
	 * the instance.
	 */
	private static CreateCollectionFSM createCollectionFSM = new CreateCollectionFSM();

	/**
	 * Returns the same object on every call, despite the name.
	 */
	public static CreateCollectionFSM newInstance() {
		return createCollectionFSM;

	}

	private CreateCollectionFSM() {
		createCollectionState = new MyLeadState[countOfStates];
		transfunc = new MyLeadTransitionFunction[countOfTransitionFunctions];

		initStates();
		initTransitionFunctions();
	}

	/**
	 * Guards both ends of the range, so any code outside 0 to 6 returns null instead of throwing.
	 */
	public MyLeadState getMyLeadState(int state) {
		if (state >= createCollectionState.length) {
			return null;
		}
		if (state < 0) {
			return null;
		}
		return createCollectionState[state];
	}

	/**
	 * Scans the rules in order and returns the first match, for example state SET_EXPERIMENT (1)
	 * with task 103 matches transfunc[3] and returns ADD_FILE (2). With no match, state
	 * CREATE_EXPERIMENT (0) and task 10 returns 0 because 10 is in its accepted list, while task
	 * 104 there returns -1. A state outside 0 to 6 that matches no rule throws
	 * ArrayIndexOutOfBoundsException in the fallback.
	 */
	public int getNextState(int state, int task) {

		int i = 0;

		for (i = 0; i < countOfTransitionFunctions; i++) {
			if ((transfunc[i].getState() == state)
					&& (transfunc[i].getTransition() == task)) {
				return transfunc[i].getNextState();
			}
		}

		if (createCollectionState[state].isValidTransition(task)) {
			return state;
		} else {
			return -1;
		}

	}

	/**
	 * Builds each state's list of accepted task codes and attaches all seven lists at the end, so
	 * every slot is filled before getNextState can read it.
	 */
	private void initStates() {

		int[] trans;

		// state 0
		createCollectionState[CREATE_EXPERIMENT] = new MyLeadState(CREATE_EXPERIMENT);

		// CREATE_EXPERIMENT accepts eight codes, and of these only 101, 11 and 12 have rules that
		// change the state.
		trans = new int[8];

		trans[0] = 10;
		trans[1] = 11;
		trans[2] = 13;
		trans[3] = 20;
		trans[4] = 21;
		trans[5] = 101;
		trans[6] = 31;
		trans[7] = 12;

		// state 1
		createCollectionState[SET_EXPERIMENT] = new MyLeadState(SET_EXPERIMENT);

		int[] trans1 = new int[11];

		trans1[0] = 10;
		trans1[1] = 11;
		trans1[2] = 13;
		trans1[3] = 20;
		trans1[4] = 21;
		trans1[5] = 102;
		trans1[6] = 103;
		trans1[7] = 102;
		trans1[8] = 31;
		trans1[9] = 12;
		trans1[10] = 101;

		// state 2
		createCollectionState[ADD_FILE] = new MyLeadState(ADD_FILE);

		int[] trans2 = new int[10];

		trans2[0] = 10;
		trans2[1] = 11;
		trans2[2] = 13;
		trans2[3] = 20;
		trans2[4] = 21;
		trans2[5] = 102;
		trans2[6] = 103;
		trans2[7] = 31;
		trans2[8] = 12;
		trans2[9] = 104;

		// state 3
		createCollectionState[CREATE_COLLECTION] = new MyLeadState(CREATE_COLLECTION);

		int[] trans3 = new int[10];

		trans3[0] = 10;
		trans3[1] = 11;
		trans3[2] = 13;
		trans3[3] = 20;
		trans3[4] = 21;
		trans3[5] = 102;
		trans3[6] = 103;
		trans3[7] = 31;
		trans3[8] = 12;
		trans3[9] = 104;

		// state 4
		createCollectionState[EXECUTION] = new MyLeadState(EXECUTION);

		int[] trans4 = new int[12];

		trans4[0] = 10;
		trans4[1] = 11;
		trans4[2] = 13;
		trans4[3] = 20;
		trans4[4] = 21;
		trans4[5] = 102;
		trans4[6] = 103;
		trans4[7] = 40;
		trans4[8] = 105;
		trans4[9] = 106;
		trans4[10] = 12;
		trans4[11] = 31;

		// state 5
		createCollectionState[END_EXPERIMENT] = new MyLeadState(END_EXPERIMENT);

		// The two end states accept only 11 and 31 and have no rules, so these tasks leave the
		// machine in place and any other task gives -1.
		int[] trans5 = new int[2];

		trans5[0] = 11;
		trans5[1] = 31;

		// state 6
		createCollectionState[FAIL_EXPERIMENT] = new MyLeadState(FAIL_EXPERIMENT);

		int[] trans6 = new int[2];

		trans6[0] = 11;
		trans6[1] = 31;

		// init the states with the transitions they support
		createCollectionState[CREATE_EXPERIMENT].setValidTransitions(trans);
		createCollectionState[SET_EXPERIMENT].setValidTransitions(trans1);
		createCollectionState[ADD_FILE].setValidTransitions(trans2);
		createCollectionState[CREATE_COLLECTION].setValidTransitions(trans3);
		createCollectionState[EXECUTION].setValidTransitions(trans4);
		createCollectionState[END_EXPERIMENT].setValidTransitions(trans5);
		createCollectionState[FAIL_EXPERIMENT].setValidTransitions(trans6);

	}

	/**
	 * No two rules share a state and task, so their order does not affect the result. Tasks 11 and
	 * 12 lead to FAIL_EXPERIMENT from each of states 0 to 4.
	 */
	private void initTransitionFunctions() {

		transfunc[0] = new MyLeadTransitionFunction(CREATE_EXPERIMENT, 101, SET_EXPERIMENT);
		transfunc[1] = new MyLeadTransitionFunction(CREATE_EXPERIMENT, 11, FAIL_EXPERIMENT);
		transfunc[2] = new MyLeadTransitionFunction(CREATE_EXPERIMENT, 12, FAIL_EXPERIMENT);
		transfunc[3] = new MyLeadTransitionFunction(SET_EXPERIMENT, 103, ADD_FILE);
		transfunc[4] = new MyLeadTransitionFunction(SET_EXPERIMENT, 102, CREATE_COLLECTION);
		transfunc[5] = new MyLeadTransitionFunction(SET_EXPERIMENT, 11, FAIL_EXPERIMENT);
		transfunc[6] = new MyLeadTransitionFunction(SET_EXPERIMENT, 12, FAIL_EXPERIMENT);
		transfunc[7] = new MyLeadTransitionFunction(ADD_FILE, 12, FAIL_EXPERIMENT);
		transfunc[8] = new MyLeadTransitionFunction(ADD_FILE, 11, FAIL_EXPERIMENT);
		transfunc[9] = new MyLeadTransitionFunction(ADD_FILE, 102, CREATE_COLLECTION);
		transfunc[10] = new MyLeadTransitionFunction(ADD_FILE, 104, EXECUTION);
		transfunc[11] = new MyLeadTransitionFunction(CREATE_COLLECTION, 12, FAIL_EXPERIMENT);
		transfunc[12] = new MyLeadTransitionFunction(CREATE_COLLECTION, 11, FAIL_EXPERIMENT);
		transfunc[13] = new MyLeadTransitionFunction(CREATE_COLLECTION, 103, ADD_FILE);
		transfunc[14] = new MyLeadTransitionFunction(CREATE_COLLECTION, 104, EXECUTION);
		transfunc[15] = new MyLeadTransitionFunction(EXECUTION, 12, FAIL_EXPERIMENT);
		transfunc[16] = new MyLeadTransitionFunction(EXECUTION, 11, FAIL_EXPERIMENT);
		transfunc[17] = new MyLeadTransitionFunction(EXECUTION, 105, END_EXPERIMENT);
		transfunc[18] = new MyLeadTransitionFunction(EXECUTION, 106, FAIL_EXPERIMENT);

	}
}
