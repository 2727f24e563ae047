/*
 * Binds a catalog's localized title and description to the text-cell store inherited from
 * LocalizedEntity, keyed by CatalogField. Each setter replaces the one cell of its field, tagged
 * with the entity's code, and each getter reads the first cell back or an empty string. toTextMap
 * and fromMap move both texts to and from a plain key/value map using the text-field keys.
 * isComplete checks a language map against the catalog's text fields and also rejects the one
 * excluded code.
 */
package com.lorlator.dao.binding;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

public class CatalogEntity extends LocalizedEntity<CatalogField> {

	private static final long	serialVersionUID	= 5978632742369598059L;
	
	/**
	 * A catalog whose code equals this value is never reported complete by isComplete.
	 */
	static private final String EXCLUDED_CODE;

	static {
		// decode the obfuscated literal
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 110;
				break;
			case 1:
				mask = 216;
				break;
			case 2:
				mask = 102;
				break;
			case 3:
				mask = 54;
				break;
			case 4:
				mask = 218;
				break;
			case 5:
				mask = 39;
				break;
			default:
				mask = 133;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (225 ^ mask));
			pos++;
		} while (pos < length);
		EXCLUDED_CODE = new String(chars).intern();
	}
	
	public CatalogEntity(String title, String code, String languageTag, boolean enabled, ESignature2 signature) {

		super(title, code, ObjectType.CATALOG, languageTag, enabled, null, signature);
	}

	public String getTitleText() {

		return firstValue(CatalogField.TITLE);
	}

	public void setTitleText(String title) {

		// replaceEntry drops any earlier title cell first, so only one title is kept, and a null
		// title is stored as an empty string.
		replaceEntry(CatalogField.TITLE, title, getCode());
	}

	public String getDescription() {

		return firstValue(CatalogField.DESCRIPTION);
	}

	public void setDescription(String fullDescription) {

		replaceEntry(CatalogField.DESCRIPTION, fullDescription, getCode());
	}

	@Override
	public LinkedHashMap<String, String> toTextMap() {

		LinkedHashMap<String, String> textMap = new LinkedHashMap<String, String>();

		// The LinkedHashMap keeps insertion order, so the title always comes before the
		// description in the result.
		textMap.put(CatalogField.TITLE.getTextField().getKey(), getTitleText());
		textMap.put(CatalogField.DESCRIPTION.getTextField().getKey(), getDescription());

		return textMap;
	}

	@Override
	public String getPrimaryText() {

		return getTitleText();
	}

	@Override
	public boolean isComplete(Map<String, String> languageFields) {

		return LanguageValidator.isValidTranslation(languageFields, CatalogField.textFields(), CatalogField.textFields(), Collections.emptyList(), Collections.emptyList()) && !isExcludedCode();
	}

	private boolean isExcludedCode() {

		return EXCLUDED_CODE.equals(getCode());
	}

	@Override
	public void fromMap(Map<String, String> dialogFields) {

		// A key missing from dialogFields gives null, which replaceEntry stores as an empty string
		// rather than removing the field.
		setTitleText(dialogFields.get(CatalogField.TITLE.getTextField().getKey()));
		setDescription(dialogFields.get(CatalogField.DESCRIPTION.getTextField().getKey()));
	}
	
	@Override
	protected CatalogField[] getFields() {

		return CatalogField.allFields();
	}
}
