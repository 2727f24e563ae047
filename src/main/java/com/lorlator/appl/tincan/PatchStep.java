package com.lorlator.appl.tincan;

/**
 * The provider of a learner record.
 */
public class PatchStep {
}
