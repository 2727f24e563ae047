package com.lorlator.appl.analytics;

/**
 * The diagnostic flags of the analytics row processors, shared by the threads that run them.
 * None (null) in this build.
 */
final class ControlFlags {

   private static final int[] flags = null;

   private ControlFlags() {
   }

   static int[] current() {
      // Returns null, not an empty array, so callers must check it before indexing.
      return flags;
   }
}
