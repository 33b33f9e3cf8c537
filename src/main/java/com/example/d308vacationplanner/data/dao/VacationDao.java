/*
 * Room access to vacations: writes, a blocking lookup by id, three capped sort orders and a title
 * search, with every list returned as LiveData.
 */
package com.example.d308vacationplanner.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.d308vacationplanner.data.entities.Vacation;

import java.util.List;

@Dao
public interface VacationDao {

    @Insert
    void insert(Vacation vacation);

    @Update
    void update(Vacation vacation);

    @Delete
    void delete(Vacation vacation);

    /**
     * Blocking; returns null when no row has this id, and VacationRepository passes that null on
     * to its callback.
     */
    @Query("SELECT * FROM vacations WHERE vacationId = :id")
    Vacation getById(int id);

    @Query("SELECT * FROM vacations ORDER BY startDateMillis DESC LIMIT :limit")
    LiveData<List<Vacation>> getSortedByStartDesc(int limit);

    @Query("SELECT * FROM vacations ORDER BY startDateMillis ASC LIMIT :limit")
    LiveData<List<Vacation>> getSortedByStartAsc(int limit);

    /**
     * COLLATE NOCASE ignores letter case, so "bali" sorts before "Oslo".
     */
    @Query("SELECT * FROM vacations ORDER BY title COLLATE NOCASE ASC LIMIT :limit")
    LiveData<List<Vacation>> getSortedByTitleAsc(int limit);

    /**
     * like is the whole LIKE pattern, so any % wildcards come from the caller. Unlike the sort
     * queries, no limit applies.
     */
    @Query("SELECT * FROM vacations WHERE title LIKE :like ORDER BY startDateMillis DESC")
    LiveData<List<Vacation>> search(String like);
}
