package com.lorlator.api.descriptor;

/**
 * A parameter of a service's request form.
 */
public class FieldSelector {
}
