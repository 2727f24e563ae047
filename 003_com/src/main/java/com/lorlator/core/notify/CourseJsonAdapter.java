/*
 * Converts a CourseOffering to and from its JSON form for the Holder base, which receives the node
 * name. Decoding turns an absent element into null and otherwise parses it as a JSON object.
 * Encoding writes JsonNull for a null course.
 */
package com.lorlator.core.notify;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.util.cache.factory.Holder;

import java.util.Optional;

final class CourseJsonAdapter extends Holder<CourseOffering> {
    CourseJsonAdapter(String nodeName) {
        super(nodeName);
    }

    @Override
    protected CourseOffering decode(Optional<JsonElement> element) {
        return element.map(CourseJsonAdapter::fromJson)
                .orElse(null);
    }

    private static CourseOffering fromJson(JsonElement element) {
        // getAsJsonObject throws when the element is not a JSON object, for example an array or a
        // primitive.
        return CourseOffering.fromJson(element.getAsJsonObject());
    }

    @Override
    protected JsonElement encode(CourseOffering course) {
        return course == null ? JsonNull.INSTANCE : course.toJson();
    }
}
