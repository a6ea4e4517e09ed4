package com.prinono.netcam.calendarview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month pages (CalendarView) for a ViewPager2, one per Calendar given to refreshData. A tap on a
 * marked day goes to the delegate with the day's time in seconds.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.MonthHolder> {

    public interface CalendarAdapterDelegate {
        void callbackTime(long time);
    }

    private List<Calendar> months = new ArrayList<>();
    private CalendarAdapterDelegate delegate;

    public void setDelegate(CalendarAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows these months, in list order; the list is kept, not copied.
     */
    public void refreshData(List<Calendar> months) {
        this.months = months == null ? new ArrayList<>() : months;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CalendarView view = new CalendarView(parent.getContext());
        // ViewPager2 needs pages that fill it; the pager is sized to the page from outside.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MonthHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
        holder.calendarView.setMonth(months.get(position));
        holder.calendarView.setOnDayClickListener(time -> {
            if (delegate != null) delegate.callbackTime(time);
        });
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        final CalendarView calendarView;

        MonthHolder(CalendarView view) {
            super(view);
            calendarView = view;
        }
    }
}
