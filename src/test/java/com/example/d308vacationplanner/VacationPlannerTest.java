/*
 * Each test builds its state through the screens themselves. Helpers fill and save vacation forms,
 * open list rows by replaying the intent a tap recorded, and read back rows, toasts and field
 * errors. Setup routes Room's disk work through a delegate that runs each task on a joined worker
 * thread, or queues it while held is set. The helpers idle the main looper after each step, so
 * observers and callbacks have run before any assertion. The only shared state is held and the
 * database singleton, which setup empties.
 */
package com.example.d308vacationplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.example.d308vacationplanner.data.VacationDatabase;
import com.example.d308vacationplanner.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the app's screens as a user would, on the real Room database. Database work runs on a
 * worker thread that the test waits for, so every write is done when a click returns.
 */
@RunWith(RobolectricTestRunner.class)
public class VacationPlannerTest {

    /**
     * The Robolectric application, used as the database context and for looking up system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** While not null, database work waits here instead of running. */
    private List<Runnable> held;

    /**
     * Runs before each test: it installs the executor delegate, then empties both tables through
     * that same path.
     */
    @Before
    public void waitForDatabaseWorkAndStartEmpty() {
        // Only disk IO is overridden, and main-thread posting keeps the default. Room's query
        // executor goes through executeOnDiskIO, so every repository write and every LiveData
        // refresh reaches this override.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                // While held is set, tasks are queued rather than run, so a test can later run
                // them in any order it chooses.
                if (held != null) {
                    held.add(runnable);
                    return;
                }
                // A fresh thread that is joined at once. The work runs off the main thread, as
                // Room requires, yet the caller blocks until it ends, so a click returns with its
                // write done.
                Thread worker = new Thread(runnable);
                worker.start();
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    // Rethrown as an AssertionError so that an interrupted wait fails the test.
                    throw new AssertionError(e);
                }
            }
        });
        // clearAllTables may not run on the main thread, so it goes through the joined worker
        // path; each test then starts with empty tables.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> VacationDatabase.getInstance(app).clearAllTables());
    }

    @After
    public void restoreExecutor() {
        // A null delegate restores ArchTaskExecutor's default, so this override does not carry
        // into other test classes.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Runs all posted main-looper work: LiveData deliveries, the repository's main.post callbacks
     * and toasts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null" instead of throwing.
     */
    static String error(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /**
     * Idles after the click so that main-thread follow-ups are done before the next assertion.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The first line of each row on screen. */
    static List<String> rows(Activity a, int recyclerId) {
        // Idles first so the latest LiveData result has reached the adapter and the rows are laid
        // out.
        idle();
        RecyclerView list = a.findViewById(recyclerId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. Idling afterwards lets the
        // first query results arrive.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a row and opens the screen that the tap asked for. */
    static <T extends Activity> T openRow(Activity a, int recyclerId, int index, Class<T> screen) {
        // Called for its idle, so the rows are current before a child is tapped; its result is
        // discarded.
        rows(a, recyclerId);
        ((RecyclerView) a.findViewById(recyclerId)).getChildAt(index).performClick();
        // The tap only records the intent in the shadow. Starting that intent here builds the
        // target screen with its extras.
        return start(screen, shadowOf(a).getNextStartedActivity());
    }

    static VacationDetailActivity fillVacation(String title, String lodging, String start, String end) {
        // Started with no intent, as for a fresh add.
        VacationDetailActivity detail = start(VacationDetailActivity.class, null);
        type(detail, R.id.editTitle, title);
        type(detail, R.id.editLodging, lodging);
        type(detail, R.id.editStartDate, start);
        type(detail, R.id.editEndDate, end);
        return detail;
    }

    /** Saves a vacation per title and start date given, each ending 12/31/2099, and opens the list. */
    static VacationListActivity listWith(String... titlesAndStarts) {
        // Arguments come in pairs of title and start date. With no arguments, nothing is saved and
        // an empty list opens.
        for (int i = 0; i < titlesAndStarts.length; i += 2) {
            // Each click returns with its row already stored, because of the joined executor.
            click(fillVacation(titlesAndStarts[i], "Hotel", titlesAndStarts[i + 1], "12/31/2099"), R.id.btnSaveVacation);
        }
        return start(VacationListActivity.class, null);
    }

    static VacationDetailActivity storedVacation(String title) {
        // The only saved vacation is row 0, running from 06/01/2099 to 12/31/2099; excursion dates
        // are checked against that range.
        return openRow(listWith(title, "06/01/2099"), R.id.recyclerVacations, 0, VacationDetailActivity.class);
    }

    static ExcursionDetailActivity addExcursion(VacationDetailActivity detail, String title, String date) {
        // The click records an intent carrying the vacation's id and dates, and starting it opens
        // the excursion screen with them.
        click(detail, R.id.btnAddExcursion);
        ExcursionDetailActivity excursion = start(ExcursionDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        type(excursion, R.id.editExcursionTitle, title);
        type(excursion, R.id.editExcursionDate, date);
        click(excursion, R.id.btnSaveExcursion);
        // Returns the excursion screen even when the save failed, so callers can read its field
        // errors.
        return excursion;
    }

    @Test
    public void launcherListsStoredVacationsNewestFirst() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry is the vacation list screen.
        assertEquals(VacationListActivity.class.getName(), launch.getComponent().getClassName());

        // Oslo starts 05/01 (newest), Bali 04/01 and Rome 03/01 (oldest), and by default the list
        // shows the newest start first.
        VacationListActivity list = listWith("Rome", "03/01/2099", "Oslo", "05/01/2099", "Bali", "04/01/2099");
        assertEquals(Arrays.asList("Oslo", "Bali", "Rome"), rows(list, R.id.recyclerVacations));
        RecyclerView recycler = list.findViewById(R.id.recyclerVacations);
        // The second line of the first row holds Oslo's start and end dates.
        assertEquals("05/01/2099 – 12/31/2099",
                ((TextView) recycler.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void spinnerSortsByOldestAndByTitle() throws InterruptedException {
        // The lowercase "bali" checks that the title sort ignores case.
        VacationListActivity list = listWith("Rome", "03/01/2099", "Oslo", "05/01/2099", "bali", "04/01/2099");
        Spinner sort = list.findViewById(R.id.spinnerSort);

        // Position 1 sorts by oldest start first, position 2 by title ignoring case, and position
        // 0 by newest start first.
        sort.setSelection(1);
        assertEquals(Arrays.asList("Rome", "bali", "Oslo"), rows(list, R.id.recyclerVacations));
        sort.setSelection(2);
        assertEquals(Arrays.asList("bali", "Oslo", "Rome"), rows(list, R.id.recyclerVacations));
        sort.setSelection(0);
        assertEquals(Arrays.asList("Oslo", "bali", "Rome"), rows(list, R.id.recyclerVacations));

        // Database threads may finish in any order: run the held work newest task first.
        sort.setSelection(2);
        // Idles so the title query's first result is in place before any work is held.
        idle();
        // From here on, the save and the refresh tasks it triggers are queued instead of run.
        held = new ArrayList<>();
        click(fillVacation("Cairo", "Hotel", "01/01/2099", "12/31/2099"), R.id.btnSaveVacation);
        // Runs the newest held task first, so tasks finish in the reverse of the order they were
        // queued. Any task queued while this runs is picked up by the loop.
        while (!held.isEmpty()) {
            Thread worker = new Thread(held.remove(held.size() - 1));
            worker.start();
            worker.join();
            idle();
        }
        // Under the case-insensitive title sort that was last chosen, Cairo falls between bali and
        // Oslo.
        assertEquals(Arrays.asList("bali", "Cairo", "Oslo", "Rome"), rows(list, R.id.recyclerVacations));
    }

    @Test
    public void searchFindsTitlesAndClearRestoresTheList() {
        VacationListActivity list = listWith("Rome", "03/01/2099", "Oslo", "05/01/2099", "Romania", "04/01/2099");

        // An empty search box gives a toast and runs no query.
        click(list, R.id.btnSearch);
        assertEquals("Enter search text.", ShadowToast.getTextOfLatestToast());

        // The padded, lowercase " rom " still matches Rome and Romania. Results come newest start
        // first: Romania (04/01) before Rome (03/01).
        type(list, R.id.editSearch, " rom ");
        click(list, R.id.btnSearch);
        assertEquals(Arrays.asList("Romania", "Rome"), rows(list, R.id.recyclerVacations));

        // Clearing the search empties the box and restores the newest-first list: Oslo 05/01,
        // Romania 04/01, Rome 03/01.
        click(list, R.id.btnClearSearch);
        assertEquals("", text(list, R.id.editSearch));
        assertEquals(Arrays.asList("Oslo", "Romania", "Rome"), rows(list, R.id.recyclerVacations));
    }

    @Test
    public void fabAddsAVacationThatTheListShows() {
        // With no arguments, listWith opens an empty list.
        VacationListActivity list = listWith();
        click(list, R.id.fabAddVacation);
        VacationDetailActivity detail = start(VacationDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // A screen opened from the FAB has no stored vacation, so its delete button is disabled.
        assertFalse(detail.findViewById(R.id.btnDeleteVacation).isEnabled());

        type(detail, R.id.editTitle, "Kyoto");
        type(detail, R.id.editLodging, "Ryokan");
        type(detail, R.id.editStartDate, "04/01/2099");
        type(detail, R.id.editEndDate, "04/09/2099");
        click(detail, R.id.btnSaveVacation);

        assertEquals("Vacation saved.", ShadowToast.getTextOfLatestToast());
        // Saving finishes the detail screen, and the list, still open, picks up the new row.
        assertTrue(detail.isFinishing());
        assertEquals(Arrays.asList("Kyoto"), rows(list, R.id.recyclerVacations));
    }

    @Test
    public void tappedVacationOpensFilledAndSavesEditsAsUpdate() {
        VacationListActivity list = listWith("Rome", "03/01/2099", "Oslo", "05/01/2099");
        // Row 1 is Rome, which has the older start under the newest-first order.
        VacationDetailActivity detail = openRow(list, R.id.recyclerVacations, 1, VacationDetailActivity.class);

        assertEquals("Rome", text(detail, R.id.editTitle));
        assertEquals("Title: Rome\nLodging: Hotel\nStart: 03/01/2099\nEnd: 12/31/2099", text(detail, R.id.textPreview));
        assertTrue(detail.findViewById(R.id.btnDeleteVacation).isEnabled());

        type(detail, R.id.editTitle, "Roma");
        // The "updated" toast, and a list holding Roma but no Rome, show that the existing row was
        // changed rather than a second row added.
        click(detail, R.id.btnSaveVacation);
        assertEquals("Vacation updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Oslo", "Roma"), rows(list, R.id.recyclerVacations));
    }

    @Test
    public void validationMarksTheFirstBadFieldAndSavesNothing() {
        // Validate only checks and previews the input; it does not save.
        VacationDetailActivity detail = fillVacation("Lima", "Inn", "02/01/2099", "02/05/2099");
        click(detail, R.id.btnValidate);
        assertEquals("Input valid (format).", ShadowToast.getTextOfLatestToast());
        assertEquals("Title: Lima\nLodging: Inn\nStart: 02/01/2099\nEnd: 02/05/2099", text(detail, R.id.textPreview));

        // A title of only spaces is refused.
        detail = fillVacation("  ", "Inn", "02/01/2099", "02/05/2099");
        click(detail, R.id.btnSaveVacation);
        assertEquals("Title is required", error(detail, R.id.editTitle));

        // An ISO-style date fails the MM/dd/yyyy pattern.
        detail = fillVacation("Lima", "Inn", "2099-02-01", "02/05/2099");
        click(detail, R.id.btnSaveVacation);
        assertEquals("Start date must be MM/dd/yyyy", error(detail, R.id.editStartDate));

        // Equal start and end dates are refused, so the end must be strictly after the start.
        detail = fillVacation("Lima", "Inn", "02/05/2099", "02/05/2099");
        click(detail, R.id.btnSaveVacation);
        assertEquals("End date must be after start date", error(detail, R.id.editEndDate));

        // None of the four detail screens stored a row.
        assertTrue(rows(listWith(), R.id.recyclerVacations).isEmpty());
    }

    @Test
    public void deleteKeepsAVacationWithExcursions() {
        VacationDetailActivity detail = storedVacation("Rome");
        // 06/02/2099 lies inside the stored vacation's range, so this excursion is saved.
        addExcursion(detail, "Colosseum", "06/02/2099");

        // Delete is refused while an excursion exists, and the screen stays open.
        click(detail, R.id.btnDeleteVacation);
        assertEquals("Cannot delete vacation: excursions exist.", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        // Opens the excursion from the vacation screen's list and deletes it; the second vacation
        // delete then succeeds.
        click(openRow(detail, R.id.recyclerExcursions, 0, ExcursionDetailActivity.class), R.id.btnDeleteExcursion);
        click(detail, R.id.btnDeleteVacation);
        assertEquals("Vacation deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertTrue(rows(listWith(), R.id.recyclerVacations).isEmpty());
    }

    @Test
    public void alertsScheduleTheirNotificationOrAreRefused() throws Exception {
        // These shadows record scheduled alarms and posted notifications without any real timing.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);

        VacationDetailActivity detail = fillVacation("Oslo", "Hotel", "05/01/2099", "05/09/2099");
        click(detail, R.id.btnStartAlert);
        // Without the permission, the first alert click asks for POST_NOTIFICATIONS instead of
        // scheduling an alarm.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 101 is answered as denied, and the screen must toast and schedule nothing.
        detail.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission denied. Cannot set alerts.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.getNextScheduledAlarm());

        // With the permission granted, each alert button schedules its alarm directly.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int[] buttons = {R.id.btnStartAlert, R.id.btnEndAlert};
        String[] dates = {"05/01/2099", "05/09/2099"};
        String[] messages = {"Oslo is starting today!", "Oslo is ending today!"};
        for (int i = 0; i < 2; i++) {
            click(detail, buttons[i]);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The trigger time equals the millis of the start or end date itself.
            assertEquals(DateUtils.toMillis(dates[i]), alarm.getTriggerAtMs());
            // Firing the PendingIntent delivers the broadcast, and idling lets the receiver post
            // its notification.
            alarm.operation.send();
            idle();
            List<String> posted = new ArrayList<>();
            // Checks every posted notification, because the start alert's notification is still
            // there when the end alert posts.
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                assertEquals("Vacation Planner", shadowOf(n).getContentTitle().toString());
                posted.add(shadowOf(n).getContentText().toString());
            }
            assertTrue(posted.contains(messages[i]));
        }

        // Dates in 2020 lie in the past, so the click is refused and no alarm is set.
        detail = fillVacation("Oslo", "Hotel", "01/01/2020", "01/09/2020");
        click(detail, R.id.btnStartAlert);
        assertEquals("That alert date is in the past.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void shareSendsTheVacationText() {
        VacationDetailActivity detail = fillVacation("Oslo", "Hotel", "05/01/2099", "05/09/2099");
        click(detail, R.id.btnShareVacation);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Vacation Details\nTitle: Oslo\nLodging: Hotel\nStart Date: 05/01/2099\nEnd Date: 05/09/2099",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void excursionsAreAddedEditedSharedAndDeletedWithinTheTrip() {
        // An unsaved vacation has no id yet, so adding an excursion is refused and no screen is
        // started.
        VacationDetailActivity unsaved = fillVacation("Oslo", "Hotel", "05/01/2099", "05/09/2099");
        click(unsaved, R.id.btnAddExcursion);
        assertEquals("Save the vacation first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unsaved).getNextStartedActivity());

        VacationDetailActivity detail = storedVacation("Rome");
        // 05/31/2099 is one day before the 06/01/2099 start, so it is refused. Because the screen
        // is for a new excursion, its delete button stays disabled.
        ExcursionDetailActivity refused = addExcursion(detail, "Colosseum", "05/31/2099");
        assertEquals("Excursion date must be during the vacation", error(refused, R.id.editExcursionDate));
        assertFalse(refused.findViewById(R.id.btnDeleteExcursion).isEnabled());
        // Only the title fails here, since the date is inside the range.
        refused = addExcursion(detail, " ", "06/02/2099");
        assertEquals("Title is required", error(refused, R.id.editExcursionTitle));
        // Neither refused attempt wrote a row.
        assertTrue(rows(detail, R.id.recyclerExcursions).isEmpty());

        // A valid save finishes the excursion screen.
        assertTrue(addExcursion(detail, "Colosseum", "06/02/2099").isFinishing());
        assertEquals("Excursion saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Colosseum"), rows(detail, R.id.recyclerExcursions));

        ExcursionDetailActivity excursion = openRow(detail, R.id.recyclerExcursions, 0, ExcursionDetailActivity.class);
        // Opened from a row, the screen shows the date prefilled from the row's millis.
        assertEquals("06/02/2099", text(excursion, R.id.editExcursionDate));
        type(excursion, R.id.editExcursionTitle, "Forum");
        // Sharing sends the edited, unsaved title "Forum" and writes nothing; the following save
        // still reports an update.
        click(excursion, R.id.btnShareExcursion);
        Intent send = shadowOf(excursion).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Excursion Details\nTitle: Forum\nDate: 06/02/2099", send.getStringExtra(Intent.EXTRA_TEXT));
        click(excursion, R.id.btnSaveExcursion);
        assertEquals("Excursion updated.", ShadowToast.getTextOfLatestToast());
        // The update keeps a single row, now titled Forum.
        assertEquals(Arrays.asList("Forum"), rows(detail, R.id.recyclerExcursions));

        // Deleting by id leaves the vacation with no excursions.
        click(openRow(detail, R.id.recyclerExcursions, 0, ExcursionDetailActivity.class), R.id.btnDeleteExcursion);
        assertEquals("Excursion deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(detail, R.id.recyclerExcursions).isEmpty());
    }
}
