/*
 * Represents one state of the machine, holding its code, a name label looked up at construction,
 * and the list of task codes that state accepts. CreateCollectionFSM fills the list once and falls
 * back to isValidTransition when no rule matches.
 */
package edu.melnerix.dde.mylead.agent.session.statemachine;

import java.util.LinkedList;
import java.util.ListIterator;

public class MyLeadState {

	private int state;
	private String stateToString;
	/**
	 * Holds autoboxed Integer values, and the cast in isValidTransition relies on
	 * setValidTransitions being the only code that adds to it.
	 */
	private LinkedList validtransitions = null;
	private int stateindex;
	private String stateDoc;

	public MyLeadState(int _state) {
		state = _state;
		stateToString = CreateCollectionStates.getStateByInt(_state);
		validtransitions = new LinkedList();
	}

	public void setState(int _state) {
		state = _state;
		generateStateDoc();
	}

	public void generateStateDoc() {
	}

	public String getStateDoc() {
		if (stateDoc == null) {
			generateStateDoc();
		}
		return stateDoc;
	}

	/**
	 * Appends to the existing list rather than replacing it, so a second call adds its codes to
	 * the earlier ones.
	 */
	public void setValidTransitions(int[] trans) {

		for (int i = 0; i < trans.length; i++) {
			validtransitions.add(trans[i]);
		}
		generateStateDoc();
	}

	/**
	 * Searches the whole list in a linear scan and returns true on the first equal code, or false
	 * if the list is empty.
	 */
	public boolean isValidTransition(int trans) {
		ListIterator li = validtransitions.listIterator();
		Integer tmp;

		while (li.hasNext()) {
			tmp = (Integer) li.next();

			if (tmp.intValue() == trans) {
				return true;
			}

		}

		return false;
	}

	public int getStateIndex() {
		return stateindex;
	}

	public int getState() {
		return state;
	}
}
