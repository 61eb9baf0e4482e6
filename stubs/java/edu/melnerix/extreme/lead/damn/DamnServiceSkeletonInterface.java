package edu.melnerix.extreme.lead.damn;

import edu.melnerix.extreme.lead.damn.types.GetDataDocument;
import edu.melnerix.extreme.lead.damn.types.GetDataResponseDocument;
import edu.melnerix.extreme.lead.damn.types.PutDataDocument;
import edu.melnerix.extreme.lead.damn.types.PutDataResponseDocument;

/**
 * Stand-in for the DaMN data-transfer service's port type: the two operations the agent calls.
 * standin.StandInServer serves it.
 */
public interface DamnServiceSkeletonInterface {

    PutDataResponseDocument putData(PutDataDocument putData);

    GetDataResponseDocument getData(GetDataDocument getData);
}
