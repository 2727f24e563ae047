package com.lorlator.core.notify;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.util.cache.factory.Holder;

import java.util.Optional;

final class CourseJsonAdapter extends Holder<CourseAttempt> {
    CourseJsonAdapter(String nodeName) {
        super(nodeName);
    }

    @Override
    protected CourseAttempt decode(Optional<JsonElement> element) {
        return element.map(CourseJsonAdapter::fromJson)
                .orElse(null);
    }

    private static CourseAttempt fromJson(JsonElement element) {
        return CourseAttempt.parse(element.getAsJsonObject());
    }

    @Override
    protected JsonElement encode(CourseAttempt course) {
        return course == null ? JsonNull.INSTANCE : course.toJson();
    }
}
