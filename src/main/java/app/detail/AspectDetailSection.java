/*
 * Builds the content of one detail section for an aspect, chosen by an integer type: 0 shows the
 * aspect's description, colored symbol and ordered planets, 5 a color swatch with a picker dialog,
 * 6 a graph of the aspect's recorded values over time, and 4 an interpretation list.
 * setSectionType stores the type, replaces the content and ends with refresh, which repopulates
 * the planets, moves the graph's current-time marker or reloads the interpretations depending on
 * the type. The graph starts observing its data model only when it has records, and release stops
 * that. A new color from the picker marks the section changed and opens AspectSignDialogFragment
 * with it.
 */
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

import yuku.ambilwarna.AmbilWarnaDialog;

import com.androidplot.Plot;
import com.androidplot.Region;
import com.androidplot.ui.HorizontalPosition;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.VerticalPosition;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.util.PixelUtils;

import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYSeriesRegistry;
import com.androidplot.xy.YValueMarker;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.StepModelFit;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.CatmullRomInterpolator;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PanZoom;
import com.androidplot.xy.RectRegion;
import com.androidplot.xy.ZoomEstimator;
import com.androidplot.xy.XValueMarker;

import yuku.ambilwarna.widget.AmbilWarnaPrefWidgetView;

/**
 * Aspect detail sections allows the display of various GUI
 * elements in a comosite container. This type of container
 * is meant to be populated vertifically within a ScrollView.
 */
public final class AspectDetailSection extends SectionView
{
   public Aspect aspect;
   /**
    * Each view field is filled only by its own section type, planetView by 0, colorPicker and
    * colorPickerDialog by 5, aspectGraph by 6 and interpretationAdapter by 4, so refresh and
    * release touch only the one matching sectionType.
    */
   public OrderedPlanetView planetView;
   public InterpretationListAdapter interpretationAdapter;
   /**
    * Content area of the detail_section frame; setSectionType clears and refills it.
    */
   public LinearLayout container;
   public AspectGraphView aspectGraph;
   /**
    * Set by the color dialog's OK and reported by hasChanges; nothing in this class clears it.
    */
   public boolean colorChanged;
   public AmbilWarnaPrefWidgetView colorPicker;
   public AmbilWarnaDialog colorPickerDialog;
   /**
    * Stays 0 until setSectionType runs, so an earlier refresh would treat the section as type 0.
    */
   public int sectionType;

   public AspectDetailSection(Context context, Aspect asp)
   {
      super(context);
      aspect = asp;
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflated straight into this view, so the title, image and content area exist before
      // setSectionType looks them up.
      View view = inflater.inflate(R.layout.detail_section, this, true);
      container = (LinearLayout)view.findViewById(R.id.content);
   }

   /**
    * Stops the graph from observing its data model.
    */
   @Override
   public final void release()
   {
      // setSectionType assigns the relay only when the trail has records; a null relay is skipped.
      if (sectionType == 6)
      {
         AspectGraphView graph = aspectGraph;
         AspectGraphView.ObserverRelay model = graph.changeRelay;
         if (model != null)
         {
            model.notifier.deleteObserver(graph);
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
         // The builder is picked by the secondary flag; its planets are shown beside those of the
         // opposite result, and if reading that result throws, populate gets null for it.
         ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(secondary);
         PlanetList special = builder.getPlanets(true);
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
            // The graph's aspect is set only when it had records, so an empty graph is never
            // updated.
            if (aspectGraph.aspect != null)
            {
               // Moves the first X marker, the current-time marker that setSectionType added, to
               // the shared date and relabels it before redrawing.
               Date timestamp = ZodiaComputeService.getSharedDate();
               aspectGraph.getXValueMarkers().get(0).setValue(timestamp.getTime());
               aspectGraph.getXValueMarkers().get(0).setText(DisplayHelper.formatDate(timestamp));
               aspectGraph.redraw();
            }
         }
         catch (NullPointerException e)
         {
            // A null graph or shared date is logged here instead of failing the refresh.
            Log.w("AspectDetailSection", "refresh failed : " + e);
         }
      }
      else if (sectionType == 4)
      {
         // Reloads the adapter that type 4 built; type 5 has no refresh step.
         interpretationAdapter.loadItems();
      }
   }

   @Override
   public void setSectionType(int sectionType)
   {
      // Stored first so the closing refresh and any later release act on the new type.
      this.sectionType = sectionType;
      LayoutInflater inflater = LayoutInflater.from(getContext());
      TextView sectionTitleText = (TextView)findViewById(R.id.section_title);
      ImageView sectionImage = (ImageView)findViewById(R.id.section_image);

      // One inflated aspect_main_view supplies the parts for types 0, 5 and 6; only the matching
      // part is moved into the container, while type 4 builds its list in code.
      View view = inflater.inflate(R.layout.aspect_main_view, this, false);
      // Clearing lets setSectionType run again without stacking old content.
      container.removeAllViews();

      if (sectionType == 0)
      {
         Context context = getContext();
         // AstroMode is initialised before its mode is read for the description.
         AstroMode.init(context);
         sectionTitleText.setText(aspect.getDescription(context, AstroMode.instance.getMode()));
         sectionImage.setImageBitmap(DisplayHelper.aspectBitmap(getResources(), aspect.type));
         // always color aspect symbol
         sectionImage.setColorFilter(aspect.getColor());
         planetView = (OrderedPlanetView)view.findViewById(R.id.orderedPlanetView);
         planetView.setContainer(aspect);
         planetView.showBadges = true;
         // The view is first removed from the inflated tree's root, since a view that still has a
         // parent cannot be added to another one.
         ViewGroup parent = container;
         // remove if needed
         OrderedPlanetView planetViewTmp = planetView;
         ((ViewGroup)planetViewTmp.getRootView()).removeView(planetViewTmp);
         parent.addView(planetViewTmp);
      }
      else if (sectionType == 5)
      {
         // The header uses the platform preferences icon and the settings string.
         Bitmap newBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_preferences);
         sectionImage.setImageBitmap(newBitmap);
         sectionTitleText.setText(getResources().getString(R.string.menu_settings));

         LinearLayout settingsView = (LinearLayout)view.findViewById(R.id.aspectSetting);
         colorPicker = (AmbilWarnaPrefWidgetView)settingsView.findViewById(R.id.ambilWarnaPrefWidgetView);
         // set relevant color
         colorPicker.setBackgroundColor(aspect.getColor());
         // Action 0 shows colorPickerDialog, which is created right below, before any click can
         // reach it.
         colorPicker.setOnClickListener(new ActionClickListener(0, this));
         // The dialog opens on the aspect's current color.
         colorPickerDialog = new AmbilWarnaDialog(getContext(), aspect.getColor(), new AmbilWarnaDialog.OnAmbilWarnaListener()
         {
            @Override
            public final void onOk(AmbilWarnaDialog picker, int pickedColor)
            {
               // OK writes the color onto the aspect object itself, then hands the aspect and
               // color to AspectSignDialogFragment, shown through the activity supplied by
               // setActivity.
               colorChanged = true;
               aspect.color = pickedColor;
               colorPicker.setBackgroundColor(pickedColor);

               // show the dialog that applies the new color
               Aspect curr = aspect;
               DialogFragment dialog = new AspectSignDialogFragment();
               Bundle args = new Bundle();
               args.putSerializable("aspect", curr);
               args.putInt("color", curr.getColor());
               dialog.setArguments(args);
               dialog.show(activity.getSupportFragmentManager(), "color_dialog");
            }

            @Override
            public final void onCancel(AmbilWarnaDialog picker)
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
         // With no records the graph is left unconfigured: its aspect and model stay null,
         // refresh skips it, and no observer is added.
         if (aspect.getTrail().size() == 0)
         {
            Log.w("AspectGraphView", "Aspect record list is empty");
         }
         else
         {
            graph.aspect = aspect;
            graph.getGraph().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
            graph.setBorderStyle(Plot.BorderStyle.NONE, null, null);
            graph.getLegend().setVisible(false);
            graph.setRangeLabel(graph.getResources().getString(R.string.aspect_chart_range_label));
            graph.getGraph().setLinesPerRangeLabel(2);
            graph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("###.#"));
            Region rangeRegion = graph.getBounds().getyRegion();
            // Range ticks are fitted from the listed increments with 10 as the step value, and
            // labels show at most one decimal.
            graph.setRangeStepModel(new StepModelFit(rangeRegion, new double[]{0.1, 0.5, 1.0, 1.5, 2.0, 2.5}, 10.0));
            StepMode stepMode = StepMode.INCREMENT_BY_VAL;
            graph.setRangeStepMode(stepMode);
            graph.setRangeStepValue(10.0);
            graph.setDomainLabel(graph.getResources().getString(R.string.aspect_chart_domain_label));
            graph.getGraph().setLinesPerDomainLabel(2);
            graph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new AspectGraphView.DayTimeFormat());
            Region domainRegion = graph.getBounds().getxRegion();
            // The domain is in milliseconds from Date.getTime, so these increments span 1, 5, 25
            // and 125 hours.
            graph.setDomainStepModel(new StepModelFit(domainRegion, new double[]{3.6E06, 1.8E07, 9E07, 4.5E08}, 5.0));
            graph.setDomainStepMode(stepMode);
            graph.setDomainStepValue(5.0);
            // The relay is stored on the graph before the series is built on it, so release and
            // the observer hookup below can find it.
            AspectGraphView.ObserverRelay model = graph.changeRelay = graph.new ObserverRelay();
            AspectGraphView.AspectDataSet series = graph.new AspectDataSet(model);
            Integer lineColor = Color.rgb(0, 0, 150);
            // Only a line color is set: no vertex, fill or point label formatting.
            LineAndPointFormatter formatter = new LineAndPointFormatter(lineColor, null, null, null);
            // The line paint must exist before its stroke width is set.
            if (formatter.getLinePaint() == null)
            {
               formatter.setLinePaint(new android.graphics.Paint());
            }
            formatter.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(2.0F));
            // Catmull-Rom smoothing with 10 points per segment.
            formatter.setInterpolationParams(new CatmullRomInterpolator.Params(10, CatmullRomInterpolator.Type.Centripetal));
            graph.addSeries(series, formatter);

            // marker for the current time
            Long now = ZodiaComputeService.getSharedDate().getTime();
            String nowText = DisplayHelper.formatDate(ZodiaComputeService.getSharedDate());
            float markerOffset = PixelUtils.dpToPix(5.0F);
            VerticalPositioning topMetric = VerticalPositioning.ABSOLUTE_FROM_TOP;
            VerticalPosition verticalPosition = new VerticalPosition(markerOffset, topMetric);
            // A vertical red line at the current time, labelled 5 dp from the top; refresh later
            // moves it.
            XValueMarker timeMarker = new XValueMarker(now, nowText, verticalPosition, Color.RED, Color.RED);

            // marker for the exact aspect angle
            Double angle = graph.aspect.angle;
            float labelOffset = PixelUtils.dpToPix(5.0F);
            HorizontalPositioning leftMetric = HorizontalPositioning.ABSOLUTE_FROM_LEFT;
            HorizontalPosition horizontalPosition = new HorizontalPosition(labelOffset, leftMetric);
            // A horizontal red line at the aspect's exact angle, with no label text.
            YValueMarker angleMarker = new YValueMarker(angle, null, horizontalPosition, Color.RED, Color.RED);

            timeMarker.getTextPaint().setTextSize(PixelUtils.dpToPix(14.0F));
            timeMarker.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(1.0F));
            angleMarker.getTextPaint().setTextSize(PixelUtils.dpToPix(14.0F));
            angleMarker.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(1.0F));
            // Both marker lines share one dash pattern, 3 dp drawn and 3 dp gap.
            float[] intervals = {PixelUtils.dpToPix(3.0F), PixelUtils.dpToPix(3.0F)};
            DashPathEffect dash = new DashPathEffect(intervals, 0.0F);
            timeMarker.getLinePaint().setPathEffect(dash);
            angleMarker.getLinePaint().setPathEffect(dash);
            if (!graph.getXValueMarkers().contains(timeMarker))
            {
               graph.addMarker(timeMarker);
            }
            if (!graph.getYValueMarkers().contains(angleMarker))
            {
               graph.addMarker(angleMarker);
            }
            // PanZoom lets the user pan and zoom the plot, within the outer limits set next.
            PanZoom.attach(graph);

            // limit the plot to the recorded dates and values
            RectRegion outerLimits = graph.getOuterLimits();
            // Domain limits come from the first and last trail points, so they are right only
            // while the trail is in time order; each read locks the trail list.
            ComputedDataList firstList = aspect.getTrail();
            Date firstDate;
            synchronized (firstList)
            {
               firstDate = firstList.get(0).time;
            }
            Long firstTime = firstDate.getTime();
            ComputedDataList lastList = aspect.getTrail();
            Date lastDate;
            synchronized (lastList)
            {
               lastDate = lastList.get(lastList.size() - 1).time;
            }
            Long lastTime = lastDate.getTime();
            ComputedDataList minList = aspect.getTrail();
            float minValue;
            // The minimum starts at 180 and the maximum at -180, and each point narrows them; for
            // values 12.5, 30 and 7 the range is 7 to 30.
            synchronized (minList)
            {
               minValue = 180.0F;
               for (Object item : minList)
               {
                  minValue = Math.min(minValue, ((ComputedPoint)item).value);
               }
            }
            Float lowest = minValue;
            ComputedDataList maxList = aspect.getTrail();
            float maxValue;
            synchronized (maxList)
            {
               maxValue = -180.0F;
               for (Object item : maxList)
               {
                  maxValue = Math.max(maxValue, ((ComputedPoint)item).value);
               }
            }
            Float highest = maxValue;
            // The outer limits bound pan and zoom, and they also become the fixed boundaries the
            // graph first shows.
            outerLimits.getxRegion().setMin(firstTime);
            outerLimits.getxRegion().setMax(lastTime);
            outerLimits.getyRegion().setMin(lowest);
            outerLimits.getyRegion().setMax(highest);
            ((XYSeriesRegistry)graph.getRegistry()).setEstimator(new ZoomEstimator());
            Number domainMin = graph.getOuterLimits().getMinX();
            Number domainMax = graph.getOuterLimits().getMaxX();
            BoundaryMode fixed = BoundaryMode.FIXED;
            // With FIXED boundaries the plot shows exactly the recorded span, from the first to
            // the last trail time on the x axis.
            synchronized (graph)
            {
               graph.setDomainBoundaries(domainMin, fixed, domainMax, fixed);
            }
            Number rangeMin = graph.getOuterLimits().getMinY();
            Number rangeMax = graph.getOuterLimits().getMaxY();
            synchronized (graph)
            {
               graph.setRangeBoundaries(rangeMin, fixed, rangeMax, fixed);
               // drawable turns true only here, after a non-empty trail has fully configured the
               // graph.
               drawable = true;
            }
         }
         if (drawable)
         {
            // only listen when we have data available
            AspectGraphView observerGraph = aspectGraph;
            AspectGraphView.ObserverRelay graphModel = observerGraph.changeRelay;
            if (graphModel != null)
            {
               graphModel.notifier.addObserver(observerGraph);
            }
         }
         aspectGraph.setOnTouchListener(new DetailTouchListener(this));
         // Moved out of the inflated tree the same way as the other parts.
         ViewGroup parent = container;
         // remove if needed
         LinearLayout graphGroupTmp = graphGroup;
         ((ViewGroup)graphGroupTmp.getRootView()).removeView(graphGroupTmp);
         parent.addView(graphGroupTmp);
      }
      else if (sectionType == 4)
      {
         sectionTitleText.setText(getResources().getString(R.string.intp_title));
         // Built in code with wrap-content height, so the list sizes to its items inside the
         // scrolling page.
         RecyclerView intView = new RecyclerView(getContext(), null);
         intView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         LinearLayoutManager intLayoutManager = new LinearLayoutManager(getContext());
         // Set layout manager to position the items
         intView.setLayoutManager(intLayoutManager);
         // The interpretation list reads the primary result of the builder picked by the secondary
         // flag.
         ZodiaCompute.ComputeResult priResult = ZodiaCompute.ComputeBuilder.getBuilder(secondary).primaryResult;

         // Create an adapter and supply the data to be displayed
         interpretationAdapter = new InterpretationListAdapter(getContext(), priResult, aspect, new int[]{2});
         // Connect the adapter with the RecyclerView
         intView.setAdapter(interpretationAdapter);
         container.addView(intView);
      }

      // Each type ends with a refresh, so its new content is filled at once.
      refresh();
   }
}
