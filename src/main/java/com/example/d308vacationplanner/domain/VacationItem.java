/*
 * Vacation schedule entry with lodging and start and end timestamps. It supplies a three-line date
 * summary and its own share text, and both format timestamps as MM/dd/yyyy through the inherited
 * formatDate.
 */
package com.example.d308vacationplanner.domain;

public class VacationItem extends ScheduleItem {

    private final String lodging;
    private final long startDateMillis;
    private final long endDateMillis;

    public VacationItem(int id, String title, String lodging, long startDateMillis, long endDateMillis) {
        super(id, title);
        // Lodging is normalized like the title: null becomes empty and surrounding spaces are
        // trimmed.
        this.lodging = lodging == null ? "" : lodging.trim();
        this.startDateMillis = startDateMillis;
        this.endDateMillis = endDateMillis;
    }

    public String getLodging() {
        return lodging;
    }

    public long getStartDateMillis() {
        return startDateMillis;
    }

    public long getEndDateMillis() {
        return endDateMillis;
    }

    @Override
    public String getTypeLabel() {
        return "Vacation";
    }

    @Override
    public String getDateSummary() {
        // Lodging comes first, so an empty lodging still produces a bare "Lodging: " line.
        return "Lodging: " + lodging
                + "\nStart: " + formatDate(startDateMillis)
                + "\nEnd: " + formatDate(endDateMillis);
    }

    @Override
    public String toShareText() {
        return "Vacation Details\n"
                + "Title: " + getTitle() + "\n"
                + "Lodging: " + lodging + "\n"
                + "Start Date: " + formatDate(startDateMillis) + "\n"
                + "End Date: " + formatDate(endDateMillis);
    }
}
