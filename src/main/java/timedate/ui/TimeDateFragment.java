/*
 * Builds a dialog with two tabbed pages, one for the date and one for the time, which both edit
 * one static selectedDate. That date is read from the compute service when the view is created.
 * Each page's listener rewrites only its own fields of the shared Date, so edits made on both
 * pages combine. The OK and reset buttons send the result to the service through one intent built
 * here. The child fragment manager must be set on the pager before the adapter is made, or
 * creation throws.
 */
package timedate.ui;

import app.listeners.MenuClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alfianyusufabdullah.SPager;
import com.google.android.material.tabs.TabLayout;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeDateFragment extends DialogFragment
{
    /**
     * Static, so a single value is shared by both pages, the confirm and reset listeners, and any
     * instance of this dialog.
     */
    public static Date selectedDate;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Initialize view
        View rootView = inflater.inflate(R.layout.time_date_picker, container, false);
        // One intent aimed at the compute service is shared by the confirm and reset listeners,
        // which each add the date extra before starting it.
        Intent serviceIntent = new Intent(getContext(), ZodiaComputeService.class);

        // Seeding from the service means both pages open on the date getSharedDate returns.
        selectedDate = ZodiaComputeService.getSharedDate();

        SPager mPager = rootView.findViewById(R.id.pager);
        TabLayout mTabs = rootView.findViewById(R.id.tab_layout);

        SPager pager = mPager;

        FragmentManager manager = this.getChildFragmentManager();

        // The child manager is stored in the pager field w0, which the null check below reads
        // back.
        pager.w0 = manager;

        String title = getString(R.string.transit_date);
        Fragment fragment = new DatePageFragment();

        // Each page pairs its fragment with its tab title; pages are appended to v0 in order, date
        // first, then time.
        k2.b_2 page = new k2.b_2(fragment, title);

        pager.v0.add(page);

        title = getString(R.string.transit_time);
        fragment = new TimePageFragment();

        page = new k2.b_2(fragment, title);
        pager.v0.add(page);

        FragmentManager m = pager.w0;

        // m is the w0 just set; the exception message names the call order the pager needs.
        if (m == null)
        {
            throw new RuntimeException("Add initFragmentManager() before you call build()");
        }
        else
        {
            mTabs.setupWithViewPager(mPager);
            k2.a_2 adapter = new k2.a_2(m);

            {
                k2.a_2 ada = adapter;
                ArrayList pages = pager.v0;

                // The adapter holds the same list object as v0, so it serves exactly the pages
                // added above.
                ada.h = pages;
            }

            mPager.setAdapter(adapter);

            // Set button handlers
            Button okButton = rootView.findViewById(R.id.okButton);
            // The confirm listener reads selectedDate at click time, so it sends the combined
            // edits from both pages.
            okButton.setOnClickListener(new ConfirmClickListener(this,serviceIntent));

            Button cancelButton = rootView.findViewById(R.id.cancelButton);
            // Cancel is handed to MenuClickListener with the argument 2 and this fragment.
            cancelButton.setOnClickListener(new MenuClickListener(2,this));

            Button resetButton = rootView.findViewById(R.id.resetButton);
            resetButton.setOnClickListener(new ResetClickListener(this, serviceIntent));
            
            return rootView;
        }
    }

    /**
     * Page to select transit date.
     */
    public static class DatePageFragment extends Fragment implements DatePicker.OnDateChangedListener {
        /**
         * Created in onCreateView and reused by onDateChanged to rebuild the shared date.
         */
        public Calendar calendar;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // With no container the page builds no view, and calendar stays unset.
            if (container == null) {
                return null;
            }
            LinearLayout root = new LinearLayout(getActivity());
            calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            DatePicker dp = new DatePicker(getActivity());
            // Registering this as listener routes every date change to onDateChanged.
            dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
            dp.setCalendarViewShown(false);
            dp.setPadding(0,30,0,30);
            root.setGravity(Gravity.CENTER);
            root.addView(dp);
            return root;
        }

        @Override
        public final void onDateChanged(DatePicker dp,int year, int month, int day) {
            // Only the date fields change; hour and minute stay those of the shared selectedDate.
            calendar.setTime(selectedDate);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            // For example, 14:30 on 3 May with 10 June picked becomes 14:30 on 10 June of the
            // chosen year.
            selectedDate = calendar.getTime();
        }
    }

    /**
     * Page to select transit time.
     */
    public static class TimePageFragment extends Fragment implements TimePicker.OnTimeChangedListener {
        public Calendar calendar;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            if (container == null) {
                return null;
            }
            LinearLayout root = new LinearLayout(getActivity());
            calendar = Calendar.getInstance();
            // The calendar starts from the shared date so the picker opens on its hour and minute.
            calendar.setTime(selectedDate);
            TimePicker tp = new TimePicker(getActivity());
            // The 24-hour view gives hours 0 to 23, which map directly onto HOUR_OF_DAY.
            tp.setIs24HourView(true);
            tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
            tp.setOnTimeChangedListener(this);
            tp.setPadding(0,30,0,30);
            root.setGravity(Gravity.CENTER);
            root.addView(tp);
            return root;
        }

        @Override
        public final void onTimeChanged(TimePicker tp, int hour, int minute) {
            // Only hour and minute change; the date stays that of the shared selectedDate.
            calendar.setTime(selectedDate);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are kept from selectedDate: for example, 09:15:42 changed
            // to 18:05 gives 18:05:42.
            selectedDate = calendar.getTime();
        }
    }
}
