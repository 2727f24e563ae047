/*
 * Turns a day schedule into JSON after translating its events for display. It clones the schedule,
 * walks every event in every row of the clone and rewrites labels and attributes by event kind. It
 * then serialises the clone with the builder's time zone and the given locale. Training bookings
 * get a label from a course lookup map, facility entries get a status label, and schedule entries
 * have their details hidden when their owner is not visible to the session's selected user.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.util.ChoiceItem;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class ScheduleReportTranslator implements Function<DaySchedule, JsonValue> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder owner;
    final com.lorlator.format.Formatter converter;

    /**
     * Raw map looked up by a booking's course id; the value is cast to String and used as the
     * label key's code, so an unmapped id gives a null code.
     */
    final Map valueMap;
    final com.lorlator.config.module.calendar.view.DisplaySettings settings;
    /**
     * Decides whether details are hidden for entries that are not shared; shared entries follow
     * the display settings instead.
     */
    final boolean enabled;
    final Locale locale;

    // Constructor
    // -----------

    ScheduleReportTranslator(ScheduleBuilder owner, com.lorlator.format.Formatter converter, Map valueMap, com.lorlator.config.module.calendar.view.DisplaySettings settings, boolean enabled, Locale locale) {
        this.owner = owner;
        this.converter = converter;
        this.valueMap = valueMap;
        this.settings = settings;
        this.enabled = enabled;
        this.locale = locale;
    }

    // Public Interface
    // ----------------

    @Override
    public JsonValue apply(final DaySchedule schedule) {
        // Create a copy of the schedule
        DaySchedule copy = schedule.clone();

        // Convert the events of the copy
        for (ScheduleRow row : copy.getRows()) {
            // An event can match more than one of the instanceof checks below; each matching step
            // then runs in order on the same object.
            for (ScheduleEvent entry : row.getEvents()) {
                // Convert booking label and attributes
                if (entry instanceof TrainingBooking) {
                    // Get Entry
                    TrainingBooking booking = (TrainingBooking) entry;

                    // Build the label key
                    ChoiceItem key = new ChoiceItem(booking.getKeyCategory(), (String) valueMap.get(booking.getCourseId()));
                    // The formatted key replaces the booking's existing label; the key pairs the
                    // booking's category with the mapped course code.
                    booking.setLabel(converter.formatKey(key, false));

                    Map attributes = booking.getAttributes();
                    // A null or empty attribute map is left in place; only a non-empty map is
                    // replaced by a list.
                    if (attributes != null && !attributes.isEmpty()) {
                        List attrs = Lists.newArrayList();
                        for (Object entry0 : attributes.entrySet()) {
                            Map.Entry attr = (Map.Entry) entry0;
                            // Each map key must be a ChoiceItem and each value a Number, or the
                            // casts throw ClassCastException; the key becomes a formatted label
                            // and the value a JSON number.
                            attrs.add(Attribute2.of(converter.formatLabel((ChoiceItem) attr.getKey()), JsonValue.number((Number) attr.getValue())));
                        }

                        booking.setAttributes(attrs);
                    }
                }

                // Convert facility status
                if (entry instanceof FacilityEntry) {
                    // Get Entry
                    FacilityEntry facility = (FacilityEntry) entry;

                    // Set status
                    ChoiceItem status = new ChoiceItem(facility.getStatusCategory(), facility.getStatusCode());
                    facility.setLabel(converter.formatLabel(status));
                }

                // Hide details of entries whose owner is not visible
                if (entry instanceof ScheduleEntry) {
                    // Get Entry
                    ScheduleEntry scheduled = (ScheduleEntry) entry;

                    // Determine Visibility
                    boolean visible = ScheduleBuilder.getContext(owner).getCalendarService().findVisibleOwnerIds(ScheduleBuilder.getConnection(owner), (String) ScheduleBuilder.getSession(owner).getSelectedUserId().orNull()).contains(copy.getOwner().getId());

                    // Setup Data
                    boolean hideDetails = scheduled.isShared() ? settings.hidesDetails() : enabled;

                    // Visibility is queried from the calendar service for each schedule entry,
                    // using the selected user id or null when none is selected, and is matched
                    // against the copy's owner id. Details are cleared only when hiding applies
                    // and that owner is not visible.
                    if (hideDetails && !visible) {
                        scheduled.clearDetails();
                        // The message key comes from the entry kind, so the replacement label
                        // names the type of entry without its specifics.
                        scheduled.setLabel(ScheduleBuilder.getSession(owner).getMessages().getString(scheduled.getKind().getLabelKey()));
                    }

                    // The visible flag is set on every schedule entry, whether or not its details
                    // were hidden.
                    scheduled.setVisible(visible);
                }
            }
        }

        // Return JSON Value
        return copy.toJson(ScheduleBuilder.getTimeZone(owner), locale);
    }
}
