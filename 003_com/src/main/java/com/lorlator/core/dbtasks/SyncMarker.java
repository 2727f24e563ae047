/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.lorlator.core.dbtasks;

class SyncMarker
{
}
