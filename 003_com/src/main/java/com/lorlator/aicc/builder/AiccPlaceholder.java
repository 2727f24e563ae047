/*
 * Empty package-private class with no fields or methods.
 */
package com.lorlator.aicc.builder;

class AiccPlaceholder
{
}
