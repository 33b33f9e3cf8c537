/*
 * Room database that holds the vacations and excursions tables, handed out as one process-wide
 * instance by getInstance.
 */
package com.example.d308vacationplanner.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.d308vacationplanner.data.dao.ExcursionDao;
import com.example.d308vacationplanner.data.dao.VacationDao;
import com.example.d308vacationplanner.data.entities.Excursion;
import com.example.d308vacationplanner.data.entities.Vacation;

/**
 * exportSchema is off, so Room writes no schema file at build time.
 */
@Database(entities = {Vacation.class, Excursion.class}, version = 1, exportSchema = false)
public abstract class VacationDatabase extends RoomDatabase {

    // volatile, so a thread that reads a non-null instance also sees it fully built.
    private static volatile VacationDatabase instance;

    public abstract VacationDao vacationDao();

    public abstract ExcursionDao excursionDao();

    // The first null check skips the lock once the instance exists. The second check, inside the
    // lock, stops two threads that both saw null from building two databases. The application
    // context is used so the instance does not hold on to any one activity.
    public static VacationDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (VacationDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            VacationDatabase.class, "vacation_planner.db").build();
                }
            }
        }
        return instance;
    }
}
