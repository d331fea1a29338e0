/*
 * Builds the main screen from a paging view over a parallax background, a left sliding menu
 * holding the name list fragment, a right sliding menu holding the page list fragment, and a
 * sliding drawer whose toggle icon follows its state. onResume relies on the menus, adapter and
 * fragments that onCreate creates, so onCreate must run first. As the pages scroll, the
 * page-change callback moves the background and decides whether each side menu can be opened by
 * swiping. Other classes reach the views through the public fields.
 */
package app.chart;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.main.CustomViewPager;
import com.pelnedor.astrotab.gui.main.ViewPagerBackground;

import app.filter.AppPreferences;
import app.filter.ChartRepository;
import app.listeners.NameListFragment;
import app.menu.PageMenuClosedListener;
import app.util.OrientationUtils;
import ui.TimeStepKeyActivity;

public class MainSlidingActivity extends TimeStepKeyActivity {
    public ViewPagerBackground viewPagerBackground;   
    public CustomViewPager viewPager;

    public PagePagerAdapter pagerAdapter;
    public SlidingDrawer drawer;
    public ImageView toggleButton;
    public NameListFragment nameListFragment;
    public PageListFragment pageListFragment;

    /**
     * The left menu holds the name list and the right menu holds the page list. Both are attached
     * over the content in onCreate.
     */
    public SlidingMenu leftMenu, rightMenu;
    public ChartRepository preferences;
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        this.viewPagerBackground = findViewById(R.id.ViewPagerBackground);
        this.viewPager = findViewById(R.id.customViewPager);
        this.drawer = findViewById(R.id.drawer);
        this.toggleButton = findViewById(R.id.toggleButton1);
        
        // The repository is fetched with the application context, not with the activity itself.
        this.preferences = ChartRepository.getInstance(getApplicationContext());
        
        //*** LEFT MENU ************************************************
        this.leftMenu = new SlidingMenu(this, null);
        this.leftMenu.setMode(SlidingMenu.LEFT);
        this.leftMenu.setShadowDrawable(R.drawable.shadow_left);
        this.leftMenu.setShadowWidthRes(R.dimen.shadow_width);
        
        // In portrait the menu leaves a fixed offset of content visible. In landscape it takes a
        // fixed width instead.
        if( OrientationUtils.isPortrait(this) ) {
            this.leftMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        } else {
            this.leftMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
        }
        
        // Swiping starts disabled. onPageScrolled later sets the touch mode according to the
        // current page.
        this.leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        this.leftMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        this.leftMenu.setFadeDegree(0.35f);
        this.leftMenu.setMenu(R.layout.name_list_frame);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is kept in a field because onResume calls reload on it.
        this.nameListFragment = new NameListFragment();
        fragmentTransaction.replace( R.id.name_list_frame, this.nameListFragment, null);
        fragmentTransaction.commit();

        //*** RIGHT MENU ***********************************************
        this.rightMenu = new SlidingMenu(this, null);
        this.rightMenu.setMode(SlidingMenu.RIGHT);
        this.rightMenu.setShadowDrawable(R.drawable.shadow_right);
        this.rightMenu.setShadowWidthRes(R.dimen.shadow_width);
        
        if( OrientationUtils.isPortrait(this) ) {
            this.rightMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        } else {
            this.rightMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
        }
        
        this.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        this.rightMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        this.rightMenu.setFadeDegree(0.35f);
        // The listener receives this activity and runs whenever the right menu closes.
        this.rightMenu.setOnClosedListener( new PageMenuClosedListener(this) );
        this.rightMenu.setMenu(R.layout.page_list_frame);
        
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is kept in a field because onResume calls savePages on it.
        this.pageListFragment = new PageListFragment();
        fragmentTransaction.replace( R.id.page_list_frame, this.pageListFragment, null);
        fragmentTransaction.commit();

        //*** OTHER STUFF **********************************************
        this.drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
        this.drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));

        // The adapter's getCount() sets both the parallax step size and the index of the last page
        // used by the right menu test.
        this.pagerAdapter = new PagePagerAdapter(this);        
        this.viewPager.setAdapter(pagerAdapter);
        
        // Only scrolling does work here. Selection and scroll-state changes are ignored.
        this.viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override public final void onPageSelected(int position) {}
            @Override public final void onPageScrollStateChanged(int state) {}

            @Override public final void onPageScrolled(final int currentPage, final float progress, final int offset) {
                // The background scrolls more slowly than the pages. Each step is the extra
                // background width divided by pagerAdapter.getCount(), with integer division. For
                // example, a background 2000 wide, a view 800 wide and getCount() of 4 give a step of
                // 300. At currentPage 1 with offset 400, the result is 300 + 400 * 300 / 800 =
                // 450.
                int backgrounds = viewPagerBackground.getBackgroundWidth();
                int displayWidth = viewPagerBackground.getWidth();

                // The step is negative if the background is narrower than the view, which moves
                // the background the other way.
                int transition = (backgrounds - displayWidth) / MainSlidingActivity.this.pagerAdapter.getCount();

                // The value is computed in float and rounded to the nearest pixel. Only the
                // horizontal position changes and y stays 0.
                viewPagerBackground.scrollTo( Math.round(transition * currentPage + ( offset * ((float) transition / viewPagerBackground.getWidth()) )), 0);

                // On the first page a swipe from anywhere can open the left menu. On other pages,
                // landscape allows only edge swipes and portrait allows none.
                if(currentPage == 0) {
                    MainSlidingActivity.this.leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                } else if(! OrientationUtils.isPortrait(MainSlidingActivity.this.getApplicationContext())) {
                    MainSlidingActivity.this.leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                } else {
                    MainSlidingActivity.this.leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }

                // This mirrors the left menu rule for the right menu on the last page, at index
                // getCount() - 1. With a single page, both menus are fullscreen.
                if(currentPage == MainSlidingActivity.this.pagerAdapter.getCount() - 1) {
                    MainSlidingActivity.this.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                } else if(! OrientationUtils.isPortrait(MainSlidingActivity.this.getApplicationContext())) {
                    MainSlidingActivity.this.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                } else {
                    MainSlidingActivity.this.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }
            }
        });
    }
    
    @Override public void onResume() {
        super.onResume();

        // The "background" setting shows or hides the first child of the background view.
        // INVISIBLE keeps that child's layout space.
        if(AppPreferences.getInstance(this).getBooleanSetting("background")) {
            this.viewPagerBackground.getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            this.viewPagerBackground.getChildAt(0).setVisibility(View.INVISIBLE);
        }

        // This restores left-menu sliding and pager input, refreshes the pages and reloads the
        // names. toggleNameList depends on the sliding flag set here.
        this.leftMenu.setSlidingEnabled(true);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setEnabled(true);
        this.nameListFragment.reload();
        this.pageListFragment.savePages();
    }

    /**
     * The drawer is closed whenever the activity stops, so it is closed when the user returns.
     */
    @Override public final void onStop() {
        super.onStop();
        this.drawer.close();
    }
    
    /**
     * Opens the left menu only while its sliding is enabled. Otherwise it shows a long toast with
     * the error string.
     */
    public final void toggleNameList() {
        if ( this.leftMenu.isSlidingEnabled() ) {
            this.leftMenu.showMenu();
        } else {
            Toast toastError = Toast.makeText( MainSlidingActivity.this, this.getString(R.string.menu_name_list_error), Toast.LENGTH_LONG);                    
            toastError.show();
        }
    }
}
