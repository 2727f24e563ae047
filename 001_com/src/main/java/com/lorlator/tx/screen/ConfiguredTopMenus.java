/*
 * Gives the inherited configured-menu logic its top-menu settings: the layout style sheet at index
 * 0 and a fixed interned style key.
 */
package com.lorlator.tx.screen;

import com.lorlator.screen.Layout;

public class ConfiguredTopMenus
        extends AbstractConfiguredMenus {
    private static final String topStyleKey = new String("".toCharArray())
            .intern();

    /**
     * Gets style sheet.
     */
    @Override
    protected String getStyleSheet(final Layout arguments) {
        // Index 1 is the side menu's.
        return arguments.getStyleSheet(0);
    }

    /**
     * Gets style key.
     */
    @Override
    protected String getStyleKey() {
        return topStyleKey;
    }
}
