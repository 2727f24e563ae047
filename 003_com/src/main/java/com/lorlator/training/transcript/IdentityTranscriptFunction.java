package com.lorlator.training.transcript;

import com.google.common.base.Function;

// Passes each record through unchanged as its view type.
class IdentityTranscriptFunction implements Function<TranscriptRecord, TranscriptView> {
    
    /**
     * Kept by the constructor, but apply never reads it.
     */
    final TranscriptSource source;
    
    IdentityTranscriptFunction(TranscriptSource source) {
        this.source = source;
    }
    
    @Override
    public TranscriptView apply(TranscriptRecord from) {
        // No copy is made; the caller gets the same object, so changes show through both types.
        return from;
    }
    
}
