/*
 * Empty class whose type tells NameLookup's package-private constructor apart from its private
 * one.
 */
package com.lorlator.lookup;

class ContextMarker {}
