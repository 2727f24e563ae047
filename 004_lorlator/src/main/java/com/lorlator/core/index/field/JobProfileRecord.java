/*
 * Immutable snapshot of a job profile used for indexing. Key, code, active flag, title and order
 * are copied from an entity or passed in directly, and the language bundles are handed to the
 * LocalizedEntity base. Field classes read these getters when writing documents, and the order
 * number also serves as the catalog id and the order key.
 */
package com.lorlator.core.index.field;

import com.google.common.base.Function;
import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.selection.model.JobProfileEntity;

import java.util.Collection;

public class JobProfileRecord extends LocalizedEntity<JobProfileContent> {

    /**
     * Guava Function that builds records from entities.
     */
    public static final Function<JobProfileEntity, JobProfileRecord> FACTORY = new ActionMetadata();

    private final String key;
    private final String code;
    private final boolean active;
    private final String title;
    private final int order;

    public JobProfileRecord(JobProfileEntity o) {
        // Delegates to the full constructor; note that its argument order (key, order, code,
        // active, title) differs from the order of the fields.
        this(o.getKey(), o.getOrder(), o.getCode(),
             o.isActive(), o.getTitle(),
             o.getLanguageBundles());
    }

    /**
     * Public constructor.
     */
    public JobProfileRecord(String key, int order, String code, boolean active, String title, Collection<JobProfileContent> languageBundles) {
        this.key = key;
        this.order = order;
        this.code = code;
        this.active = active;
        this.title = title;
        // The bundles are kept by the base class, not in a field of this class.
        setLanguageBundles(languageBundles);
    }

   /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * @return the code
     */
    public final String getCode() {
        return code;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the active
     */
    public final boolean isActive() {
        return active;
    }

	public int getOrder() {
		return order;
	}

    @Override
    public String getOrderKey() {
        // The order number as decimal text; for example, order 42 gives "42".
        return String.valueOf(getOrder());
    }
}
