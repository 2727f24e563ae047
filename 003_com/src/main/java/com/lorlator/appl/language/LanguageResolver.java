/*
 * Turns language codes or numeric language ids into display labels and strings. A value is first
 * tried as a code in LanguageRegistry, localized to the bundle's locale. Otherwise it is parsed as
 * an id and looked up in the language-name map from the context's configuration. Parse failures
 * fall back to the raw value.
 */
package com.lorlator.appl.language;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.util.LabelValue;
import com.lorlator.util.PlainText;

import java.util.Map;
import java.util.ResourceBundle;

public class LanguageResolver {

    /**
     * The code takes precedence; the numeric id is used only for LearningObject entities, and
     * anything else yields PlainText.EMPTY.
     */
    public static LabelValue resolveValue(final ContextManager appContext, final LocalizedEntity<?> entity) {
        final String languageTag = entity.getLanguageCode();
        final Integer languageKey = entity.getLanguageId();
        try {
            if (null != languageTag) {
                return LanguageRegistry.forCode(languageTag);
            }
            else if (entity instanceof LearningObject && null != languageKey) {
                return new PlainText(appContext.getConfiguration().getLanguageSettings().getLanguageNames().get(languageKey));
            }
            return PlainText.EMPTY;
        }
        catch (final NumberFormatException e) {
            throw unwrapError(e);
        }
    }

    /**
     * rTag wins over localizeText; when both are null the result is null.
     */
    public static String resolveLocalized(final ContextManager appContext, final ResourceBundle bundle, final String rTag, final String localizeText) {
        String localizedString = null;
        if (null != rTag) {
            localizedString = localizeSystemLanguage(bundle, rTag);
        }
        else if (null != localizeText) {
            localizedString = lookupById(appContext.getConfiguration().getLanguageSettings().getLanguageNames(), bundle, localizeText);
        }
        return localizedString;
    }

    /**
     * If "7" matches no registry code, it is parsed as id 7 and mapped through the name map; an
     * unmatched non-numeric value is returned unchanged.
     */
    public static String localizeOrFallback(final ContextManager appContext, final ResourceBundle bundle, final String value) {
        try {
            if (null == value) {
                return null;
            }
            String localized = localizeSystemLanguage(bundle, value);
            if (null == localized) {
                localized = lookupById(appContext.getConfiguration().getLanguageSettings().getLanguageNames(), bundle, value);
            }
            return localized;
        }
        catch (final NumberFormatException e) {
            throw unwrapError(e);
        }
    }

    public static String localizeSystemLanguage(final ResourceBundle bundle, final String value) {
        final SystemLanguage language = LanguageRegistry.forCode(value);
        // Null when the registry has no language for this code.
        return (null == language) ? null : language.localize(bundle.getLocale());
    }

    private static NumberFormatException unwrapError(final NumberFormatException e) {
        // The same exception is returned, so callers rethrow the original unchanged.
        return e;
    }

    // Treats the value as a numeric language id; non-numeric values are returned unchanged.
    public static String lookupById(final Map<Integer, String> langMap, final ResourceBundle bundle, final String value) {
        try {
            // A numeric id absent from the map yields null, e.g. "42" with no entry 42.
            return langMap.get(Integer.parseInt(value));
        }
        catch (NumberFormatException ex) {
            return value;
        }
    }
}
