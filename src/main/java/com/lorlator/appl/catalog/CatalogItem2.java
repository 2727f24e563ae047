package com.lorlator.appl.catalog;

import com.google.common.io.ByteSource;
import com.lorlator.cache.EntryMetadata;
import com.lorlator.util.Pair;

/**
 * A reference resource of the catalog as the reference resource index writes it: its id, the
 * learning object it belongs to, its name, language, kind, link and the file it keeps.
 */
public class CatalogItem2 {

	/**
	 * No constructor or setter assigns these fields in this class; each getter returns null until
	 * the fields are filled elsewhere.
	 */
	private String id;
	private String learningId;
	private String displayLearningId;
	private String name;
	private String fallbackName;
	private String langTag;
	private ReferenceType refType;
	private String fileUrl;
	private Pair<ByteSource, EntryMetadata> fileAndMetadata;
	/**
	 * A Boolean, not a boolean, so that null (no answer) can be told apart from false.
	 */
	private Boolean allowCatalogAccess;

	public String getId() {
		return id;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getDisplayLearningId() {
		return displayLearningId;
	}

	public String getName() {
		return name;
	}

	/** The name shown where the resource has none of its own (its file's name). */
	public String getFallbackName() {
		return fallbackName;
	}

	public String getLangTag() {
		return langTag;
	}

	public ReferenceType getRefType() {
		return refType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	/** The content of the resource's file with its metadata; null for a resource without a file. */
	public Pair<ByteSource, EntryMetadata> getFileAndMetadata() {
		return fileAndMetadata;
	}

	/** Whether the resource may be reached from the catalog. */
	public Boolean getAllowCatalogAccess() {
		return allowCatalogAccess;
	}
}
