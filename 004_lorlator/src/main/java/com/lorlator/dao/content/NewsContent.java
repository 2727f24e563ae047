/*
 * Holds one language's news entry under NewsKey fields: title, teaser, text, picture file name and
 * download URL. It converts the entry to and from a flat string map named by NewsField. It also
 * builds display values: a reference URL for the picture, looked up through Info, and the text,
 * formatted or not depending on whether a file is present.
 */
package com.lorlator.dao.content;

import com.google.common.base.Strings;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.fields.NewsField;
import com.lorlator.core.Info;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.StringUtil2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NewsContent extends LocalizedItem<NewsKey> {

	private static final long serialVersionUID = -6173350658530396566L;
	

	/**
	 * No field is set here; the fields stay as the base creates them.
	 */
	public NewsContent(final String collection, final String key, final String language, final boolean fallback) {
		super(collection, key, ObjectType.NEWS, language, fallback, null, null);
	}
	
	public NewsContent(final String collection, final String key, final String language, final boolean fallback,
			final String title, final String teaser, final String text, final String pictureName,
			final String downloadUrl) {
		this(collection, key, language, fallback);
		// stripToEmpty turns null into "" and trims surrounding whitespace, so "  Hello " is
		// stored as "Hello".
		setTitle(StringUtils.stripToEmpty(title));
		setTeaser(StringUtils.stripToEmpty(teaser));
		setText(StringUtils.stripToEmpty(text));
		setPicture(StringUtils.stripToEmpty(pictureName));
		setDownloadUrl(StringUtils.stripToEmpty(downloadUrl));
	}

	/**
	 * This is the only constructor that passes a position and a signature context; the others pass
	 * null for both.
	 */
	public NewsContent(String collection, String key, String language, boolean fallback, Integer position, SignatureContext context) {
		super(collection, key, ObjectType.NEWS, language, fallback, position, context);
	}

	public String getTitle() {
		return firstValue(NewsKey.TITLE);
	}

	public void setTitle(final String title) {
		replaceValue(NewsKey.TITLE, title, getKey());
	}

	public String getTeaser() {
		return firstValue(NewsKey.TEASER);
	}

	public void setTeaser(final String teaser) {
		replaceValue(NewsKey.TEASER, teaser, getKey());
	}

	public String getText() {
		return firstValue(NewsKey.TEXT); // text
	}

	public void setText(final String text) {
		replaceValue(NewsKey.TEXT, text, getKey());
	}

	/** @return picture file name */
	public String getPicture() {
		return firstValue(NewsKey.PICTURE);
	}

	public void setPicture(final String picture) {
		replaceValue(NewsKey.PICTURE, picture, getKey());
	}

	public String getDownloadUrl() {
		return firstValue(NewsKey.DOWNLOAD_URL);
	}

	public void setDownloadUrl(final String downloadUrl) {
		replaceValue(NewsKey.DOWNLOAD_URL, downloadUrl, getKey());
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(NewsField.TITLE.getName(), getTitle());
		map.put(NewsField.TEASER.getName(), getTeaser());
		map.put(NewsField.TEXT.getName(), getText());
		map.put(NewsField.PICTURE.getName(), getPicture());
		map.put(NewsField.DOWNLOADURL.getName(), getDownloadUrl());
		return map;
	}

	@Override
	public boolean isValid(final Map<String, String> params) {
		// All five names must be present as keys. The values are not checked, so a null or empty
		// value still passes.
		if (!params.containsKey(NewsField.TITLE.getName())) {
			return false;
		}
		if (!params.containsKey(NewsField.TEASER.getName())) {
			return false;
		}
		if (!params.containsKey(NewsField.TEXT.getName())) {
			return false;
		}
		if (!params.containsKey(NewsField.PICTURE.getName())) {
			return false;
		}
		if (!params.containsKey(NewsField.DOWNLOADURL.getName())) {
			return false;
		}
		return true;
	}

	@Override
	public void fillFrom(final Map<String, String> values) {
		setTitle(values.get(NewsField.TITLE.getName()));
		setTeaser(values.get(NewsField.TEASER.getName()));
		setText(values.get(NewsField.TEXT.getName()));
		setPicture(values.get(NewsField.PICTURE.getName()));
		setDownloadUrl(values.get(NewsField.DOWNLOADURL.getName()));
	}

	/**
	 * @return the reference file URL for the picture
	 */
	private final String resolveReferenceUrl(final Info info) {
		// The Info lookup gets the picture name as stored, which may be null or empty.
		return info.getReferenceFileUrl(getPicture());
	}

	public final boolean hasReferenceFile(final Info info) {
		// Resolves the URL even when no picture is set; a whitespace-only result counts as no
		// file.
		return !StringUtils.isBlank(resolveReferenceUrl(info));
	}

	public final String getReferenceUrl(final Info info) {
		// With no picture name, the Info lookup is skipped and "" is returned; otherwise the
		// resolved URL is trimmed.
		if ((getPicture() != null) && !getPicture().isEmpty()) {
			return resolveReferenceUrl(info).trim();
		}
		return "";
	}

	public final String getTextForDisplay(final boolean hasFile) {
		// With a file, the text goes through StringUtil2.format; without one it is returned as is,
		// with null shown as "".
		return hasFile ? StringUtil2.format(getText()) : Strings.nullToEmpty(getText());
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	protected NewsKey[] getFields() {
		return NewsKey.fieldValues();
	}
}
