/*
 * Maps each calendar appointment to a booking item detail, as a Guava Function suited to
 * transforming appointment lists. The mailbox, resource bundle and locale flag are fixed at
 * construction and shared by every call. Each call reads the appointment, moves all-day end times
 * back, builds the title through BookingSource and converts both times to the time zone current at
 * that moment.
 */
package com.lorlator.appl.exchange;

import com.google.common.base.Function;
import com.lorlator.appl.booking.item.ItemDetail;
import com.lorlator.appl.booking.item.ItemDetailImpl;
import com.lorlator.appl.calendar.AppointmentInfo;
import com.lorlator.datetime.DateTimeConverter;
import com.lorlator.util.TimeZoneSettings;

import java.sql.Timestamp;
import java.util.ResourceBundle;

final class AppointmentConverter implements Function<AppointmentInfo, ItemDetail> {
    final String mailbox;
    final ResourceBundle resources;
    final boolean useLocale;

    AppointmentConverter(final String mailbox, final ResourceBundle resources,final boolean useLocale) {
        this.mailbox = mailbox;
        this.resources = resources;
        this.useLocale = useLocale;
    }

    @Override
    public ItemDetail apply(AppointmentInfo appointment) {
        try {
            String password = appointment.getPassword();
            String organizer = appointment.getOrganizerName();
            String subject = appointment.getSubject2();
            boolean allDay = appointment.isAllDay();
            Timestamp start = new Timestamp(appointment.getStartTime().getTime());
            Timestamp end;
            // all-day appointments end one millisecond before the reported end
            if(allDay) {
                // For example, an end reported at 00:00:00.000 becomes 23:59:59.999 of the day
                // before.
                end = new Timestamp(appointment.getEndTime().getTime() - 1L);
            } else {
                end = new Timestamp(appointment.getEndTime().getTime());
            }

            return new ItemDetailImpl(password, this.mailbox, organizer, BookingSource.formatTitle(this.resources, this.useLocale, appointment.getBusyStatus(), subject), DateTimeConverter.convert(start, TimeZoneSettings.getCurrent()), DateTimeConverter.convert(end, TimeZoneSettings.getCurrent()));
        } catch (Exception e) {
            // Any exception while reading or converting gives null for this appointment instead of
            // propagating, so callers must handle null results.
            return null;
        }
    }
}
