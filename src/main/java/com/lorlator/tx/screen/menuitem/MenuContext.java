package com.lorlator.tx.screen.menuitem;

/**
 * The context of a menu item under the name the side, top and offline menus give it: where its link
 * opens.
 */
public class MenuContext extends ItemContext {
}
