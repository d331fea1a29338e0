/*
 * Shows the events found by one saved search and sends the user's pick back to SearchListActivity
 * as a row index plus a begin, middle or end marker. onCreate reloads the search history, takes
 * the event list at the position passed in SearchItemPosition and shows it through
 * EventListAdapter, with each row's text worked out against referenceDate. While started, the
 * activity binds to ZodiaComputeService and registers clientMessenger; its IncomingHandler
 * refreshes the rows when the service reports a recompute. onStop unregisters and unbinds. Tapping
 * a row opens a context menu offering the jumps, a details popup and a calendar entry.
 */
package com.pelnedor.astrotab.gui.search;

import androidx.core.app.NavUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import ui.HelpDialogFragment;
import ui.ListFragmentBase;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import app.filter.SearchController;

import app.billing.DisplayHelper;

import app.data.EventList;
import app.data.ZodiacEvent;

public class ZodiacEventListActivity extends ListFragmentBase {

    /**
     * Set to the current time in onCreate. It is static so the static adapter can format row texts
     * against it.
     */
    public static Date referenceDate;
    /**
     * The cursor of the chosen search. The adapter is built on this same list, so clearing it
     * empties the screen after notifyDataSetChanged.
     */
    public EventList events;

    public EventListAdapter eventAdapter;

    /**
     * Reply endpoint given to the service on register and unregister. Its handler is created with
     * the activity, so incoming messages are handled on that thread.
     */
    public final Messenger clientMessenger = new Messenger(new IncomingHandler(this));

    /**
     * This list has no header, so cmi.position indexes the adapter directly and is sent back as
     * 'row'. Ids 1 to 3 end the activity with RESULT_OK. SearchListActivity reads the result under
     * request code 3 and maps middle to lastUpdate, begin to startDate and end to endDate.
     */
    @Override
    final public boolean onContextItemSelected(final MenuItem item) {

        // get the clicked item coordinates in the listview
        final AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final ZodiacEvent entry = eventAdapter.getItem(cmi.position);

        // goto now (middle):
        if (item.getItemId() == 1) {
            final Intent intent = new Intent().putExtra("row", cmi.position).putExtra("where", "middle");
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
            // goto begin:
        } else if (item.getItemId() == 2) {
            final Intent intent = new Intent().putExtra("row", cmi.position).putExtra("where", "begin");
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
            // goto end:
        } else if (item.getItemId() == 3) {
            final Intent intent = new Intent().putExtra("row", cmi.position).putExtra("where", "end");
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
            // show details in popup
        } else if (item.getItemId() == 4) {
            final CharSequence helpCharSequence = DisplayHelper.eventPopupText(getResources(), entry, false);

            // retrieve the title string for the HelpDialogWindow showing the event details
            final String title = getString(R.string.zodiac_event_popup_title);

            // The popup is a HelpDialogFragment that receives the event text and title through its
            // arguments.
            final HelpDialogFragment helpFragment = new HelpDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("which", 0);
            bundle.putCharSequence("customText", helpCharSequence);
            bundle.putString("customTitle", title);
            helpFragment.setArguments(bundle);
            helpFragment.show(this.getSupportFragmentManager(), "zodiacevent");

            return true;

        } else if (item.getItemId() == 5) {

            // Hands a new event to the app that handles ACTION_INSERT on the calendar events URI.
            // Begin and end are epoch milliseconds from the event dates, the location is the
            // display name of the default locale's country, and availability is busy.
            startActivity(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, entry.startDate.getTime())
                                                          .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, entry.endDate.getTime())
                                                          .putExtra(CalendarContract.Events.TITLE, getString(R.string.zodiac_event))
                                                          .putExtra(CalendarContract.Events.DESCRIPTION, DisplayHelper.eventPopupText(getResources(), entry, true))
                                                          .putExtra(CalendarContract.Events.EVENT_LOCATION, Locale.getDefault().getDisplayCountry())
                                                          .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY));

            return true;
        }


        return super.onContextItemSelected(item);
    }

    @Override
    final public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity title bar decoration
        final androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // Index into the history as set by SearchListActivity.openSearch; it is 0 when the extra
        // is absent.
        final int searchPosition = getIntent().getIntExtra("SearchItemPosition", 0);

        final SearchController controller = SearchController.getInstance();
        // The history is reloaded from storage under the current mode name before it is indexed.
        SearchController.history.load(this, controller.settings.getModeName());

        events = SearchController.history.get(searchPosition).cursor;

        // now as reference date for the displayed events
        referenceDate = new Date();

        // An empty result changes only the title; the empty list is still attached.
        if (events.size() == 0) {
            setTitle(R.string.search_no_result);
        } else {
            setTitle(R.string.zodiac_event_title);
        }

        final EventListAdapter adapter = new EventListAdapter(this, events);
        eventAdapter = adapter;
        // The adapter field of the base class and setAdapter are set together while holding the
        // lock on this activity.
        synchronized (this) {
            ensureList();
            this.adapter = adapter;
            list.setAdapter(adapter);
        }

        ensureList();
        registerForContextMenu(list);

    }

    @Override
    final public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final ZodiacEvent entry = eventAdapter.getItem(info.position);
        DisplayHelper.eventNotifications(getResources(), entry, referenceDate);

        // user can request multiple actions on a search result:
        // 1. goto now (middle):
        // 2. goto begin:
        // 3. goto end:
        // 4. show details in popup
        // 5. create event in the default Android calendar view

        if (entry.type == 3) {
            // Only events of type 3 get menu items; for other types the menu stays empty.
            menu.add(0, 1, 0, getString(R.string.zodiac_event_goto));
            menu.add(0, 2, 0, getString(R.string.zodiac_event_goto_begin));
            menu.add(0, 3, 0, getString(R.string.zodiac_event_goto_end));
            menu.add(0, 4, 0, getString(R.string.zodiac_event_details));
            menu.add(0, 5, 0, getString(R.string.zodiac_event_calendar));
        }
    }

    @Override
    final public boolean onCreateOptionsMenu(Menu menu) {

        // Option 0 clears the events list in memory and refreshes it. Nothing here writes the
        // change back to the history.
        menu.add(0, 0, 1, getString(R.string.notif_list_delete)).setIcon(android.R.drawable.ic_menu_delete)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    final public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (item.getItemId() == 0) {
            events.clear();
            eventAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /* Registered listener */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);

            try {
                Message msg = Message.obtain(null, ZodiaComputeService.MSG_REGISTER_CLIENT);
                msg.replyTo = clientMessenger;
                Bundle bundle = new Bundle();
                bundle.putString("class", "ZodiacEventListActivity");
                msg.setData(bundle);
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.w(ZodiacEventListActivity.class.getSimpleName(), "cannot connect to ZodiaComputeService", e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly
            // disconnected -- that is, its process crashed.
            serviceMessenger = null;
        }
    };

    /* Messenger endpoint of the service */
    public Messenger serviceMessenger = null;
    /* Service bound Flag */
    public boolean bound;

    /**
     * Binding starts in onStart and ends in onStop, so the service can push updates only while the
     * screen is started.
     */
    @Override
    final public void onStart() {
        super.onStart();
        Intent serviceIntent = new Intent(this, ZodiaComputeService.class);
        // Attempt to bind to the service
        if (!bound) {
            bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    final public void onStop() {
        // Unbind from the service if needed
        super.onStop();
        // Unregister goes before unbind, while serviceMessenger can still reach the service; bound
        // is reset so the next onStart binds again.
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, ZodiaComputeService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = clientMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.w(ZodiacEventListActivity.class.getSimpleName(), "cannot unregister to ZodiaComputeService", e);
                }
            }
            unbindService(serviceConnection);
            bound = false;
        }

    }

    /**
     * Backed by the EventList passed in, so changes to that list show after notifyDataSetChanged.
     * Resource id 0 goes unused because getView inflates its own layout.
     */
    public static final class EventListAdapter extends ArrayAdapter<ZodiacEvent> {

        public static final class EventViewHolder {
            public TextView fromText, toText;
            public LinearLayout itemRoot;
            public ImageView icon;
        }

        public final LayoutInflater inflater;

        /**
         * Decoded once per adapter and set as the icon of every row.
         */
        public final Bitmap unknownIcon;

        public EventListAdapter(final Context context, final EventList events) {
            super(context, 0, events);
            inflater = LayoutInflater.from(context);
            unknownIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_unknown);
        }

        @Override
        final public View getView(final int position, View view, final ViewGroup viewgroup) {

            EventViewHolder holder;

            // no view: new rows must be inflated
            if (view == null) {
                // A new row is inflated and its views are cached in an EventViewHolder tag;
                // recycled rows reuse that tag.
                view = inflater.inflate(R.layout.event_list_item, viewgroup, false);

                holder = new EventViewHolder();
                holder.fromText = (TextView) view.findViewById(R.id.from);
                holder.toText = (TextView) view.findViewById(R.id.to);

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.itemRoot = (LinearLayout) view.findViewById(R.id.itemRoot);

                view.setTag(holder);
            } else {
                // the rows are recycled
                holder = (EventViewHolder) view.getTag();
            }

            // 1-click context menu display
            view.setOnClickListener(new View.OnClickListener() {
                // A fresh listener is set on every bind, so a single tap opens the row's context
                // menu.
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });

            holder.itemRoot.setBackgroundColor(Color.TRANSPARENT);


            // Contents of Widgets
            final ZodiacEvent entry = getItem(position);

            // The helper returns the row's two texts, worked out against referenceDate: index 0
            // for the from field and 1 for the to field.
            final String[] notifications = DisplayHelper.eventNotifications(view.getResources(), entry, referenceDate);

            holder.fromText.setText(notifications[0]);
            holder.toText.setText(notifications[1]);

            holder.icon.setImageBitmap(unknownIcon);
            return view;
        }

    }

    /**
     * Holds the activity weakly so queued service messages do not keep a finished activity alive.
     * Once the activity is collected, messages are dropped. Both recompute messages only redraw
     * the rows from the current list.
     */
    public static final class IncomingHandler extends Handler {
        public final WeakReference<ZodiacEventListActivity> activityRef;

        public IncomingHandler(ZodiacEventListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final ZodiacEventListActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case ZodiaComputeService.MSG_NATAL_RECOMPUTED:
                    activity.eventAdapter.notifyDataSetChanged();
                    break;
                case ZodiaComputeService.MSG_TRANSIT_RESUME:
                    activity.eventAdapter.notifyDataSetChanged();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
