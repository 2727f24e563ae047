package com.lorlator.core.index.resource;

import com.lorlator.appl.IndexResult;

/**
 * A hit of the resource index.
 */
public class ResourceSearchResult implements IndexResult {
}
