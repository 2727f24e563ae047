package com.lorlator.appl.catalog.access;

/**
 * What a user may do with a catalog item: the grants an item's access settings pass on to its
 * access record (CatalogAccess.toAccessDto), with the name it is shown under.
 */
public class GuardFlags {

	/**
	 * Every grant is false and label null until set, so an unset item grants nothing.
	 */
	public boolean canEnroll;
	public boolean canInvite;
	public boolean canManage;
	public boolean canDownload;
	public boolean canApprove;
	public boolean canView;
	public boolean canPublish;
	public boolean canPrint;
	public boolean canEdit;
	public boolean canRate;
	public boolean canDelete;
	public boolean canExport;
	public boolean canComment;
	public boolean canModerate;
	public boolean canArchive;
	public boolean canShare;
	public String label;
}
