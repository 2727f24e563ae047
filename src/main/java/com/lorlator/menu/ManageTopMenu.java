package com.lorlator.menu;

/**
 * The top menu a {@link ManageCenterTransaction} shows in the manage center view.
 */
public interface ManageTopMenu
{
}
