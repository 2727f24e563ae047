/*
 * Turns each pair of a timestamp range and a phase into a CalendarEvent, as a Guava Function that
 * can be applied across a collection of such pairs. Fields set once at construction supply the
 * texts, the content item and the booking source shared by every event it produces, so only the
 * period and phase differ between calls. The period is formatted in the source's time zone, and
 * the phase picks between the resolver's period label and a class-wide fallback label.
 */
package com.lorlator.appl.calendar;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.content.model.ContentItem;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Timestamp;

class EventMapper implements Function<Pair<Range<Timestamp>, Phase>, CalendarEvent> {

    final ContentKind resolver;
    final String title;
    final String label;
    final String category;
    final String description;
    /**
     * Content item whose name, id, summary and path suffix are copied into every event, so it must
     * be non-null when apply runs.
     */
    final ContentItem builder;
    final String path;
    /**
     * Used only for its time zone when formatting each period.
     */
    final BookingSource source;
    final String headerText;
    final String footerText;
    final String linkText;
    final String emptyText;
    final String helpText;

    /**
     * Label given to any phase other than EVENT_PERIOD; set once in the static initializer and
     * interned.
     */
    private static final String fallback;

    static {
        // the literal is stored obfuscated and decoded once when the class loads
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 174;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 89;
                    break;
                case 4:
                    key = 215;
                    break;
                case 5:
                    key = 153;
                    break;
                default:
                    key = 174;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (134 ^ key));
            index++;
        } while (index < chars.length);
        fallback = new String(chars).intern();
    }

    EventMapper(
            ContentKind resolver,
            String title,
            String label,
            String category,
            String description,
            ContentItem builder,
            String path,
            BookingSource source,
            String headerText,
            String footerText,
            String linkText,
            String emptyText,
            String helpText) {

        this.resolver = resolver;
        this.title = title;
        this.label = label;
        this.category = category;
        this.description = description;
        this.builder = builder;
        this.path = path;
        this.source = source;
        this.headerText = headerText;
        this.footerText = footerText;
        this.linkText = linkText;
        this.emptyText = emptyText;
        this.helpText = helpText;
    }

    @Override
    public CalendarEvent apply(Pair<Range<Timestamp>, Phase> input) {

        // Only the period and phase come from the input; every other value comes from the fields,
        // so one mapper yields events that differ only in these two.
        final Range<Timestamp> period = input.first;
        final Phase phase = input.second;
        return new CalendarEvent(

                resolver,
                title,
                null,
                label,
                category,
                description,
                builder.getName(),
                null,
                false,
                false,
                null,
                path,
                resolver.getBasePath() + builder.getPathSuffix(),
                builder.getId(),
                ContentKind.formatPeriod(resolver, period, source.getTimeZone()),
                phase == Phase.EVENT_PERIOD ? resolver.getPeriodLabel() : fallback,
                resolver.getStyleClass(),
                builder.getSummary(),
                "",
                headerText,
                footerText,
                linkText,
                "",
                emptyText,
                helpText,
                Optional.of(phase));
    }
}
