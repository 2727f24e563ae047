/*
 * Checked exception that carries only a message and no cause.
 */
package com.lorlator.custom.porsche.award;

class CertLookupException extends Exception {
    CertLookupException(final String message) {
        super(message);
    }
}
