/*
 * Learning-record endpoint that is always enabled. handle resolves a user name from the second
 * argument and passes it with the extracted parameters to ActionPageFactory.handleLearningAction.
 */
package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

class LearningRecordPage implements Endpoint {
    final ActionPageFactory owner;

    LearningRecordPage(ActionPageFactory owner)
    {
        this.owner = owner;
    }
    @Override
    public final ActionResult handle(Map<String, String[]> params, String encoding)
    {
        // The final argument is null, where the career page supplies a request parameter value, so
        // this action gets no extra value.
        return ActionPageFactory.handleLearningAction(owner, ActionPageFactory.extractParameters(params),
            ActionPageFactory.lookupUserName(owner, encoding), null);
    }
    @Override
    public final String getPathPrefix()
    {
        return "";
    }
    @Override
    public final boolean isEnabled()
    {
        return true;
    }
    @Override
    public final ActionCategory getCategory()
    {
        return ActionCategory.LEARNING_RECORD_AND_ENROLLMENT_ACTIONS;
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
