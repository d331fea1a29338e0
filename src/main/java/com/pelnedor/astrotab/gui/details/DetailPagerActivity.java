/*
 * Shows one swipeable detail page for each planet, aspect, house or sign of the current chart; the
 * intent action chooses the kind, and the "secondary" extra chooses which chart builder supplies
 * the data. onCreate reads the extras and builds the adapter, which loads its one list from
 * ZodiaCompute.ComputeBuilder when it is constructed, then ties the pager to a TabLayout for the
 * titles. For planet and sign pages an ImageView replaces the header content, and a page-change
 * listener cross-fades in a picture chosen from the selected sign or planet number. For the Moon
 * that picture follows the moon's age, computed from the builder's julian day. onResume rebuilds
 * the pages when the pager's child count no longer matches the page count.
 */
package com.pelnedor.astrotab.gui.details;

import androidx.core.app.NavUtils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import app.billing.AstroTime;
import app.data.AspectList;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.detail.AspectDetailFragment;
import app.detail.HouseDetailFragment;
import app.detail.ImageFadeRunnable;
import app.detail.PlanetDetailFragment;
import app.detail.PlanetDetailFragment2;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.tabs.TabLayout;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import androidx.core.content.res.ResourcesCompat;

import ui.TimeStepKeyActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.WeakHashMap;

/**
 * Activity containing a {@link ViewPager} for swiping through detail pages.
 */
public class DetailPagerActivity extends TimeStepKeyActivity {

    /**
     * Page opened when the intent has no "index" extra; it is also the page whose header onCreate
     * sets by calling the listener directly.
     */
    public static final int DEFAULT_PAGE = 0;

    /**
     * Adapter for ViewPager
     */
    public final class DetailPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The intent action, which getCount, getPageTitle and getItem match against the same four
         * strings.
         */
        public final String action;
        /**
         * Only the list that matches action is loaded; the other three stay null, so each method
         * reads only the list of its own case.
         */
        public PlanetList planets;
        public ArrayList<House> houses;
        public ArrayList<ZodiacSign> signs;
        public AspectList aspects;

        /**
         * Constructor
         * @param fm Fragment Manager
         * @param action Type of information to be displayed
         */
        public DetailPagerAdapter(FragmentManager fm, String action) {
            super(fm);
            this.action = action;
            // The intent action selects which list is loaded. A null action throws
            // NullPointerException in this String switch. An unknown one leaves every list null,
            // so getCount() returns 0.
            switch (action) {
                case "DetailPagerActivity.PLANET":
                    // secondary is read from the outer activity here, so onCreate must assign it
                    // before it constructs the adapter.
                    planets = ZodiaCompute.ComputeBuilder.getBuilder(secondary).getPlanets(true);
                    break;
                case "DetailPagerActivity.ASPECT":
                    // Primary pages show natal aspects from the primary builder, and secondary
                    // pages show transit aspects from the secondary builder; both are wrapped in
                    // an AspectList, whose getAspect and size back the titles, items and count.
                    if (!secondary) {
                        aspects = new AspectList(
                                ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects());
                    } else {
                        aspects = new AspectList(
                                ZodiaCompute.ComputeBuilder.getBuilder(true).getTransitAspects());
                    }
                    break;
                case "DetailPagerActivity.HOUSE":
                    houses = ZodiaCompute.ComputeBuilder.getBuilder(secondary).getHouses();
                    break;
                case "DetailPagerActivity.SIGN":
                    signs = ZodiaCompute.ComputeBuilder.getBuilder(secondary).getSigns();
                    break;
                default:
            }
        }

        @Override
        public CharSequence getPageTitle(int index) {
            switch (action) {
                // Each title comes from the same index of the loaded list, so the list must hold
                // at least getCount() entries.
                case "DetailPagerActivity.ASPECT": return aspects.getAspect(index).label;
                case "DetailPagerActivity.HOUSE":return houses.get(index).romanNumeral;
                case "DetailPagerActivity.SIGN":return signs.get(index).name;
                case "DetailPagerActivity.PLANET": return planets.get(index).name;
            }
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // Always refresh
            return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int pos) {
            switch (action) {
                case "DetailPagerActivity.ASPECT":
                    // Aspect pages receive the Aspect object itself; house, sign and planet pages
                    // receive only the page position as their index.
                    return AspectDetailFragment.newInstance(aspects.getAspect(pos), secondary, 0);
                case "DetailPagerActivity.HOUSE":
                    return HouseDetailFragment.newInstance(pos, 0, secondary);
                case "DetailPagerActivity.SIGN":
                    return PlanetDetailFragment2.newInstance(pos, 0, secondary);
                case "DetailPagerActivity.PLANET":
                    return PlanetDetailFragment.newInstance(pos, 0, secondary);
            }
            // This shouldn't happen
            return null;
        }

        @Override
        public int getCount() {
            switch (action) {
                case "DetailPagerActivity.ASPECT":
                    // The aspect and planet page counts follow their list sizes.
                    return aspects.size();
                case "DetailPagerActivity.HOUSE":
                case "DetailPagerActivity.SIGN":
                    // Houses and signs always have 12 pages, so getPageTitle needs houses or signs
                    // to hold at least 12 entries.
                    return 12;
                case "DetailPagerActivity.PLANET":
                    return planets.size();
            }
            // An unknown action gives 0 pages, so getItem and getPageTitle are never asked for a
            // page.
            return 0;
        }
    }

    public DetailPagerAdapter pagerAdapter;
    public DetailViewPager pager;
    public ImageView headerImage;
    public boolean secondary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_detail_layout);

        {
            // Set a Toolbar to replace the action bar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar becomes the support action bar, so getSupportActionBar below returns it
            // and the up arrow shows in it.
            setSupportActionBar(toolbar);

            // Enable Home as Up
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar!=null) supportActionBar.setDisplayHomeAsUpEnabled(true);

            // The activity title comes from the "title" extra of the launching intent.
            setTitle(getIntent().getStringExtra("title"));
        }

        // Whether the secondary chart is shown
        secondary = getIntent().getBooleanExtra("secondary", false);
        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), getIntent().getAction());

        // The layout's pager view must be a DetailViewPager, or this cast throws
        // ClassCastException.
        pager = (DetailViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Update the header on pager
        ViewPager.OnPageChangeListener headerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }
            @Override
            public void onPageSelected(int position) {
                // Switches on the same intent action that the adapter switched on, so the list
                // read below is the one that was loaded.
                switch (getIntent().getAction()) {
                    case "DetailPagerActivity.HOUSE":
                        ArrayList<House> houses = pagerAdapter.houses;
                        // No special background for houses
                        break;
                    case "DetailPagerActivity.SIGN":
                        ArrayList<ZodiacSign> signs = pagerAdapter.signs;
                        int drawable = 0;
                        // Each sign index from 0 to 11 maps to one background; any other value
                        // leaves drawable at 0.
                        switch (signs.get(position).singleSign()) {
                            case 0: drawable = R.drawable.background_aries;break;
                            case 1: drawable = R.drawable.background_taurus;break;
                            case 2: drawable = R.drawable.background_gemini;break;
                            case 3: drawable = R.drawable.background_cancer;break;
                            case 4: drawable = R.drawable.background_leo;break;
                            case 5: drawable = R.drawable.background_virgo;break;
                            case 6: drawable = R.drawable.background_libra;break;
                            case 7: drawable = R.drawable.background_scorpio;break;
                            case 8: drawable = R.drawable.background_sagittarius;break;
                            case 9: drawable = R.drawable.background_capricorn;break;
                            case 10: drawable = R.drawable.background_aquarius;break;
                            case 11: drawable = R.drawable.background_pisces;break;
                        }
                        // headerImage exists for sign pages, because onCreate creates it for SIGN
                        // and PLANET before any page is selected.
                        fadeInDrawable(headerImage, ResourcesCompat.getDrawable(getResources(),drawable, null));
                        break;
                    case "DetailPagerActivity.ASPECT":
                        AspectList aspects = pagerAdapter.aspects;
                        // No special background for aspects
                        break;
                    case "DetailPagerActivity.PLANET":
                        // Draw special image for planet
                        PlanetList plist = pagerAdapter.planets;
                        int pdrawable = 0;
                        // The planet number, not the page position, picks the picture, so the
                        // pictures keep their meaning whatever order the PlanetList uses.
                        switch (plist.get(position).getNumber()) {
                            case 0:
                                pdrawable = R.drawable.sun_p;
                                break;
                            case 1: {
                                ZodiaCompute.ComputeBuilder builder =
                                        ZodiaCompute.ComputeBuilder.getBuilder(secondary);
                                int timeMode = AstroTime.mode;
                                Calendar calendar = Calendar.getInstance();
                                // Converts the builder's julian day to a Date and reads its
                                // calendar fields in the device's default time zone; the month is
                                // made 1-based because Calendar.MONTH counts from 0.
                                calendar.setTime(AstroTime.toDate(builder.julianDay));
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                // In the lunation formula below, month * 275 / 9 and (month + 9) /
                                // 12 are int divisions, so March 1 gives 91 - 2 + 1 - 30 = 60
                                // before the division by 365.
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                // Lunation number and the julian day of its new moon
                                double lunation = Math.floor((year + (Math.floor(month * 275 / 9)
                                        - Math.floor((month + 9) / 12) * 2.0 + day - 30.0) / 365.0 - 1900.0)
                                        * 12.3685 + 0.5);
                                // centuries and its square feed only the small sine and polynomial
                                // correction terms that are added to newMoon.
                                double centuries = lunation / 1236.85;
                                double centuries2 = centuries * centuries;
                                double newMoon = Math.sin((centuries * 132.87 + 166.56 - centuries2 * 0.009173)
                                        * 0.017453292519943295) * 0.00033 + (0.0001178 * centuries2
                                        + (lunation * 29.53058868 + 2.41502075933E06) - centuries2 * centuries * 1.55e-07);
                                double julianDay = builder.julianDay;
                                // If the computed new moon falls after julianDay, one period of
                                // 29.530588853 days is subtracted first, so the elapsed time
                                // counts from the new moon before it.
                                double cycles = (julianDay - (newMoon > julianDay ? newMoon - 29.530588853 : newMoon))
                                        / 29.530588853;
                                // Math.floor rounds toward negative infinity, so fraction is the
                                // position within the current cycle in [0, 1), and phase scales it
                                // to days; the * 100.0 / 100.0 leaves the value unchanged.
                                double fraction = cycles - Math.floor(cycles);
                                // Age of the moon in days
                                double phase = (fraction < 0.0 ? fraction + 1.0 : fraction) * 29.53058868 * 100.0 / 100.0;
                                // The age falls into 24 bands of 1.23 days, moon_1 to moon_24; an
                                // age of 5.0 days lies in [4.92, 6.15) and picks moon_5, and
                                // anything from 28.29 up picks moon_24.
                                if (phase>=0 && phase<1.23) pdrawable = R.drawable.moon_1;
                                if (phase>=1.23 && phase<2.46) pdrawable = R.drawable.moon_2;
                                if (phase>=2.46 && phase<3.69) pdrawable = R.drawable.moon_3;
                                if (phase>=3.69 && phase<4.92) pdrawable = R.drawable.moon_4;
                                if (phase>=4.92 && phase<6.15) pdrawable = R.drawable.moon_5;
                                if (phase>=6.15 && phase<7.38) pdrawable = R.drawable.moon_6;
                                if (phase>=7.38 && phase<8.61) pdrawable = R.drawable.moon_7;
                                if (phase>=8.61 && phase<9.84) pdrawable = R.drawable.moon_8;
                                if (phase>=9.84 && phase<11.07) pdrawable = R.drawable.moon_9;
                                if (phase>=11.07 && phase<12.3) pdrawable = R.drawable.moon_10;
                                if (phase>=12.3 && phase<13.53) pdrawable = R.drawable.moon_11;
                                if (phase>=13.53 && phase<14.76) pdrawable = R.drawable.moon_12;
                                if (phase>=14.76 && phase<15.99) pdrawable = R.drawable.moon_13;
                                if (phase>=15.99 && phase<17.22) pdrawable = R.drawable.moon_14;
                                if (phase>=17.22 && phase<18.45) pdrawable = R.drawable.moon_15;
                                if (phase>=18.45 && phase<19.68) pdrawable = R.drawable.moon_16;
                                if (phase>=19.68 && phase<20.91) pdrawable = R.drawable.moon_17;
                                if (phase>=20.91 && phase<22.14) pdrawable = R.drawable.moon_18;
                                if (phase>=22.14 && phase<23.37) pdrawable = R.drawable.moon_19;
                                if (phase>=23.37 && phase<24.6) pdrawable = R.drawable.moon_20;
                                if (phase>=24.6 && phase<25.83) pdrawable = R.drawable.moon_21;
                                if (phase>=25.83 && phase<27.06) pdrawable = R.drawable.moon_22;
                                if (phase>=27.06 && phase<28.29) pdrawable = R.drawable.moon_23;
                                if (phase>=28.29) pdrawable = R.drawable.moon_24;
                                break;
                            }
                            case 2:
                                pdrawable = R.drawable.mercure_p;
                                break;
                            case 3:
                                pdrawable = R.drawable.venus_p;
                                break;
                            case 4:
                                pdrawable = R.drawable.mars_p;
                                break;
                            case 5:
                                pdrawable = R.drawable.jupiter_p;
                                break;
                            case 6:
                                pdrawable = R.drawable.saturn_p;
                                break;
                            case 7:
                                pdrawable = R.drawable.uranus_p;
                                break;
                            case 8:
                                pdrawable = R.drawable.neptune_p;
                                break;
                            case 9:
                                pdrawable = R.drawable.pluto_p;
                                break;
                            // Numbers 10, 11, 24 and 25 share one picture, as do 12 and 13, and 69
                            // and 70; a number with no case here, such as 14 or 21, leaves
                            // pdrawable at 0.
                            case 10:
                            case 11:
                            case 24:
                            case 25:
                                pdrawable = R.drawable.lunar_nodes_p;
                                break;
                            case 12:
                            case 13:
                                pdrawable = R.drawable.black_moon_p;
                                break;
                            case 15:
                                pdrawable = R.drawable.chiron_p;
                                break;
                            case 16:
                                pdrawable = R.drawable.pholus_p;
                                break;
                            case 17:
                                pdrawable = R.drawable.ceres_p;
                                break;
                            case 18:
                                pdrawable = R.drawable.pallas_p;
                                break;
                            case 19:
                                pdrawable = R.drawable.juno_p;
                                break;
                            case 20:
                                pdrawable = R.drawable.vesta_p;
                                break;
                            case 69:
                            case 70:
                                pdrawable = R.drawable.mc_asc;
                                break;
                            case 68:
                                pdrawable = R.drawable.vertex_p;
                                break;
                        }
                        fadeInDrawable(headerImage, ResourcesCompat.getDrawable(getResources(),pdrawable, null));
                        break;
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        };
        // The listener is attached before setCurrentItem below, so opening at a non-zero index
        // fires it and sets the header.
        pager.setOnPageChangeListener(headerListener);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.toolbarTabs);
        // With autoRefresh false, the tabs read their titles from the adapter when they are set up
        // here and are not refreshed by later adapter changes.
        tabLayout.setupWithViewPager(pager, false);

        FrameLayout header = (FrameLayout) findViewById(R.id.appbar_header);
        {
            // Only planet and sign pages get headerImage; for house and aspect pages it stays
            // null, and the listener never fades it.
            if (getIntent().getAction().equals("DetailPagerActivity.PLANET")
                    || getIntent().getAction().equals("DetailPagerActivity.SIGN")) {
                headerImage = new ImageView(getApplicationContext());
                headerImage.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Clears whatever the layout placed in the header, so the image fills it alone.
                header.removeAllViews();
                header.addView(headerImage);
            }
        }

        // Opens at the "index" extra, or at DEFAULT_PAGE without one, with no scroll animation;
        // headerImage must already exist, because a jump to another page fires onPageSelected.
        pager.setCurrentItem(
                getIntent().getIntExtra("index", DEFAULT_PAGE),
                false);
        // The pager starts on the first page, so selecting it raises no page-selected: its header
        // is set here.
        if (pager.getCurrentItem() == DEFAULT_PAGE) {
            headerListener.onPageSelected(DEFAULT_PAGE);
        }

        // Window theme
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dims whatever is behind this window to 85 percent.
        getWindow().setDimAmount(0.85f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to the parent activity declared for this one, within the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The comparison below uses the number of page views the pager currently holds, not the
        // number of list entries.
        super.onResume();
        // Update chart
        if (pager.getChildCount() != pagerAdapter.getCount()) {
            // notifyDataSetChanged makes the pager ask getItemPosition, whose POSITION_NONE answer
            // recreates every page fragment through getItem.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Crossfade image transition
     * @param image View to apply the animation
     * @param drawable Drawable to be set for to ImageView
     */
    public static void fadeInDrawable(ImageView image, Drawable drawable) {
        // Length of the fade-out, in milliseconds.
        int animDuration = 200;

        // The new drawable fades back to full alpha: a fade still running leaves a part-way alpha
        // on the view.
        float startAlpha = 1f;
        // ImageFadeRunnable gets the view, the new drawable and the alpha to restore, and runs
        // once the fade-out ends.
        ImageFadeRunnable r = new ImageFadeRunnable(image, drawable, startAlpha);

        // Saves animation for the view
        ViewPropertyAnimatorCompat vpa =
                ViewCompat.animate(image);
        // Fades the current image to alpha 0 with a decelerating curve; ViewCompat.animate starts
        // on its own, so no start call is needed.
        vpa.alpha(0f);
        vpa.setDuration(animDuration);
        // A null image skips the layer step.
        View animatedView = image;
        if (animatedView != null) {
            vpa.withLayer();
        }
        vpa.setInterpolator(new DecelerateInterpolator());

        // The new drawable reaches the view only through r, after the old image has fully faded
        // out.
        vpa.withEndAction(r);
    }
}
