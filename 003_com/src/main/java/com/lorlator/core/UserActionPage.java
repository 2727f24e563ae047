/*
 * User-action endpoint. handle passes the owner, the second argument and the extracted parameters
 * to ActionPageFactory.createUserActionHandler. Unlike the other pages, it has a non-empty path
 * prefix taken from label, and its enabled state comes from configuration.
 */
package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

class UserActionPage implements Endpoint {
    /**
     * Path prefix returned by getPathPrefix; it is set once in the static initializer and shared
     * by all instances.
     */
    private static final String label;
    final ActionPageFactory owner;

    static
    {
        char[] codeletters = "".toCharArray();
        int limit = codeletters.length;

        // each character is xor-ed with the seed and a key picked by its position
        int i = 0;
        int k = 109;
        do
        {
            codeletters[i] = (char) (codeletters[i] ^ (k ^ ((i % 7 == 6) ? 70 : (i % 7 == 5) ? 15 : (i % 7 == 4) ? 77 : (i % 7 == 3) ? 173 : (i % 7 == 2) ? 103 : (i % 7 == 1) ? 109 : (i % 7 == 0) ? 57 : i % 7)));
            ++i;
        }
        while (i < limit);
        label = new String(codeletters).intern();
    }

    UserActionPage(ActionPageFactory owner)
    {
        this.owner = owner;
    }
    @Override
    public final ActionResult handle(Map<String, String[]> params, String encoding)
    {
        // Same argument order as the exam pages: the second argument goes in unchanged, ahead of
        // the parameters.
        return ActionPageFactory.createUserActionHandler(owner, encoding, ActionPageFactory.extractParameters(params));
    }
    @Override
    public final String getPathPrefix()
    {
        return label;
    }
    @Override
    public final boolean isEnabled()
    {
        // The setting is read through owner.context on every call rather than cached here. Returns
        // false only when user actions are configured as disabled, and true otherwise.
        if (owner.context.getConfiguration().getUserSettings().isUserActionsDisabled())
        {
            return false;
        }

        return true;
    }
    @Override
    public final ActionCategory getCategory()
    {
        return ActionCategory.USER_ACTIONS;
    }
    @Override
    public final List<ContentType> getContentTypes()
    {
        return Collections.emptyList();
    }
    @Override
    public final ContentKind getRole()
    {
        return ContentKind.DEFAULT;
    }
}
