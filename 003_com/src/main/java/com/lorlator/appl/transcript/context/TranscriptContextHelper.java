package com.lorlator.appl.transcript.context;

// Marker type for the package-level TranscriptContext constructor.
class TranscriptContextHelper {
}
