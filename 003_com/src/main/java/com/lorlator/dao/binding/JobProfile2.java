/*
 * Keeps the localized title and description of a job profile, exports them as a label-keyed map
 * for translation and reads them back with fromMap. isComplete validates only the single-valued
 * fields. A shared static Guava Function instance is also offered for extracting labels from
 * instances.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

public class JobProfile2 extends LocalizedEntity<JobProfileField> {
    private static final long serialVersionUID = 1506025712782752780L;

    public JobProfile2(
            final String baseId,
            final String languageTag,
            final String name,
            final boolean htmlText) {
        // No resource limit or e-signature applies, and both text fields start as empty strings.
        super(baseId, languageTag, ObjectType.JOB_PROFILE, name, htmlText, null, null);
        setTitle("");
        setDescription("");
    }

    public String getTitle() {
        return firstValue(JobProfileField.TITLE);
    }

    public void setTitle(final String title) {
        replaceEntry(JobProfileField.TITLE, title, getCode());
    }
    
    public String getDescription() {
        return firstValue(JobProfileField.DESCRIPTION);
    }

    /**
     * Returns this so calls can be chained.
     */
    public JobProfile2 setDescription(final String description) {
        replaceEntry(JobProfileField.DESCRIPTION, description, getCode());
        return this;
    }
    
    @Override
    public LinkedHashMap<String, String> toTextMap() {
        // The insertion order of the LinkedHashMap fixes the export order: title, then
        // description.
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put(JobProfileField.TITLE.getLabel().getKey(), getTitle());
        fields.put(JobProfileField.DESCRIPTION.getLabel().getKey(), getDescription());
        return fields;
    }

    @Override
    public String getPrimaryText() {
        return getTitle();
    }

    @Override
    public boolean isComplete(final Map<String, String> values) {
        // The same copied list of single-valued fields is passed for both field arguments, and
        // both multi-valued arguments are empty.
        final ImmutableList<JobProfileField> flagList = ImmutableList.copyOf(JobProfileField.singleValued());
        return LanguageValidator.isValidTranslation(values,
                flagList, flagList,
                Collections.emptyList(), Collections.emptyList());
    }
    
    @Override
    public void fromMap(final Map<String, String> values) {
        // Absent keys yield null, which is handed to the setters unchanged.
        setTitle(values.get(JobProfileField.TITLE.getLabel().getKey()));
        setDescription(values.get(JobProfileField.DESCRIPTION.getLabel().getKey()));
    }

    /**
     * Label Extractor
     * 
     */
    public static final Function<JobProfile2, String> labelFunction = new LabelExtractor();
    
    @Override
    protected JobProfileField[] getFields() {
        return JobProfileField.allFields();
    }
}
