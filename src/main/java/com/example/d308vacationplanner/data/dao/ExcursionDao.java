/*
 * Room access to excursion rows, including the per-vacation list and count.
 */
package com.example.d308vacationplanner.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.d308vacationplanner.data.entities.Excursion;

import java.util.List;

@Dao
public interface ExcursionDao {

    @Insert
    void insert(Excursion excursion);

    @Update
    void update(Excursion excursion);

    @Delete
    void delete(Excursion excursion);

    /**
     * Observed list, earliest date first; Room re-runs the query after writes to the excursions
     * table.
     */
    @Query("SELECT * FROM excursions WHERE vacationId = :vacationId ORDER BY dateMillis")
    LiveData<List<Excursion>> getByVacationId(int vacationId);

    /**
     * Blocking count, so callers must run it off the main thread. VacationRepository runs it on
     * its executor before deleting a vacation.
     */
    @Query("SELECT COUNT(*) FROM excursions WHERE vacationId = :vacationId")
    int countByVacationId(int vacationId);
}
