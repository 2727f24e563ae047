package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.List;

/**
 * The actor of a Tin Can statement as read from JSON: an agent identified by mailbox, its
 * SHA-1 sum, OpenID or account, or a group with its members.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonActor {

	/**
	 * Static, so one array is shared by every actor.
	 */
	private static String[] flags;

	private String name;
	private String mbox;
	private String mbox_sha1sum;
	private String openid;
	private TincanJsonAccount account;
	private List<TincanJsonActor> member;

	public static String[] getFlags() {
		return flags;
	}

	public String getName() {
		return name;
	}

	public String getMbox() {
		return mbox;
	}

	public String getMbox_sha1sum() {
		return mbox_sha1sum;
	}

	public String getOpenid() {
		return openid;
	}

	public TincanJsonAccount getAccount() {
		return account;
	}

	/** The members of a group; null for an agent. */
	public List<TincanJsonActor> getMember() {
		// ActorConverter treats any non-null list, even an empty one, as a group.
		return member;
	}
}
