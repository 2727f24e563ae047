/*
 * Stores the localized title, teaser, text, picture reference and download URL of a news item in
 * the LocalizedEntity entries. These are exchanged with a map keyed by ReportFlags keys, and
 * toTextMap and fromMap use the same five keys in the same order. isComplete only asks that all
 * five keys are present. The picture helpers resolve the stored picture reference into a URL
 * through the supplied Info, and formatText returns the body either formatted by StringUtil2 or
 * made null-safe.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Strings;
import com.lorlator.core.Info;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.Validate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.appl.language.bundle.ReportFlags;
import com.lorlator.objects.ObjectType;

public class News extends LocalizedEntity<NewsField> {
    private static final long serialVersionUID = -6173350658530396566L;

    public News(
            final String baseId,
            final String languageTag,
            final String name,
            final boolean htmlText) {
        // This constructor sets none of the text fields; they get entries when a setter or fromMap
        // runs.
        super(baseId, languageTag, ObjectType.NEWS, name, htmlText, null, null);
    }

    public News(
            final String baseId,
            final String languageTag,
            final String name,
            final boolean htmlText,
            final String title,
            final String teaser,
            final String text,
            final String picture,
            final String downloadUrl) {
        super(baseId, languageTag, ObjectType.NEWS, name, htmlText, null, null);
       
        // stripToEmpty trims surrounding whitespace and turns null into "", so "  Hi " is stored
        // as "Hi" and a null teaser as an empty string.
        setTitle(StringUtils.stripToEmpty(title));
        setTeaser(StringUtils.stripToEmpty(teaser));
        setText(StringUtils.stripToEmpty(text));
        setPicture(StringUtils.stripToEmpty(picture));
        setDownloadUrl(StringUtils.stripToEmpty(downloadUrl));
    }
    
    /**
     * The id of the news item: the base id it was created with.
     */
    public String getId() {
        return super.getTitle();
    }

    public String getTitle() {
        return firstValue(NewsField.TITLE);
    }

    public void setTitle(final String title) {
        replaceEntry(NewsField.TITLE, title, getCode());
    }

    public String getTeaser() {
        return firstValue(NewsField.TEASER);
    }

    public void setTeaser(final String teaser) {
        replaceEntry(NewsField.TEASER, teaser, getCode());
    }
    
    public String getText() {
        return firstValue(NewsField.TEXT);
    }

    public void setText(final String text) {
        replaceEntry(NewsField.TEXT, text, getCode());
    }
    
    public String getPicture() {
        return firstValue(NewsField.PICTURE);
    }

    public void setPicture(final String picture) {
        replaceEntry(NewsField.PICTURE, picture, getCode());
    }
    
    public String getDownloadUrl() {
        return firstValue(NewsField.DOWNLOAD_URL);
    }

    public void setDownloadUrl(final String downloadUrl) {
        replaceEntry(NewsField.DOWNLOAD_URL, downloadUrl, getCode());
    }
    
    @Override
    public LinkedHashMap<String, String> toTextMap() {
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put(ReportFlags.TITLE.getKey(), getTitle());
        fields.put(ReportFlags.TEASER.getKey(), getTeaser());
        fields.put(ReportFlags.TEXT.getKey(), getText());
        fields.put(ReportFlags.PICTURE.getKey(), getPicture());
        fields.put(ReportFlags.DOWNLOADURL.getKey(), getDownloadUrl());
        return fields;
    }
    
	/*
	 * Is Complete
	 */
	@Override
	public boolean isComplete(final Map<String, String> booklet) {
		// Only presence is checked, so a key mapped to null or to an empty string still counts.
		if (booklet.containsKey(ReportFlags.TITLE.getKey())
				&& booklet.containsKey(ReportFlags.TEASER.getKey())
				&& booklet.containsKey(ReportFlags.TEXT.getKey())
				&& booklet.containsKey(ReportFlags.PICTURE.getKey())
				&& booklet.containsKey(ReportFlags.DOWNLOADURL.getKey())) {
			return true;
		}
		return false;
	}
	
	/*
	 * From Map
	 */	
	@Override
	public void fromMap(final Map<String, String> values) {
		// A missing key hands null to its setter.
		setTitle(values.get(ReportFlags.TITLE.getKey()));
		setTeaser(values.get(ReportFlags.TEASER.getKey()));
		setText(values.get(ReportFlags.TEXT.getKey()));
		setPicture(values.get(ReportFlags.PICTURE.getKey()));
		setDownloadUrl(values.get(ReportFlags.DOWNLOADURL.getKey()));
	}
	
	/**
	 * Get Picture
	 */
	private final  String resolvePictureUrl(Info info) {
		// Info turns the stored picture reference into a URL.
		return info.getReferenceFileUrl(getPicture());		
	}
	
	public final boolean hasPictureFile(Info info) {
		// Returns true when that URL is not blank according to Validate.isBlank.
		return !Validate.isBlank(resolvePictureUrl(info));
	}
	
	public final String getTrimmedPictureUrl(Info info) {
		// A null or empty picture returns "" without asking Info, while a whitespace-only picture
		// is still resolved and the result trimmed.
		if ((getPicture() == null) || getPicture().isEmpty()) {
			return "";
		} else {
			return resolvePictureUrl(info).trim();
		}
	}
	
    public final String formatText(boolean forceBlankLineFeat) {
        // With the flag set, the text goes through StringUtil2.format; without it, a null text
        // becomes "" and anything else is returned unchanged.
        return forceBlankLineFeat ? StringUtil2.format(getText()) : Strings.nullToEmpty(getText());
    }
    
    /**
     * Get Primary Text
     */
    @Override
	public String getPrimaryText() {
		return getTitle();
	}
    
    @Override
	protected NewsField[] getFields() {
		return NewsField.allFields();
	}

}
