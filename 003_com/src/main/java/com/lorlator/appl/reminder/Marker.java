/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorlator.appl.reminder;

class Marker
{}
