/*
 * Declares an empty package-private class with no members.
 */
package com.lorlator.core;

class Placeholder {}
