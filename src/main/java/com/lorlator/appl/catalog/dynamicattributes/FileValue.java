package com.lorlator.appl.catalog.dynamicattributes;

import com.lorlator.appl.access.AccessTarget;

/**
 * The value of a file attribute: the stored file it names, by its path (none where the file is not found).
 */
public class FileValue extends DynamicAttribute2 {

	private static final long serialVersionUID = 1L;

	public FileValue(String attributeId, AccessTarget file) {
		// Only the path is kept; the AccessTarget itself is not held.
		super(attributeId, file == null ? null : file.path, AttributeType.FILE);
	}
}
