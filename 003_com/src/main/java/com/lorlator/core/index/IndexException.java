/*
 * Unchecked exception for indexing failures whose message can also be shown as an error view.
 */
package com.lorlator.core.index;

public class IndexException extends RuntimeException {
    private static final long serialVersionUID = 5126644276613475253L;
    public IndexException(String message) {
        super(message);
    }

    /** The error page of the failure. */
    public com.lorlator.view.ErrorView toErrorView(boolean popup) {
        return com.lorlator.view.ErrorView.create(getMessage(), popup);
    }
}
