package com.lorlator.appl.esignature;

import com.lorlator.util.Pair;

import java.util.EnumMap;
import java.util.Map;

/**
 * The e-signature settings a course module keeps in its settings text, one a line:
 * {@code SETTING=status|text}. A setting the text does not name is inherited from the organization.
 */
public final class ModuleSettings {

	private ModuleSettings() {
	}

	/** Each setting's status code and text. */
	public static Map<ESignatureConfig, Pair<String, String>> parse(String settings) {
		Map<ESignatureConfig, Pair<String, String>> result = new EnumMap<ESignatureConfig, Pair<String, String>>(ESignatureConfig.class);
		// Every setting starts as inherited with empty text, so the map holds all constants even
		// for null or empty settings.
		for (ESignatureConfig config : ESignatureConfig.values())
			result.put(config, Pair.of(SignatureStatus.INHERITED.getCode(), ""));
		if (settings == null)
			return result;
		for (String line : settings.split("\n")) {
			int equals = line.indexOf('=');
			// Lines without '=' are skipped.
			if (equals < 0)
				continue;
			String name = line.substring(0, equals).trim();
			String value = line.substring(equals + 1);
			int bar = value.indexOf('|');
			for (ESignatureConfig config : ESignatureConfig.values()) {
				if (config.name().equals(name))
					result.put(config, bar < 0 ? Pair.of(value.trim(), "") : Pair.of(value.substring(0, bar).trim(), value.substring(bar + 1)));
			}
		}
		return result;
	}
}
