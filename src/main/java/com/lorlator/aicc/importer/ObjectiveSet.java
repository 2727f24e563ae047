package com.lorlator.aicc.importer;

/**
 * The objectives of an imported AICC course.
 */
public class ObjectiveSet {
}
