/*
 * Supplies the top-menu hooks for the shared menu transaction. The style sheet comes from layout
 * slot 0, and the style name is a fixed value computed once through key when the class
 * initializes.
 */
package com.lorlator.tx.screen;

import com.lorlator.screen.Layout;

public class ConfiguredTopMenus extends AbstractConfiguredMenus {

    @Override
    protected String styleSheetFor( Layout layout ) {
        // Index 0 is the one behavioural difference from ConfiguredSideMenus, which asks for index
        // 1.
        return layout.getStyleSheet( 0 );
    }

    @Override
    protected String getStyleName() {
        return styleName;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String key( final String encoded ) {
        // Each character is XORed with a constant combined with one of seven masks cycled by index
        // % 7, and the result is interned so that equal values share one instance.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch ( index % 7 ) {
                case 0:
                    mask = 224;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 142;
                    break;
                case 5:
                    mask = 129;
                    break;
                default:
                    mask = 132;
                    break;
            }
            chars[ index ] = (char) ( chars[ index ] ^ ( 134 ^ mask ) );
            index++;
        } while ( index < chars.length );
        return new String( chars ).intern();
    }

    /**
     * Computed once at class initialization and returned unchanged by every getStyleName call.
     */
    private static final String styleName = key( "" );
}
