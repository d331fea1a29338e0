/*
 * Runs an Android service that computes astrological charts on a background worker looper and
 * pushes each result's date to registered client Messengers. Start intents set the date, the
 * animation speed and whether window precomputation runs. onStartCommand then cancels pending
 * work, computes for the current AstroMode, and clears caches when the mode changed. While
 * animating, the timeTick runnable moves currentDate forward by tickInterval × timeScale ms and
 * recomputes. LongWindowTask and ShortWindowTask precompute daily and hourly charts around
 * sharedDate. The static fields are read from other classes, and all chart work shares one mutable
 * chartBuilder, so it is serialized on the single handler thread.
 */
package com.pelnedor.astrotab.core.services;

import androidx.core.app.NotificationManagerCompat;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import app.billing.AstroMode;
import app.billing.DateRounder;
import app.data.ComputedDataList;
import app.filter.AppPreferences;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import geo.Address;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Compute or recompute ZodiaCompute chart from custom time.
 *
 */
public class ZodiaComputeService extends Service implements LocationUpdaterService.LocationCallback
{

  /**
   * Signed time steps in seconds, paired by index with speedFactors; onStartCommand stores the
   * matching entry in timeScale. Index 4 (value 1) is real time, and the negative entries run time
   * backwards.
   */
  public static final int[] timeStepsSeconds = { -2592000, -864000, -86400, -3600, 1, 3600, 86400, 864000, 2592000 };

  /**
   * Speed codes accepted in the SpeedExtra intent value; a code's index selects the step in
   * timeStepsSeconds, so -3 gives -86400.
   */
  public static final int[] speedFactors = { -5, -4, -3, -2, 1, 2, 3, 4, 5 };

  /**
   * Multiplier applied by timeTick to tickInterval; 1 means real time and also switches
   * computeChart to a 60000 ms tick.
   */
  public static int timeScale = 1;

  /**
   * Static so it persists across start commands; window tasks and ticks do nothing unless it is
   * true.
   */
  public static boolean animating = false;

  /** true while a window computation is running */
  public boolean computing = false;

  /**
   * Starts at -1, which no mode value used by computeForMode equals, so the first onStartCommand
   * always resets the builder caches.
   */
  public int lastChartMode = -1;

  /**
   * Delay in ms between ticks, set by computeChart: 60000 in real time, otherwise 60.
   */
  public int tickInterval;

  /**
   * Builder most recently used by a compute call; the window tasks reuse whatever this points to.
   */
  public ZodiaCompute.ComputeBuilder chartBuilder;

  /**
   * Last computed date, published statically; the window tasks centre their intervals on it.
   */
  public static Date sharedDate;

  public static Date getSharedDate()
  {
    // Falls back to the current time before any compute has set a date.
    return sharedDate == null ? new Date() : sharedDate;
  }

  /** Date being currently computed */
  public Date currentDate;

  /**
   * Used to persist currentDate on create, unbind and destroy.
   */
  public AppPreferences preferenceStore;

  /**
   * Singleton mode holder set in onCreate; its getMode value picks the compute path.
   */
  public AstroMode chartState;

  /**
   * Kept so onDestroy can stop the same location service that onCreate started.
   */
  public Intent locationIntent;

  /** Time of the last real-time date update */
  public long lastTickTime = System.currentTimeMillis();

  /**
   * Set through onLocation; while null, computeChart leaves the builder's location unchanged and
   * logs an error.
   */
  public Address location;

  /**
   * Copied into the builder on each computeChart call.
   */
  public float utcOffset;

  /** The place found by LocationUpdaterService and its UTC offset in hours, used by the next compute. */
  @Override
  public final void onLocation(Address place, float utcOffset)
  {
    // Only stores the values; no chart is recomputed until the next compute call.
    location = place;
    this.utcOffset = utcOffset;
  }

  // Clients
  public final ArrayList<Messenger> clients = new ArrayList<>();

  /** Incoming message. Command type. */
  public static final int MSG_REGISTER_CLIENT = 1;

  /**
   * Removes msg.replyTo from clients; the register code adds it.
   */
  public static final int MSG_UNREGISTER_CLIENT = 2;

  /**
   * Message code for a non-transit result; clients receive currentDate as obj.
   */
  public static final int MSG_NATAL_RECOMPUTED = 8;

  /**
   * Message code for a transit result.
   */
  public static final int MSG_TRANSIT_RESUME = 9;

  /**
   * Sent after a window task finishes its precomputation.
   */
  public static final int MSG_SKYMAP_ANIMATED = 10;

  /**
   * Status enum for sending computed objects
   */
  public static final int STATUS_SKYMAP_COMPUTED = 3;

  /**
   * Together with lastSentWhat, suppresses a repeat of the same message code within 500 ms.
   */
  public long lastSendTime;

  public int lastSentWhat;

  /**
   * Wraps the ClientHandler; onBind returns its binder, so client messages are handled on the
   * worker looper.
   */
  public Messenger serviceMessenger;

  public Looper workerLooper;

  /**
   * Plain handler on the worker looper used for ticks, window tasks and reposted start commands.
   */
  public Handler handler;

  /**
   * Moves animation forward one step. With timeScale 86400 and a 60 ms tick, each run adds
   * 5,184,000 ms (1.44 h) to currentDate. In real time, a 60000 ms tick times scale 1 adds one
   * minute.
   */
  public final Runnable timeTick = new Runnable()
  {

    @Override
    public final void run()
    {
      // Drops any duplicate queued tick before a new one may be scheduled by computeChart.
      handler.removeCallbacks(this);

      if (animating && chartState.isChartMode()) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + (long) tickInterval * timeScale);
        currentDate = calendar.getTime();
        // computeChart posts the next tick, so ticks keep chaining while clients are registered.
        computeChart(chartState.isDualChartMode(), false);
      }

    }
  };

  /**
   * Handles client registration messages; any other code goes to the default Handler handling.
   */
  public final class ClientHandler extends Handler
  {

    public ClientHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg)
    {
      switch(msg.what) {
        case MSG_REGISTER_CLIENT:
          // Duplicates are not checked, so a client that registers twice receives each message
          // twice.
          clients.add(msg.replyTo);
          break;
        case MSG_UNREGISTER_CLIENT:
          clients.remove(msg.replyTo);
          break;
        default:
          super.handleMessage(msg);
      }
    }

  }

  /**
   * Linear search for timeScale in timeStepsSeconds; the default scale 1 gives index 4, and -1
   * means no entry matches.
   */
  public static int findSpeedIndex()
  {
    for (int i = 0; i < timeStepsSeconds.length; i++) {
      if (timeStepsSeconds[i] == timeScale) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Computes the named charts with the natal or transit builder, then publishes the builder's
   * local time as sharedDate. A partial compute turns off complete computation and listener
   * notification.
   */
  public final void computeNatal(boolean transit, boolean partial)
  {
    chartBuilder = ZodiaCompute.ComputeBuilder.getBuilder(transit);
    chartBuilder.setDefaultFlags();
    chartBuilder.status = 0;
    if (partial) {
      chartBuilder.completeCompute = false;
      chartBuilder.notifyListeners = false;
    }
    chartBuilder.computeNamedCharts();
    sharedDate = chartBuilder.localTime;
    sendToClients(transit ? MSG_TRANSIT_RESUME : MSG_NATAL_RECOMPUTED, STATUS_SKYMAP_COMPUTED);
  }

  /** Calls the compute method according to current mode. */
  public final void computeForMode(boolean partial)
  {

    // Mode 0 is a single sky chart, 1 natal, 2 natal plus a transit chart, and 3 both natal
    // builders; any other value computes nothing.
    switch (chartState.getMode())
    {
      case 0:
        Log.i("ZodiaComputeService", "### compute skymap chart ### ");
        computeChart(false, partial);
        break;
      case 1:
        Log.i("ZodiaComputeService", "### compute natal chart ### ");
        computeNatal(false, partial);
        break;
      case 2:
        Log.i("ZodiaComputeService", "### compute natal chart for transit ### ");
        computeNatal(false, partial);
        Log.i("ZodiaComputeService", "### compute transit chart for transit ### ");
        computeChart(true, partial);
        break;
      case 3:
        computeNatal(false, partial);
        computeNatal(true, partial);
        break;
    }
  }

  /**
   *
   * @param partial True = computing only needed chart elements
   */
  public final void computeChart(boolean transit, boolean partial)
  {
    // A 60 ms tick is used for accelerated animation.
    tickInterval =  60 ;
    if (timeScale == 1) {
      tickInterval = 60 * 1000; // minute scale when in real time
    }

    if (clients.size() > 0) {
      // Posting a Runnable enqueues a message with what 0, so this loop posts one tick when none
      // is pending and then ends.
      while (!handler.hasMessages(0)) {
      handler.postDelayed(timeTick, tickInterval);}
    } else {
      // Without clients no tick runs, so the date is caught up by the real time elapsed since the
      // last tick.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(currentDate);
      calendar.setTimeInMillis(calendar.getTimeInMillis() + (System.currentTimeMillis() - lastTickTime));
      currentDate = calendar.getTime();
      lastTickTime = System.currentTimeMillis();
    }
    chartBuilder = ZodiaCompute.ComputeBuilder.getBuilder(transit);
    chartBuilder.setDefaultFlags();
    chartBuilder.utcOffset = utcOffset;
    chartBuilder.computed = false;
    chartBuilder.setLocalTime(currentDate);
    if (location != null) {
      // Latitude and longitude are copied only when the place differs from the builder's current
      // one.
      if (!location.equals(chartBuilder.location)) {
        chartBuilder.location = location;
        chartBuilder.latitude = location.latitude;
        chartBuilder.longitude = location.longitude;
        chartBuilder.computed = false;
      }
    } else {
      Log.e("ZodiaCompute.Builder", "no location set because Toponym provided is null");
    }

    chartBuilder.status = 0;
    if (partial) {
      chartBuilder.completeCompute = false;
      chartBuilder.notifyListeners = false;
    }
   
    chartBuilder.computeSingleChart();

    // Published after the compute so the window tasks centre on the date just charted.
    sharedDate = currentDate;

    // Status 6 is sent here, while computeNatal sends STATUS_SKYMAP_COMPUTED.
    sendToClients(transit ? MSG_TRANSIT_RESUME : MSG_NATAL_RECOMPUTED, 6);
  }

  /**
   * Sends a message carrying the current date to all clients.
   * The same message is not sent again within 500 ms.
   *
   * @param what message code
   * @param status status code sent as first argument
   */
  public final void sendToClients(int what, int status)
  {
    if (clients.isEmpty()) {
      return;
    }

    // Only a repeat of the same code is throttled; a different code resets the timer.
    if (lastSendTime + 500 > System.currentTimeMillis() && lastSentWhat == what) {
      return;
    }
    lastSendTime = System.currentTimeMillis();
    lastSentWhat = what;

    // Iterates backwards so that removing a client which threw RemoteException does not skip the
    // next one.
    for (int i = clients.size() - 1; i >= 0; i--) {
      try {
        // A new Message is obtained per client, because a sent message cannot be reused for
        // another send.
        Message msg = Message.obtain(null, what, status, 0, currentDate);
        clients.get(i).send(msg);

      } catch (RemoteException e) {
        // if service client is dead, then remove from list
        clients.remove(i);
      }
    }
  }

  @Override
  public final IBinder onBind(Intent intent)
  {
    // Valid only after onCreate has built serviceMessenger.
    return serviceMessenger.getBinder();
  }

  @Override
  public final void onCreate()
  {

    super.onCreate();

    // AstroMode must be initialized before its instance is read on the next line.
    AstroMode.init(getApplicationContext());
    chartState = AstroMode.instance;
    // Both builders are initialized here; builder 0 is used for natal and sky charts, builder 1
    // for transit.
    ZodiaCompute.ComputeBuilder.getBuilder(false).init(this);
    ZodiaCompute.ComputeBuilder.getBuilder(true).init(this);

    preferenceStore = AppPreferences.getInstance(getApplicationContext());

    // Null on a fresh instance, so the service starts at the current time.
    if (currentDate == null) {
      currentDate = new Date();
    }      
    
    // A copy, so later changes to currentDate do not alter sharedDate.
    sharedDate = new Date(currentDate.getTime());
    preferenceStore.saveDate(currentDate);

    try {
      // get current location from service
      LocationUpdaterService.callback = this;
      // The date goes to the location service so it can return a UTC offset for that moment
      // through onLocation.
      locationIntent = new Intent(this, LocationUpdaterService.class);
      locationIntent.putExtra("com.pelnedor.AstroTab.services.DateExtra",
          currentDate);
      startService(locationIntent);
    } catch (Exception e) {
      Log.w("ZodiaComputeService", "cannot launch LocationUpdater Service",
          e);
    }

    // Background-priority thread whose looper runs all messages, ticks and window tasks one at a
    // time.
    HandlerThread thread = new HandlerThread("ZodiaComputeThread",
        Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    workerLooper = thread.getLooper();

    ClientHandler serviceHandler = new ClientHandler(workerLooper);
    handler = new Handler(workerLooper);

    longWindowTask = new LongWindowTask();
    shortWindowTask = new ShortWindowTask();

    serviceMessenger = new Messenger(serviceHandler);

  }

  /**
   * Long window computing method.
   * Computes a chart for every day within 15 days around {@code sharedDate}.
   */
  public LongWindowTask longWindowTask;

  /**
   * Charts one day at a time from 15 days before to 15 days after sharedDate rounded to the day,
   * which is 30 charts with status 2. It skips the run while another window task runs, when
   * animation is off, or before the builder has computed.
   */
  public final class LongWindowTask implements Runnable
  {


    @Override
    public final void run()
    {
      if (computing || !animating || !chartBuilder.computed) {
        Log.w("ZodiaComputeService",
            "compute is already in progress or paused, cancel this launch");
        return;
      }
      computing = true;

      // Removes any queued copy so the window is not computed twice.
      handler.removeCallbacks(this);
      long startTime = System.currentTimeMillis();

      Log.i("ZodiaComputeService", "### Initiated long window compute");
      Date centroid = sharedDate;
      if (centroid == null) {
        return; // no date, no compute
      }

      // interval spans 15 days on each side of the rounded date
      Date intervalStart = DateRounder.roundDate(Calendar.DATE, centroid);
      // 86400000 ms is one day, so end lies 15 days after the rounded centroid.
      Date end = new Date(intervalStart.getTime() + 15 * 86400000L);

      intervalStart = new Date(intervalStart.getTime() - 15 * 86400000L);

      Calendar cal = Calendar.getInstance();

      cal.setTime(intervalStart);

      while (cal.getTime().before(end)) {
        Date prevDay = DateRounder.roundDate(Calendar.DATE, cal.getTime());
        // Each day is inserted into the sorted list with the builder's status before the status is
        // set to 2.
        chartBuilder.settings.sortByTime();
        chartBuilder.settings.insertSorted(prevDay, 0, chartBuilder.status);
        chartBuilder.setLocalTime(prevDay);
        // Clearing the flags limits this compute to what the window needs; the short window uses
        // default flags instead.
        chartBuilder.computeFlags.clear();
        chartBuilder.status = 2;
        chartBuilder.completeCompute = false;
        chartBuilder.notifyListeners = false;

        chartBuilder.computeSingleChart();
        // 1day = 24h
        cal.setTimeInMillis(cal.getTimeInMillis() + 86400000L);
      }

      sendToClients(MSG_SKYMAP_ANIMATED, 0);

      long elapsedTime = System.currentTimeMillis() - startTime;
      Log.i("ZodiaComputeService", "### time to compute long window : "
          + elapsedTime + " ms");

      // Recomputes the current mode partially, so the builder returns to the current date after
      // the window loop moved its local time.
      computeForMode(true);

      computing = false;
    }
  }

  /**
   * Short window computing method.
   * Computes a chart for every hour within 12 hours around {@code sharedDate}.
   */
  public ShortWindowTask shortWindowTask;

  /**
   * Charts each hour from 12 hours before to 12 hours after sharedDate rounded to the hour, which
   * is 24 charts with status 1. Unlike the long window, it does not check chartBuilder.computed.
   */
  public final class ShortWindowTask implements Runnable
  {

    @Override
    public final void run()
    {
      if (computing || !animating) {
        Log.w("ZodiaComputeService",
            "compute is already in progress or paused, cancel this launch");
        return;
      }

      computing = true;
      handler.removeCallbacks(this);
      long startTime = System.currentTimeMillis();

      Log.i("ZodiaComputeService", "### Initiated short window compute");

      Date centroid = sharedDate;
      if (centroid == null) {
        return; // no date, no compute
      }
      // interval ends 12 hours after current date
      Date intervalStart = DateRounder.roundDate(Calendar.HOUR, centroid);
      // 12 × 3600 × 1000 = 43,200,000 ms fits in an int, so the int product is exact.
      Date end = new Date(intervalStart.getTime() + 12 * 3600 * 1000);

      // interval starts 12 hours before current date
      intervalStart = new Date(intervalStart.getTime() - 12 * 3600000);
      Calendar cal = Calendar.getInstance();

      cal.setTime(intervalStart);

      while (cal.getTime().before(end)) {
        Date prevTime = DateRounder.roundDate(Calendar.HOUR, cal.getTime());
        chartBuilder.settings.sortByTime();
        chartBuilder.settings.insertSorted(prevTime, 0, chartBuilder.status);
        chartBuilder.setLocalTime(prevTime);
        chartBuilder.setDefaultFlags();
        chartBuilder.status = 1;
        chartBuilder.notifyListeners = false;
        chartBuilder.completeCompute = false;
        chartBuilder.computeSingleChart();

        cal.setTimeInMillis(cal.getTimeInMillis() + 3600000);
      }

      sendToClients(MSG_SKYMAP_ANIMATED, 0);

      long elapsedTime = System.currentTimeMillis() - startTime;
      Log.i("ZodiaComputeService", "### time to compute short window : "
          + elapsedTime + " ms");

      computeForMode(true);
      computing = false;
    }
  }

  @Override
  public final void onDestroy()
  {
    // remove notification
    NotificationManagerCompat.from(this).cancelAll();
        
    // Date must be saved before the looper quits. Quitting drops any queued tick or window task.
    // final save need to be here
    preferenceStore.saveDate(currentDate);

    // Quitting the looper ends the worker thread; nothing posted to handler runs afterwards.
    workerLooper.quit();

    // Stops the location service started with the same intent in onCreate.
    stopService(locationIntent);

    super.onDestroy();
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the worker looper, one at a time with client messages, ticks and window tasks,
    // which use the same builder, date and clients.
    if (Looper.myLooper() != workerLooper) {
      // Calls from the main thread are reposted with the same arguments and handled again on the
      // worker looper.
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          onStartCommand(intent, flags, startId);
        }
      });
      return Service.START_NOT_STICKY;
    }

    boolean computePeriphery = true;

    if (intent != null) {
      // A missing or null date leaves currentDate unchanged.
      if (intent.hasExtra("com.pelnedor.AstroTab.services.DateExtra")) {
        Date newDate = (Date) intent.getExtras().getSerializable(
            "com.pelnedor.AstroTab.services.DateExtra");
        if (newDate != null) {
          currentDate = newDate;
        }

      }

      if (intent.hasExtra("com.pelnedor.AstroTab.services.SpeedExtra")) {
        int newSpeed = intent.getExtras().getInt("com.pelnedor.AstroTab.services.SpeedExtra");
        // Any nonzero code turns animation on; a code not in speedFactors leaves timeScale
        // unchanged. For example, code 2 sets timeScale to 3600.
        if (newSpeed != 0) {
          animating = true;
          for (int i = 0; i < timeStepsSeconds.length; i++) {
            if (speedFactors[i] == newSpeed) {
              if (timeScale != timeStepsSeconds[i] ) {
                timeScale = timeStepsSeconds[i];
              }
              break;
            }
          }
        } else {
          animating = false;
        }
      }

      if (intent
          .hasExtra("com.pelnedor.AstroTab.services.WindowModeExtra")) {
        computePeriphery = intent.getExtras().getBoolean(
            "com.pelnedor.AstroTab.services.WindowModeExtra");
      }
    } else {
      // A null intent skips window precomputation.
      computePeriphery = false;
    }

    // interrupt windows and long animation
    handler.removeCallbacks(timeTick);
    // Pending window tasks are cancelled so that they restart from the new date or speed.
    handler.removeCallbacks(longWindowTask);
    handler.removeCallbacks(shortWindowTask);

    // dont' perform updating chart if it's already started
    if (!computing) {
      // Skipped while a window task runs; that task recomputes the current mode itself when it
      // ends.
      computeForMode(false);
    }

    // clear whole cached data structures when compute mode changes
    // this is a bit too much as it will reset any shared planet
    // clear cached planet position if mode changed
    if (lastChartMode != chartState.getMode()) {
      // Clears the builder's computed list, the aspect trails, and the position caches of planets
      // and houses. The caches are created when absent, so later code can use them without null
      // checks.
      handler.removeCallbacks(longWindowTask);
      handler.removeCallbacks(shortWindowTask);

      if (chartBuilder != null) {
        // reset computed data for this chartBuilder
        ZodiaCompute.ComputeBuilder builder = chartBuilder;
        if (builder.settings == null) {
          builder.settings = new ComputedDataList();
        } else {
          builder.settings.clear();
        }

        for (Aspect aspect : builder.primaryAspectList) {
          aspect.getTrail().clear();
        }

        for (Aspect aspect : builder.secondaryAspectList) {
          aspect.getTrail().clear();
        }
        for (Object item : builder.getPlanets(false)) {
          Planet planet = (Planet) item;
          if (planet.positionCache == null) {
            planet.positionCache = new ComputedDataList();
          }
          ComputedDataList cache = planet.positionCache;
          cache.sortByTime();
          cache.clear();
        }

        for (House house : builder.getHouses()) {
          if (house.positionCache == null) {
            house.positionCache = new ComputedDataList();
          }
          house.positionCache.clear();
        }
      }

    }
    // Stored after the reset so the next start command only clears caches if the mode changes
    // again.
    lastChartMode = chartState.getMode();

    // Window tasks are scheduled only when windows were requested and animation is on.
    if (computePeriphery && animating) {

      if (handler.hasMessages(0)) {
        Log.w("ZodiaComputeService", "computation are already in the pool");
      }

      if (chartBuilder != null && AstroMode.instance.isChartMode()) {
        // modes and long term computations (stored in the pool to be preemptible)

        handler.postDelayed(longWindowTask, 3000);

        handler.postDelayed(shortWindowTask, 3000);
      }
    }

    // Not sticky, so the system does not restart the service after killing it.
    return Service.START_NOT_STICKY;
  }

  @Override
  public final boolean onUnbind(Intent intent)
  {
    // final save needs to be here
    preferenceStore.saveDate(currentDate);
    // Returning true makes the system call onRebind when a client binds again.
    return true;
  }

}
