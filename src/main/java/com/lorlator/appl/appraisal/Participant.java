package com.lorlator.appl.appraisal;

/**
 * A person taking part in an appraisal.
 */
public class Participant {
}
