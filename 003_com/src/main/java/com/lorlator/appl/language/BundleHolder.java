package com.lorlator.appl.language;

/**
 * Base interface for entities that carry a bundle reference.
 */
public interface BundleHolder {

    /** Returns the bundle reference. */
    BundleRef<?> getBundle();
}
