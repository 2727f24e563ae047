package com.lorlator.appl.language.memory;

/**
 * Mutable holder of a key with count, cached and flagged settings; build passes them to
 * UnitOptions in the order key, flagged, count, cached.
 */
class BundleSpec {

    public BundleSpec(String key) {
        this.key = key;
    }
    
    public UnitOptions build() {
        return new UnitOptions(key, flagged, count, cached);
    }
    
    String key;
    
    int count = 0;
    
    boolean cached = false;
    
    boolean flagged = false;
}
