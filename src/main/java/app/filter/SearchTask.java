/*
 * Steps through the search's date range and computes a chart at each step that a date range
 * criterion accepts, then tests every Criterion against that chart. Each criterion keeps its own
 * matching spans in its buffer. Spans where all criteria hold at once become type 3 events in
 * defaultCursor. Step length shrinks as planet motion grows and falls back to one hour where no
 * date criterion matches. Afterwards each interval collects the overlapping criterion events and
 * gets a lastUpdate inside them, the builder's time is restored, and finishSearch saves and shows
 * the result.
 */
package app.filter;

import android.content.res.Resources;
import android.util.Log;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import app.billing.AstroMode;
import app.billing.AstroTime;

import app.data.ZodiacEvent;

public final class SearchTask implements Runnable{

    public final SearchController owner;

    public SearchTask(SearchController owner) {
        this.owner = owner;
    }

  public final void run() {
    SearchController controller = this.owner;
    controller.getClass();
      SearchController.defaultCursor.clear();
      controller.mode = 1;
      ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(controller.settings.isDualChartMode());

      // The builder's time is kept so it can be restored once the search has moved it through the
      // range.
      final Date initDate = builder.localTime;
      builder.reset();
      controller.collectPlanets(builder);
      ZodiaCompute.ComputeResult result;
      Date startDate = null;
      Date endDate = null;
      // The last type 0 criteria found sets the range; without both dates nothing below runs, so
      // the dialog stays open and finishSearch is not called.
      for (Criteria rule : SearchController.entries) {
          if (rule.type == 0) {
              startDate = rule.startDate;
              endDate = rule.endDate;
          }
      }
      if (startDate != null && endDate != null) {
          // Whole days in the range; for example 864000000 ms divided by 3600, 24 and 1000 gives
          // 10.
          controller.progressDialog.setMax((int) ((endDate.getTime() - startDate.getTime()) / 3600 / 24 / 1000));
          if (controller.settings.isDualChartMode()) {
              // In dual chart mode the other builder is computed once here without listener
              // notification, apart from the stepping loop.
              ZodiaCompute.ComputeBuilder secondaryBuilder = ZodiaCompute.ComputeBuilder.getBuilder(false);
              secondaryBuilder.reset();
              controller.collectPlanets(secondaryBuilder);
              secondaryBuilder.clearFlags(5);
              secondaryBuilder.notifyListeners = false;
              secondaryBuilder.getResult();
          }
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(startDate);
          Log.d(SearchController.TAG, "start search from " + startDate + " to " + endDate);
          long timeJump = 3600000;
          ZodiacEvent interval = null;
          while (calendar.getTime().before(endDate)) {
              // Stops stepping once the calendar passes year 2040 or falls to year 0 or below.
              if (calendar.get(Calendar.YEAR) > 2040 || calendar.get(Calendar.YEAR) <= 0) {
                  Log.e(SearchController.TAG, "stop search because exceed year 2040");
                  break;
              }
              boolean run = false;
              final Date date = calendar.getTime();
              // Only date range criteria (type 0) decide whether this step needs a chart; the
              // first one that accepts the date ends the check.
              for (Criterion r : SearchController.criteria) {
                  if (r.criteria.type != 0) { continue; }
                  if (date != null) { r.fromDate = date; }
                  run = r.matches();
                  if (run) { break; }
              }
              if (run) {
                  int days = (int) ((calendar.getTime().getTime() - startDate.getTime()) / 3600 / 24 / 1000);
                  controller.progressDialog.setProgress(days);
                  // Computes the chart for this step's time with listener notification switched
                  // off; every criterion below is tested against this result.
                  builder.setLocalTime(calendar.getTime());
                  builder.clearFlags(5);
                  builder.notifyListeners = false;
                  result = builder.getResult();
                  Log.v(SearchController.TAG, "Find true criteria on date " + calendar.getTime());
                  long timeJumpFilter = 2592000000L;
                  final Iterator<Criterion> filter = SearchController.criteria.iterator();
                  int allTrue = 0;
                  while (filter.hasNext()) {
                      Criterion r = filter.next();
                      final ZodiaCompute.ComputeResult chart = r.chart = result;
                      final Criteria angle = r.criteria;
                      AstroMode.init(chart.builder.context);
                      r.astroMode = AstroMode.instance;
                      final boolean matches = r.matches();
                      Date toDateCurrent = r.chart.builder.localTime;
                      // toDate starts at the first computed time and then follows each step, so it
                      // always holds the last time this criterion was tested.
                      if (r.toDate == null) r.toDate = toDateCurrent;
                      if (matches) {
                          // The first matching step opens an event and writes its note; later
                          // matching steps leave the open event as it is. Negated criteria use the
                          // inverse strings, and the event's enabled flag chooses transit over
                          // natal wording.
                          if (r.result == null) {
                              r.result = new ZodiacEvent(r.criteria);
                              Resources res = r.chart.builder.context.getResources();
                              if (angle.negated) {
                                  if (angle.type == 4) {
                                      if (!r.result.enabled) {
                                          r.result.note = res.getString(R.string.search_sign_entry_inv, angle.planet.name, angle.sign.name);
                                      } else {
                                          r.result.note = res.getString(R.string.search_sign_transit_entry_inv, angle.planet.name, angle.sign.name);
                                      }
                                  } else if (angle.type == 3) {
                                      if (!r.result.enabled) {
                                          r.result.note = res.getString(R.string.search_house_entry_inv, angle.planet.name, angle.house.romanNumeral);
                                      } else {
                                          r.result.note = res.getString(R.string.search_house_transit_entry_inv, angle.planet.name, angle.house.romanNumeral);
                                      }
                                  } else if (angle.type == 2) {
                                      Aspect aspect = angle.aspect;
                                      if (!r.result.enabled) {
                                          r.result.note = res.getString(R.string.search_aspect_natal_entry_inv, aspect.firstPlanet.name, aspect.label, aspect.secondPlanet.name);
                                      } else {
                                          r.result.note = res.getString(R.string.search_aspect_transit_entry_inv, aspect.firstPlanet.name, aspect.label, aspect.secondPlanet.name);
                                      }
                                  }
                              } else {
                                  if (angle.type == 4) {
                                      if (!r.result.enabled) {
                                          r.result.note = res.getString(R.string.search_sign_entry, angle.planet.name, angle.sign.name);
                                      } else {
                                          r.result.note = res.getString(R.string.search_sign_transit_entry, angle.planet.name, angle.sign.name);
                                      }
                                  } else if (angle.type == 3) {
                                      if (!r.result.enabled) {
                                          r.result.note = res.getString(R.string.search_house_entry, angle.planet.name, angle.house.romanNumeral);
                                      } else {
                                          r.result.note = res.getString(R.string.search_house_transit_entry, angle.planet.name, angle.house.romanNumeral);
                                      }
                                  } else if (angle.type == 2) {
                                      Aspect aspect = angle.aspect;
                                      if (!r.result.enabled) {
                                          r.result.note = res.getString(R.string.search_aspect_natal_entry, aspect.firstPlanet.name, aspect.label, aspect.secondPlanet.name);
                                      } else {
                                          r.result.note = res.getString(R.string.search_aspect_transit_entry, aspect.firstPlanet.name, aspect.label, aspect.secondPlanet.name);
                                      }
                                  }
                              }
                              r.result.startDate = toDateCurrent;
                          }
                      } else if (r.result != null) {
                          r.result.lastUpdate = AstroTime.midpoint(r.result.startDate, toDateCurrent);
                          r.result.endDate = toDateCurrent;
                          r.buffer.add(r.result);
                          r.result = null;
                      }
                      r.toDate = toDateCurrent;
                      // maxMotion starts at -180, so an empty planet list leaves -180 as the
                      // divisor.
                      float maxMotion = -180.0F;
                      float minSpeed = 180.0F;
                      for (Planet p :
                              r.chart.getPlanets()) {
                          minSpeed = Math.min(minSpeed, p.getSpeed());
                          maxMotion = Math.max(maxMotion, p.getMotion());
                      }

                      // timeJump holds the previous step's jump, so the division compounds: with
                      // maxMotion 2 an hour becomes 30 minutes, then 15, until the floor stops it.
                      // With maxMotion 0.5 an hour becomes two hours.
                      long timeJumpAngle = (long) (1.0F * (float) timeJump / maxMotion);
                      if (maxMotion == 0.0F) {
                          timeJumpAngle = timeJump;
                      }
                      timeJumpAngle = Math.abs(timeJumpAngle);
                      // Positive jumps are clamped to between one minute and 365 days.
                      if (timeJumpAngle > 0L) {
                          timeJumpAngle = Math.min(31536000000L, (Math.max(60000L, timeJumpAngle)));
                      } else {
                          timeJumpAngle = Math.max(-31536000000L, (Math.min(-60000L, timeJumpAngle)));
                      }
                      // These parts only feed the log line below.
                      int jumpDays = (int) (timeJumpAngle / 86400000L);
                      int jumpHours = (int) (timeJumpAngle / 3600000L % 24L);
                      int jumpMinutes = (int) (timeJumpAngle / 60000L % 60L);
                      int jumpSeconds = (int) (timeJumpAngle / 1000L % 60L);
                      Log.v(SearchController.TAG, "Search defined a time jump of " + String.format(Locale.getDefault(),
                              "%d days, %d hours, %d minutes, %d seconds (%d)", jumpDays, jumpHours, jumpMinutes,
                              jumpSeconds, timeJumpAngle));
                      // The shortest jump over all criteria wins, capped at 30 days, so no
                      // criterion is stepped past faster than its planets allow.
                      timeJumpFilter = Math.min(timeJumpFilter, timeJumpAngle);
                      // Every criterion is tested again against the same chart to count how many
                      // hold at this step.
                      if (r.matches()) {
                          Log.i(SearchController.TAG, "This criteria is true : " + r);
                          ++allTrue;
                      }
                  }
                  // A step where all criteria hold opens a type 3 interval or moves the end of the
                  // open one; the first step where they do not closes it there and adds it to
                  // defaultCursor.
                  if (allTrue == SearchController.criteria.size()) {
                      if (interval == null) {
                          interval = new ZodiacEvent();
                          interval.type = 3;
                          interval.startDate = calendar.getTime();
                          Log.d(SearchController.TAG, "Start of event " + interval);
                      } else {
                          interval.endDate = calendar.getTime();
                      }
                  } else if (interval != null) {
                      interval.endDate = calendar.getTime();
                      SearchController.defaultCursor.add(interval);
                      Log.d(SearchController.TAG, "End of event " + interval);
                      interval = null;
                  }
                  timeJump = timeJumpFilter;
              } else {
                  Log.i(SearchController.TAG, "search computation not needed for " + calendar.getTime());
                  // Steps that need no chart move on one hour at a time and reset the jump for the
                  // next computed step.
                  timeJump = 3600000;
              }
              calendar.setTimeInMillis(calendar.getTimeInMillis() + timeJump);
          }
          // An interval still open when the range ends is added as well.
          if (interval != null) SearchController.defaultCursor.add(interval);
          Iterator<ZodiacEvent> eventIterator = SearchController.defaultCursor.iterator();
          while (eventIterator.hasNext()) {
              final ZodiacEvent interval2 = eventIterator.next();
              for (Criterion r : SearchController.criteria) {
                  // Events still open at the end are closed at their criterion's last tested time;
                  // this runs while the first interval is handled, and only if at least one
                  // interval exists.
                  if (r.result != null) {
                      r.result.lastUpdate = (AstroTime.midpoint(r.result.startDate, r.toDate));
                      r.result.endDate = (r.toDate);
                      r.buffer.add(r.result);
                      r.result = null;
                  }
                  for (ZodiacEvent event : r.buffer) {
                      boolean add = false;
                      if (interval2.startDate != null && interval2.endDate != null && event.startDate != null && event.endDate != null) {
                          // An event overlaps when it shares the interval's start or end, starts
                          // inside it, ends inside it, or spans it. For interval days 10 to 20, an
                          // event from day 5 to 12 ends inside it and one from day 5 to 25 spans
                          // it.
                          if (event.startDate.equals(interval2.startDate) || event.endDate.equals(interval2.endDate) || (event.startDate.after(interval2.startDate) && event.startDate.before(interval2.endDate)) || (event.startDate.before(interval2.startDate) && event.endDate.after(interval2.endDate)) || (event.endDate.after(interval2.startDate) && event.endDate.before(interval2.endDate))) {
                              add = true;
                          }
                      } else {
                          Log.e("ZodiacEvent", "Both begin date and end date MUST be known!!");
                      }
                      if (add) {
                          interval2.subEvents.add(event);
                      }
                  }
                  // lastUpdate is folded over the sub-events not of type -1, feeding each one into
                  // AstroTime.midpoint with the value so far.
                  boolean firstEvent = true;
                  Iterator<ZodiacEvent> iterator = interval2.subEvents.iterator();
                  while (iterator.hasNext()) {
                      final ZodiacEvent event2 = iterator.next();
                      if (event2.type != -1) {
                          if (firstEvent) {
                              interval2.lastUpdate = event2.lastUpdate;
                              firstEvent = false;
                          } else {
                              interval2.lastUpdate = AstroTime.midpoint(interval2.lastUpdate, event2.lastUpdate);
                          }
                      }
                  }
                  // lastUpdate is then pulled into each sub-event's span in turn; a lastUpdate of
                  // day 3 against a sub-event running from day 5 to 12 becomes day 5.
                  iterator = interval2.subEvents.iterator();
                  while (iterator.hasNext()) {
                      final ZodiacEvent event2 = iterator.next();
                      if (event2.type != -1) {
                          if (interval2.lastUpdate.before(event2.startDate)) {
                              interval2.lastUpdate = event2.startDate;
                          }
                          if (interval2.lastUpdate.after(event2.endDate)) {
                              interval2.lastUpdate = event2.endDate;
                          }
                      }
                  }
              }
          }
          // Restores the builder's time from before the search so later charts show the earlier
          // moment.
          builder.setLocalTime(initDate);
          controller.progressDialog.dismiss();
          SearchController.finishSearch();
      }
  }

}
