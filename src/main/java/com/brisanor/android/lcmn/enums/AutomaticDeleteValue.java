package com.brisanor.android.lcmn.enums;

/**
 * The user's choice of when downloaded issues are deleted automatically: never, or once their
 * release lies more than the given number of days back. Stored in the preferences as its value.
 */
public enum AutomaticDeleteValue {
    /**
     * Keep each value unique and unchanged, since stored preferences refer to them.
     */
    NONE(0, 0),
    ONE_WEEK(1, 7),
    ONE_MONTH(2, 30),
    THREE_MONTHS(3, 90);

    private final int value;
    private final int days;

    AutomaticDeleteValue(int value, int days) {
        this.value = value;
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    /** The option stored under that value, or null for an unknown value. */
    public static AutomaticDeleteValue fromInt(int value) {
        for (AutomaticDeleteValue option : values()) {
            if (option.value == value) {
                return option;
            }
        }
        return null;
    }
}
