/*
 * Describes a learning object whose title and description are stored in a language translations
 * bundle under BundleKey entries, while its source is kept in a plain field. The learning id,
 * which is also the code, is the bundle's language id and is set when a constructor creates the
 * bundle. toRecord and the AttributeValue constructor convert the object to and from a record of
 * title, source and id.
 */
package com.lorlator.appl;

import com.lorlator.appl.language.Bundled;
import com.lorlator.appl.language.LanguageTranslations;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.util.AttributeValue;

import java.io.Serializable;

public class LearningObject implements Bundled, Serializable {

	private static final long serialVersionUID = 7274672114734338709L;

	private LanguageTranslations<BundleKey> bundle = null;

	private String source = null;

	/**
	 * Leaves the bundle null, so setBundle must be called before any method that reads or writes
	 * the bundle.
	 */
	public LearningObject() {
	}

	public LearningObject(String languageId) {
                bundle = new LanguageTranslations<BundleKey>( languageId );
	}

	public LearningObject(String languageId, String source, String courseName) {

		this.bundle = new LanguageTranslations<BundleKey>( languageId );

		this.setTitle( courseName );
		this.setSource( source );

	}

	/**
	 * Uses attr.learningId for the bundle's language id, then stores the title, the source and the
	 * description passed in separately.
	 */
	public LearningObject(AttributeValue attr, String description) {

		this.bundle = new LanguageTranslations<BundleKey>(attr.learningId);

		this.setTitle( attr.title );
		this.setSource( attr.source );
		this.setDescription( description );
	}

	public String getLearningId() {
            return this.bundle.getLanguageId();
        }

	/** The code the learning object is looked up by: its learning id. */
	public String getCode() {
		return getLearningId();
	}

        public String getTitle() {
            return this.bundle.getString(BundleKey.TITLE);
        }

        public void setTitle(String title) {
            this.bundle.putString(BundleKey.TITLE, title);
        }

        /**
         * The record holds only title, source and id, so the description is not kept; building a
         * LearningObject back from the record needs the description passed in again.
         */
        public AttributeValue toRecord() {
                return new AttributeValue( this.getTitle(), this.getSource(),  this.getLearningId() );
        }

        public String getDescription() {
            return this.bundle.getString(BundleKey.DESCRIPTION);
        }

        public void setDescription(String description) {
            this.bundle.putString(BundleKey.DESCRIPTION, description);
        }

        public String getAlternativeTitle() {
            return this.bundle.getDescription();
        }

        public void setLearningId(String learningId) {
            this.bundle.setDescription( learningId);
        }

        public String getKey() {
            return this.bundle.getDisplayName();
        }

        @Override
        public LanguageTranslations<BundleKey> getBundle() {
            return this.bundle;
        }

        public void setSource(String source) {
                this.source = source;
        }

        public String getSource() {
                return this.source;
        }

    public void setBundle( LanguageTranslations<BundleKey> bundle ) {
        this.bundle = bundle;
    }

}
