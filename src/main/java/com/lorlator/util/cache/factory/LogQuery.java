package com.lorlator.util.cache.factory;

/**
 * What a task manager is asked for when its task logs are fetched.
 */
public class LogQuery {
}
