/*
 * Gson type token capturing Map<String, ReportOptions> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.newreports.ReportOptions;

import java.util.Map;

final class ReportOptionsMapToken extends TypeToken<Map<String, ReportOptions>> {
}
