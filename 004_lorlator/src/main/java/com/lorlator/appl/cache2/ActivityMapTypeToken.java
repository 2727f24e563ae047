/*
 * Gson type token capturing Map<String, Progress> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.ab.progress.Progress;

import java.util.Map;

final class ActivityMapTypeToken extends TypeToken<Map<String, Progress>> {}
