/*
 * Configured navigation menu for the top position. It supplies the layout style sheet at index 0
 * and a menu name held in a constant that the static initializer builds;
 * AbstractConfiguredMenus.execute does the rest.
 */
package com.lorlator.tx.screen;

import com.lorlator.screen.Layout;

public class ConfiguredTopMenus extends AbstractConfiguredMenus
{
    private static final String topMenuName;

    static
    {
        char[] chars = "".toCharArray();
        int i = 0;
        // each char is XORed with a fixed key and a seven-entry mask
        do
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 171;
                    break;
                case 1:
                    mask = 165;
                    break;
                case 2:
                    mask = 208;
                    break;
                case 3:
                    mask = 255;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 115;
                    break;
                default:
                    mask = 209;
                    break;
            }
            // Position i uses the mask for i % 7 combined with 208; for example 208 ^ 171 = 123 at
            // position 0.
            chars[i] = (char) (chars[i] ^ (208 ^ mask));
            i++;
        }
        while (i < chars.length);
        topMenuName = new String(chars).intern();
    }

    @Override
    protected String resolveStyleSheet(Layout layout)
    {
        // ConfiguredSideMenus asks the same layout for index 1 instead of 0.
        return layout.getStyleSheet(0);
    }

    @Override
    protected String getMenuName()
    {
        return topMenuName;
    }

}
