package com.lorlator.dao.binders;

/** The kind of object whose language bundles a writer keeps (the object_type of table language_bundle_text). */
public enum LearningObjectType {
	COURSE,
	LEARNING_OBJECT
}
