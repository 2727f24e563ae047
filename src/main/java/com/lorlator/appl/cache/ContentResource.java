package com.lorlator.appl.cache;

/**
 * The content object an export handler saves or loads the export record of. Its only user,
 * export.ExportHandler, passes it on and calls no member of it.
 */
public interface ContentResource {
}
