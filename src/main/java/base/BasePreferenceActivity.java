/*
 * Builds a header list and a page container in code, fills the list from loadHeaders, and swaps
 * PreferenceFragmentCompat pages into the container through the support fragment manager.
 * Subclasses must override isFragmentAllowed, and usually loadHeaders and isLargeScreen; by
 * default no page is allowed and the screen counts as small. The back stack drives the layout:
 * each change calls updatePanes, which on a small screen shows the list while the stack is empty
 * and the page otherwise.
 */
package base;

import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelnedor.astrotab.R;

import java.util.ArrayList;

/**
 * A settings screen made of headers, like PreferenceActivity, whose pages are androidx
 * PreferenceFragmentCompat fragments. A small screen shows the header list, then the chosen page
 * in its place (Back returns to the list); a large screen shows both side by side.
 */
public class BasePreferenceActivity extends AppCompatActivity {

    /**
     * One entry of a preference-headers XML file.
     */
    public static final class Header {
        /**
         * Fully qualified fragment class name, checked by isFragmentAllowed and then instantiated.
         */
        public String fragment;
        public CharSequence title;
        public CharSequence summary;
        public int iconRes;
        /**
         * Null unless the header has extra elements; it becomes the fragment's arguments.
         */
        public Bundle extras;

        @Override
        public String toString() {
            // The adapter puts this string in text1, so the title is the main line of each row; a
            // missing title shows empty.
            return title == null ? "" : title.toString();
        }
    }

    public final ArrayList<Header> headers = new ArrayList<>();
    public ListView headerList;
    public FrameLayout container;

    /**
     * Only the fragment classes accepted here can be opened from a header.
     */
    public boolean isFragmentAllowed(String fragmentName) {
        // Every header click goes through this check, so with this default each one throws
        // IllegalArgumentException; a subclass must return true for its own fragment names.
        return false;
    }

    /**
     * True shows the headers and the page side by side.
     */
    public boolean isLargeScreen() {
        return false;
    }

    /**
     * Subclasses add their headers to target, usually with addHeadersFromResource.
     */
    public void loadHeaders(ArrayList target) {
    }

    /**
     * Reads the header elements of a preference-headers XML resource into target.
     */
    public final void addHeadersFromResource(int xmlRes, ArrayList target) {
        // try-with-resources closes the parser even when parsing fails. Any error, including an
        // unknown resource, comes out as a RuntimeException.
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Header header = null;
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }
                if ("header".equals(parser.getName())) {
                    header = new Header();
                    TypedArray a = obtainStyledAttributes(attrs, new int[]{android.R.attr.icon, android.R.attr.title,
                            android.R.attr.summary, android.R.attr.fragment});
                    // Indexes 0 to 3 follow the order of the attribute array just built; a missing
                    // icon gives 0, and a missing title, summary or fragment gives null.
                    header.iconRes = a.getResourceId(0, 0);
                    header.title = a.getText(1);
                    header.summary = a.getText(2);
                    header.fragment = a.getString(3);
                    a.recycle();
                    target.add(header);
                } else if ("extra".equals(parser.getName()) && header != null) {
                    // header is the last one added, so extras attach to the header above them; an
                    // extra before any header is skipped by the null check.
                    if (header.extras == null) {
                        header.extras = new Bundle();
                    }
                    getResources().parseBundleExtra("extra", attrs, header.extras);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Error parsing headers", e);
        }
    }

    /**
     * Shows the page of a header in place of the current one.
     */
    public void switchToHeader(Header header, boolean addToBackStack) {
        if (!isFragmentAllowed(header.fragment)) {
            throw new IllegalArgumentException("Invalid fragment for this activity: " + header.fragment);
        }
        Fragment fragment = Fragment.instantiate(this, header.fragment, header.extras);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment);
        // On a small screen the page goes on the back stack, so Back removes it and the listener
        // brings the list back. On a large screen pages replace one another and Back leaves the
        // screen.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * On a small screen the header list shows only while no page is open.
     */
    public void updatePanes() {
        if (!isLargeScreen()) {
            // With no entries only the list shows; after one header click the count is 1 and only
            // the page shows. A large screen keeps both panes as created.
            boolean pageOpen = getSupportFragmentManager().getBackStackEntryCount() > 0;
            headerList.setVisibility(pageOpen ? View.GONE : View.VISIBLE);
            container.setVisibility(pageOpen ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window and views are built with the settings theme.
        setTheme(R.style.Theme_AstroTab_Settings);
        super.onCreate(savedInstanceState);

        loadHeaders(headers);

        LinearLayout root = new LinearLayout(this);
        headerList = new ListView(this);
        headerList.setId(R.id.settings_headers);
        container = new FrameLayout(this);
        container.setId(R.id.settings_container);
        root.addView(headerList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Weights 1 and 2 give the list a third of the width on a large screen. On a small one
        // only one pane is visible, and a GONE child takes no weight, so that pane fills the
        // width.
        root.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, isLargeScreen() ? 2 : 1));
        setContentView(root);
        // The subclasses ask for Up through the framework action bar, which is null under AppCompat.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        headerList.setAdapter(new ArrayAdapter<Header>(this, android.R.layout.simple_list_item_2, android.R.id.text1, headers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter fills text1 from Header.toString; text2 is filled here with the
                // summary, empty when null.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).summary);
                return view;
            }
        });
        headerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The back stack is used only on a small screen, where the page replaces the list.
                switchToHeader(headers.get(position), !isLargeScreen());
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Also runs when system Back pops a page, keeping the list and page in step.
                updatePanes();
            }
        });
        // Only on first creation, so a recreated activity keeps the page the fragment manager
        // restored; with no headers nothing opens.
        if (savedInstanceState == null && isLargeScreen() && !headers.isEmpty()) {
            switchToHeader(headers.get(0), false);
        }
        // Sets the initial panes, including for a restored back stack, since the listener only
        // fires on later changes.
        updatePanes();
    }

    /**
     * Up closes an open page on a small screen and reports true; otherwise the default handling
     * answers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Header clicks on a large screen push nothing, so Up there falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
