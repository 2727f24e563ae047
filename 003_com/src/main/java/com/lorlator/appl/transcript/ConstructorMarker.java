/*
 * Empty type used only as an ignored extra parameter on the predicates' package-visible
 * constructors.
 */
package com.lorlator.appl.transcript;

class ConstructorMarker {}
