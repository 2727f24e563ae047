package com.lorlator.appl.language;

/**
 * Interface for objects with both a language identifier and a bundle reference.
 */
public interface LocalizedIdentity extends BundleHolder {

    /** Returns the language identifier. */
    String getLanguageId();

}
