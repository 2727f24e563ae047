/*
 * Describes a career-development endpoint that reports itself disabled, with an empty path prefix,
 * no content types and the standard content kind, and that forwards each request to static helpers
 * on its owning page factory. Its handler hands the factory the extracted request parameters, a
 * user name looked up from the path remainder, and one parameter read regardless of case, and the
 * factory builds the result.
 */
package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;
import com.lorlator.servlet.Servlets;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

/**
 * Endpoint for career development actions.
 */
class CareerActionsEndpoint implements Endpoint {

    /**
     * Creates the career actions endpoint for the owning page factory.
     *
     * @param pageFactory the factory that builds the page
     */
    CareerActionsEndpoint(ActionPageFactory pageFactory) {
        // Kept so that handle can pass the same factory into each static helper call.
        this.owner = pageFactory;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final String getPathPrefix() {
        return "";
    }

    @Override
    public final ActionCategory getCategory() {
        return ActionCategory.CAREER_DEVELOPMENT_ACTIONS;
    }

    @Override
    public final ContentKind getRole() {
        return ContentKind.STANDARD;
    }

    @Override
    public final List<ContentType> getContentTypes() {
        // The list returned is the shared immutable empty list, so callers cannot add content
        // types to it.
        return Collections.emptyList();
    }

    @Override
    public final ActionResult handle(Map<String, String[]> parms, String remainder) {

        // The remainder is used only for the user-name lookup, and the parameter named by
        // PARAMETER_NAME is matched without regard to case.
        return ActionPageFactory.createCareerDevelopmentHandler(this.owner,
                ActionPageFactory.extractParameters(parms),
                ActionPageFactory.lookupUserName(this.owner, remainder),
                Servlets.getParameterIgnoreCase(parms, PARAMETER_NAME));
    }

    /**
     * Decodes an encoded string literal with a rotating XOR key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 10;
                    break;
                case 4:
                    key = 61;
                    break;
                case 5:
                    key = 162;
                    break;
                default:
                    key = 43;
                    break;
            }
            // Each character is XORed with the fixed value combined with the key for its position,
            // so the keys repeat every seven characters.
            chars[i] = (char) (chars[i] ^ (158 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static final String PARAMETER_NAME = decode("");
    final ActionPageFactory owner;
}
