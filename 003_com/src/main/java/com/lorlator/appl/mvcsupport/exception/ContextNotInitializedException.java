package com.lorlator.appl.mvcsupport.exception;

/**
 * Indicates that the application context could not be initialized for the request.
 */
public class ContextNotInitializedException extends Exception {

}
