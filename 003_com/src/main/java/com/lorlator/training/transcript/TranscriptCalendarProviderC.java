/*
 * Every get call yields a new Calendar holding the current moment in the default zone and locale.
 */
package com.lorlator.training.transcript;

import com.lorlator.util.CalendarFactory;
import java.util.Calendar;

final class TranscriptCalendarProviderC implements CalendarFactory {
    @Override
    public final Calendar get() {
        return Calendar.getInstance();
    }
}
