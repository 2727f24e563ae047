package com.lorlator.core;

/**
 * The import step under which an export record is saved or loaded. Its only user,
 * export.ExportHandler, passes it on and calls no member of it.
 */
public interface ImportAction {
}
