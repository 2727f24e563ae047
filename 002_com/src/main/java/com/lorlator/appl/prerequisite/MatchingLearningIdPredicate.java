/*
 * Commons Collections predicate that accepts a transcript entry whose learning id equals that of
 * the wrapped check's prerequisite; composite checks return a null prerequisite and cannot be
 * wrapped.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.commons.collections4.Predicate;

class MatchingLearningIdPredicate implements Predicate {

	final PrerequisiteCheck check;
	
	MatchingLearningIdPredicate(PrerequisiteCheck check) {
		this.check = check;
	}

    public boolean evaluate(Object transcriptEntry) 
    {
    	TranscriptEntry3 pr = (TranscriptEntry3) transcriptEntry;
        if(pr.getLearningId().equals(check.getPrerequisite().getLearningId()))
        	return true;
        else 
        	return false;
    }
}
