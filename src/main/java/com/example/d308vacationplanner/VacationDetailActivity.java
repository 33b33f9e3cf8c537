/*
 * Backs the screen for creating, editing, deleting and sharing one vacation and for scheduling its
 * start or end alert. onCreate wires every button, and if the intent carries a vacation id,
 * loadVacation fills the fields from the repository and subscribes to that vacation's excursions.
 * The fields startMillis and endMillis are shared state: the date picker sets them, and
 * validateInputs parses them again from the date text, which the save, share and alert handlers
 * run first. Scheduling an alert takes two steps: a handler records pendingAlertToSchedule, then
 * the permission check either schedules at once or waits for onRequestPermissionsResult, which
 * schedules the alert or clears it.
 */
package com.example.d308vacationplanner;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.d308vacationplanner.data.entities.Vacation;
import com.example.d308vacationplanner.data.repo.VacationRepository;
import com.example.d308vacationplanner.domain.VacationItem;
import com.example.d308vacationplanner.ui.ExcursionAdapter;
import com.example.d308vacationplanner.util.DateUtils;
import com.example.d308vacationplanner.util.SecurityUtils;

import java.text.ParseException;
import java.util.Calendar;

public class VacationDetailActivity extends AppCompatActivity {

    private VacationRepository repo;

    private EditText editTitle, editLodging, editStartDate, editEndDate;
    private TextView textPreview;

    private ExcursionAdapter excursionAdapter;

    /**
     * -1 means no date has been picked or loaded yet; validateInputs overwrites both from the date
     * text, so after validation they always match what the fields show.
     */
    private long startMillis = -1, endMillis = -1;
    /**
     * -1 marks a vacation that has not been saved yet: it makes save insert rather than update,
     * and it blocks adding excursions and deleting.
     */
    private int vacationId = -1;

    private enum PendingAlertType { START, END }
    /**
     * Holds which alert was requested while the permission request is outstanding; null means
     * nothing is waiting to be scheduled.
     */
    private PendingAlertType pendingAlertToSchedule = null;
    /**
     * Checked in onRequestPermissionsResult to recognise the answer to this screen's notification
     * request.
     */
    private static final int REQ_NOTIF_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_detail);

        repo = new VacationRepository(getApplicationContext());

        editTitle = findViewById(R.id.editTitle);
        editLodging = findViewById(R.id.editLodging);
        editStartDate = findViewById(R.id.editStartDate);
        editEndDate = findViewById(R.id.editEndDate);
        textPreview = findViewById(R.id.textPreview);

        Button btnValidate = findViewById(R.id.btnValidate);
        Button btnSave = findViewById(R.id.btnSaveVacation);
        Button btnDelete = findViewById(R.id.btnDeleteVacation);

        Button btnStartAlert = findViewById(R.id.btnStartAlert);
        Button btnEndAlert = findViewById(R.id.btnEndAlert);

        Button btnShare = findViewById(R.id.btnShareVacation);

        RecyclerView recyclerExcursions = findViewById(R.id.recyclerExcursions);
        recyclerExcursions.setLayoutManager(new LinearLayoutManager(this));
        // The lambda reads vacationId, startMillis and endMillis when the row is clicked, not when
        // the adapter is made, so the excursion screen gets the loaded values and bounds.
        excursionAdapter = new ExcursionAdapter(excursion -> {
            Intent i = new Intent(VacationDetailActivity.this, ExcursionDetailActivity.class);
            i.putExtra("excursion_id", excursion.getExcursionId());
            i.putExtra("vacation_id", vacationId);
            i.putExtra("vac_start", startMillis);
            i.putExtra("vac_end", endMillis);
            i.putExtra("ex_title", excursion.getTitle());
            i.putExtra("ex_date", excursion.getDateMillis());
            startActivity(i);
        });
        recyclerExcursions.setAdapter(excursionAdapter);

        Button btnAddExcursion = findViewById(R.id.btnAddExcursion);
        btnAddExcursion.setOnClickListener(v -> {
            // An excursion needs a parent id, and a new vacation has none; save also finishes this
            // screen, so excursions are added after reopening the vacation from the list.
            if (vacationId == -1) {
                Toast.makeText(this, "Save the vacation first.", Toast.LENGTH_LONG).show();
                return;
            }
            Intent i = new Intent(VacationDetailActivity.this, ExcursionDetailActivity.class);
            i.putExtra("vacation_id", vacationId);
            i.putExtra("vac_start", startMillis);
            i.putExtra("vac_end", endMillis);
            startActivity(i);
        });

        btnStartAlert.setOnClickListener(v -> {
            if (!validateInputs()) return;
            // validateInputs has just parsed the typed dates into the fields, so this compares the
            // text as shown; equal dates, such as 06/01/2025 for both, are rejected as well.
            if (endMillis <= startMillis) {
                editEndDate.setError("End date must be after start date");
                return;
            }
            // The type is stored before the permission check because the permission answer may
            // arrive later, in onRequestPermissionsResult.
            pendingAlertToSchedule = PendingAlertType.START;
            ensureNotificationPermissionThenSchedule();
        });

        btnEndAlert.setOnClickListener(v -> {
            if (!validateInputs()) return;
            if (endMillis <= startMillis) {
                editEndDate.setError("End date must be after start date");
                return;
            }
            pendingAlertToSchedule = PendingAlertType.END;
            ensureNotificationPermissionThenSchedule();
        });

        editStartDate.setOnClickListener(v -> showDatePicker(true));
        editEndDate.setOnClickListener(v -> showDatePicker(false));

        // Load or create
        if (getIntent() != null && getIntent().hasExtra("vacation_id")) {
            // getIntExtra falls back to -1, which keeps create mode and skips loading.
            vacationId = getIntent().getIntExtra("vacation_id", -1);
            if (vacationId != -1) loadVacation(vacationId);
        } else {
            // Delete is enabled again by loadVacation once a stored vacation has been read.
            btnDelete.setEnabled(false);
        }

        btnValidate.setOnClickListener(v -> {
            if (validateInputs()) {
                showPreview();
                Toast.makeText(this, "Input valid (format).", Toast.LENGTH_SHORT).show();
            }
        });

        // Insert or update
        btnSave.setOnClickListener(v -> {
            if (!validateInputs()) return;
            if (endMillis <= startMillis) {
                editEndDate.setError("End date must be after start date");
                return;
            }

            // These are the same sanitizing limits (60 and 80) used in validateInputs, so the text
            // checked for emptiness is the text that gets stored.
            String title = SecurityUtils.sanitizeText(editTitle.getText().toString(), 60);
            String lodging = SecurityUtils.sanitizeText(editLodging.getText().toString(), 80);

            Vacation vacation = new Vacation(title, lodging, startMillis, endMillis);

            if (vacationId == -1) {
                repo.insertVacation(vacation);
                Toast.makeText(this, "Vacation saved.", Toast.LENGTH_SHORT).show();
            } else {
                // Setting the stored id lets the repository update the existing row instead of
                // adding a new one.
                vacation.setVacationId(vacationId);
                repo.updateVacation(vacation);
                Toast.makeText(this, "Vacation updated.", Toast.LENGTH_SHORT).show();
            }

            finish();
        });


        btnDelete.setOnClickListener(v -> {
            if (vacationId == -1) return;

            // Delete skips validateInputs, so the dates are whatever startMillis and endMillis
            // currently hold; the id is what identifies the row.
            String title = SecurityUtils.sanitizeText(editTitle.getText().toString(), 60);
            String lodging = SecurityUtils.sanitizeText(editLodging.getText().toString(), 80);

            Vacation vacation = new Vacation(title, lodging, startMillis, endMillis);
            vacation.setVacationId(vacationId);

            // The UI work is wrapped in runOnUiThread so the toast and finish run on the main
            // thread; false is reported as the excursions-exist case.
            repo.deleteVacationIfNoExcursions(vacation, deleted -> runOnUiThread(() -> {
                if (deleted) {
                    Toast.makeText(this, "Vacation deleted.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "Cannot delete vacation: excursions exist.", Toast.LENGTH_LONG).show();
                }
            }));
        });

        btnShare.setOnClickListener(v -> {
            if (!validateInputs()) return;
            if (endMillis <= startMillis) {
                editEndDate.setError("End date must be after start date");
                return;
            }

            String title = SecurityUtils.sanitizeText(editTitle.getText().toString(), 60);
            String lodging = SecurityUtils.sanitizeText(editLodging.getText().toString(), 80);

            // vacationId is still -1 for an unsaved vacation, so an unsaved vacation can be shared
            // too.
            VacationItem item = new VacationItem(vacationId, title, lodging, startMillis, endMillis);
            String shareText = item.toShareText();

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, "Vacation: " + title);
            send.putExtra(Intent.EXTRA_TEXT, shareText);
            // The chooser lets the user pick which app receives the plain-text subject and body.
            startActivity(Intent.createChooser(send, "Share vacation via"));
        });

    }

    /**
     * Reads the vacation through a callback; a null result closes the screen. On success it fills
     * the fields and date millis, starts observing the excursion list for this activity's
     * lifecycle, shows the preview and enables delete.
     */
    private void loadVacation(int id) {
        repo.getVacationById(id, v -> {
            if (v == null) {
                Toast.makeText(this, "Vacation not found.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            editTitle.setText(v.getTitle());
            editLodging.setText(v.getLodging());
            startMillis = v.getStartDateMillis();
            endMillis = v.getEndDateMillis();

            // Uses the field vacationId, which onCreate set to the same value as id before calling
            // this method.
            repo.getExcursionsByVacationId(vacationId).observe(this, excursions -> excursionAdapter.setExcursions(excursions));

            // validateInputs later parses this text back, so fromMillis must produce text that
            // isValidDate accepts.
            editStartDate.setText(DateUtils.fromMillis(startMillis));
            editEndDate.setText(DateUtils.fromMillis(endMillis));

            showPreview();
            findViewById(R.id.btnDeleteVacation).setEnabled(true);
        });
    }

    /**
     * The dialog always opens on today's date, not on the date already chosen.
     */
    private void showDatePicker(boolean isStart) {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(Calendar.YEAR, year);
                    // DatePicker months and Calendar.MONTH are both zero-based, so picking June
                    // passes 5 straight through.
                    chosen.set(Calendar.MONTH, month);
                    chosen.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The time is cleared to local midnight, so a start and an end picked on the
                    // same day compare equal.
                    chosen.set(Calendar.HOUR_OF_DAY, 0);
                    chosen.set(Calendar.MINUTE, 0);
                    chosen.set(Calendar.SECOND, 0);
                    chosen.set(Calendar.MILLISECOND, 0);

                    long millis = chosen.getTimeInMillis();
                    String formatted = DateUtils.fromMillis(millis);

                    if (isStart) {
                        startMillis = millis;
                        editStartDate.setText(formatted);
                    } else {
                        endMillis = millis;
                        editEndDate.setText(formatted);
                    }
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    /**
     * Checks title, lodging, start text and end text in that order and stops at the first failure,
     * showing its error on that field. On success it has a side effect: startMillis and endMillis
     * are replaced by the parsed text. It does not check that end follows start; callers do that.
     */
    private boolean validateInputs() {
        String title = SecurityUtils.sanitizeText(editTitle.getText().toString(), 60);
        String lodging = SecurityUtils.sanitizeText(editLodging.getText().toString(), 80);
        String s = editStartDate.getText().toString().trim();
        String e = editEndDate.getText().toString().trim();

        if (title.isEmpty()) { editTitle.setError("Title is required"); return false; }
        if (lodging.isEmpty()) { editLodging.setError("Lodging is required"); return false; }
        if (!DateUtils.isValidDate(s)) { editStartDate.setError("Start date must be MM/dd/yyyy"); return false; }
        if (!DateUtils.isValidDate(e)) { editEndDate.setError("End date must be MM/dd/yyyy"); return false; }

        try {
            startMillis = DateUtils.toMillis(s);
            endMillis = DateUtils.toMillis(e);
        } catch (ParseException ex) {
            Toast.makeText(this, "Invalid date format.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Title and lodging are shown sanitized, but the dates are shown as the raw trimmed text.
     */
    private void showPreview() {
        String title = SecurityUtils.sanitizeText(editTitle.getText().toString(), 60);
        String lodging = SecurityUtils.sanitizeText(editLodging.getText().toString(), 80);

        String p = "Title: " + title + "\n"
                + "Lodging: " + lodging + "\n"
                + "Start: " + editStartDate.getText().toString().trim() + "\n"
                + "End: " + editEndDate.getText().toString().trim();
        textPreview.setText(p);
    }

    private void ensureNotificationPermissionThenSchedule() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions
        // scheduling goes ahead at once.
        if (Build.VERSION.SDK_INT >= 33) {
            int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIF_PERMISSION);
                // Scheduling continues in onRequestPermissionsResult once the user answers.
                return;
            }
        }
        schedulePendingAlert();
    }

    private void schedulePendingAlert() {
        // Guards against a permission answer arriving with no alert waiting.
        if (pendingAlertToSchedule == null) return;

        long triggerAt = (pendingAlertToSchedule == PendingAlertType.START) ? startMillis : endMillis;
        // The trigger time is the parsed date itself, so any date whose parsed time is already
        // behind now is refused and the request is dropped.
        if (triggerAt < System.currentTimeMillis()) {
            Toast.makeText(this, "That alert date is in the past.", Toast.LENGTH_LONG).show();
            pendingAlertToSchedule = null;
            return;
        }

        String title = editTitle.getText().toString().trim();
        String msg = (pendingAlertToSchedule == PendingAlertType.START)
                ? title + " is starting today!"
                : title + " is ending today!";

        // Fixed codes mean one start alarm and one end alarm app-wide: the same code and receiver
        // return the same PendingIntent, so a new start alert replaces the previous one even for a
        // different vacation.
        int reqCode = (pendingAlertToSchedule == PendingAlertType.START) ? 2001 : 2002;

        setAlarm(triggerAt, title, msg, reqCode);

        Toast.makeText(this,
                (pendingAlertToSchedule == PendingAlertType.START) ? "Start alert set." : "End alert set.",
                Toast.LENGTH_SHORT).show();

        // Cleared so that a later permission result cannot schedule the same alert twice.
        pendingAlertToSchedule = null;
    }

    /**
     * Builds a broadcast to AlertReceiver carrying a fixed title and the message.
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same code. An
     * exact wake-up alarm is used when allowed; if exact alarms are not permitted or throw
     * SecurityException, it falls back to an inexact set and tells the user.
     */
    private void setAlarm(long triggerAtMillis, String title, String message, int requestCode) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am == null) return;

        Intent intent = new Intent(this, AlertReceiver.class);
        intent.putExtra("extra_title", "Vacation Planner");
        intent.putExtra("extra_message", message);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, flags);

        try {
            // canScheduleExactAlarms exists only from API 31, and the version test short-circuits
            // before the call on older devices.
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                Toast.makeText(this, "Exact alarms not allowed; scheduled a normal alarm instead.", Toast.LENGTH_LONG).show();
                return;
            }

            // This variant fires at the exact time, even while the device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);

        } catch (SecurityException e) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            Toast.makeText(this, "Exact alarm blocked; scheduled a normal alarm instead.", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_NOTIF_PERMISSION) {
            // Empty results, as when the request is interrupted, count as a denial and clear the
            // pending alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                schedulePendingAlert();
            } else {
                Toast.makeText(this, "Notification permission denied. Cannot set alerts.", Toast.LENGTH_LONG).show();
                pendingAlertToSchedule = null;
            }
        }
    }

}
