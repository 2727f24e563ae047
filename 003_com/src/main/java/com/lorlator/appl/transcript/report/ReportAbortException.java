/*
 * Package-private checked exception that carries no message or fields of its own.
 */
package com.lorlator.appl.transcript.report;

final class ReportAbortException extends Exception
{
    private static final long serialVersionUID = 1L;
    
}
