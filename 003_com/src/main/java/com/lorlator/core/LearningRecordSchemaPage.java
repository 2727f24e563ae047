/*
 * Learning-record endpoint that serves a schema. handle ignores both the request parameters and
 * the second argument, and returns whatever ActionPageFactory.createSchemaHandler builds from the
 * owner and the SchemaFactory given at construction. Among these pages it is the only one whose
 * role is not ContentKind.DEFAULT.
 */
package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;
import javax.xml.validation.SchemaFactory;

class LearningRecordSchemaPage implements Endpoint {
    /**
     * Text of the role URI; it is set once in the static initializer and parsed on every getRole
     * call.
     */
    private static final String uriText;
    /**
     * Supplied by the creator and passed unchanged to createSchemaHandler on every request.
     */
    final SchemaFactory schemaFactory;
    final ActionPageFactory owner;

    static
    {
        char[] codeletters = "".toCharArray();
        int limit = codeletters.length;

        // each character is xor-ed with the seed and a key picked by its position
        int i = 0;
        int k = 136;
        do
        {
            codeletters[i] = (char) (codeletters[i] ^ (k ^ ((i % 7 == 6) ? 178 : (i % 7 == 5) ? 76 : (i % 7 == 4) ? 56 : (i % 7 == 3) ? 219 : (i % 7 == 2) ? 178 : (i % 7 == 1) ? 28 : (i % 7 == 0) ? 45 : i % 7)));
            ++i;
        }
        while (i < limit);
        uriText = new String(codeletters).intern();
    }

    LearningRecordSchemaPage(ActionPageFactory owner, SchemaFactory schemaFactory)
    {
        this.owner = owner;
        this.schemaFactory = schemaFactory;
    }
    @Override
    public final ActionResult handle(Map<String, String[]> params, String encoding)
    {
        // Nothing from the request is consulted, so every call builds the handler from the same
        // two inputs.
        return ActionPageFactory.createSchemaHandler(owner, schemaFactory);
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
        // A new ContentKind is built on each call. URI.create throws IllegalArgumentException if
        // uriText is not valid URI syntax.
        return new ContentKind(URI.create(uriText));
    }
}
