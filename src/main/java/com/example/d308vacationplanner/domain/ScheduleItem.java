/*
 * Base for schedule entries that stores an id and a normalized title. toShareText combines the
 * subclass's type label and date summary, and formatDate renders dates through DateUtils.
 */
package com.example.d308vacationplanner.domain;

import com.example.d308vacationplanner.util.DateUtils;

public abstract class ScheduleItem {

    private final int id;
    private final String title;

    protected ScheduleItem(int id, String title) {
        this.id = id;
        // Null becomes empty and other titles are trimmed, so getTitle never returns null; e.g. "
        // Rome " is stored as "Rome".
        this.title = title == null ? "" : title.trim();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public abstract String getTypeLabel();
    public abstract String getDateSummary();

    /**
     * Default layout, used only when a subclass does not override it.
     */
    public String toShareText() {
        return getTypeLabel()
                + ":\nTitle: " + getTitle()
                + "\n" + getDateSummary();
    }

    protected String formatDate(long millis) {
        return DateUtils.fromMillis(millis);
    }
}
