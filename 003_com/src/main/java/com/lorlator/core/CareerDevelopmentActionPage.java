/*
 * Career-development endpoint. handle passes four things to
 * ActionPageFactory.createCareerDevelopmentHandler: the owner, the extracted parameters, a user
 * name resolved from the second argument, and one parameter fetched by name without regard to
 * case. The page has an empty path prefix, declares no content types and uses the default role.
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

class CareerDevelopmentActionPage implements Endpoint {
    /**
     * Name of the extra request parameter that handle looks up; it is set once in the static
     * initializer.
     */
    private static final String paramName;
    final ActionPageFactory owner;

    static
    {
        char[] codeletters = "".toCharArray();
        int limit = codeletters.length;

        // each character is xor-ed with the seed and a key picked by its position
        int i = 0;
        int k = 149;
        do
        {
            codeletters[i] = (char) (codeletters[i] ^ (k ^ ((i % 7 == 6) ? 52 : (i % 7 == 5) ? 33 : (i % 7 == 4) ? 230 : (i % 7 == 3) ? 31 : (i % 7 == 2) ? 216 : (i % 7 == 1) ? 76 : (i % 7 == 0) ? 46 : i % 7)));
            ++i;
        }
        while (i < limit);
        paramName = new String(codeletters).intern();
    }

    CareerDevelopmentActionPage(ActionPageFactory owner)
    {
        this.owner = owner;
    }
    @Override
    public final ActionResult handle(Map<String, String[]> params, String encoding)
    {
        // The second handle argument is given to lookupUserName as the user identifier. The value
        // read under paramName goes last, where LearningRecordPage passes null.
        return ActionPageFactory
            .createCareerDevelopmentHandler(owner, ActionPageFactory.extractParameters(params),
                ActionPageFactory.lookupUserName(owner, encoding), Servlets
                    .getParameterIgnoreCase(params, paramName));
    }
    @Override
    public final String getPathPrefix()
    {
        return "";
    }
    @Override
    public final boolean isEnabled()
    {
        // Unconditionally false, unlike the other pages here, so this endpoint always reports
        // itself disabled.
        return false;
    }
    @Override
    public final ActionCategory getCategory()
    {
        return ActionCategory.CAREER_DEVELOPMENT_ACTIONS;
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
