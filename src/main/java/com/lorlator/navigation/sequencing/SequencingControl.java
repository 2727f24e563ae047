package com.lorlator.navigation.sequencing;

import com.lorlator.appl.esignature.SignatureContext;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * How a learner may move through an activity of a content organization (its sequencing controls):
 * along the flow (previous/next), by choosing in the activity tree, and whether the player shows the
 * previous/next buttons; signed like the organization it belongs to.
 */
public class SequencingControl implements SignatureContext, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean flow;
	/**
	 * Choice starts true, flow and previous/next false; parsing falls back to these defaults.
	 */
	private boolean choice = true;
	private boolean previousNextEnabled;
	/**
	 * The signature fields are set by whoever signs; toXml writes none of them.
	 */
	private String lastUpdatedByUid;
	private Timestamp lastUpdatedDate;
	private String updaterLegalName;
	private String updateMeaning;

	public SequencingControl() {
	}

	/**
	 * The signature fields stay null.
	 */
	public SequencingControl(boolean flow, boolean choice, boolean previousNextEnabled) {
		this.flow = flow;
		this.choice = choice;
		this.previousNextEnabled = previousNextEnabled;
	}

	public boolean isFlowEnabled() {
		return flow;
	}

	public boolean isChoice() {
		return choice;
	}

	public boolean isPreviousNextEnabled() {
		return previousNextEnabled;
	}

	@Override
	public SequencingControl clone() {
		// Copies the three controls only; the signature fields of the copy start null. It calls no
		// super.clone, so no Cloneable is needed.
		return new SequencingControl(flow, choice, previousNextEnabled);
	}

	@Override
	public String getLastUpdatedByUid() {
		return lastUpdatedByUid;
	}

	@Override
	public void setLastUpdatedByUid(String uid) {
		this.lastUpdatedByUid = uid;
	}

	@Override
	public Timestamp getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	@Override
	public void setLastUpdatedDate(Timestamp date) {
		this.lastUpdatedDate = date;
	}

	@Override
	public String getUpdaterLegalName() {
		return updaterLegalName;
	}

	@Override
	public void setUpdaterLegalName(String name) {
		this.updaterLegalName = name;
	}

	@Override
	public String getUpdateMeaning() {
		return updateMeaning;
	}

	@Override
	public void setUpdateMeaning(String meaning) {
		this.updateMeaning = meaning;
	}
}
