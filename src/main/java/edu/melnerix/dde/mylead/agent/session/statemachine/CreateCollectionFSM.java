package edu.melnerix.dde.mylead.agent.session.statemachine;

/**
 * Transition table for the create-collection workflow. States 0 to 6 use the numbering in
 * CreateCollectionStates, and tasks are plain int codes such as 10, 11 and 101.
 */
public class CreateCollectionFSM {

	// this is a singleton
	// need to get an instance by a call to CreateCollectionFSM.newInstance();

	private int countOfTransitionFunctions = 19;
	private int countOfStates = 7; // states indexed from start_state = 0
	private MyLeadState[] createCollectionState;
	/**
	 * Its length is countOfTransitionFunctions. That count must equal the number of entries set in
	 * initTransitionFunctions, because getNextState reads every slot up to it.
	 */
	private MyLeadTransitionFunction[] transfunc;
	/**
	 * Built once when the class loads. newInstance always returns this same object and never
	 * builds a new one.
	 */
	private static CreateCollectionFSM createCollectionFSM = new CreateCollectionFSM();

	public static CreateCollectionFSM newInstance() {
		return createCollectionFSM;

	}

	/**
	 * The arrays must be allocated before the init methods run, since both methods fill them by
	 * index.
	 */
	private CreateCollectionFSM() {
		createCollectionState = new MyLeadState[countOfStates];
		transfunc = new MyLeadTransitionFunction[countOfTransitionFunctions];

		initStates();
		initTransitionFunctions();
	}

	/**
	 * Returns null for any index outside 0..countOfStates-1.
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
	 * Explicit table entries come first. A task that has no entry but is valid for the state
	 * leaves the state unchanged, and anything else gives -1. For example, (0, 101) gives 1, (0,
	 * 10) gives 0, and (5, 101) gives -1. The fallback indexes the state array directly, so state
	 * must be 0..6.
	 */
	public int getNextState(int state, int task) {

		int i = 0;

		// The first matching entry wins, so a second entry with the same state and task would
		// never be reached.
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
	 * These lists only decide same-state moves. A task that is in transfunc moves the state
	 * whether or not it is listed here.
	 */
	private void initStates() {

		int[] trans;

		// state 0
		createCollectionState[0] = new MyLeadState(0);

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
		createCollectionState[1] = new MyLeadState(1);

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
		createCollectionState[2] = new MyLeadState(2);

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
		createCollectionState[3] = new MyLeadState(3);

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
		createCollectionState[4] = new MyLeadState(4);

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
		createCollectionState[5] = new MyLeadState(5);

		// States 5 and 6 have no outgoing table entries, so 11 and 31 keep them where they are.
		int[] trans5 = new int[2];

		trans5[0] = 11;
		trans5[1] = 31;

		// state 6
		createCollectionState[6] = new MyLeadState(6);

		int[] trans6 = new int[2];

		trans6[0] = 11;
		trans6[1] = 31;

		// init the states with the transitions they support
		createCollectionState[0].setValidTransitions(trans);
		createCollectionState[1].setValidTransitions(trans1);
		createCollectionState[2].setValidTransitions(trans2);
		createCollectionState[3].setValidTransitions(trans3);
		createCollectionState[4].setValidTransitions(trans4);
		createCollectionState[5].setValidTransitions(trans5);
		createCollectionState[6].setValidTransitions(trans6);

	}

	/**
	 * Each entry is (state, task, next state).
	 */
	private void initTransitionFunctions() {

		transfunc[0] = new MyLeadTransitionFunction(0, 101, 1);
		transfunc[1] = new MyLeadTransitionFunction(0, 11, 6);
		transfunc[2] = new MyLeadTransitionFunction(0, 12, 6);
		transfunc[3] = new MyLeadTransitionFunction(1, 103, 2);
		transfunc[4] = new MyLeadTransitionFunction(1, 102, 3);
		transfunc[5] = new MyLeadTransitionFunction(1, 11, 6);
		transfunc[6] = new MyLeadTransitionFunction(1, 12, 6);
		transfunc[7] = new MyLeadTransitionFunction(2, 12, 6);
		transfunc[8] = new MyLeadTransitionFunction(2, 11, 6);
		transfunc[9] = new MyLeadTransitionFunction(2, 102, 3);
		transfunc[10] = new MyLeadTransitionFunction(2, 104, 4);
		transfunc[11] = new MyLeadTransitionFunction(3, 12, 6);
		transfunc[12] = new MyLeadTransitionFunction(3, 11, 6);
		transfunc[13] = new MyLeadTransitionFunction(3, 103, 2);
		transfunc[14] = new MyLeadTransitionFunction(3, 104, 4);
		transfunc[15] = new MyLeadTransitionFunction(4, 12, 6);
		transfunc[16] = new MyLeadTransitionFunction(4, 11, 6);
		transfunc[17] = new MyLeadTransitionFunction(4, 105, 5);
		transfunc[18] = new MyLeadTransitionFunction(4, 106, 6);

	}
}
