/*
 * Shows vacations in two-line rows from the platform's simple_list_item_2 layout and passes each
 * row tap to a listener. The adapter keeps its own list, which setVacations replaces as a whole.
 */
package com.example.d308vacationplanner.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.d308vacationplanner.data.entities.Vacation;
import com.example.d308vacationplanner.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per vacation: its title, then its start and end dates.
 */
public class VacationAdapter extends RecyclerView.Adapter<VacationAdapter.Holder> {

    public interface OnVacationClickListener {
        void onVacationClick(Vacation vacation);
    }

    private final OnVacationClickListener listener;
    /**
     * The adapter's own copy: setVacations copies elements in, so later changes to the caller's
     * list do not appear until the next call.
     */
    private final List<Vacation> vacations = new ArrayList<>();

    public VacationAdapter(OnVacationClickListener listener) {
        this.listener = listener;
    }

    /**
     * null is treated as an empty list. notifyDataSetChanged rebinds every row, because no diff is
     * computed.
     */
    public void setVacations(List<Vacation> list) {
        vacations.clear();
        if (list != null) vacations.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Vacation v = vacations.get(position);
        holder.title.setText(v.getTitle());
        // Joins both dates with an en dash. For example, a start of 05/01/2099 and an end of
        // 12/31/2099 give "05/01/2099 – 12/31/2099".
        holder.dates.setText(DateUtils.fromMillis(v.getStartDateMillis()) + " – " + DateUtils.fromMillis(v.getEndDateMillis()));
        // The listener captures the vacation bound at this point, so a recycled view reports the
        // item it now shows.
        holder.itemView.setOnClickListener(view -> listener.onVacationClick(v));
    }

    @Override
    public int getItemCount() {
        return vacations.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, dates;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            // text1 and text2 are the two TextViews of simple_list_item_2.
            dates = itemView.findViewById(android.R.id.text2);
        }
    }
}
