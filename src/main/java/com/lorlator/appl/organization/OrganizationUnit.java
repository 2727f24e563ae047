package com.lorlator.appl.organization;

/**
 * A unit of the organization tree, as the organization cache lists them.
 */
public class OrganizationUnit {
}
