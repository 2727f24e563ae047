package com.lorlator.appl.transcript;

/**
 * Builds the transcript report of a user.
 */
public class TranscriptBuilder3 {
}
