/*
 * Shared base for goal handlers that holds the context, connection and goal kind and looks up
 * permissions by object ID. updateIfAllowed drives the notification path: it loads the permission
 * named by the owner-assignment setting and checks it and the values. applyIfChanged then loads
 * the approval workflow for the new value and sends the email built by buildPermissionTask.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.keyfunctions.EmailMessage;
import com.lorlator.appl.keyfunctions.EmailSender;
import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;

import org.apache.commons.lang.ObjectUtils;

public class GoalHandlerBase {
	protected final ContextManager context;
	protected final Connection connection;
	protected final GoalKind goalType;

	protected GoalHandlerBase(final ContextManager context, final Connection connection, final GoalKind goalType) {
		this.context = context;
		this.connection = connection;
		this.goalType = goalType;
	}

	protected Permission findPermission(final String objID) {
		return Permission.load(objID, this.context);
	}

	/**
	 * A missing permission counts as not permitted; otherwise the result is whether it is active
	 * on this connection.
	 */
	protected boolean isPermitted(final String objID) {
		final Permission permission = Permission.load(objID, this.context);
		if (permission != null) {
			return permission.isActive(this.connection);
		}
		return false;
	}

	/**
	 * The message is keyed by the permission ID and tied to the object and this handler's goal
	 * kind; type becomes the sender, and from is both recipient and target user.
	 */
	private EmailSender buildPermissionTask(final Permission permission, final String objID, final String from, final String type) {
		final EmailMessage message = new EmailMessage(permission.getId());
		message.setFrom(type);
		message.setRecipient(from);
		message.setObject(objID, this.goalType);
		message.setTargetUser(from);
		return new EmailSender(message);
	}

	protected void applyIfChanged(final String newValue, final String oldValue, final String objectID, final Permission permission) {
		// Nothing is sent when the two strings are equal; oldValue is dereferenced here, so it
		// must not be null.
		if (!oldValue.equals(newValue)) {
			final ApprovalWorkflow approvalWorkflow = ApprovalWorkflow.load(this.context, this.connection, newValue);
			final EmailSender task = this.buildPermissionTask(permission, objectID, newValue, approvalWorkflow.getAddress());
			task.send(this.connection, this.context, approvalWorkflow);
		}
	}

	private boolean valuesDiffer(final String value1, final String value2) {
		return !ObjectUtils.equals(value2, value1);
	}

	protected void updateIfAllowed(final String objectID, final String newValue, final String oldValue, final String permissionId, final boolean checkPermission) {
		// Requires a permission, an active one only when checkPermission is true, a non-blank
		// newValue, and a null-aware difference from oldValue, so newValue "u1" against a null
		// oldValue passes. applyIfChanged then compares newValue with permissionId.
		final Permission permission = this.findPermission(this.getCurrentObjectName());
		if (permission != null && ((checkPermission && permission.isActive(this.connection)) || !checkPermission) && !Validate.isBlank(newValue) && this.valuesDiffer(newValue, oldValue)) {
			this.applyIfChanged(newValue, permissionId, objectID, permission);
		}
	}

	protected String getCurrentObjectName() {
		return this.context.getSettings().getOwnerAssignmentSetting().getValue();
	}
}
