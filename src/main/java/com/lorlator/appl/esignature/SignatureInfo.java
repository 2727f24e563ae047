package com.lorlator.appl.esignature;

/**
 * The electronic signature of a change, under the name part of the application uses for it:
 * the same accessors as {@link SignatureContext}, so either serves where the other is asked for.
 */
public interface SignatureInfo extends SignatureContext {
}
