/*
 * Checked report error whose message is handed straight to the Exception constructor.
 */
package com.lorlator.appl.transcript.report;

public class ReportException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ReportException(String message)
    {
        super(message);
    }
}
