/*
 * Draws an astrological chart wheel from two shared ComputeResult objects, one primary and one
 * secondary, and redraws whenever either one notifies it as an Observer. onSizeChanged must run
 * before onDraw, since it derives the center, the ring radii and the arc rectangles that every
 * drawing step reads. Each onDraw pass turns the wheel so the chosen chart's ascendant sits at the
 * left. It then paints wedges, rings, house cusps, sign segments, sign icons, aspect lines and
 * planet glyphs in that order, writing each item's screen bounds back onto the item. setSelection
 * flips focus flags that the next pass reads, and the static TooltipHelper builds a text box for
 * the selected item, which is painted last over everything else.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.filter.AppPreferences;
import app.data.ZodiacSign;

public class ZodiacWheelView extends View implements Observer
{
    public static final String TAG = ZodiacWheelView.class.getSimpleName();

    /**
     * Text box shown beside a selected planet, sign or house. lines holds the text, box is the
     * rectangle painted, anchorRect is the selected item's screen bounds the box is placed
     * against, and bounds is the view area whose right edge the box must not cross.
     */
    public static final class Tooltip
    {
        public Object selection;
        public final ArrayList<String> lines = new ArrayList<>();
        public float cornerRadius;
        public RectF box;
        public Rect bounds;
        public Paint backgroundPaint;
        public Paint textPaint;
        public Rect anchorRect;

        /**
         * Builds a Tooltip in static state shared by every caller. prepare must run first, because
         * it replaces tooltip with a fresh instance and stores the resources that
         * setTooltipSelection and the line-adding methods then read.
         */
        @SuppressLint("DefaultLocale")
        public static final class TooltipHelper
        {
            public static Resources resources;

            public static Tooltip tooltip;

            public static void prepare(Resources resources, float zoom, Rect bounds)
            {
                TooltipHelper.resources = resources;
                // A new Tooltip on each call means lines always starts empty, so text from an
                // earlier selection never carries over.
                tooltip = new Tooltip();
                tooltip.bounds        = bounds;
                // Dividing by zoom scales the corner radius with the zoom factor, e.g. zoom 2
                // gives a radius of 5.
                tooltip.cornerRadius  = 10f / zoom;

                if(tooltip.box == null)
                    tooltip.box = new RectF();
                // The starting size is half the bounds' width and a third of their height, e.g.
                // 540 by 640 for a 1080 by 1920 view; onDraw later widens it to fit the text and
                // resets its height from the line count.
                tooltip.box.set(0f, 0f, tooltip.bounds.width() / 2f, tooltip.bounds.height() / 3f);

                if(tooltip.backgroundPaint == null) {
                    tooltip.backgroundPaint = new Paint();
                    // Black at alpha 127, about half opaque, so the wheel stays visible behind the
                    // text.
                    tooltip.backgroundPaint.setARGB(127, 0x00, 0x00, 0x00);
                }

                if(tooltip.textPaint == null) {
                    tooltip.textPaint = new Paint();
                    tooltip.textPaint.setStyle(Paint.Style.FILL);
                    tooltip.textPaint.setAntiAlias(true);
                    tooltip.textPaint.setColor(Color.WHITE);
                    tooltip.textPaint.setTextAlign(Paint.Align.LEFT);
                    tooltip.textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.text_size_small) / zoom);
                }
            }

            /**
             * Adds the heading line and sets the anchor for a Planet, ZodiacSign or House. Any
             * other type leaves lines empty and anchorRect null, and onDraw then leaves the box
             * where it is. The anchor is the item's bounds as set in the current draw pass, so
             * call this only after those bounds are computed.
             */
            public static void setTooltipSelection(Serializable selection)
            {
                tooltip.selection = selection;
                if(selection instanceof Planet)
                {
                    Planet planet = (Planet) selection;
                    tooltip.lines.add(planet.name);
                    tooltip.anchorRect = planet.bounds;
                }
                else if(selection instanceof ZodiacSign)
                {
                    ZodiacSign sign = (ZodiacSign) selection;
                    tooltip.lines.add(resources.getString(R.string.sign_selection_text, sign.name));
                    tooltip.anchorRect = sign.bounds;
                }
                else if(selection instanceof House)
                {
                    House house = (House) selection;
                    tooltip.lines.add(resources.getString(R.string.house_selection_text, house.romanNumeral));
                    tooltip.anchorRect = house.bounds;
                }
            }

            /**
             * Appends the house cusp's starting longitude in two formats, and does nothing unless
             * the selection is a House. Call it after setTooltipSelection, as onDraw does, so this
             * line follows the heading.
             */
            public static void addBeginLine()
            {
                if(tooltip.selection instanceof House)
                {
                    House house = (House) tooltip.selection;
                    String line = String.format("%1s (%1s)", DisplayHelper.formatZodiacDegree(house.mBegin), DisplayHelper.formatCoordinate(house.mBegin, 2));
                    tooltip.lines.add(line);
                }
            }

            /**
             * Works like addBeginLine but for the house's end longitude, so calling both in order
             * gives heading, begin, end.
             */
            public static void addEndLine()
            {
                if(tooltip.selection instanceof House)
                {
                    House house = (House) tooltip.selection;
                    String line = String.format("%1s (%1s)", DisplayHelper.formatZodiacDegree(house.mEnd), DisplayHelper.formatCoordinate(house.mEnd, 2));
                    tooltip.lines.add(line);
                }
            }
        }
    }

    /**
     * Static, so every instance shares the same charts; each constructor that runs outside edit
     * mode replaces them with the results held by the compute builders.
     */
    public static ZodiaCompute.ComputeResult primaryChart = null;
    /**
     * Result of the builder fetched with true; onDraw uses it only while astroMode reports dual
     * chart mode and its builder is non-null.
     */
    public static ZodiaCompute.ComputeResult secondaryChart = null;
    /**
     * Canvas of the draw pass in progress; drawAspect and drawPlanet paint onto it, so call them
     * only from within onDraw.
     */
    public Canvas canvas;
    /**
     * Tooltip built during the current pass when a drawn item matches the selection; onDraw paints
     * it after the planets and then clears it.
     */
    public Tooltip tooltip;

    /**
     * House list that onDraw takes from the primary or secondary chart; it stays null until a pass
     * picks one, and drawPlanet reads it to set each planet's focus.
     */
    public ArrayList<House> houses;
    public ArrayList<ZodiacSign> signs = new ArrayList<>(12);
    /**
     * At most one of the three selection fields is non-null at a time, because setSelection clears
     * the other two.
     */
    public House selectedHouse;
    public Planet selectedPlanet;
    public ZodiacSign selectedSign;

    /**
     * Arc rectangles built in onSizeChanged. signRingBounds uses innerRadius and houseRingBounds
     * uses outerRadius; innerBounds and outerBounds are the two edges of the sign ring, and
     * houseTextBounds reaches ringWidth past outerRadius.
     */
    public RectF signRingBounds;
    public RectF houseRingBounds;
    public RectF innerBounds;
    public RectF outerBounds;
    public RectF houseTextBounds;
    public Rect viewBounds;

    public int viewWidth = 1;
    public int viewHeight = 1;
    public int centerX;
    public int centerY;
    public int outerRadius;
    public int innerRadius;
    public int ringWidth;
    public int primaryPlanetRadius;
    public int secondaryPlanetRadius;
    public int signIconRadius;
    /**
     * Stroke widths, tooltip text and the corner radius are divided by this, and the degree ruler
     * appears only when it is above 1.
     */
    public float zoom = 1f;
    public float strokeScale;
    /**
     * Ascendant longitude in degrees, subtracted from every longitude so that the ascendant lands
     * at angle 0, the left side of the wheel.
     */
    public double baseAngle = 0;
    /**
     * Duration of the last compute in milliseconds, reported through update and added to the draw
     * time for the sync indicator.
     */
    public int lastComputeTime;

    /**
     * Scratch path shared by all drawing steps; each step resets it after drawing so contours do
     * not pile up from one step to the next.
     */
    public Path path;
    public Paint wedgePaint;
    public Paint housePaint;
    public Paint ringPaint;
    public Paint axisPaint;
    public Paint signPaint;
    public Paint signFocusPaint;
    public Paint aspectPaint;
    public Paint aspectBlurPaint;
    public Paint aspectDashedPaint;
    public Paint ascendantPaint;
    public Paint houseTextPaint;
    public Paint houseTextFocusPaint;
    public Paint primaryPlanetPaint;
    public Paint secondaryPlanetPaint;

    /**
     * Pixel gap between outerRadius and the house numerals.
     */
    public int listPadding;

    public AppPreferences appPreferences;
    public AstroMode astroMode;

    /**
     * Sets up all paints. Outside the layout editor it also fetches the signs, preferences, astro
     * mode and both chart results from their builders and singletons, and registers as an observer
     * of each chart that exists.
     */
    public ZodiacWheelView(Context context, AttributeSet attrs) {

        super(context, attrs);

        path = new Path();

        wedgePaint = new Paint();
        wedgePaint.setStyle(Paint.Style.FILL);
        wedgePaint.setColor(Color.argb(100, 75, 25, 0));

        housePaint = new Paint();
        housePaint.setStyle(Paint.Style.FILL);
        housePaint.setColor(Color.argb(50, 39, 124, 56));

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.argb(200, 216, 98, 68));

        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(Color.argb(200, 48, 209, 201));

        signFocusPaint = new Paint();
        signFocusPaint.setStyle(Paint.Style.FILL);
        signFocusPaint.setColor(Color.argb(200, 114, 36, 0));

        signPaint = new Paint();
        signPaint.setStyle(Paint.Style.FILL);
        signPaint.setColor(Color.argb(200, 85, 25, 0));

        aspectPaint = new Paint();
        aspectPaint.setStyle(Paint.Style.STROKE);
        aspectPaint.setAntiAlias(true);
        aspectPaint.setDither(true);
        aspectPaint.setStrokeJoin(Paint.Join.ROUND);
        aspectPaint.setStrokeCap(Paint.Cap.ROUND);

        aspectDashedPaint = new Paint();
        // Copies aspectPaint's style, join and cap before adding a 10 on, 20 off dash, so the two
        // paints differ only in the path effect.
        aspectDashedPaint.set(aspectPaint);
        aspectDashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        aspectBlurPaint = new Paint();
        // Adds a blur radius of 5 on top of aspectPaint's settings.
        aspectBlurPaint.set(aspectPaint);
        aspectBlurPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        ascendantPaint = new Paint();
        ascendantPaint.setStyle(Paint.Style.STROKE);
        ascendantPaint.setColor(Color.argb(200, 60, 190, 0));

        houseTextPaint = new Paint();
        houseTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        houseTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
        houseTextPaint.setTextAlign(Paint.Align.CENTER);
        houseTextPaint.setColor(Color.argb(200, 39, 124, 56));

        houseTextFocusPaint = new Paint();
        houseTextFocusPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        houseTextFocusPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
        houseTextFocusPaint.setTextAlign(Paint.Align.CENTER);
        houseTextFocusPaint.setColor(Color.GREEN);

        primaryPlanetPaint = new Paint();
        primaryPlanetPaint.setStyle(Paint.Style.STROKE);
        primaryPlanetPaint.setAntiAlias(true);
        primaryPlanetPaint.setColor(Color.YELLOW);

        secondaryPlanetPaint = new Paint();
        secondaryPlanetPaint.setStyle(Paint.Style.STROKE);
        secondaryPlanetPaint.setAntiAlias(true);
        secondaryPlanetPaint.setColor(Color.RED);

        listPadding = getResources().getDimensionPixelSize(R.dimen.list_padding);

        // In the layout editor the builders are skipped and the charts stay unset; onDraw then
        // stops after the wedges, rings and axis.
        if(!isInEditMode())
        {
            signs = ZodiaCompute.ComputeBuilder.getBuilder(false).getSigns();

            appPreferences = AppPreferences.getInstance(context);
            AstroMode.init(context);
            astroMode = AstroMode.instance;

            primaryChart   = ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult;
            secondaryChart = ZodiaCompute.ComputeBuilder.getBuilder(true).primaryResult;

            // Either result can be null. Observable does not add an observer that is already
            // registered, so registering again in onAttachedToWindow does not double the updates.
            if(primaryChart != null)
                primaryChart.addObserver(this);
            if(secondaryChart != null)
                secondaryChart.addObserver(this);
        }
    }

    /**
     * Maps an angle in radians to a screen x. Angle 0 points left of center and growing angles
     * turn counterclockwise on screen; e.g. angle 0, radius 100, center 200 gives 100. The int
     * cast truncates toward zero.
     */
    public static int polarX(double angle, int radius, int center) {
        return (int) (center + (Math.cos(-angle) * -radius));
    }

    /**
     * Gives center plus radius times the sine of the angle, e.g. angle pi/2 with radius 100 and
     * center 200 gives 300, straight below center in screen coordinates.
     */
    public static int polarY(double angle, int radius, int center) {
        return (int) (center + (Math.sin(-angle) * -radius));
    }

    /**
     * Picks the longitude used as baseAngle. It takes the secondary ascendant when horizon mode is
     * 2, dual chart mode is on and the secondary builder exists. Otherwise it takes the primary
     * ascendant when horizon mode is 1 and the primary builder exists, and otherwise returns 0. A
     * NullPointerException along the way is logged and also yields 0.
     */
    private double getAscendant() {
        try {
            if(     secondaryChart.builder != null
                    && AppPreferences.getHorizonMode() == 2
                    && astroMode.isDualChartMode()) {
                Planet ascendant;
                // The ascendant field is read while holding the result's monitor, so the read is
                // ordered with any code that synchronizes on the same result.
                synchronized (secondaryChart) {
                    ascendant = secondaryChart.ascendantPoint;
                }
                return ascendant.getLongitude();
            }
            if(primaryChart.builder != null && AppPreferences.getHorizonMode() == 1) {
                Planet ascendant;
                synchronized (primaryChart) {
                    ascendant = primaryChart.ascendantPoint;
                }
                return ascendant.getLongitude();
            }
            AppPreferences.getHorizonMode();
        }
        catch (NullPointerException npe) {
            Log.w(TAG, "unable to get Ascendant from ZC", npe);
        }
        return 0;
    }

    /**
     * Draws one straight line between the two planets' longitudes. Both ends sit on the
     * innerRadius circle after baseAngle is subtracted, so aspect lines fill the disc inside the
     * rings.
     */
    public final void drawAspect(Aspect aspect) {
        double point1 = Math.toRadians(aspect.firstPlanet.getLongitude() - baseAngle);
        double point2 = Math.toRadians(aspect.secondPlanet.getLongitude() - baseAngle);

        float x1 = polarX(point1, innerRadius, centerX);
        float y1 = polarY(point1, innerRadius, centerY);
        float x2 = polarX(point2, innerRadius, centerX);
        float y2 = polarY(point2, innerRadius, centerY);

        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.close();

        // both planets in focus: draw the aspect blurred
        if((aspect.firstPlanet.selected | aspect.firstPlanet.visible)
                && (aspect.secondPlanet.selected | aspect.secondPlanet.visible)) {
            aspectBlurPaint.setColor(aspect.getColor());
            canvas.drawPath(path, aspectBlurPaint);
            path.reset();
        } else {
            // When the two planets are not both in focus, the aspect chooses the dashed or the
            // solid paint, and its color is set on that shared paint each time.
            Paint paint = (aspect.isDashed()) ? aspectDashedPaint : aspectPaint;
            paint.setColor(aspect.getColor());
            canvas.drawPath(path, paint);
            path.reset();
        }
    }

    /**
     * Draws a planet: a tick from its true longitude on the inner circle toward its glyph, a dot
     * at that true position, and the glyph at displayLongitude on the ring at startRadius. It also
     * refreshes the planet's bounds and focus flag, and fills the tooltip when this is the
     * selected planet. startRadius also tells which chart the planet belongs to, so it must equal
     * primaryPlanetRadius or secondaryPlanetRadius.
     */
    public final void drawPlanet(Planet planet, Paint paint, int startRadius) {
        double point1 = Math.toRadians(planet.getLongitude() - baseAngle);
        // displayLongitude can differ from the true longitude, so glyphs can sit apart from each
        // other while each tick still starts at the true position.
        double point2 = Math.toRadians(planet.displayLongitude - baseAngle);

        // Shifting the center by half ringWidth makes the polar point the middle of a ringWidth
        // square, so x2a and y2a are that square's top-left corner.
        int x2a = polarX(point2, startRadius, centerX - ringWidth / 2);
        int y2a = polarY(point2, startRadius, centerY - ringWidth / 2);
        int x2b = polarX(point1, innerRadius, centerX);
        int y2b = polarY(point1, innerRadius, centerY);

        if(planet.bounds == null)
            planet.bounds = new Rect(x2a, y2a, x2a + ringWidth, y2a + ringWidth);
        planet.bounds.set(x2a, y2a, x2a + ringWidth, y2a + ringWidth);

        path.moveTo(x2b, y2b);
        // The tick runs only halfway to the glyph center, e.g. from (100, 200) toward a center at
        // (140, 260) it ends at (120, 230).
        path.lineTo((x2b + planet.bounds.centerX()) / 2f, (y2b + planet.bounds.centerY()) / 2f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(x2b, y2b, 3 * strokeScale, paint);
        path.reset();

        if(houses != null)
        {
            // In house display mode 2, onDraw takes the houses from the secondary chart, so
            // primary planets get their house recomputed against that list; mode 1 does the same
            // for secondary planets against the primary houses.
            if((startRadius == primaryPlanetRadius && AppPreferences.getHouseDisplayMode() == 2)
                    || (startRadius == secondaryPlanetRadius && AppPreferences.getHouseDisplayMode() == 1) )
                planet.computeHouse(houses);

            int signIndex = planet.getSignIndex();
            int houseIndex = planet.getHouseIndex();
            // -1 means no sign or house, and in that case focus is left unchanged. Otherwise a
            // planet is in focus when its sign is selected or its house is highlighted.
            if(signIndex != -1 && houseIndex != -1)
            {
                try {
                    planet.selected = signs.get(signIndex).selected | houses.get(houseIndex).computed;
                } catch (IndexOutOfBoundsException e) {
                    Log.w(TAG, "unable to set planet focus");
                }
            }
        }
        else
        {
            int signIndex = planet.getSignIndex();
            if(signIndex != -1)
                planet.selected = signs.get(signIndex).selected;
        }

        // The glyph is stretched to fill planet.bounds, a ringWidth square.
        Bitmap bitmap = DisplayHelper.planetBitmap(getContext(), planet);
        canvas.drawBitmap(bitmap, null, planet.bounds, planet.getPaint());

        // Tooltip for the selected planet: the name as heading, a longitude line, a house line,
        // then one line for each aspect from DisplayHelper.
        if(selectedPlanet != null && selectedPlanet.equals(planet)) {
            Tooltip.TooltipHelper.prepare(getResources(), zoom, viewBounds);
            Tooltip.TooltipHelper.setTooltipSelection(selectedPlanet);

            if(Tooltip.TooltipHelper.tooltip.selection instanceof Planet) {
                Planet p = (Planet) Tooltip.TooltipHelper.tooltip.selection;
                String info = String.format("%1s (%1s)", DisplayHelper.formatZodiacDegree(p.getLongitude()), DisplayHelper.formatCoordinate(p.getLongitude(), 2));
                Tooltip.TooltipHelper.tooltip.lines.add(info);
            }

            if(Tooltip.TooltipHelper.tooltip.selection instanceof Planet)
            {
                // getHouse gives a double, shown once inside the house string and once to four
                // decimals, e.g. 3.25 as 3.2500.
                double houseMod = ((Planet)Tooltip.TooltipHelper.tooltip.selection).getHouse();
                String houseStr = String.format("%1s (%.4f)", Tooltip.TooltipHelper.resources.getString(R.string.house_selection_text, String.valueOf(houseMod)), houseMod);
                Tooltip.TooltipHelper.tooltip.lines.add(houseStr);
            }

            if(Tooltip.TooltipHelper.tooltip.selection instanceof Planet)
            {
                Planet p = (Planet) Tooltip.TooltipHelper.tooltip.selection;
                String[] aspects = DisplayHelper.aspectLines(Tooltip.TooltipHelper.resources, p, false);
                Tooltip.TooltipHelper.tooltip.lines.addAll(Arrays.asList(aspects));
            }

            // Publishing the helper's tooltip here lets onDraw paint it after all planets are
            // drawn.
            tooltip = Tooltip.TooltipHelper.tooltip;
        }
    }

    /**
     * Choosing the planet that is already selected flips its visible and selected flags. The
     * selected sign flips selected, and the selected house flips computed. Any other item simply
     * becomes the selection. null or any other type clears all three, and every path invalidates
     * so the next draw shows the change.
     */
    public final void setSelection(Object selection) {

        if(selection instanceof Planet) {
            if(selectedPlanet != null && selectedPlanet.equals(selection)) {
                selectedPlanet.visible = !selectedPlanet.visible;
                selectedPlanet.selected = !selectedPlanet.selected;
            }
            selectedPlanet = (Planet) selection;
            selectedHouse = null;
            selectedSign = null;
        }
        else if(selection instanceof ZodiacSign) {
            if(selectedSign != null && selectedSign.equals(selection))
                selectedSign.selected = !selectedSign.selected;
            selectedSign = (ZodiacSign) selection;
            selectedHouse = null;
            selectedPlanet = null;
        }
        else if(selection instanceof House) {
            if(selectedHouse != null && selectedHouse.equals(selection))
                selectedHouse.computed = !selectedHouse.computed;
            selectedHouse = (House) selection;
            selectedSign = null;
            selectedPlanet = null;
        }
        else {
            selectedHouse = null;
            selectedSign = null;
            selectedPlanet = null;
        }

        invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removed them, so a view added again observes the charts again
        if(primaryChart != null)
            primaryChart.addObserver(this);
        if(secondaryChart != null)
            secondaryChart.addObserver(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregisters before the view leaves, so the static charts no longer hold a reference to
        // it or trigger its redraws.
        if(primaryChart != null)
            primaryChart.deleteObserver(this);
        if(secondaryChart != null)
            secondaryChart.deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.canvas = canvas;
        long drawTime = System.currentTimeMillis();

        // scale our strokes based on screen density and current zoom factor
        final float displayDensity = getResources().getDisplayMetrics().density;
        // E.g. density 2 at zoom 1 gives 1.6, so rings get 1.6, the doubled paints 3.2 and the
        // quadrupled paints 6.4; a higher zoom thins every stroke.
        strokeScale = 0.8f * displayDensity / zoom;

        ringPaint.setStrokeWidth(strokeScale);
        float doubleStroke = strokeScale * 2f;
        houseTextPaint.setStrokeWidth(doubleStroke);
        secondaryPlanetPaint.setStrokeWidth(doubleStroke);
        primaryPlanetPaint.setStrokeWidth(doubleStroke);
        aspectDashedPaint.setStrokeWidth(doubleStroke);
        aspectPaint.setStrokeWidth(doubleStroke);
        float quadStroke = doubleStroke * 2f;
        aspectBlurPaint.setStrokeWidth(quadStroke);
        axisPaint.setStrokeWidth(quadStroke);
        ascendantPaint.setStrokeWidth(quadStroke);

        // draw the 4 quadrant wedges
        for(int i=0; i<4; ++i) {
            path.arcTo(signRingBounds, 0f, 90f);
            path.arcTo(houseRingBounds, 90f, -90f);
            path.close();
            canvas.drawPath(path, wedgePaint);
            canvas.rotate(90f, centerX, centerY);
        }
        path.reset();

        // draw concentric rings
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, ringPaint);

        // draw horizontal axis line
        path.moveTo(centerX - innerRadius, centerY);
        path.lineTo(0, centerY); // left mid
        axisPaint.setAlpha(200); // the right axis below leaves the shared paint at 50
        canvas.drawPath(path, axisPaint);
        axisPaint.setAlpha(50);
        path.moveTo(centerX + innerRadius, centerY);
        path.lineTo(viewWidth, centerY); // right mid
        canvas.drawPath(path, axisPaint);
        path.reset();

        // Chart drawing needs a live primary builder; without one, and always in the layout
        // editor, the pass stops after the axis and asks for another draw.
        if(!isInEditMode() && primaryChart.builder != null)
        {
            // This must come before everything below, since every longitude is drawn relative to
            // it.
            baseAngle = getAscendant();

            // draw houses
            try {
                drawHouses:
                {
                    // The house source follows the house display mode: 2 with dual chart mode uses
                    // the secondary houses and 1 uses the primary houses. Any other case breaks
                    // out of the labeled block, which skips both the houses and the midheaven
                    // axis.
                    if (secondaryChart.builder != null && AppPreferences.getHouseDisplayMode() == 2 && astroMode.isDualChartMode())
                        houses = secondaryChart.getHouses();
                    else if (primaryChart.builder != null && AppPreferences.getHouseDisplayMode() == 1)
                        houses = primaryChart.getHouses();
                    else break drawHouses;

                    Path housePath = new Path();
                    for (House p : houses) {
                        // Cusp line at the house's begin longitude, from the inner circle out to
                        // ringWidth past outerRadius, drawn with the house text paint.
                        double b1 = Math.toRadians(p.mBegin) - Math.toRadians(baseAngle);
                        housePath.rewind();
                        housePath.moveTo(polarX(b1, innerRadius, centerX), polarY(b1, innerRadius, centerY));
                        housePath.lineTo(polarX(b1, outerRadius + ringWidth, centerX), polarY(b1, outerRadius + ringWidth, centerY));
                        canvas.drawPath(housePath, houseTextPaint);

                        if (p.computed) {
                            // highlight the selected house
                            float p1 = (float) (180f - (p.mBegin - baseAngle)), p2 = (float) p.mSpan;
                            path.rewind();
                            path.arcTo(signRingBounds, p1, -p2);
                            path.arcTo(houseTextBounds, (float) (p1 - p.mSpan), (float) p.mSpan);
                            path.close();
                            canvas.drawPath(path, housePaint);
                            path.reset();
                        }

                        // draw house's numbers and indicators, 7.5 degrees past the cusp
                        b1 += 0.13089969754219055;
                        // The numeral sits listPadding outside outerRadius, and its bounds are a
                        // ringWidth square centered on that point.
                        int x3 = polarX(b1, outerRadius + listPadding, centerX);
                        int y3 = polarY(b1, outerRadius + listPadding, centerY);

                        if (p.bounds == null)
                            p.bounds = new Rect(x3 - (ringWidth / 2), y3 - (ringWidth / 2), x3 + (ringWidth / 2), y3 + (ringWidth / 2));
                        else p.bounds.set(x3 - (ringWidth / 2), y3 - (ringWidth / 2), x3 + (ringWidth / 2), y3 + (ringWidth / 2));

                        // Adding half the text size to the baseline roughly centers the numeral
                        // vertically on y3; a highlighted house uses the focus paint.
                        canvas.drawText(p.romanNumeral, x3, y3 + (houseTextPaint.getTextSize() / 2), p.computed ? houseTextFocusPaint : houseTextPaint);

                        // Tooltip for the selected house: a heading with the numeral, then the
                        // begin and end longitudes.
                        if (selectedHouse != null && selectedHouse.equals(p)) {
                            Tooltip.TooltipHelper.prepare(getResources(), zoom, viewBounds);
                            Tooltip.TooltipHelper.setTooltipSelection(selectedHouse);

                            Tooltip.TooltipHelper.addBeginLine();
                            Tooltip.TooltipHelper.addEndLine();

                            tooltip = Tooltip.TooltipHelper.tooltip;
                        }
                    }

                    // midheaven axis
                    double midheavenAngle;
                    // The midheaven follows the same horizon mode rules as getAscendant, so both
                    // axes come from the same chart; when no rule matches, the block exits without
                    // drawing it.
                    if (secondaryChart.builder != null && AppPreferences.getHorizonMode() == 2 && astroMode.isDualChartMode()) {
                        Planet midheaven;
                        synchronized (secondaryChart) {
                            midheaven = secondaryChart.midheavenPoint;
                        }
                        midheavenAngle = midheaven.getLongitude() - baseAngle;
                    }
                    else if(primaryChart.builder != null && AppPreferences.getHorizonMode() == 1) {
                        Planet midheaven;
                        synchronized (primaryChart) {
                            midheaven = primaryChart.midheavenPoint;
                        }
                        midheavenAngle = midheaven.getLongitude() - baseAngle;
                    }
                    else break drawHouses;

                    Path midheavenPath = new Path();
                    double b1 = Math.toRadians(midheavenAngle);
                    midheavenPath.moveTo(polarX(b1, innerRadius, centerX), polarY(b1, innerRadius, centerY));
                    midheavenPath.lineTo(polarX(b1, outerRadius + ringWidth, centerX), polarY(b1, outerRadius + ringWidth, centerY));
                    // Adding pi puts the second segment on the opposite side, so the axis crosses
                    // the whole wheel except the inner disc.
                    b1 += 3.1415927410125732;
                    midheavenPath.moveTo(polarX(b1, innerRadius, centerX), polarY(b1, innerRadius, centerY));
                    midheavenPath.lineTo(polarX(b1, outerRadius + ringWidth, centerX), polarY(b1, outerRadius + ringWidth, centerY));
                    canvas.drawPath(midheavenPath, ascendantPaint);
                }
            } catch (NullPointerException e) {
                // A missing chart field, house list or midheaven point abandons the rest of the
                // houses block but not the rest of the pass.
                Log.w(TAG, "unable to draw houses", e);
            }

            // draw zodiac wedge segments
            for (ZodiacSign sign : signs) {
                // Each wedge lies between the signInner and signOuter circles and spans 30
                // degrees. The canvas turns 30 degrees per sign, so twelve signs bring it back to
                // the start.
                path.arcTo(outerBounds, (float) baseAngle + 30f, -30f);
                path.arcTo(innerBounds, (float) baseAngle + 0f, 30f);
                path.close();

                // A sign whose symbolIndices contain 20 is filled with signFocusPaint and every
                // other sign with signPaint, so the fill depends on that index and not on
                // selection.
                boolean feminine = false;
                for(int c : sign.symbolIndices) {
                    if(c == 20) {
                        feminine = true;
                        break;
                    }
                }

                if(feminine)
                {
                    canvas.drawPath(path, signFocusPaint);
                }
                else canvas.drawPath(path, signPaint);

                // The outline is stroked after the fill, so the border lines stay visible between
                // neighboring wedges.
                canvas.drawPath(path, ringPaint);
                canvas.rotate(30f, centerX, centerY);
            }
            path.reset();

            // draw zodiac ruler only when zoom > 1f
            if(zoom > 1f) {
                // Rotating by baseAngle first lines the ticks up with longitude 0. 180 steps of 2
                // degrees make a full turn, and the final rotate by minus baseAngle restores the
                // canvas.
                canvas.rotate((float) baseAngle, centerX, centerY);

                for(int i=0; i<180; ++i) {
                    // Tick length is min(zoom*3, 10) times strokeScale, doubled on every 5th tick
                    // (10 degrees) and doubled again on every 15th (30 degrees). Zoom 2 with
                    // strokeScale 0.8 gives 4.8, then 9.6, and 19.2 at i = 0, 15 and 30, since
                    // those are multiples of 5 too.
                    float l = Math.min(zoom * 3f, 10f) * strokeScale;
                    if(i % 5 == 0)
                        l *= 2f;
                    if(i % 15 == 0)
                        l *= 2f;
                    // Each tick is drawn on the left side of the wheel, pointing inward from
                    // outerRadius and outward from innerRadius, and the canvas rotation carries it
                    // around.
                    path.moveTo(centerX - outerRadius, centerY);
                    path.lineTo(centerX - outerRadius + l, centerY); // outer ring
                    path.moveTo(centerX - innerRadius, centerY);
                    path.lineTo(centerX - innerRadius - l, centerY); // inner ring
                    canvas.drawPath(path, ringPaint);
                    canvas.rotate(2f, centerX, centerY);
                    path.reset();
                }
                canvas.rotate(-(float) baseAngle, centerX, centerY);
            }

            // draw zodiac icons every 30 degrees, starting at 15 degrees
            double b1 = 0.2617993950843811 - Math.toRadians(baseAngle);
            for (ZodiacSign sign : signs) {
                // Because b1 starts mid-sign and steps one sign per loop, each icon is centered in
                // its segment on the signIconRadius circle.
                int x1 = polarX(b1, signIconRadius, centerX - ringWidth / 2);
                int y1 = polarY(b1, signIconRadius, centerY - ringWidth / 2);

                if(sign.bounds == null)
                    sign.bounds = new Rect(x1, y1, x1 + ringWidth, y1 + ringWidth);
                sign.bounds.set(x1, y1, x1 + ringWidth, y1 + ringWidth);

                Bitmap bitmap = DisplayHelper.signBitmap(getResources(), sign);
                canvas.drawBitmap(bitmap, null, sign.bounds, DisplayHelper.tintPaint(sign.color));

                b1 += 0.5235987901687622;

                // The tooltip is built after sign.bounds is set, so its anchor reflects this pass.
                if(selectedSign != null && selectedSign.equals(sign)) {
                    Tooltip.TooltipHelper.prepare(getResources(), zoom, viewBounds);
                    Tooltip.TooltipHelper.setTooltipSelection(selectedSign);

                    tooltip = Tooltip.TooltipHelper.tooltip;
                }
            }

            // draw aspects to canvas
            if(secondaryChart.builder != null && astroMode.isDualChartMode())
                for (Aspect aspect : secondaryChart.getTransitAspects())
                    drawAspect(aspect);

            else for (Aspect aspect : primaryChart.getNatalAspects())
                    drawAspect(aspect);

            // draw natal planets
            for (Planet planet : primaryChart.getPlanets()) {
                // Only flagged planets are drawn. Natal planets go on the primaryPlanetRadius
                // ring, inside the sign ring, after the aspects, so their glyphs sit above the
                // lines.
                if (planet.isFlagged())
                    drawPlanet(planet, primaryPlanetPaint, primaryPlanetRadius);
            }

            // compute drawTime for last ZodiaCompute
            int drawDelay = (int) (System.currentTimeMillis() - drawTime);

            // draw transit planets
            if(secondaryChart.builder != null && astroMode.isDualChartMode()) {
                // Transit planets sit on secondaryPlanetRadius, between the sign ring and
                // outerRadius, and appear only in dual chart mode with a live secondary builder;
                // drawDelay is then measured again so it includes them.
                for (Planet planet : secondaryChart.getPlanets()) {
                    if (planet.isFlagged())
                        drawPlanet(planet, secondaryPlanetPaint, secondaryPlanetRadius);
                }

                // compute drawTime for last ZodiaCompute
                drawDelay = (int) (System.currentTimeMillis() - drawTime);
            }

            // draw tooltip last
            if(tooltip != null && tooltip.selection != null) {
                // The box first sits to the right of the anchor, level with its top. If that
                // spills past the view's right edge, it moves to the anchor's left. With no anchor
                // it stays where prepare put it, at the top-left corner.
                if(tooltip.anchorRect != null && tooltip.bounds != null) {
                    tooltip.box.offsetTo(tooltip.anchorRect.right, tooltip.anchorRect.top);
                    if(tooltip.box.right > tooltip.bounds.right) {
                        tooltip.box.offsetTo(
                                (int) (tooltip.anchorRect.left - tooltip.box.width())
                                , tooltip.anchorRect.top
                        );
                    }
                }

                // adjust box width
                int bw = (int) tooltip.box.width();
                // The width grows to the widest line but never shrinks below the starting width.
                // The height is one font spacing per line plus one more, e.g. three lines at
                // spacing 20 give 80.
                for(String s : tooltip.lines)
                {
                    float tw = tooltip.textPaint.measureText(s);
                    if(tw > bw)  bw = (int) tw;
                }
                tooltip.box.set(tooltip.box.left, tooltip.box.top, tooltip.box.left + bw, tooltip.box.top + (tooltip.textPaint.getFontSpacing() * (tooltip.lines.size() + 1)));

                canvas.drawRoundRect(tooltip.box, tooltip.cornerRadius, tooltip.cornerRadius, tooltip.backgroundPaint);

                int lineTop = (int) tooltip.box.top; // we increment at the start because we have +1 on the height
                for(String s : tooltip.lines)
                {
                    lineTop += tooltip.textPaint.getFontSpacing();
                    canvas.drawText(s, tooltip.box.left, lineTop, tooltip.textPaint);
                }
            }
            // Cleared after every pass, so a tooltip shows only when the next pass rebuilds it for
            // a still-selected item that is drawn again.
            tooltip = null;

            // draw sync indicator
            int syncDelay = drawDelay + lastComputeTime;
            // When drawing plus the last compute took over 60 ms, e.g. 45 + 20 = 65, a small dot
            // in the secondary planet paint appears at the bottom-right corner.
            if(syncDelay > 60) {
                canvas.drawCircle(viewWidth - 5, viewHeight - 5, 2, secondaryPlanetPaint);
            }
        }
        else
        {
            // Reached in the layout editor or before the primary builder exists; invalidate
            // schedules another pass.
            Log.e(TAG, "ZodiaCompute.Builder is null, this should never happen!!!");
            invalidate();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        int minLength = (int) (h / 1.2);
        int finalLength = (minLength > w ? w : minLength);

        // ring radii as fractions of the wheel length
        int signOuterRadius = (int) (finalLength / 2.45);
        int signInnerRadius = (int) (finalLength / 3.05);
        outerRadius = (int) (finalLength / 2.1);
        innerRadius = finalLength / 4;

        // Each ring radius is the midpoint of its band: primary planets between innerRadius and
        // the sign ring's inner edge, icons within the sign ring, and transit planets between the
        // sign ring's outer edge and outerRadius.
        primaryPlanetRadius = (signInnerRadius - innerRadius) / 2 + innerRadius;
        signIconRadius = (signOuterRadius - signInnerRadius) / 2 + signInnerRadius;
        secondaryPlanetRadius = (outerRadius - signOuterRadius) / 2 + signOuterRadius;
        ringWidth = signInnerRadius - innerRadius;

        signRingBounds  = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        houseRingBounds = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        innerBounds     = new RectF(centerX - signInnerRadius, centerY - signInnerRadius, centerX + signInnerRadius, centerY + signInnerRadius);
        outerBounds     = new RectF(centerX - signOuterRadius, centerY - signOuterRadius, centerX + signOuterRadius, centerY + signOuterRadius);
        houseTextBounds = new RectF(centerX - outerRadius - ringWidth, centerY - outerRadius - ringWidth, centerX + outerRadius + ringWidth, centerY + outerRadius + ringWidth);

        // Full view rectangle, passed to the tooltip as its bounds.
        viewBounds = new Rect(0, 0, viewWidth, viewHeight);
    }

    /**
     * Checks edit mode on the view passed in, but sets the layer type on this view, not on v.
     */
    public void setLayerToHW(View v) {
        if(!v.isInEditMode())
        {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setLayerToSW(View v) {
        if(!v.isInEditMode())
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public final void update(Observable o, Object arg) {
        lastComputeTime = ((ZodiaCompute.ComputeResult)o).builder.elapsedMillis;
        postInvalidate();
    }
}
