/*
 * Checks three results of getNextState on a fresh CreateCollectionFSM: input 101 moves
 * CREATE_EXPERIMENT on to SET_EXPERIMENT, input 10 keeps it in CREATE_EXPERIMENT, and
 * END_EXPERIMENT refuses input 101 with -1.
 */
package edu.melnerix.dde.mylead.agent.session.statemachine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CreateCollectionFSMTest {

    @Test
    public void listedMovesSameStateMovesAndRefusals() {
        CreateCollectionFSM fsm = CreateCollectionFSM.newInstance();
        assertEquals(CreateCollectionStates.SET_EXPERIMENT, fsm.getNextState(CreateCollectionStates.CREATE_EXPERIMENT, 101));
        assertEquals(CreateCollectionStates.CREATE_EXPERIMENT, fsm.getNextState(CreateCollectionStates.CREATE_EXPERIMENT, 10));
        assertEquals(-1, fsm.getNextState(CreateCollectionStates.END_EXPERIMENT, 101));
    }
}
