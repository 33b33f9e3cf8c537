/*
 * Shows the stored vacations in a list that can be sorted through a spinner or filtered by a text
 * search, and opens the detail screen for a tapped row or for a new vacation. Only one LiveData
 * query is observed at a time: applySort and the search button both remove the observers from the
 * previous shownVacations before replacing and observing it, so results from an older query cannot
 * overwrite the adapter. Clearing the search empties the text, resets the spinner and reloads the
 * default sort.
 */
package com.example.d308vacationplanner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.d308vacationplanner.data.entities.Vacation;
import com.example.d308vacationplanner.data.repo.VacationRepository;
import com.example.d308vacationplanner.ui.VacationAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class VacationListActivity extends AppCompatActivity {

    /**
     * Must equal the "vacation_id" key that VacationDetailActivity reads.
     */
    public static final String EXTRA_VACATION_ID = "vacation_id";
    private VacationAdapter adapter;
    private VacationRepository repo;
    /** The one list the screen observes; replaced by each sort or search. */
    private LiveData<List<Vacation>> shownVacations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_list);

        repo = new VacationRepository(getApplicationContext());

        RecyclerView recyclerVacations = findViewById(R.id.recyclerVacations);
        recyclerVacations.setLayoutManager(new LinearLayoutManager(this));

        // A tapped row passes its id so the detail screen loads it, while the add button passes
        // none, which opens the detail screen in create mode.
        adapter = new VacationAdapter(vacation -> {
            Intent i = new Intent(VacationListActivity.this, VacationDetailActivity.class);
            i.putExtra(EXTRA_VACATION_ID, vacation.getVacationId());
            startActivity(i);
        });

        recyclerVacations.setAdapter(adapter);

        Spinner spinnerSort = findViewById(R.id.spinnerSort);

//Sort Spinner
        String[] sortOptions = {
                "Start Date (Newest)",
                "Start Date (Oldest)",
                "Title (A–Z)"
        };

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                sortOptions
        );

        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(sortAdapter);

        spinnerSort.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // position indexes sortOptions directly because the spinner adapter was built from
                // this same array.
                String selected = sortOptions[position];

                // If user is currently searching, ignore spinner changes
                String query = ((android.widget.EditText) findViewById(R.id.editSearch)).getText().toString().trim();
                // While search text is present, the search results stay on screen and sort changes
                // are ignored.
                if (!query.isEmpty()) return;

                applySort(selected);
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });

        // Loads the default list right away, so the screen is populated before any spinner
        // callback.
        applySort("Start Date (Newest)");

        FloatingActionButton fabAddVacation = findViewById(R.id.fabAddVacation);
        fabAddVacation.setOnClickListener(v -> {
            Intent i = new Intent(VacationListActivity.this, VacationDetailActivity.class);
            startActivity(i);
        });

        android.widget.EditText editSearch = findViewById(R.id.editSearch);
        android.widget.Button btnSearch = findViewById(R.id.btnSearch);
        android.widget.Button btnClearSearch = findViewById(R.id.btnClearSearch);

        btnSearch.setOnClickListener(v -> {
            String query = editSearch.getText().toString().trim();
            if (query.isEmpty()) {
                Toast.makeText(this, "Enter search text.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Wrapped in % for a SQL LIKE substring match; for example, "ha" becomes "%ha%", which
            // matches "Hawaii".
            String like = "%" + query + "%";
            if (shownVacations != null) shownVacations.removeObservers(this);
            shownVacations = repo.searchVacations(like);
            shownVacations.observe(this, vacations -> adapter.setVacations(vacations));
        });

        btnClearSearch.setOnClickListener(v -> {
            editSearch.setText("");
            // Setting the position the spinner already shows does not fire onItemSelected, which
            // is why applySort is called directly on the next line.
            spinnerSort.setSelection(0); // reset spinner to default
            applySort("Start Date (Newest)"); // return to the default sorted list
        });

    }
    /**
     * Switches the observed list to the query that matches a sort label, passing 100 to each
     * repository query; any other label gets the newest-first query.
     */
    private void applySort(String selected) {
        if (shownVacations != null) shownVacations.removeObservers(this);
        if ("Start Date (Newest)".equals(selected)) {
            shownVacations = repo.getVacationsSortedByStartDesc(100);
        } else if ("Start Date (Oldest)".equals(selected)) {
            shownVacations = repo.getVacationsSortedByStartAsc(100);
        } else if ("Title (A–Z)".equals(selected)) {
            shownVacations = repo.getVacationsSortedByTitleAsc(100);
        } else {
            shownVacations = repo.getVacationsSortedByStartDesc(100);
        }
        shownVacations.observe(this, vacations -> adapter.setVacations(vacations));
    }


}
