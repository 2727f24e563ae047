package com.lorlator.export;

/**
 * Where an export handler writes records and text to. Its only user, ExportHandler, calls no
 * member of it.
 */
public interface Scope {
}
