// Stand-in for CalendarView (com.haibin.calendarview.Calendar): one day of the calendar, month 1-12.
package com.haibin.calendarview;

public class Calendar {
    private final int year;
    private final int month;
    private final int day;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** yyyymmdd, which orders the days. */
    int key() {
        return year * 10000 + month * 100 + day;
    }
}
