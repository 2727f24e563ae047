/*
 * Exam endpoint with the same behaviour as ExamDefaultPageD: always enabled, with an empty path
 * prefix and the default role. Requests go to ActionPageFactory.createExamHandler.
 */
package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;

import java.util.Collections;
import java.util.Map;

import javax.mail.internet.ContentType;

class ExamDefaultPageE implements Endpoint {
    final ActionPageFactory owner;

    ExamDefaultPageE(ActionPageFactory owner)
    {
        this.owner = owner;
    }
    @Override
    public final Iterable<ContentType> getContentTypes()
    {
        // Declared as Iterable, matching ExamDefaultPageD; the empty list satisfies the return
        // type.
        return Collections.emptyList();
    }
    @Override
    public final ContentKind getRole()
    {
        return ContentKind.DEFAULT;
    }
    @Override
    public final ActionResult handle(Map<String, String[]> params, String encoding)
    {
        // Passes the second argument through unchanged, before the extracted parameters.
        return ActionPageFactory.createExamHandler(owner, encoding, ActionPageFactory.extractParameters(params));
    }
    @Override
    public final boolean isEnabled()
    {
        return true;
    }
    @Override
    public final String getPathPrefix()
    {
        return "";
    }
    @Override
    public final ActionCategory getCategory()
    {
        return ActionCategory.EXAM_ACTIONS;
    }
}
