/*
 * Excursion schedule entry that holds one date and the id of the vacation that owns it. It formats
 * that date through the inherited formatDate and replaces the base share layout with its own.
 */
package com.example.d308vacationplanner.domain;

public class ExcursionItem extends ScheduleItem {

    private final long dateMillis;
    private final int vacationOwnerId;

    public ExcursionItem(int id, String title, long dateMillis, int vacationOwnerId) {
        super(id, title);
        this.dateMillis = dateMillis;
        this.vacationOwnerId = vacationOwnerId;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public int getVacationOwnerId() {
        return vacationOwnerId;
    }

    @Override
    public String getTypeLabel() {
        return "Excursion";
    }

    @Override
    public String getDateSummary() {
        return "Date: " + formatDate(dateMillis);
    }

    /**
     * Uses an "Excursion Details" header in place of the base "Excursion:" line; the date line
     * matches getDateSummary.
     */
    @Override
    public String toShareText() {
        return "Excursion Details\n"
                + "Title: " + getTitle() + "\n"
                + "Date: " + formatDate(dateMillis);
    }
}
