package com.lorlator.training.transcript;

import com.lorlator.config.context.ContextSettings;
import com.lorlator.view.form.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.ecs.html.Option;

/**
 * The select of an external training record's approval status. Its values are the ordinals the
 * record stores; the status "approved" is offered only to those who may approve, where the page
 * offers approval, and the record's own status is always among the options.
 */
public final class ApprovalSelects {

	/** The name of the status field the record pages post. */
	public static final String FIELD_NAME = "status";

	private ApprovalSelects() {
	}

	public static SelectField createApprovalSelect(ResourceBundle bundle, ApprovalStatus selected, boolean canApprove,
			boolean approvalMode, ContextSettings settings) {
		// No status given counts as OPEN_FOR_EDITING.
		final ApprovalStatus current = selected == null ? ApprovalStatus.getDefault() : selected;
		final List<Option> options = new ArrayList<Option>();
		for (ApprovalStatus status : ApprovalStatus.values()) {
			// APPROVED is left out unless the user may approve on an approval page, but it stays
			// where it is the current status, so the select can still show it.
			if (status == ApprovalStatus.APPROVED && !(canApprove && approvalMode) && status != current) {
				continue;
			}
			// The option value is the ordinal the record stores, e.g. "2" for APPROVED.
			final Option option = new Option(Integer.toString(status.ordinal()));
			option.addElement(label(bundle, status));
			option.setSelected(status == current);
			options.add(option);
		}
		return new SelectField(FIELD_NAME, label(bundle, "status"), FIELD_NAME, options, bundle);
	}

	private static String label(ResourceBundle bundle, ApprovalStatus status) {
		// The key comes from the lower-cased name: PENDING_APPROVAL reads
		// "status.pending_approval".
		return label(bundle, "status." + status.name().toLowerCase());
	}

	/** The bundle's text of the key; the key itself where the bundle has none. */
	private static String label(ResourceBundle bundle, String key) {
		try {
			return bundle == null ? key : bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
