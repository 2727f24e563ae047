package com.lorlator.external.skillsoft.olsa;

import java.io.Serializable;

/**
 * Reference to a resource, weighted in a weighted reference (WeightedRef).
 */
public class ResourceRef implements Serializable
{
    /**
     * Fixed so serialized references stay readable while the class keeps this form.
     */
    private static final long serialVersionUID = 1L;
}
