package com.lorlator.appl.attributes;

/**
 * A recipient of a question pool: the user (by id) that the pool's notices go to.
 */
public class PoolMember {

	/**
	 * Each row saveMembers writes takes its pool id from this field.
	 */
	private int poolId;
	private String recipientId;

	public int getPoolId() {
		return poolId;
	}

	public void setPoolId(final int poolId) {
		this.poolId = poolId;
	}

	public String getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(final String recipientId) {
		this.recipientId = recipientId;
	}
}
