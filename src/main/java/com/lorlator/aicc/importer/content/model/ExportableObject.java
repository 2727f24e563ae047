package com.lorlator.aicc.importer.content.model;

/**
 * An object an export handler renders into its export, keyed by name in the map it is handed.
 * Its only user, export.ExportHandler, calls no member of it.
 */
public interface ExportableObject {
}
