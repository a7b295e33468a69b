/*
 * Shows a month calendar and a one-week calendar above a list of the events of the selected day,
 * marking every day that has stored events. On creation it marks the current month from the
 * repository, lists today's events and starts an EventLoadTask for that month unless one is
 * pending. CalendarLoadListener clears loadTask on each outcome, and the runnables it starts
 * rewrite the repository and call showEvents on the UI thread. A month change in either calendar
 * re-marks from storage and may start a fetch, and a day picked in one calendar is mirrored to the
 * other. The static monthView, tileHeight and monthVisible are shared with CustomRecyclerView,
 * which collapses or expands the month view when the list is swiped.
 */
package com.syvinix.civitas.calendario;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.utils.BottomSpacingDecoration;
import com.syvinix.civitascanovelles.R;
import com.syvinix.civitasconstanti.library.CalendarDay;
import com.syvinix.civitasconstanti.library.CalendarMode;
import com.syvinix.civitasconstanti.library.MaterialCalendarView;
import com.syvinix.civitasconstanti.library.OnDateSelectedListener;
import com.syvinix.civitasconstanti.library.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends Fragment {

    /**
     * Created with the fragment and handed to each EventLoadTask, so every load reports back to
     * this instance's repository, activity and progress bar.
     */
    private EventLoadTask.LoadListener loadCallback = new CalendarLoadListener(this);

    /**
     * Static so that CustomRecyclerView can animate it through expandMonth and collapseMonth. Only
     * the view of the most recently created fragment is reached, and onDestroyView clears it.
     */
    private static MaterialCalendarView monthView;
    private MaterialCalendarView weekView;
    /**
     * True while the month view is expanded. CustomRecyclerView flips it before animating, and the
     * week listener fetches only while it is false.
     */
    public static boolean monthVisible = true;
    /**
     * Pixel height of one calendar row, set in onCreateView. The month view is 8 rows tall and the
     * week view is 3.
     */
    private static int tileHeight;
    private Calendar calendar;
    private CustomRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<CalendarEvent> events;
    private EventAdapter adapter;
    MainActivity activity;
    private App app;
    IncidenciaRepository eventRepository;
    /**
     * Non-null while a fetch is running, so at most one EventLoadTask is started at a time.
     * CalendarLoadListener sets it back to null on error, empty and loaded.
     */
    EventLoadTask loadTask;
    /**
     * Lives in the activity's toolbar, not in this fragment's layout, and is hidden by the
     * runnables after a load.
     */
    ProgressBar progressBar;

    public CalendarFragment() {
    }

    /**
     * Show events for a date in the RecyclerView
     */
    private void showEventsForDate(int day, int month, int year) {
        // Month is 1-based here; every caller adds 1 to the 0-based Calendar or CalendarDay month.
        List<CalendarEvent> events = eventRepository.getEventsByDay(day, month, year);
        // Actualitzem el recycle view
        adapter.setEvents(events);
        // The adapter's whole list is replaced, so a full refresh is needed rather than item
        // notifications.
        adapter.notifyDataSetChanged();
    }

    /**
     * Set events marks on both calendars
     */
    void showEvents(List<CalendarEvent> events) {
        // A month that arrives after the view is gone is only stored: the next view marks it.
        if( monthView == null ){
            return;
        }
        List<CalendarDay> dates = new ArrayList<>();
        for (CalendarEvent event : events) {
            // CalendarDay months are 0-based and stored events are 1-based, e.g. an event in month
            // 3 becomes CalendarDay month 2.
            dates.add(CalendarDay.from(event.getYear(), event.getMonth() - 1, event.getDay()));
        }
        try {
            // Marks are drawn in the primary color with a size of 2dp in pixels, e.g. 6 at density
            // 3. getResources throws IllegalStateException once the fragment is detached, and the
            // marks are then skipped.
            monthView.addDecorator(new EventDecorator(getResources().getColor(R.color.mat_primary), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), dates));
            weekView.addDecorator(new EventDecorator(getResources().getColor(R.color.mat_primary), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), dates));
        }
        catch (IllegalStateException ignored) {}
    }

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    /**
     * Method to expand the month, for SWIPE DOWN event
     */
    public static void expandMonth() {
        // animate the month view up to its full height
        Animation anim = new HeightAnimation(monthView, 0, tileHeight * 8);
        anim.setDuration(500);
        monthView.startAnimation(anim);
    }

    /**
     * Method to collapse the month, for SWIPE UP event
     */
    public static void collapseMonth() {
        // animate the month view height down to zero
        Animation anim = new HeightAnimation(monthView, tileHeight * 8, 0);
        anim.setDuration(500);
        monthView.startAnimation(anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calendario, container , false);

        // The host must be a MainActivity whose application is App, or these casts throw
        // ClassCastException.
        activity = (MainActivity) getActivity();
        app = (App) activity.getApplication();
        eventRepository = app.getRepository();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        progressBar = toolbar.findViewById(R.id.progress_toolbar);

        events = new ArrayList<>();

        // Load the RecyclerView
        recyclerView = view.findViewById(R.id.rv_calendario);

        // Load Calendars
        calendar = Calendar.getInstance(app.getLanguage().equals("ca") ? new Locale("ca", "ES") : new Locale("es", "ES"));
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Tile height: half the screen minus 56dp, split in 8 rows
        // tileHeight = ((height / 2) - 56dp) / 8
        int tileWidth = widthPixels / 7;
        // Integer division throughout, e.g. height 1920 at density 3: 56dp is 168px, so (960 -
        // 168) / 8 = 99.
        tileHeight = ((heightPixels / 2) - (int) app.dpToPixels(56, activity)) / 8;

        // Half of how much wider a tile is than it is tall, made positive by dividing by -2, e.g.
        // width 1080 gives tileWidth 154 and (99 - 154) / -2 = 27.5.
        float offsetFromEdge = ((float) tileHeight - tileWidth) / -2;
        monthView = view.findViewById(R.id.calendarView_month);
        monthView.setTileHeight(tileHeight);
        // Both calendars start on today and select today, the same day listed at the end of setup.
        monthView.setCurrentDate(calendar);
        monthView.setSelectedDate(calendar);
        monthView.setSelectionColor(getResources().getColor(R.color.mat_primary));
        // Both views take the offset in pixels, truncated, e.g. 27.5 gives 27.
        monthView.addDecorator(new CalendarDecorator(activity, (int) offsetFromEdge));
        monthView.setWeekDayFormatter(new DayFormatter(app));
        monthView.setTitleMonths(R.array.months);
        monthView.setHeaderTextAppearance(R.style.CalendarTitle);
        monthView.setWeekDayTextAppearance(R.style.CalendarWeekDays);
        // Must stay equal to the height expandMonth animates to, or the month view jumps when
        // swiped back open.
        monthView.getLayoutParams().height = tileHeight * 8;

        weekView = view.findViewById(R.id.calendarView_week);
        weekView.setTileHeight(tileHeight);
        weekView.setCurrentDate(calendar);
        weekView.setSelectedDate(calendar);
        // Weeks mode shows a single week, so its month-change callback fires as it pages across a
        // month boundary.
        weekView.setCalendarDisplayMode(CalendarMode.WEEKS);
        weekView.setSelectionColor(getResources().getColor(R.color.mat_primary));
        weekView.addDecorator(new CalendarDecorator(activity, (int) offsetFromEdge));
        weekView.setWeekDayFormatter(new DayFormatter(app));
        weekView.setTitleMonths(R.array.months);
        weekView.setHeaderTextAppearance(R.style.CalendarTitle);
        weekView.setWeekDayTextAppearance(R.style.CalendarWeekDays);
        weekView.getLayoutParams().height = tileHeight * 3;

        // RecyclerView setup
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(-8));
        // Starts with an empty list; showEventsForDate replaces the list through setEvents.
        adapter = new EventAdapter(activity, events);
        recyclerView.setAdapter(adapter);

        // Stored marks and today's list are shown at once, before the network load, which later
        // refreshes the marks through RefreshEventsRunnable.
        showEvents(eventRepository.getEventsByMonth(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
        showEventsForDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));

        // If a load is already pending for this fragment, no second one starts and the pending one
        // reports back through the same listener.
        if( loadTask == null ){
            progressBar.setVisibility(View.VISIBLE);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            loadTask = new EventLoadTask(activity, app.getLanguage(), month, year);
            loadTask.setListener(loadCallback);
            loadTask.execute();
        }

        // Callbacks --------------------------------------------------------------------------
        // Month CallBack
        monthView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // CalendarDay months are 0-based, so e.g. March arrives as 2 and is fetched as 3.
                int month = date.getMonth() + 1;
                int year = date.getYear();

                showEvents(eventRepository.getEventsByMonth(month, year));
                if( loadTask == null ) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadTask = new EventLoadTask(activity, app.getLanguage(), month, year);
                    loadTask.setListener(loadCallback);
                    loadTask.execute();
                }
            }
        });

        // Week callback
        weekView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                int month = date.getMonth() + 1;
                int year = date.getYear();

                showEvents(eventRepository.getEventsByMonth(month, year));
                // While the month view is expanded, its own listener handles fetching, so the week
                // view starts a load only when the month view is collapsed.
                if( loadTask == null && !monthVisible ){
                    progressBar.setVisibility(View.VISIBLE);
                    loadTask = new EventLoadTask(activity, app.getLanguage(), month, year);
                    loadTask.setListener(loadCallback);
                    loadTask.execute();
                }
            }
        });

        // Month interactions
        monthView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Selecting in the month view moves the week view to that day and selects it
                // there, keeping both calendars on one date.
                weekView.setSelectedDate(date);
                weekView.setCurrentDate(date);
                showEventsForDate(date.getDay(), date.getMonth() + 1, date.getYear());
            }
        });

        // Week interactions
        weekView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget,
                                       @NonNull CalendarDay date, boolean selected) {
                // Mirror of the month listener: the month view is moved to and selects the day
                // picked in the week view.
                monthView.setSelectedDate(date);
                monthView.setCurrentDate(date);
                showEventsForDate(date.getDay(), date.getMonth() + 1, date.getYear());
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the static month view is cleared, so expandMonth and collapseMonth do not reach a
        // view that has been destroyed.
        monthView = null;
    }
}
