package com.pelnedor.astrotab.gui.aspect;

import androidx.core.app.NavUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SlidingDrawer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.aspect.AspectGridFragment;
import app.billing.AstroMode;

import androidx.appcompat.app.ActionBar;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import ui.TimeStepKeyActivity;

/**
 * Aspect grid screen: a pager whose page count and titles follow the static settings mode. It
 * refreshes on messages from ZodiaComputeService while bound.
 */
public class AspectGridActivity extends TimeStepKeyActivity {

    /**
     * Assigned from AstroMode.instance in onCreate. The static adapter reads it, so it must be set
     * before the adapter is queried.
     */
    public static AstroMode settings;

    public AspectPagerAdapter pagerAdapter;

    /**
     * Handler() takes the Looper of the constructing thread, so service replies are handled on
     * that thread.
     */
    public final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Holds the result of bindService; onStop unbinds only when it is true.
     */
    public boolean mBound;
    public Messenger mService;
    // Don't refresh tabs if user is not on the primary tab
    public boolean offPrimaryTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_aspect_grid);

        settings = AstroMode.instance;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The flag is true for every page except page 0. While it is true,
                        // onCreate and the service messages skip notifyDataSetChanged().
                        offPrimaryTab = (position != 0) ;
                    }
                    @Override
                    public void onPageScrollStateChanged(int position) { }
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                });

        // ViewPager and its adapters use support library fragments.
        pagerAdapter = new AspectPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        // Initialize primary tab in chart mode
        mViewPager.setCurrentItem(settings.isDualChartMode() ? 1 : 0, true);

        // Text below pager
        ((SlidingDrawer) findViewById(R.id.drawer))
                .setVisibility(settings.isChartMode() ? View.VISIBLE : View.GONE);

        // Window theme
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dim amount takes effect only because FLAG_DIM_BEHIND is added just above.
        getWindow().setDimAmount(0.85f);

        // Update tabs
        if (!offPrimaryTab) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A pager adapter showing the aspect grid pages of the current chart mode.
     */
    public static final class AspectPagerAdapter extends FragmentStatePagerAdapter {
        public final Context context;

        public AspectPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Pages per mode: 1 for modes 0 and 1, 2 for mode 2, 3 for mode 3, and none for any
            // other mode.
            switch (settings.getMode()) {
                case 0: return 1;
                case 1: return 1;
                case 2: return 2;
                case 3: return 3;
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources res = context.getResources();
            // Modes 1 and 2 share the asptran2 titles. Each array needs getCount() entries, or
            // the lookup throws ArrayIndexOutOfBoundsException.
            switch (settings.getMode()) {
                case 0:
                    return res.getStringArray(R.array.asptran1)[position];
                case 1:return res.getStringArray(R.array.asptran2)[position];
                case 2:return res.getStringArray(R.array.asptran2)[position];
                case 3:return res.getStringArray(R.array.asptran3)[position];
            }
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // Always refresh
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            destroyItem(container, position, super.instantiateItem(container, position));
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new AspectGridFragment();
            Bundle arg = new Bundle();
            // Each fragment receives its page position under "index".
            arg.putInt("index", position);
            f.setArguments(arg);
            return f;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the service
        mBound = bindService(new Intent(this, ZodiaComputeService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            if (mService != null) {
                try {
                    // Sent before unbindService, with the same replyTo as the what=1 message sent
                    // on connection.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private final class ZodiacServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            // We want to monitor the service for as long as we are
            // connected to it.
            try {
                // Sent once per connection; replyTo lets the service reach IncomingHandler.
                Message msg = Message.obtain(null, 1);

                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };

    public final ZodiacServiceConnection mConnection = new ZodiacServiceConnection();

    /**
     * Handler of incoming messages from the service.
     */
    public final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                case 9:
                    // Codes 8 and 9 both refresh, but only while bound. Any other code goes to
                    // Handler's default handling.
                    if (mBound && !offPrimaryTab) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
