package com.lorlator.appl.language;

/**
 * Interface for objects with both a language name and a bundle reference.
 */
public interface LocalizedNamed extends BundleHolder {

    /** Returns the language name. */
    String getLanguageName();

}
