/*
 * Maps a Course to a string key by formatting its title and code as a TitleAndId with the
 * formatter supplied at construction.
 */
package com.lorlator.appl.keyfunctions;

import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.appl.Course;
import com.lorlator.util.Factory;
import com.lorlator.util.TitleAndId;

final class ItemKeyFunction implements Factory<Course, String> {
    final TitleAndIdFormat formatter;

    ItemKeyFunction(TitleAndIdFormat formatter) {
        this.formatter = formatter;
    }

    @Override
    public final String apply(Course item) {
        return formatter.format(new TitleAndId(item.getTitle(), item.getCode()));
    }
}
