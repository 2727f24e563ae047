package com.lorlator.appl.analyticssync;

/**
 * Which learning a sync report takes in: any, the effective catalog items, or the program
 * definitions.
 */
public enum ReportFlags {
   ANY,
   EFFECTIVE,
   /**
    * EFFECTIVE takes in only the effective catalog items.
    */
   PROGRAM_DEFINITION
}
