/*
 * Empty package-private type; SectionEntry's package constructor takes one and ignores it.
 */
package com.lorlator.report.model;

class EntryToken {}
