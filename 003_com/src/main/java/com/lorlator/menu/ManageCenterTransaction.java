package com.lorlator.menu;

import com.lorlator.transaction.Transaction;

/**
 * <p style="font-family: 新宋体; color: Blue;">
 * 在Manage Center中的transaction将会有个menu</p>
 */
public interface ManageCenterTransaction extends Transaction
{
	public ManageTopMenu getTopMenu();
}
