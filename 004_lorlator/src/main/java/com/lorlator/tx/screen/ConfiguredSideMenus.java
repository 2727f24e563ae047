/*
 * Configured navigation menu for the side position. It supplies the layout style sheet at index 1
 * and a menu name held in a constant that the static initializer builds;
 * AbstractConfiguredMenus.execute does the rest.
 */
package com.lorlator.tx.screen;

import com.lorlator.screen.Layout;

public class ConfiguredSideMenus extends AbstractConfiguredMenus
{
    private static final String sideMenuName;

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
                    mask = 68;
                    break;
                case 1:
                    mask = 186;
                    break;
                case 2:
                    mask = 132;
                    break;
                case 3:
                    mask = 198;
                    break;
                case 4:
                    mask = 143;
                    break;
                case 5:
                    mask = 210;
                    break;
                default:
                    mask = 85;
                    break;
            }
            // Position i uses the mask for i % 7 combined with 14; for example 14 ^ 68 = 74 at
            // position 0.
            chars[i] = (char) (chars[i] ^ (14 ^ mask));
            i++;
        }
        while (i < chars.length);
        sideMenuName = new String(chars).intern();
    }

    @Override
    protected String resolveStyleSheet(Layout layout)
    {
        // ConfiguredTopMenus asks the same layout for index 0 instead of 1.
        return layout.getStyleSheet(1);
    }

    @Override
    protected String getMenuName()
    {
        return sideMenuName;
    }

}
