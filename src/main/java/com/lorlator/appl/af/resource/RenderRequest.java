package com.lorlator.appl.af.resource;

/**
 * A request to render the content of a resource.
 */
public class RenderRequest {
}
