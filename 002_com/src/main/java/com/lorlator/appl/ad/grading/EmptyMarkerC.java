/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.lorlator.appl.ad.grading;

class EmptyMarkerC
{
}
