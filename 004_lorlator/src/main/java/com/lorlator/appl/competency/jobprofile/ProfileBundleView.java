/*
 * Renders a read-only page whose body is a single paragraph holding a resource-bundle string. The
 * static initializer computes the bundle key once, and formatBody looks it up in the page's
 * bundle. The page has no help link and refuses every input.
 */
package com.lorlator.appl.competency.jobprofile;

import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import org.apache.ecs.html.P;

final class ProfileBundleView extends BasePage {
    private static final String bundleKey;


    // decodes the resource bundle key
    static {
        char[] chars = "".toCharArray();
        char[] buffer = chars;
        int length = chars.length;

        // Transforms each character in place: XORs it with 8 and with one of seven constants,
        // chosen by the index modulo 7, so position 7 reuses the key of position 0.
        for(int index = 0; length > index; ++index) {
            char original = buffer[index];
            char decoded = original;
            switch(index % 7) {
                case 0:
                    decoded = (char)(original ^ 8 ^ 44);
                    break;
                case 1:
                    decoded = (char)(original ^ 8 ^ 57);
                    break;
                case 2:
                    decoded = (char)(original ^ 8 ^ 32);
                    break;
                case 3:
                    decoded = (char)(original ^ 8 ^ 56);
                    break;
                case 4:
                    decoded = (char)(original ^ 8 ^ 90);
                    break;
                case 5:
                    decoded = (char)(original ^ 8 ^ 13);
                    break;
                default:
                    decoded = (char)(original ^ 8 ^ 236);
            }

            buffer[index] = decoded;
        }

        // Interns the result so that every page instance shares one key string.
        bundleKey = (new String(buffer)).intern();
    }

    ProfileBundleView(boolean isDevelopment) {
        super(isDevelopment);
    }

    protected String getHelpLink(ViewContext pageContext) {
        return null;
    }

    protected boolean isValidInput(ViewContext pageContext, String input) {
        return false;
    }

    protected boolean isReadOnly() {
        return true;
    }

    @Override
    protected void formatBody(ViewContext pageContext) {

        // Looks the key up in the bundle of the current page context, so the text follows that
        // context's locale.
        pageContext.getPageBuffer().append(
                (new P()).setTagText(pageContext.getBundle().getString(bundleKey)));

    }

}
