package com.lorlator.appl.catalog.access;

/**
 * The catalog access a user has to an item, carried with a user's profile and handed to the
 * catalog and attribute renderers.
 */
public class AccessDto {
}
