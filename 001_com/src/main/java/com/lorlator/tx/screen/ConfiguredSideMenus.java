/*
 * Gives the inherited configured-menu logic its side-menu settings: the layout style sheet at
 * index 1 and a fixed interned style key.
 */
package com.lorlator.tx.screen;

import com.lorlator.screen.Layout;

public class ConfiguredSideMenus
        extends AbstractConfiguredMenus {
    private static final String sideStyleKey = new String("".toCharArray())
            .intern();

    /**
     * Gets style sheet.
     */
    @Override
    protected String getStyleSheet(final Layout arguments) {
        // Index 0 is the top menu's.
        return arguments.getStyleSheet(1);
    }

    /**
     * Gets style key.
     */
    @Override
    protected String getStyleKey() {
        return sideStyleKey;
    }
}
