/*
 * Gson type token capturing List<ReportStrings> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.selection.report.ReportStrings;

import java.util.List;

final class ResultListTypeToken extends TypeToken<List<ReportStrings>> {}
