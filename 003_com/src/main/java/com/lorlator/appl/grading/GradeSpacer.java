/*
 * Empty package-private class with no members or behaviour.
 */
package com.lorlator.appl.grading;

class GradeSpacer {
}
