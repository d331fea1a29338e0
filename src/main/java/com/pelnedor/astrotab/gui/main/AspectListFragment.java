/*
 * Lists the natal or transit aspects of a ZodiaCompute builder, chosen by the isSecondary
 * argument, and keeps them in step with ZodiaComputeService. onStart binds to the service, and on
 * connect the fragment sends message 1 carrying its reply messenger. While bound, FragmentHandler
 * refreshes the adapter on messages 8 and 9, and onStop sends message 2 and unbinds. The adapter
 * rebuilds and sorts its own list on every notifyDataSetChanged, using the sort mode picked in the
 * options menu and saved across recreation. showDetail opens one row's details, beside the list in
 * landscape or in DetailPagerActivity in portrait.
 */
package com.pelnedor.astrotab.gui.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chart.AspectListItemClickListener;
import app.chart.ShareMenuFragment;
import app.data.AspectList;
import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import app.detail.AspectDetailFragment;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;

import java.lang.ref.WeakReference;

public class AspectListFragment extends ShareMenuFragment
{
    /**
     * True from a successful bindService in onStart until the unbind in onStop. FragmentHandler
     * drops every message while it is false.
     */
    public boolean isBound = false;
    public boolean isSecondary;
    public ListView planetList;
    public FrameLayout adContainer;
    public static final int DEFAULT_CHOICE = 0;
    /**
     * Row last passed to showDetail, counted in the adapter's sorted list. It is saved as "choice"
     * and shown again on resume in landscape.
     */
    public int selectedPosition = DEFAULT_CHOICE;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. onStop sends
     * the unregister message only while it is set.
     */
    public Messenger messenger = null;
    public AspectAdapter adapter;

    /**
     * Sent as replyTo with both the register and unregister messages, so the service can match the
     * two. Its handler holds this fragment only weakly.
     */
    public final Messenger replyTo = new Messenger(new FragmentHandler(this));

    public static AspectListFragment newInstance(Context context, boolean secondary)
    {
        AspectListFragment fragment = new AspectListFragment();

        Bundle args = new Bundle();
        args.putBoolean("isSecondary", secondary);

        // AstroMode.instance must already exist here. Math.max turns a negative mode into index 0,
        // so mode -1 takes the first title.
        int index = AstroMode.instance.getMode();

        if (!secondary)
        {
            String[] array = context.getResources().getStringArray(R.array.aspect_list_view_title);
            args.putString("title", array[Math.max(index, 0)]);
        }
        else
        {
            String[] array = context.getResources().getStringArray(R.array.transit_list_view_title);
            args.putString("title", array[Math.max(index, 0)]);
        }
        args.putString("TAG", "AspectListFragment");

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Set from the flag stored by newInstance. The adapter created in onCreateView depends on
        // it.
        isSecondary = getArguments().getBoolean("isSecondary");
    }

    /**
     * Holds a sorted list built from the builder's natal or transit aspects. getView reads that
     * list while holding the builder's primaryResult monitor.
     */
    public static final class AspectAdapter extends BaseAdapter
    {
        /**
         * Starts empty, so getCount is 0 until notifyDataSetChanged fills the list from the
         * builder.
         */
        public AspectList aspects = new AspectList();
        public final ZodiaCompute.ComputeBuilder computer;
        public final LayoutInflater inflater;
        public final boolean secondary;

        /**
         * Matches the menu item ids: 0 and 1 choose a sort key, and any other value leaves the
         * list in the builder's order.
         */
        public int sortMode = 0;

        public AspectAdapter(FragmentActivity context, boolean secondary)
        {
            this.secondary = secondary;
            inflater = LayoutInflater.from(context);
            computer = ZodiaCompute.ComputeBuilder.getBuilder(secondary);
        }

        @Override
        public final int getCount()
        {
            return (aspects == null) ? 0 : aspects.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return aspects.getAspect(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            AspectViewHolder holder;
            // A recycled row carries its holder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.aspect_list_item, parent, false);

                //init ViewHolder
                holder = new AspectViewHolder();
                holder.firstPlanetIcon = convertView.findViewById(R.id.FirstPlanetIcon);
                holder.aspectIcon = convertView.findViewById(R.id.AspectIcon);
                holder.secondPlanetIcon = convertView.findViewById(R.id.SecondPlanetIcon);
                holder.aspectOrb = convertView.findViewById(R.id.AspectOrb);
                holder.dynamicsText = convertView.findViewById(R.id.AspectDynamicsText);
                holder.dynamicsIcon = convertView.findViewById(R.id.AspectDynamicsIcon);

                convertView.setTag(holder);
            }
            else
            {
                holder = (AspectViewHolder) convertView.getTag();
            }

            //set info for element at given position
            synchronized (computer.primaryResult)
            {
                Aspect aspect = aspects.getAspect(position);

                holder.firstPlanetIcon.setImageBitmap(DisplayHelper.planetBitmap(convertView.getContext(), aspect.firstPlanet));
                holder.firstPlanetIcon.setColorFilter(aspect.firstPlanet.getPaint().getColorFilter());

                holder.aspectIcon.setImageBitmap(DisplayHelper.aspectBitmap(convertView.getResources(), aspect.type));
                holder.aspectIcon.setColorFilter(aspect.createPaint().getColorFilter());

                holder.secondPlanetIcon.setImageBitmap(DisplayHelper.planetBitmap(convertView.getContext(), aspect.secondPlanet));
                holder.secondPlanetIcon.setColorFilter(aspect.secondPlanet.getPaint().getColorFilter());

                holder.aspectOrb.setText(DisplayHelper.formatCoordinate(aspect.angle, 2));

                // Absolute orb minus absolute deviation. For example, angle 3.0 with deviation 2.5
                // gives 0.5, shown as Sep., and angle 2.5 with deviation 3.0 gives -0.5, shown as
                // App. A rate of exactly 0.1f in size fails all three tests and leaves the text
                // empty.
                double rate = Math.abs(aspect.angle) - Math.abs(aspect.deviation);

                holder.dynamicsText.setText((Math.abs(rate) < 0.1f) ? "Sta." :
                       (rate > 0.1f) ? "Sep." : (rate < -0.1f) ? "App." : "");

                boolean show = true;
                // While the service animates, the arrow shows only when the current timeScale
                // matches one of the first nine timeStepsSeconds entries whose speed factor is 1.
                // If timeScale is not found, speed stays at 1 and the arrow shows.
                if (ZodiaComputeService.animating)
                {
                    int speed = 1;
                    for (int i = 0; i < 9; i++)
                    {
                        if (ZodiaComputeService.timeStepsSeconds[i] == ZodiaComputeService.timeScale)
                        {
                            speed = ZodiaComputeService.speedFactors[i];
                            break;
                        }
                    }

                    show = (speed == 1);
                }

                if (show)
                {
                    holder.dynamicsIcon.setVisibility(View.VISIBLE);

                    // arrow tilted by the orb rate, clamped to +/- 90 degrees
                    Resources resources = convertView.getResources();
                    // The arrow drawable is decoded and a rotated copy is made on every getView
                    // call.
                    Bitmap arrow = BitmapFactory.decodeResource(resources, R.drawable.arrow);
                    Matrix matrix = new Matrix();
                    // Rotation is rate times 10 degrees around the bitmap centre. For example,
                    // rate 0.5 turns the arrow by 5 degrees, and rate 12 gives 120, which is held
                    // at 90.
                    matrix.setRotate(Math.min(Math.max((float) (rate * 10.0), -90.0F), 90.0F), arrow.getWidth() / 2.0F,
                            arrow.getHeight() / 2.0F);
                    holder.dynamicsIcon.setImageBitmap(Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, false));
                }
                else holder.dynamicsIcon.setVisibility(View.INVISIBLE);

                return convertView;
            }
        }

        @Override
        public final void notifyDataSetChanged()
        {
            // Every call fetches again from the builder. So each refresh (menu choice, onResume,
            // service message) picks up new results, not only a new order.
            AspectList unsorted = secondary ? computer.getTransitAspects() : computer.getNatalAspects();

            aspects = new AspectList(unsorted);

            switch (sortMode)
            {
                // Modes 0 and 1 go straight to sortBy. The menu labels link 0 to orb and 1 to
                // power.
                case 0 : aspects.sortBy(0);break;
                case 1 : aspects.sortBy(1);break;
            }

            super.notifyDataSetChanged();
        }

        /**
         * Caches the six views of one row, found once when the row is inflated.
         */
        public static final class AspectViewHolder
        {
            public ImageView firstPlanetIcon;
            public ImageView aspectIcon;
            public ImageView secondPlanetIcon;
            public TextView aspectOrb;
            public TextView dynamicsText;
            public ImageView dynamicsIcon;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        //create menu
        menu.add(0, 0, 0, getString(R.string.sort_by_orb));
        // The menu item ids 0 and 1 equal the adapter's sortMode values, which lets
        // onPrepareOptionsMenu and onOptionsItemSelected compare and assign them directly.
        menu.add(0, 1, 0, getString(R.string.sort_by_power));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem sortOrbItem = menu.findItem(0);
        MenuItem sortPowerItem = menu.findItem(1);

        //update menu
        sortOrbItem.setVisible(adapter.sortMode != 0);
        // Only the sort not in effect is offered. With sortMode 0, just the power item is visible.
        sortPowerItem.setVisible(adapter.sortMode != 1);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == 0)
        {
            adapter.sortMode = 0;
            adapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == 1)
        {
            adapter.sortMode = 1;
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final void onResume()
    {
        super.onResume();
        // The refresh here brings in the builder's current results and any sortMode restored in
        // onCreateView.
        adapter.notifyDataSetChanged();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            planetList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // In landscape the list keeps one checked row, and the detail pane is filled again for
            // selectedPosition, but only while this fragment's menu is visible.
            if (isMenuVisible()) showDetail(selectedPosition);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.native_detail_view, container, false);

        planetList = root.findViewById(R.id.PlanetList);
        adContainer = root.findViewById(R.id.adContainer);
        if (SubscriptionManager.isLocked(getActivity()))
        {
            // Banner ads load only when SubscriptionManager reports the user as locked. Otherwise
            // the container is removed from layout with GONE.
            AdsManager.getInstance(getActivity()).loadBanner(adContainer);
        }
        else
        {
            adContainer.setVisibility(View.GONE);
        }

        planetList.setOnItemClickListener(new AspectListItemClickListener(this));
        // The adapter is created here, and the menu callbacks, onResume and onSaveInstanceState
        // all dereference it.
        adapter = new AspectAdapter(getActivity(), isSecondary);
        planetList.setAdapter(adapter);


        // The keys "choice" and "sorting" match those written in onSaveInstanceState, and sortMode
        // falls back to 0.
        if (savedInstanceState != null)
        {
            selectedPosition = savedInstanceState.getInt("choice", 0);
            adapter.sortMode = savedInstanceState.getInt("sorting", 0);
        }
        else
        {
            adapter.sortMode = 0;
        }

        return root;
    }

    public final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            messenger = new Messenger(binder);
            try
            {
                // register this fragment as a client of the service
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyTo;
                // A RemoteException from this send is ignored, and messenger stays set.
                messenger.send(msg);
            }
            catch (RemoteException e) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) { messenger = null; }
    };

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("choice", selectedPosition);
        savedInstanceState.putInt("sorting", adapter.sortMode);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        Intent intent = new Intent(getContext(), ZodiaComputeService.class);
        Context context = requireActivity();
        // BIND_AUTO_CREATE starts the service if needed. isBound records whether binding
        // succeeded, and it gates both the handler and the unbind in onStop.
        isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        // Unbind happens when the bind succeeded, unregister only when a messenger exists. The
        // unregister message is sent before unbinding so the service still receives it.
        if (isBound)
        {
            if (messenger != null)
            {
                try
                {
                    // unregister this fragment from the service
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyTo;
                    messenger.send(msg);
                }
                catch (RemoteException e) { }
            }

            requireActivity().unbindService(serviceConnection); //local unbind
            isBound = false;
        }
    }

    /**
     * The weak reference lets the fragment be collected even though replyTo still points at this
     * handler. Messages that arrive after collection are dropped.
     */
    public static final class FragmentHandler extends Handler
    {
        public final WeakReference<AspectListFragment> fragmentRef;

        public FragmentHandler(AspectListFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            AspectListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            // Messages that arrive after onStop has cleared isBound are ignored, so no refresh
            // runs on a stopped fragment.
            if (fragment.isBound)
            {
                // service messages that require the list to be refreshed
                switch (msg.what)
                {
                    case 8 :
                    case 9 :
                        fragment.adapter.notifyDataSetChanged();
                        break;
                    default:
                        // Other codes go to Handler's default handleMessage, which does nothing.
                        super.handleMessage(msg);
                }
            }
        }
    }

    public final void showDetail(int position)
    {
        // The position counts rows in the adapter's sorted list, not the builder's order.
        selectedPosition = position;
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            planetList.setItemChecked(position, true);

            Fragment f = getFragmentManager().findFragmentById(R.id.fragment_detail);

            AspectDetailFragment detail = (f instanceof AspectDetailFragment) ? (AspectDetailFragment) f : null;
            // A detail fragment without an "index" argument counts as index 0, the same as
            // position 0.
            int index = (detail != null) ? detail.getArguments().getInt("index", 0) : 0;
            // The shown detail is reused only when it has the same row index and the same side. It
            // is then refreshed if visible, and otherwise a new detail replaces it with a fade.
            if (detail != null && index == position && detail.secondary == isSecondary)
            {
                if(detail.isVisible())
                detail.refreshSections();
            }
            else
            {
                AspectDetailFragment detailFragment = AspectDetailFragment.newInstance(adapter.aspects.getAspect(position), isSecondary,1);
                String s = isSecondary ? "transit" : "aspect";
                Log.i("debug", s + "aspect position : " + position);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.fragment_detail, detailFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        }
        else
        {
            // In portrait the details open in DetailPagerActivity, with the list title, the tapped
            // aspect's index in the builder's unsorted list and the side passed as extras.
            Intent intent = new Intent();
            intent.setClass(getActivity(), DetailPagerActivity.class);
            intent.setAction("DetailPagerActivity.ASPECT");
            intent.putExtra("title", getArguments().getString("title"));
            // Maps the sorted row back to the builder's order with indexOf on a new ArrayList. For
            // example, if sorting moved builder entry 4 to row 0, tapping row 0 sends 4. An aspect
            // that is not found sends -1, and equal duplicates resolve to the first.
            intent.putExtra("index", new java.util.ArrayList<>(isSecondary ? adapter.computer.getTransitAspects() : adapter.computer.getNatalAspects()).indexOf(adapter.aspects.getAspect(position)));
            intent.putExtra("secondary", isSecondary);
            startActivity(intent);
        }
    }
}
