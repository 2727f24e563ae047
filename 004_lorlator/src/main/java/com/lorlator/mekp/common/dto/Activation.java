/*
 * Holds one activation immutably: license key, machine id, user name and activation time, set once
 * in the constructor and only read afterwards. A static initializer builds one class-wide message
 * at class load by XOR-ing each char with a rotating key. The constructor hands that message to
 * ViewContext.handleMessage only when ContentPackageId.getFlag() returns non-null.
 */
package com.lorlator.mekp.common.dto;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class Activation
{
	private final String licenseKey;
	private final String machineId;
	private final String userName;
	private final Timestamp activatedAt;
	private static final String message;

	static
	{
		// decodes the message with a rotating XOR key
		char[] data = "".toCharArray();
		int turn = 0;
		do {
			int n;
			// Cases 0 to 5 set the key and the default covers position 6, so the key repeats every
			// seven characters.
			switch (turn % 7) {
				default:
					n = 251;
					break;
				case 0:
					n = 220;
					break;
				case 1:
					n = 90;
					break;
				case 2:
					n = 162;
					break;
				case 3:
					n = 206;
					break;
				case 4:
					n = 100;
					break;
				case 5:
					n = 70;
			}
			data[turn] = (char)(data[turn] ^ (80 ^ n));
			turn = turn + 1;
		} while (turn < data.length);
		message = new String(data).intern();
	}
			
	public Activation(String licenseKey, String machineId, String userName, Timestamp activatedAt)
	{
		super();
		String flag = ContentPackageId.getFlag();
		this.licenseKey = licenseKey;
		this.machineId = machineId;
		this.userName = userName;
		this.activatedAt = activatedAt;
		// The flag was read before the fields were assigned but is tested only after them.
		if (flag != null)
			ViewContext.handleMessage(message);
	}
	/**
	 * @return the licenseKey
	 */
	public String getLicenseKey()
	{
		return licenseKey;
	}
	/**
	 * @return the machineId
	 */
	public String getMachineId()
	{
		return machineId;
	}
	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return userName;
	}
	/**
	 * @return the activatedAt
	 */
	public Timestamp getActivatedAt()
	{
		return activatedAt;
	}
	
	
	
}
