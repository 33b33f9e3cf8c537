/*
 * Wraps the two DAOs of the shared VacationDatabase. Writes are queued on Room's query executor
 * and return at once, so a caller cannot tell when a write has finished. List methods pass the
 * DAO's LiveData straight through. The two callback methods answer on different threads: the
 * delete check answers on the executor thread, and the lookup answers on the main thread.
 */
package com.example.d308vacationplanner.data.repo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.example.d308vacationplanner.data.VacationDatabase;
import com.example.d308vacationplanner.data.dao.ExcursionDao;
import com.example.d308vacationplanner.data.dao.VacationDao;
import com.example.d308vacationplanner.data.entities.Excursion;
import com.example.d308vacationplanner.data.entities.Vacation;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Writes and one-off loads run on the database's query executor; lists come as LiveData that
 * Room refreshes after every write.
 */
public class VacationRepository {

    /**
     * Receives a single result from an asynchronous operation.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    private final VacationDao vacationDao;
    private final ExcursionDao excursionDao;
    private final Executor executor;

    public VacationRepository(Context context) {
        VacationDatabase db = VacationDatabase.getInstance(context);
        vacationDao = db.vacationDao();
        excursionDao = db.excursionDao();
        // This is Room's own query executor, the same one that runs its LiveData queries, so
        // writes and list refreshes share one path.
        executor = db.getQueryExecutor();
    }

    public void insertVacation(Vacation vacation) {
        executor.execute(() -> vacationDao.insert(vacation));
    }

    public void updateVacation(Vacation vacation) {
        executor.execute(() -> vacationDao.update(vacation));
    }

    /** Reports false, and keeps the vacation, while it still has excursions. */
    public void deleteVacationIfNoExcursions(Vacation vacation, Callback<Boolean> callback) {
        // The count and the delete run in one task, so the delete happens only if that count was
        // zero. The callback runs on the executor thread, not the main thread, so the caller must
        // switch threads before touching views.
        executor.execute(() -> {
            boolean deletable = excursionDao.countByVacationId(vacation.getVacationId()) == 0;
            if (deletable) vacationDao.delete(vacation);
            callback.onResult(deletable);
        });
    }

    /** Delivers the vacation, or null when the id is gone, on the main thread. */
    public void getVacationById(int id, Callback<Vacation> callback) {
        // Bound to the main looper whatever thread calls this, so the result, null included,
        // reaches the callback on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Vacation vacation = vacationDao.getById(id);
            main.post(() -> callback.onResult(vacation));
        });
    }

    /**
     * The newest start comes first, and at most limit rows are returned.
     */
    public LiveData<List<Vacation>> getVacationsSortedByStartDesc(int limit) {
        return vacationDao.getSortedByStartDesc(limit);
    }

    public LiveData<List<Vacation>> getVacationsSortedByStartAsc(int limit) {
        return vacationDao.getSortedByStartAsc(limit);
    }

    public LiveData<List<Vacation>> getVacationsSortedByTitleAsc(int limit) {
        return vacationDao.getSortedByTitleAsc(limit);
    }

    /**
     * like is passed unchanged as the LIKE pattern.
     */
    public LiveData<List<Vacation>> searchVacations(String like) {
        return vacationDao.search(like);
    }

    public LiveData<List<Excursion>> getExcursionsByVacationId(int vacationId) {
        return excursionDao.getByVacationId(vacationId);
    }

    public void insertExcursion(Excursion excursion) {
        executor.execute(() -> excursionDao.insert(excursion));
    }

    public void updateExcursion(Excursion excursion) {
        executor.execute(() -> excursionDao.update(excursion));
    }

    public void deleteExcursion(Excursion excursion) {
        executor.execute(() -> excursionDao.delete(excursion));
    }
}
