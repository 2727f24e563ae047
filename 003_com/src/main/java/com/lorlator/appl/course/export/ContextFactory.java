package com.lorlator.appl.course.export;

import com.lorlator.util.LabelValue;

/**
 * Factory for retrieving contexts values, in label/value pairs.
 */
public interface ContextFactory {

    public LabelValue resolve(ExportContext ctx);

}
