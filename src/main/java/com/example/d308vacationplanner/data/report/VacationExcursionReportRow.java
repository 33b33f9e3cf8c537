/*
 * Flat holder pairing one vacation's fields with one excursion's; the excursion date is a boxed
 * Long, so it may be null.
 */
package com.example.d308vacationplanner.data.report;

public class VacationExcursionReportRow {
    public int vacationId;
    public String vacationTitle;
    public String lodging;
    public long vacStartMillis;
    public long vacEndMillis;

    public int excursionId;
    public String excursionTitle;
    public Long excursionDateMillis;
}
