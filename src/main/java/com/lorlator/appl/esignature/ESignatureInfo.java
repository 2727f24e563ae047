package com.lorlator.appl.esignature;

/**
 * The electronic signature of a change, under the name the session and assessment code use for it:
 * the accessors of {@link ESignature2}; the signatures made here ({@link ESignature},
 * {@link ESignatureContext}) serve as one.
 */
public interface ESignatureInfo extends ESignature2 {
}
