/*
 * Maps each calendar appointment to a booking item summary tied to one calendar resource, whose
 * position and name are stamped on every result. Like the detail converter, it moves all-day ends
 * back one millisecond, builds the title through BookingSource from busy status and subject, and
 * converts both times using the time zone current at each call.
 */
package com.lorlator.appl.exchange;

import com.google.common.base.Function;
import com.lorlator.appl.booking.item.ItemSummary;
import com.lorlator.appl.booking.item.ItemSummaryImpl;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.calendar.AppointmentInfo;
import com.lorlator.datetime.DateTimeConverter;
import com.lorlator.util.TimeZoneSettings;

import java.sql.Timestamp;
import java.util.ResourceBundle;

final class ItemConverter implements Function<AppointmentInfo, ItemSummary> {
    final Resource2 calendar;
    final ResourceBundle resources;
    final boolean useLocale;

    ItemConverter(final Resource2 calendar, final ResourceBundle resources,final boolean useLocale) {
        this.calendar = calendar;
        this.resources = resources;
        this.useLocale = useLocale;
    }

    @Override
    public ItemSummary apply(AppointmentInfo appointment) {
        try {
            String password = appointment.getPassword();
            Timestamp start = new Timestamp(appointment.getStartTime().getTime());
            Timestamp end;
            // all-day appointments end one millisecond before the reported end
            if(appointment.isAllDay()) {
                // An end of 00:00:00.000 thus becomes 23:59:59.999 on the previous day.
                end = new Timestamp(appointment.getEndTime().getTime() - 1L);
            } else {
                end = new Timestamp(appointment.getEndTime().getTime());
            }

            // Arguments are positional and several slots are null, so their order must match the
            // ItemSummaryImpl constructor exactly.
            return new ItemSummaryImpl(DateTimeConverter.convert(start, TimeZoneSettings.getCurrent()), DateTimeConverter.convert(end, TimeZoneSettings.getCurrent()), null, null, null, password, this.calendar.getPosition(), 1, appointment.getOrganizerName(), null, BookingSource.formatTitle(this.resources, this.useLocale, appointment.getBusyStatus(), appointment.getSubject2()), this.calendar.getName());
        } catch (Exception e) {
            // Any failure, including a null start or end time, makes this appointment map to null.
            return null;
        }
    }
}
