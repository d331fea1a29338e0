package app.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.data.ComputedDataList;
import app.data.ComputedPoint;
import app.data.PlanetList;
import app.interpretation.InterpretationListAdapter;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.AspectGraphView;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import me.ColorPickerDialog;

import n2.s;

import q2.b0_2;
import q2.k0_2;
import q2.m0_2;
import q2.t_2;
import q2.v_2;
import q2.w_2;
import q2.x;

import yuku.ambilwarna.widget.AmbilWarnaPrefWidgetView;

/**
 * Aspect detail sections allows the display of various GUI
 * elements in a comosite container. This type of container
 * is meant to be populated vertifically within a ScrollView.
 */
public final class AspectDetailSection extends SectionView
{
   public Aspect aspect;
   public OrderedPlanetView planetView;
   public InterpretationListAdapter interpretationAdapter;
   public LinearLayout container;
   public AspectGraphView aspectGraph;
   public boolean colorChanged;
   public AmbilWarnaPrefWidgetView colorPicker;
   public ColorPickerDialog colorPickerDialog;
   public int sectionType;

   /**
    * detail_section is inflated attached to this view, so R.id.content can be found as the
    * container.
    */
   public AspectDetailSection(Context context, Aspect asp)
   {
      super(context);
      aspect = asp;
      LayoutInflater inflater = LayoutInflater.from(context);
      View view = inflater.inflate(R.layout.detail_section, this, true);
      container = (LinearLayout)view.findViewById(R.id.content);
   }

   /**
    * Stops the graph from observing its data model.
    */
   @Override
   public final void release()
   {
      // Only the graph section registers an observer, so other types have nothing to release.
      if (sectionType == 6)
      {
         AspectGraphView graph = aspectGraph;
         // model stays null when setSectionType found no records, meaning nothing was registered.
         AspectGraphView.SeriesModel model = graph.model;
         if (model != null)
         {
            model.observable.deleteObserver(graph);
         }
      }
   }

   /**
    * @return true if there have been changes in color otherwise false
    */
   @Override
   public final boolean hasChanges()
   {
      return colorChanged;
   }

   @Override
   public final void refresh()
   {
      if (sectionType == 0)
      {
         ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(secondary);
         PlanetList special = builder.getPlanets(true);
         // The opposite result may be unavailable. populate then receives a null second list.
         PlanetList oppositePriList = null;
         try {
            oppositePriList = builder.getOppositeResult().getPlanets();
         } catch (Exception e) {
            Log.w("AspectDetailSection", "cannot get opposite planet list");
         }
         planetView.populate(special, oppositePriList);
      }
      else if (sectionType == 6)
      {
         try
         {
            // zodiacCompute is set only when the aspect had records, so an empty graph is never
            // updated.
            if (aspectGraph.zodiacCompute != null)
            {
               // Moves the first x-value marker, which is the time marker added in setSectionType,
               // to the shared date and updates its label.
               Date timestamp = ZodiaComputeService.getSharedDate();
               ((x)aspectGraph.getXValueMarkers().get(0)).a = timestamp.getTime();
               ((x)aspectGraph.getXValueMarkers().get(0)).e = DisplayHelper.formatDate(timestamp);
               aspectGraph.i();
            }
         }
         catch (NullPointerException e)
         {
            Log.w("AspectDetailSection", "refresh failed : " + e);
         }
      }
      else if (sectionType == 4)
      {
         interpretationAdapter.loadItems();
      }
   }

   @Override
   public void setSectionType(int sectionType)
   {
      // Stored first because refresh(), called at the end, branches on it.
      this.sectionType = sectionType;
      LayoutInflater inflater = LayoutInflater.from(getContext());
      TextView sectionTitleText = (TextView)findViewById(R.id.section_title);
      ImageView sectionImage = (ImageView)findViewById(R.id.section_image);

      // Inflated without attaching. Each branch takes one subview out of this tree.
      View view = inflater.inflate(R.layout.aspect_main_view, this, false);
      // Clears earlier content, so calling this again replaces the section instead of stacking
      // views.
      container.removeAllViews();

      if (sectionType == 0)
      {
         Context context = getContext();
         AstroMode.init(context);
         sectionTitleText.setText(aspect.getDescription(context, AstroMode.instance.getDisplayMode()));
         sectionImage.setImageBitmap(DisplayHelper.aspectBitmap(getResources(), aspect.type));
         // always color aspect symbol
         sectionImage.setColorFilter(aspect.getColor());
         planetView = (OrderedPlanetView)view.findViewById(R.id.orderedPlanetView);
         planetView.setContainer(aspect);
         planetView.showBadges = true;
         // A view can have only one parent, so the subview is removed from the inflated tree
         // before it is added to container; otherwise addView would throw. The same applies in the
         // other branches.
         ViewGroup parent = container;
         // remove if needed
         OrderedPlanetView planetViewTmp = planetView;
         ((ViewGroup)planetViewTmp.getRootView()).removeView(planetViewTmp);
         parent.addView(planetViewTmp);
      }
      else if (sectionType == 5)
      {
         Bitmap newBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_preferences);
         sectionImage.setImageBitmap(newBitmap);
         sectionTitleText.setText(getResources().getString(R.string.menu_settings));

         LinearLayout settingsView = (LinearLayout)view.findViewById(R.id.aspectSetting);
         colorPicker = (AmbilWarnaPrefWidgetView)settingsView.findViewById(R.id.ambilWarnaPrefWidgetView);
         // set relevant color
         colorPicker.setBackgroundColor(aspect.getColor());
         // Action 0 makes a click show the dialog of colorPickerDialog.
         colorPicker.setOnClickListener(new ActionClickListener(0, this));
         colorPickerDialog = new ColorPickerDialog(getContext(), aspect.getColor(), new ColorPickerDialog.ColorListener()
         {
            @Override
            public final void onColorPicked(int pickedColor)
            {
               // Makes hasChanges() report true. The color is written to the aspect before the
               // dialog reads it back under "color".
               colorChanged = true;
               aspect.color = pickedColor;
               colorPicker.setBackgroundColor(pickedColor);

               // show the dialog that applies the new color
               Aspect curr = aspect;
               DialogFragment dialog = new AspectSignDialogFragment();
               Bundle args = new Bundle();
               args.putSerializable("aspect", curr);
               args.putInt("color", curr.getColor());
               dialog.A0(args);
               dialog.K0(activity.Y(), "color_dialog");
            }

            @Override
            public final void onCancel()
            {
               // nothing to do here
            }
         });
         ViewGroup parent = container;
         // remove if needed
         LinearLayout settingsViewTmp = settingsView;
         ((ViewGroup)settingsViewTmp.getRootView()).removeView(settingsViewTmp);
         parent.addView(settingsViewTmp);
      }
      else if (sectionType == 6)
      {
         sectionTitleText.setText(R.string.aspect_chart_title);
         LinearLayout graphGroup = (LinearLayout)view.findViewById(R.id.GraphGroup);
         aspectGraph = (AspectGraphView)graphGroup.findViewById(R.id.SimpleXYPlot);
         // initialize plotter
         AspectGraphView graph = aspectGraph;
         boolean drawable = false;
         // With no records the graph is left unconfigured: zodiacCompute and model stay null,
         // refresh skips it, and no observer is added.
         if (aspect.getRecords().size() == 0)
         {
            Log.w("AspectGraphView", "Aspect record list is empty");
         }
         else
         {
            graph.zodiacCompute = aspect;
            graph.getGraph().a.setColor(0);
            graph.t_3 = 3;
            graph.getLegend().g = false;
            graph.setRangeLabel(graph.getResources().getString(R.string.aspect_chart_range_label));
            graph.getGraph().l = 2;
            graph.getGraph().x(b0_2.a_2.LEFT).c = new DecimalFormat("###.#");
            y.a_2 rangeRegion = graph.getBounds().b;
            graph.setRangeStepModel(new v_2(rangeRegion, new double[]{0.1, 0.5, 1.0, 1.5, 2.0, 2.5}));
            t_2 stepMode = t_2.INCREMENT_BY_VAL;
            graph.setRangeStepMode(stepMode);
            graph.setRangeStepValue(10.0);
            graph.setDomainLabel(graph.getResources().getString(R.string.aspect_chart_domain_label));
            graph.getGraph().m = 2;
            graph.getGraph().x(b0_2.a_2.BOTTOM).c = new AspectGraphView.DateLabelFormat();
            y.a_2 domainRegion = graph.getBounds().a;
            graph.setDomainStepModel(new v_2(domainRegion, new double[]{3.6E06, 1.8E07, 9E07, 4.5E08}));
            graph.setDomainStepMode(stepMode);
            graph.setDomainStepValue(5.0);
            AspectGraphView.SeriesModel model = graph.model = graph.new SeriesModel();
            AspectGraphView.AspectSeries series = new AspectGraphView.AspectSeries(model);
            Integer lineColor = Color.rgb(0, 0, 150);
            q2.k_2 formatter = new q2.k_2(lineColor, null, null);
            // e must exist before its stroke width is set.
            if (formatter.e == null)
            {
               formatter.r(0);
            }
            formatter.e.setStrokeWidth(p2.g_2.a(2.0F));
            formatter.h = new q2.e_2.b_2();
            graph.a(series, formatter);

            // marker for the current time
            Long now = ZodiaComputeService.getSharedDate().getTime();
            String nowText = DisplayHelper.formatDate(ZodiaComputeService.getSharedDate());
            float markerOffset = p2.g_2.a(5.0F);
            n2.t_2 topMetric = n2.t_2.ABSOLUTE_FROM_TOP;
            s verticalPosition = new s(markerOffset, topMetric);
            // The time marker sits at the shared date in epoch milliseconds, the same unit
            // getTime() gives the domain limits.
            w_2 timeMarker = new x(now, nowText, verticalPosition);

            // marker for the exact aspect angle
            Integer angle = graph.zodiacCompute.angle;
            float labelOffset = p2.g_2.a(5.0F);
            n2.f_2 leftMetric = n2.f_2.ABSOLUTE_FROM_LEFT;
            n2.e_2 horizontalPosition = new n2.e_2(labelOffset, leftMetric);
            w_2 angleMarker = new m0_2(angle, horizontalPosition);

            timeMarker.c.setTextSize(p2.g_2.a(14.0F));
            timeMarker.b.setStrokeWidth(p2.g_2.a(1.0F));
            angleMarker.c.setTextSize(p2.g_2.a(14.0F));
            angleMarker.b.setStrokeWidth(p2.g_2.a(1.0F));
            float[] intervals = {p2.g_2.a(3.0F), p2.g_2.a(3.0F)};
            DashPathEffect dash = new DashPathEffect(intervals, 0.0F);
            timeMarker.b.setPathEffect(dash);
            angleMarker.b.setPathEffect(dash);
            // Each marker is added only if an equal one is not already listed.
            if (!graph.g0.contains(timeMarker))
            {
               ((ArrayList)graph.g0).add(timeMarker);
            }
            if (!graph.f0.contains(angleMarker))
            {
               ((ArrayList)graph.f0).add(angleMarker);
            }
            graph.setOnTouchListener(new q2.n_2(graph));

            // limit the plot to the recorded dates and values
            q2.p outerLimits = graph.getOuterLimits();
            ComputedDataList firstList = aspect.getRecords();
            Date firstDate;
            // Records are read under the list's lock. The else branch guarantees at least one
            // record, so get(0) and size() - 1 are valid.
            synchronized (firstList)
            {
               firstDate = ((ComputedPoint)firstList.get(0)).date;
            }
            Long firstTime = firstDate.getTime();
            ComputedDataList lastList = aspect.getRecords();
            Date lastDate;
            synchronized (lastList)
            {
               lastDate = ((ComputedPoint)lastList.get(lastList.size() - 1)).date;
            }
            Long lastTime = lastDate.getTime();
            ComputedDataList minList = aspect.getRecords();
            float minValue;
            synchronized (minList)
            {
               // Seeding with 180 means the result is never above 180. For example, values 12.5
               // and 40 give 12.5.
               minValue = 180.0F;
               for (Object item : minList)
               {
                  minValue = Math.min(minValue, ((ComputedPoint)item).value);
               }
            }
            Float lowest = minValue;
            ComputedDataList maxList = aspect.getRecords();
            float maxValue;
            synchronized (maxList)
            {
               // Seeding with -180 means the result is never below -180. For example, values 12.5
               // and 40 give 40.
               maxValue = -180.0F;
               for (Object item : maxList)
               {
                  maxValue = Math.max(maxValue, ((ComputedPoint)item).value);
               }
            }
            Float highest = maxValue;
            // The domain spans the first to the last record time in epoch milliseconds. The range
            // spans the lowest to the highest value.
            outerLimits.a.l(firstTime);
            outerLimits.a.k(lastTime);
            outerLimits.b.l(lowest);
            outerLimits.b.k(highest);
            ((k0_2)graph.getRegistry()).t = new e.c_2();
            p2.c_2 domainMin = graph.getOuterLimits().c();
            p2.c_2 domainMax = graph.getOuterLimits().a();
            q2.a_2 fixed = q2.a_2.FIXED;
            // Both boundary updates hold the graph's lock. drawable becomes true only after both
            // are applied.
            synchronized (graph)
            {
               graph.n(domainMin, fixed, domainMax, fixed);
            }
            p2.c_2 rangeMin = graph.getOuterLimits().d();
            p2.c_2 rangeMax = graph.getOuterLimits().b();
            synchronized (graph)
            {
               graph.o(rangeMin, fixed, rangeMax, fixed);
               drawable = true;
            }
         }
         // The observer is added only after full setup, which matches release() removing it.
         if (drawable)
         {
            // only listen when we have data available
            AspectGraphView observerGraph = aspectGraph;
            AspectGraphView.SeriesModel graphModel = observerGraph.model;
            if (graphModel != null)
            {
               graphModel.observable.addObserver(observerGraph);
            }
         }
         // Every touch on the graph becomes a click, whether or not records exist.
         aspectGraph.setOnTouchListener(new DetailTouchListener(this));
         ViewGroup parent = container;
         // remove if needed
         LinearLayout graphGroupTmp = graphGroup;
         ((ViewGroup)graphGroupTmp.getRootView()).removeView(graphGroupTmp);
         parent.addView(graphGroupTmp);
      }
      else if (sectionType == 4)
      {
         sectionTitleText.setText(getResources().getString(R.string.intp_title));
         RecyclerView intView = new RecyclerView(getContext(), null);
         intView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         LinearLayoutManager intLayoutManager = new LinearLayoutManager(getContext());
         // Set layout manager to position the items
         intView.setLayoutManager(intLayoutManager);
         // Uses the primary result of the builder chosen by this section's secondary flag.
         ZodiaCompute.ComputeResult priResult = ZodiaCompute.ComputeBuilder.getBuilder(secondary).primaryResult;

         // Create an adapter and supply the data to be displayed
         interpretationAdapter = new InterpretationListAdapter(getContext(), priResult, aspect, new int[]{2});
         // Connect the adapter with the RecyclerView
         intView.setAdapter(interpretationAdapter);
         container.addView(intView);
      }

      // Fills the new content at once, using the stored type.
      refresh();
   }
}
