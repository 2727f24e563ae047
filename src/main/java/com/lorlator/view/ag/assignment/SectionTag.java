package com.lorlator.view.ag.assignment;

/**
 * Marks the section of an assignment page that a {@link SectionRenderer} renders.
 */
public interface SectionTag {
}
