package com.lorlator.appl.keyfunctions;

import com.lorlator.format.TitleFormat;
import com.lorlator.appl.Course;
import com.lorlator.util.Factory;
import com.lorlator.util.TitleArgs;

final class ItemKeyFunction implements Factory<Course, String> {
    final TitleFormat formatter;

    ItemKeyFunction(TitleFormat formatter) {
        this.formatter = formatter;
    }

    @Override
    public final String apply(Course item) {
        return formatter.format(new TitleArgs(item.getTitle(), item.getCode()), false);
    }
}
