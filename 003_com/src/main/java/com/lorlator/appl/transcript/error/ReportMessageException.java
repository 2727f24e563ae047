/*
 * Checked exception whose text is kept in its own field and returned by getMessage, instead of
 * being passed to the Exception constructor.
 */
package com.lorlator.appl.transcript.error;

public class ReportMessageException extends Exception
{
    private static final long serialVersionUID = -9179306139420155905L;
    private final String message;
    public ReportMessageException(String message)
    {
        this.message = message;
    }
    
    @Override
    public String getMessage()
    {
        return message;
    }
}
