/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorlator.S.context;

public class ApiPlaceholder {
}
