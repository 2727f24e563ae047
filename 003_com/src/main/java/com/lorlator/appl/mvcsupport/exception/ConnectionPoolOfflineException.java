package com.lorlator.appl.mvcsupport.exception;

/**
 * Thrown when the connection pool is offline.
 */
public class ConnectionPoolOfflineException extends Exception {

}
