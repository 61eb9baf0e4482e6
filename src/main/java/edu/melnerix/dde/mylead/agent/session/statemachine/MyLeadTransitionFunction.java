/*
 * Holds one immutable rule: in state, task code transition moves the machine to nextState.
 * toString prints it as, for example, "1:103->2".
 */
package edu.melnerix.dde.mylead.agent.session.statemachine;

public class MyLeadTransitionFunction {

	private int state;
	private int transition;
	private int nextState;

	public MyLeadTransitionFunction(int _state, int _transition, int _nextState) {

		state = _state;
		transition = _transition;
		nextState = _nextState;

	}

	public int getState() {
		return state;
	}

	public int getNextState() {
		return nextState;
	}

	public int getTransition() {
		return transition;
	}

	public String toString() {
		return state + ":" + transition + "->" + nextState;
	}
}
