/*
 * Lets the user add, edit, delete and share one excursion of a vacation. Everything it needs comes
 * from the launching intent: the vacation id and its start and end millis, plus the id, title and
 * date when an existing excursion is opened. Save and share both call validateInputs first, and
 * that method also stores the parsed date in dateMillis, so the Excursion or ExcursionItem built
 * next carries the date just checked. Writes are queued on VacationRepository's executor, and the
 * screen finishes right after queuing them.
 */
package com.example.d308vacationplanner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.d308vacationplanner.data.entities.Excursion;
import com.example.d308vacationplanner.data.repo.VacationRepository;
import com.example.d308vacationplanner.domain.ExcursionItem;
import com.example.d308vacationplanner.util.DateUtils;
import com.example.d308vacationplanner.util.SecurityUtils;

import java.text.ParseException;

/**
 * Edits one excursion of a stored vacation. excursionId stays -1 when the screen adds a new one;
 * the excursion's date must lie within the vacation's start and end.
 */
public class ExcursionDetailActivity extends AppCompatActivity {

    private VacationRepository repo;

    private EditText editExcursionTitle, editExcursionDate;

    /**
     * -1 is the "absent" value: excursionId -1 marks a new excursion, and vacationId -1 means the
     * intent carried no vacation id.
     */
    private int excursionId = -1, vacationId = -1;
    /**
     * vacStart and vacEnd bound the allowed date, inclusive at both ends. If the extras are
     * missing, both are -1, so any date whose millis is zero or more fails the range check.
     * dateMillis is written only by validateInputs.
     */
    private long vacStart, vacEnd, dateMillis = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excursion_detail);

        repo = new VacationRepository(getApplicationContext());

        editExcursionTitle = findViewById(R.id.editExcursionTitle);
        editExcursionDate = findViewById(R.id.editExcursionDate);

        Button btnSave = findViewById(R.id.btnSaveExcursion);
        Button btnDelete = findViewById(R.id.btnDeleteExcursion);
        Button btnShare = findViewById(R.id.btnShareExcursion);

        // Each missing extra falls back to -1, the same value the fields start with.
        Intent in = getIntent();
        vacationId = in.getIntExtra("vacation_id", -1);
        vacStart = in.getLongExtra("vac_start", -1);
        vacEnd = in.getLongExtra("vac_end", -1);
        excursionId = in.getIntExtra("excursion_id", -1);

        // The form is prefilled from the intent extras, not from the database. ex_date falls back
        // to 0 if it is absent.
        if (excursionId != -1) {
            editExcursionTitle.setText(in.getStringExtra("ex_title"));
            editExcursionDate.setText(DateUtils.fromMillis(in.getLongExtra("ex_date", 0)));
        } else {
            // A new excursion has nothing to delete.
            btnDelete.setEnabled(false);
        }

        // Insert or update
        btnSave.setOnClickListener(v -> {
            if (!validateInputs()) return;

            // The row is built from the sanitized title and the dateMillis that validateInputs has
            // just set. For an update, the id is set so that Room's @Update matches the stored row
            // by primary key.
            Excursion e = new Excursion(excursionTitle(), dateMillis, vacationId);
            if (excursionId == -1) {
                repo.insertExcursion(e);
                Toast.makeText(this, "Excursion saved.", Toast.LENGTH_SHORT).show();
            } else {
                e.setExcursionId(excursionId);
                repo.updateExcursion(e);
                Toast.makeText(this, "Excursion updated.", Toast.LENGTH_SHORT).show();
            }
            // finish() runs as soon as the write is queued on the executor, not after the write
            // completes.
            finish();
        });

        btnDelete.setOnClickListener(v -> {
            if (excursionId == -1) return;

            // Built from the original extras rather than the edited fields. Room's @Delete matches
            // on the primary key, so the id set next decides which row is removed.
            Excursion e = new Excursion(in.getStringExtra("ex_title"), in.getLongExtra("ex_date", 0), vacationId);
            e.setExcursionId(excursionId);
            repo.deleteExcursion(e);
            Toast.makeText(this, "Excursion deleted.", Toast.LENGTH_SHORT).show();
            finish();
        });

        btnShare.setOnClickListener(v -> {
            // Sharing is validated too, so the shared text always has a non-empty title and an
            // in-range date. It sends the edited, unsaved values and writes nothing; for a new
            // excursion the item carries id -1.
            if (!validateInputs()) return;

            String title = excursionTitle();
            ExcursionItem item = new ExcursionItem(excursionId, title, dateMillis, vacationId);

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, "Excursion: " + title);
            send.putExtra(Intent.EXTRA_TEXT, item.toShareText());
            startActivity(Intent.createChooser(send, "Share excursion via"));
        });
    }

    /**
     * The title used for storing and sharing is passed through SecurityUtils.sanitizeText and
     * capped at 60 characters, so a title of only spaces comes back empty.
     */
    private String excursionTitle() {
        return SecurityUtils.sanitizeText(editExcursionTitle.getText().toString(), 60);
    }

    /**
     * Stops at the first failing field and marks only that field. On success dateMillis holds the
     * typed date.
     */
    private boolean validateInputs() {
        // The title is checked before the date, so a blank title is reported even when the date is
        // also wrong.
        String d = editExcursionDate.getText().toString().trim();

        if (excursionTitle().isEmpty()) { editExcursionTitle.setError("Title is required"); return false; }
        if (!DateUtils.isValidDate(d)) { editExcursionDate.setError("Date must be MM/dd/yyyy"); return false; }

        // isValidDate has already passed, so this catch only covers a parse that still fails, and
        // it reports through a toast rather than a field error.
        try {
            dateMillis = DateUtils.toMillis(d);
        } catch (ParseException ex) {
            Toast.makeText(this, "Invalid date format.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Inclusive bounds: a dateMillis equal to vacStart or vacEnd passes. For a vacation
        // starting 06/01/2099, 05/31/2099 lies below vacStart and is refused.
        if (dateMillis < vacStart || dateMillis > vacEnd) {
            editExcursionDate.setError("Excursion date must be during the vacation");
            return false;
        }
        return true;
    }
}
