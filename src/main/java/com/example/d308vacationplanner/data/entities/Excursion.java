/*
 * Room row for one excursion, tied to its vacation only through the plain vacationId column.
 */
package com.example.d308vacationplanner.data.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "excursions")
public class Excursion {

    /**
     * A new object holds 0 here, which Room treats as unset and replaces on insert. Updates and
     * deletes need the stored id set through setExcursionId.
     */
    @PrimaryKey(autoGenerate = true)
    private int excursionId;
    private String title;
    /**
     * Epoch milliseconds; ExcursionDao orders each vacation's excursions by this value.
     */
    private long dateMillis;
    private int vacationId;

    public Excursion(String title, long dateMillis, int vacationId) {
        this.title = title;
        this.dateMillis = dateMillis;
        this.vacationId = vacationId;
    }

    public int getExcursionId() {
        return excursionId;
    }

    public void setExcursionId(int excursionId) {
        this.excursionId = excursionId;
    }

    public String getTitle() {
        return title;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public int getVacationId() {
        return vacationId;
    }
}
