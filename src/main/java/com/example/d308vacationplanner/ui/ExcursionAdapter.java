/*
 * Shows excursions in two-line rows from the platform's simple_list_item_2 layout and passes each
 * row tap to a listener. The adapter keeps its own list, which setExcursions replaces as a whole.
 */
package com.example.d308vacationplanner.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.d308vacationplanner.data.entities.Excursion;
import com.example.d308vacationplanner.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per excursion: its title, then its date.
 */
public class ExcursionAdapter extends RecyclerView.Adapter<ExcursionAdapter.Holder> {

    public interface OnExcursionClickListener {
        void onExcursionClick(Excursion excursion);
    }

    private final OnExcursionClickListener listener;
    /**
     * The adapter's own copy: setExcursions copies elements in, so later changes to the caller's
     * list do not appear until the next call.
     */
    private final List<Excursion> excursions = new ArrayList<>();

    public ExcursionAdapter(OnExcursionClickListener listener) {
        this.listener = listener;
    }

    /**
     * null is treated as an empty list. notifyDataSetChanged rebinds every row, because no diff is
     * computed.
     */
    public void setExcursions(List<Excursion> list) {
        excursions.clear();
        if (list != null) excursions.addAll(list);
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
        Excursion e = excursions.get(position);
        holder.title.setText(e.getTitle());
        holder.date.setText(DateUtils.fromMillis(e.getDateMillis()));
        // The listener captures the excursion bound at this point, so a recycled view reports the
        // item it now shows.
        holder.itemView.setOnClickListener(view -> listener.onExcursionClick(e));
    }

    @Override
    public int getItemCount() {
        return excursions.size();
    }

    /**
     * Caches the row's two text views so that binding does not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, date;

        Holder(View itemView) {
            super(itemView);
            // text1 and text2 are the two TextViews of simple_list_item_2.
            title = itemView.findViewById(android.R.id.text1);
            date = itemView.findViewById(android.R.id.text2);
        }
    }
}
