/*
 * Holds one course section's location: institution, subject, catalog number, section id, creation
 * time, item type, status and description, all fixed at construction. A repository path, a label
 * and child and parent user names can also be set afterwards. Paths are built from these parts or
 * resolved against the repository content type.
 */
package com.lorlator.appl.course;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.cache.ContentType2;
import com.lorlator.core.Info;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;

public final class CourseLocation {
	private final Timestamp created;
	private final String sectionId;
	private String path;
	private UserName child;
	private final ItemType owner;
	private UserName parent;
	private final String status;
	private final String institution;
	private final String catalogNumber;
	private final String subject;
	private final String description;
	private String label;
	
	public CourseLocation(String institution, String subject, String catalogNumber, String path, String sectionId,
			Timestamp created, ItemType owner, String status, String description) {
		super();
		this.institution = institution;
		this.subject = subject;
		this.catalogNumber = catalogNumber;
		this.path = path;
		this.sectionId = sectionId;
		this.created = created;
		this.owner = owner;
		this.status = status;
		this.description = description;
	}
	public Timestamp getCreated() {
		return created;
	}
	public String getSectionId() {
		return sectionId;
	}
	public String getPath() {
		return path;
	}
	public String getDescription() {
		// Returns an empty string rather than null when no description was given.
		return StringUtils.defaultString(description);
	}
	public UserName getChild() {
		return child;
	}
	public ItemType getOwner() {
		return owner;
	}
	public UserName getParent() {
		return parent;
	}
	public String getStatus() {
		return status;
	}
	public String getInstitution() {
		return institution;
	}
	public String getCatalogNumber() {
		return catalogNumber;
	}
	public String getSubject() {
		return subject;
	}
	public String getLabel() {
		return label;
	}
	public String toPath() {
		// The subject falls back to the catalog number when it is null. Institution "U", subject
		// null, catalog number "101" and section "S1" give "/U/101/S1/".
		return "/"+institution+"/"+StringUtils.defaultString(subject, catalogNumber)+"/"+sectionId+"/";
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setChild(UserName child) {
		this.child = child;
	}
	public void setParent(UserName parent) {
		this.parent = parent;
	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * URL-decodes the file-name part of the path, as returned by Values.fileNameOf.
	 */
	public String getEncodedPath() {
		return com.lorlator.net.UrlDecoder.decode(com.lorlator.util.Values.fileNameOf(path));
	}
	public String resolveRepositoryPath(Info info) {
		return ContentType2.REPOSITORY.resolve(info, path, true);
	}
	/**
	 * Only the file name is escaped as a path segment; the prefix before its last occurrence is
	 * kept as is. If fileNameOf gives "a b.pdf" for "docs/a b.pdf", the resolved path is
	 * "docs/a%20b.pdf".
	 */
	public String resolveEscapedPath(Info info) {
		String filename = com.lorlator.util.Values.fileNameOf(path);
		String p = path.substring(0, path.lastIndexOf(filename));
		return ContentType2.REPOSITORY.resolve(info, p+UrlEscapers.urlPathSegmentEscaper().escape(Strings.nullToEmpty(filename)), true);
	}

}
