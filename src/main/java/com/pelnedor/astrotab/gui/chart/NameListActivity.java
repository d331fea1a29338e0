/*
 * One activity serves two kinds of start. The file actions run at once in onCreate and finish
 * without showing anything. Export writes the in-memory name database as JSON. Import parses that
 * JSON, saves it, reloads the database and broadcasts SyncHelper_complete so open lists refresh.
 * Otherwise the saved search history of the requested mode is loaded and the chosen search's names
 * go to a NameListFragment. A tap on a name then finishes the activity with that name as the
 * action of the result intent.
 */
package com.pelnedor.astrotab.gui.chart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnedor.astrotab.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.billing.AstroMode;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.ChartRepository;
import app.filter.SearchController;
import app.listeners.NameListFragment;
import app.names.NamesDbManager;

/**
 * Hosts the name list for three actions. astrotab.action.SEARCH shows, read-only, the names a saved
 * search found (extras SearchItemPosition and requestMode); a tapped name goes back as the action of
 * the result. astrotab.action.EXPORT writes every name to names.json in the app's external files
 * folder, and astrotab.action.IMPORT reads that file back into the names database.
 */
public class NameListActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {
    /**
     * Export and import use the same name, so an import reads back what the last export wrote.
     */
    public static final String FILE_NAME = "names.json";

    public NameListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Both file actions finish before any view is set, so they need no layout and leave
        // nothing on the back stack.
        if ("astrotab.action.EXPORT".equals(action) || "astrotab.action.IMPORT".equals(action)) {
            if ("astrotab.action.EXPORT".equals(action))
                exportNames();
            else
                importNames();
            finish();
            return;
        }

        // search result: the names stored in the saved search of the requested mode
        SearchController.history.load(this, AstroMode.modeNameOf(getIntent().getIntExtra("requestMode", 1)));
        int position = getIntent().getIntExtra("SearchItemPosition", 0);
        // A position past the end of the history gives an empty list rather than an error; for
        // example, position 3 with two saved searches shows no names.
        NameList found = position < SearchController.history.size() ? SearchController.history.get(position).range : new NameList();
        setTitle(R.string.names_found);
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by tag instead of being added a second time.
        if (savedInstanceState == null) {
            fragment = new NameListFragment();
            Bundle args = new Bundle();
            args.putSerializable("foundNames", found);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "nameList").commit();
        } else
            fragment = (NameListFragment) getSupportFragmentManager().findFragmentByTag("nameList");
    }

    @Override
    public void onStart() {
        super.onStart();
        // the fragment's view exists once the activity has started
        if (fragment != null && fragment.listView != null)
            fragment.listView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        NameEntry entry = fragment.adapter.getChild(groupPosition, childPosition);
        // The caller reads the chosen name from the action of the result intent, not from an
        // extra.
        setResult(RESULT_OK, new Intent().setAction(entry.getName()));
        finish();
        return true;
    }

    public final File namesFile() {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used in that case.
        File folder = getExternalFilesDir(null);
        return new File(folder != null ? folder : getFilesDir(), FILE_NAME);
    }

    public final void exportNames() {
        File file = namesFile();
        // An existing file is overwritten, and the whole JSON text is built in memory before
        // anything is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ChartRepository.getInstance(this).getDatabase().toJson().toString().getBytes(StandardCharsets.UTF_8));
            Toast.makeText(this, getString(R.string.names_exported, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("NameListActivity", "unable to write " + file, e);
            Toast.makeText(this, getString(R.string.names_file_error, file.getPath()), Toast.LENGTH_LONG).show();
        }
    }

    public final void importNames() {
        File file = namesFile();
        try {
            // The file must hold a JSON object with a names array; a missing file or malformed
            // JSON ends in the catch below.
            JSONArray array = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("names");
            NameList imported = new NameList();
            // Every entry is parsed before anything is saved, so a JSON error in any entry aborts
            // the import before saveNames is reached.
            for (int i = 0; i < array.length(); i++)
                imported.add(new NameEntry(array.getJSONObject(i)));
            NamesDbManager manager = new NamesDbManager(this);
            manager.saveNames(imported, true, true);
            // The in-memory database is reloaded from storage after saving, so receivers of the
            // broadcast see the imported names.
            manager.loadNames(ChartRepository.getInstance(this).database, true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SyncHelper_complete"));
            Toast.makeText(this, getString(R.string.names_imported, imported.size()), Toast.LENGTH_LONG).show();
        } catch (IOException | JSONException e) {
            Log.e("NameListActivity", "unable to read " + file, e);
            Toast.makeText(this, getString(R.string.names_file_error, file.getPath()), Toast.LENGTH_LONG).show();
        }
    }
}
