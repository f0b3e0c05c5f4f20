/*
 * Weekday column value held as a set of days; it is built from a list of stored names and can be
 * packed into an int bit mask.
 */
package com.obrolio.entities.datatypes;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stored as a list of day names, e.g. ["MONDAY", "FRIDAY"].
 */
public class DtWeekDay {
    private Set<WeekDays> weekdays;

    public DtWeekDay(Set<WeekDays> weekdays) {
        this.weekdays = weekdays;
    }

    public Set<WeekDays> getWeekdays() {
        return weekdays;
    }

    public enum WeekDays {
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY;

        /**
         * Returns an EnumSet, which is empty for a null or empty list; duplicate names collapse
         * into one entry.
         */
        public static Set<WeekDays> getSelectedWeekdaysSetFromStringList(List<String> days) {
            Set<WeekDays> selected = EnumSet.noneOf(WeekDays.class);
            if (days != null) {
                for (String day : days) {
                    // valueOf is case-sensitive and throws IllegalArgumentException for any name
                    // outside the seven constants, so "monday" fails.
                    selected.add(valueOf(day));
                }
            }
            return selected;
        }

        /**
         * One bit a day, MONDAY being 1 and SUNDAY 64.
         */
        public static int getIntFromSelectedWeekDays(Set<WeekDays> days) {
            int bits = 0;
            for (WeekDays day : days) {
                // Each day sets bit 1 << ordinal; MONDAY and WEDNESDAY give 1 | 4 = 5.
                bits |= 1 << day.ordinal();
            }
            return bits;
        }
    }
}
