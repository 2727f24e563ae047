package com.lorlator.appl.af.scheduling;

/**
 * Which edge of a booking a sort key stands for: its start or its end.
 */
public enum BoundaryType {
    /**
     * START is declared before END, so compareTo and ordinal put a start before an end.
     */
    START,
    END
}
