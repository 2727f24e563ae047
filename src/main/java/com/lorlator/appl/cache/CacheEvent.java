package com.lorlator.appl.cache;

/**
 * What a cached object of a user has just been loaded or changed as, when it is published to the
 * context's course services: the course tree, or its learning path.
 */
public enum CacheEvent {
	TREE,
	LEARNING_PATH
}
