/*
 * Holds one access record of sixteen grant flags and a display name, filled field by field through
 * setters. Each flag starts false, so any grant whose setter is never called reads as denied, and
 * the name starts null.
 */
package com.lorlator.appl.catalog.access;

/**
 * The catalog access a user has to an item, carried with a user's profile and handed to the
 * catalog and attribute renderers.
 */
public class AccessDto {

	/**
	 * The sixteen flags carry the same names as the public flags of GuardFlags. No setter checks
	 * or links one flag to another, so setting canManage true leaves canView false unless it is
	 * set as well.
	 */
	private boolean canEnroll;
	private boolean canInvite;
	private boolean canManage;
	private boolean canDownload;
	private boolean canApprove;
	private boolean canView;
	private boolean canPublish;
	private boolean canPrint;
	private boolean canEdit;
	private boolean canRate;
	private boolean canDelete;
	private boolean canExport;
	private boolean canComment;
	private boolean canModerate;
	private boolean canArchive;
	private boolean canShare;
	/**
	 * The name the record is shown under; it stays null until setName is called, and setName
	 * accepts null.
	 */
	private String name;

	public void setCanEnroll(boolean canEnroll) {
		this.canEnroll = canEnroll;
	}

	public void setCanInvite(boolean canInvite) {
		this.canInvite = canInvite;
	}

	public void setCanManage(boolean canManage) {
		this.canManage = canManage;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	public void setCanApprove(boolean canApprove) {
		this.canApprove = canApprove;
	}

	public void setCanView(boolean canView) {
		this.canView = canView;
	}

	public void setCanPublish(boolean canPublish) {
		this.canPublish = canPublish;
	}

	public void setCanPrint(boolean canPrint) {
		this.canPrint = canPrint;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public void setCanRate(boolean canRate) {
		this.canRate = canRate;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public void setCanExport(boolean canExport) {
		this.canExport = canExport;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public void setCanModerate(boolean canModerate) {
		this.canModerate = canModerate;
	}

	public void setCanArchive(boolean canArchive) {
		this.canArchive = canArchive;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public void setName(String name) {
		this.name = name;
	}
}
