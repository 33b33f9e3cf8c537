/*
 * Room row for one vacation, with its start and end dates held as epoch milliseconds.
 */
package com.example.d308vacationplanner.data.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "vacations")
public class Vacation {

    /**
     * Starts at 0 for a new object, and Room assigns the real id on insert. Updates and deletes
     * need the stored id set through setVacationId.
     */
    @PrimaryKey(autoGenerate = true)
    private int vacationId;
    private String title;
    private String lodging;
    /**
     * VacationDao's date sorts and its search order are based on this column.
     */
    private long startDateMillis;
    private long endDateMillis;

    /**
     * Room reads rows through this constructor, matching parameters to fields by name, and then
     * sets vacationId through its setter.
     */
    public Vacation(String title, String lodging, long startDateMillis, long endDateMillis) {
        this.title = title;
        this.lodging = lodging;
        this.startDateMillis = startDateMillis;
        this.endDateMillis = endDateMillis;
    }

    public int getVacationId() {
        return vacationId;
    }

    public void setVacationId(int vacationId) {
        this.vacationId = vacationId;
    }

    public String getTitle() {
        return title;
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
}
