/*
 * Stores name entries in a local SQLite table and keeps it in step with a remote API. Local writes
 * go through fillValues into the table, and the row's synchronized flag tells server-confirmed
 * rows from local-only ones. startSync runs ServerSyncTask, which fetches the server list, merges
 * it into the table and deletes synchronized rows the server no longer has. That task then runs
 * SyncCheckTask, which posts every local row back, marks them synchronized and notifies the
 * listener. Each database method opens its own DbHelper and closes the database before returning.
 */
package app.names;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.zodiac.api.ApiClient;
import app.zodiac.api.ApiResponse;
import app.zodiac.api.NullResponseException;
import app.filter.AppPreferences;
import app.billing.AccountSyncManager;
import app.data.NameEntry;
import app.data.NameList;

public final class NamesDbManager {
    /**
     * Shared formatter for the birth_date column: fillValues writes with it and loadNames parses
     * with it, so both sides use the same year-month-day, 24-hour time pattern and US locale.
     */
    public static final java.text.SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
    public final Context context;
    /**
     * Read once in the constructor and later sent by ServerSyncTask as the include_shared query
     * flag.
     */
    public final boolean syncNamesShared;
    /**
     * Set by startSync and called from SyncCheckTask.onPostExecute; may be null, in which case
     * nothing is notified.
     */
    public NamesChangeListener listener;
    /**
     * Set when startSync begins a sync and used only for the elapsed-milliseconds log line.
     */
    public long syncStartTime;

    @SuppressWarnings("WeakerAccess")
    public interface NamesChangeListener
    {
        void onNamesChanged();
    }

    /**
     * Schema version 1 for the names.db file. A downgrade rebuilds the table empty, and an upgrade
     * leaves it untouched.
     */
    public final class DbHelper extends android.database.sqlite.SQLiteOpenHelper
    {
        public DbHelper() {
            super(NamesDbManager.this.context, "names.db", null, 1);
        }

        @Override
        public final void onCreate(android.database.sqlite.SQLiteDatabase db)
        {
            // primary_selected, secondary_selected and synchronized default to 0, so inserted rows
            // start unselected and unsynchronized unless fillValues sets them.
            db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY, name TEXT, category TEXT, gender INTEGER, birth_date TEXT, birth_offset REAL, latitude REAL, longitude REAL, locality TEXT, admin TEXT, country TEXT, primary_selected INTEGER DEFAULT 0, secondary_selected INTEGER DEFAULT 0, shared INTEGER, synchronized INTEGER DEFAULT 0);");
        }

        @Override
        public final void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Dropping the table discards every stored row before the same schema is recreated.
            db.execSQL("DROP TABLE IF EXISTS names");
            db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY, name TEXT, category TEXT, gender INTEGER, birth_date TEXT, birth_offset REAL, latitude REAL, longitude REAL, locality TEXT, admin TEXT, country TEXT, primary_selected INTEGER DEFAULT 0, secondary_selected INTEGER DEFAULT 0, shared INTEGER, synchronized INTEGER DEFAULT 0);");
        }
        @Override
        public final void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    public NamesDbManager(final Context context) {
        super();
        this.context = context;
        // The returned instance is not kept; the call runs before the static setting read on the
        // next line.
        AppPreferences.getInstance(context);
        syncNamesShared = AppPreferences.getBooleanSetting("SyncNamesShared");
    }

    /**
     * Clears values first so one ContentValues can be reused across loop iterations. With null
     * columns it builds a full row without the two selection columns and with synchronized 0.
     * Otherwise only listed columns are set, synchronized becomes 1, and unknown names are
     * ignored; for example, a list of just "synchronized" yields only synchronized=1.
     */
    public static void fillValues(NameEntry name, android.content.ContentValues values, java.util.List columns)
    {
        values.clear();
        if (columns == null)
        {
            values.put("name", name.getName());
            // Stored as 1 for female and 0 otherwise; loadNames treats only 1 as female.
            values.put("gender", name.female ? 1 : 0);
            values.put("category", name.joinCategories());
            values.put("birth_date", DATE_FORMAT.format(name.birthDate));
            values.put("birth_offset", name.birthOffset);
            values.put("latitude", name.latitude);
            values.put("longitude", name.longitude);
            values.put("locality", name.getLocality());
            // A null admin is stored as an empty string.
            String admin = name.admin;
            if (admin == null)
                admin = "";
            values.put("admin", admin);
            values.put("country", name.getCountry());
            values.put("shared", name.shared ? 1 : 0);
            // A full-row write always marks the row as not yet confirmed by the server.
            values.put("synchronized", 0);
        }
        else
        {
            if (columns.contains("name"))
                values.put("name", name.getName());
            if (columns.contains("gender"))
                values.put("gender", name.female ? 1 : 0);
            if (columns.contains("category"))
                values.put("category", name.joinCategories());
            if (columns.contains("birth_date"))
                values.put("birth_date", DATE_FORMAT.format(name.birthDate));
            if (columns.contains("birth_offset"))
                values.put("birth_offset", name.birthOffset);
            if (columns.contains("latitude"))
                values.put("latitude", name.latitude);
            if (columns.contains("longitude"))
                values.put("longitude", name.longitude);
            if (columns.contains("locality"))
                values.put("locality", name.getLocality());
            if (columns.contains("admin"))
            {
                String admin = name.admin;
                if (admin == null)
                    admin = "";
                values.put("admin", admin);
            }
            if (columns.contains("country"))
                values.put("country", name.getCountry());
            if (columns.contains("primary_selected"))
                values.put("primary_selected", name.natal ? 1 : 0);
            if (columns.contains("secondary_selected"))
                values.put("secondary_selected", name.transit ? 1 : 0);
            if (columns.contains("shared"))
                values.put("shared", name.shared ? 1 : 0);
            // The stored value is 1 whatever the entry holds, so listing this column marks the row
            // synchronized.
            if (columns.contains("synchronized"))
                values.put("synchronized", 1);
        }
    }

    /**
     * Upserts each entry by exact name. When allowServerUpdate is false, an existing row is
     * overwritten only if its synchronized flag is 1, so local-only rows keep their data. If
     * serverSync is true, one NameSyncThread for the whole list starts after the database is
     * closed.
     */
    public final void saveNames(NameList names, boolean allowServerUpdate, boolean serverSync)
    {
        final android.database.sqlite.SQLiteDatabase db = new DbHelper().getWritableDatabase();
        final android.content.ContentValues vals = new android.content.ContentValues();
        for (final NameEntry name : names)
        {

            fillValues(name, vals, null);

            final String[] selArgs = { name.getName() };
            // A count of 0 inserts a new row, with "nullable" as the null-column hack. Any other
            // count updates every row with that name.
            android.database.Cursor cursor = db.rawQuery("SELECT count(*) FROM names WHERE name=?", selArgs);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if (count == 0)
                db.insert("names", "nullable", vals);
            else
            {
                if (allowServerUpdate)
                    db.update("names", vals, "name=?", selArgs);
                else
                {
                    // only overwrite rows that have already been synchronized
                    final String[] updateArgs = { name.getName(), "1" };
                    db.update("names", vals, "name=? AND synchronized = ?", updateArgs);
                }
            }
            // The cursor is closed on each pass, and the database only after the loop, so the
            // background thread starts with no handle open here.
            cursor.close();
        }
        db.close();
        if (serverSync)
            (new NameSyncThread(this, names)).start();
    }

    /**
     * Writes only the listed columns for each entry; a name with no matching row updates nothing.
     */
    public final void updateColumns(NameList names, String... columns) {
        android.database.sqlite.SQLiteDatabase db = new DbHelper().getWritableDatabase();
        android.content.ContentValues vals = new android.content.ContentValues();
        for (final NameEntry name : names) {
            fillValues(name, vals, java.util.Arrays.asList(columns));
            final String[] selArgs = {name.getName()};
            // Like the name=? count in saveNames, only the row of this exact name is matched.
            db.update("names", vals, "name=?", selArgs);
        }
        db.close();
        // Starts one NameSyncThread per column that is not one of the three local-state columns.
        // For example, ("name", "gender") starts two threads, while ("primary_selected") or
        // ("synchronized") starts none.
        for (String column : columns) {
            if (!(column.equals("primary_selected") || column.equals("secondary_selected") || column.equals("synchronized")))
                (new NameSyncThread(this, names)).start();
        }
    }

    /**
     * Replaces the list's contents with rows ordered by name. When allowNotSynchronized is false,
     * only rows with synchronized = 1 are added, while every row is still read and built.
     */
    public final void loadNames(NameList names, boolean allowNotSynchronized) {
        android.database.sqlite.SQLiteDatabase db = new DbHelper().getReadableDatabase();
        names.clear();

        Cursor cursor = db.query("names", new String[]{"_id", "name", "gender", "category", "birth_date", "birth_offset", "latitude", "longitude", "locality", "admin", "country", "primary_selected", "secondary_selected", "shared", "synchronized"}, null, null, null, null, "name ASC");
        java.util.Date date;
        Calendar birthDate = java.util.Calendar.getInstance();
        while (cursor.moveToNext()) {
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            final boolean female = cursor.getInt(cursor.getColumnIndexOrThrow("gender")) == 1;
            final String    dateStr = cursor.getString(cursor.getColumnIndexOrThrow("birth_date"));
            try {
                // On a parse failure only an error is logged, and the row is still loaded.
                date = DATE_FORMAT.parse(dateStr);
                if (date != null)
                    birthDate.setTime(date);
            } catch (ParseException e) {
                android.util.Log.e("NamesDbManager", "unable to parse date for " + name);
            }
            final String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
            final float birthOffset = cursor.getFloat(cursor.getColumnIndexOrThrow("birth_offset"));
            final float latitude = cursor.getFloat(cursor.getColumnIndexOrThrow("latitude"));
            final float longitude = cursor.getFloat(cursor.getColumnIndexOrThrow("longitude"));
            final String locality = cursor.getString(cursor.getColumnIndexOrThrow("locality"));
            final String admin = cursor.getString(cursor.getColumnIndexOrThrow("admin"));
            final String country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
            final NameEntry nameEntry = new NameEntry(name, female, birthDate, birthOffset, latitude, longitude, locality, admin, country);
            nameEntry.natal = cursor.getInt(cursor.getColumnIndexOrThrow("primary_selected")) == 1;
            nameEntry.transit = cursor.getInt(cursor.getColumnIndexOrThrow("secondary_selected")) == 1;
            nameEntry.shared = cursor.getInt(cursor.getColumnIndexOrThrow("shared")) == 1;
            // Category is the joined string written by fillValues through joinCategories and is
            // split back here.
            nameEntry.addCategories(category);
            if (allowNotSynchronized) {
                names.add(nameEntry);
                continue;
            }
            if (cursor.getInt(cursor.getColumnIndexOrThrow("synchronized")) == 1) {
                names.add(nameEntry);
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Runs the pull-and-merge off the main thread. onPostExecute starts SyncCheckTask whatever the
     * result, so a failed fetch still leads to the push.
     */
    public final class ServerSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... params) {
            return syncNamesWithServer(syncNamesShared);
        }

        @Override
        public final void onPostExecute(Boolean result) {
            (new SyncCheckTask()).execute();
        }
    }

    /**
     * Returns true only when exactly one row was deleted, and only then starts the server-side
     * delete. Zero matches, or more than one, return false and start no thread.
     */
    public final boolean deleteName(NameEntry entry)
    {
        boolean ret = false;
        final android.database.sqlite.SQLiteDatabase db = new DbHelper().getWritableDatabase();
        if (db.delete("names", "name=?", new String[] { entry.getName() }) == 1)
        {
            new DeleteNameThread(entry.getName()).start();
            ret = true;
        }
        db.close();
        return ret;
    }

    /**
     * Posts every local row, synchronized or not, as JSON. On success all of them are marked
     * synchronized through updateColumns, which starts no sync thread for that column. On failure
     * the flags are left as they were.
     */
    public final class SyncCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... params) {
            boolean success;
            NameList localNames = new NameList();
            loadNames(localNames, true);
            if (ApiClient.postNames(localNames.toJson()))
            {
                updateColumns(localNames, "synchronized");
                success = true;
            }
            else
                success = false;
            return success;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            // Runs after the background step whether the post succeeded or not, so the listener is
            // notified either way.
            android.util.Log.i("NamesDbManager", "### Local and server database are now synchronized in " + (System.currentTimeMillis() - syncStartTime) + " msec ###");
            if (listener != null)
                listener.onNamesChanged();
        }
    }

    /**
     * Returns false and changes nothing when the fetch fails. Otherwise it merges, prunes and
     * returns true.
     */
    private boolean syncNamesWithServer(boolean includeShared) {
        final java.util.List<NameEntry> serverNames = getNamesFromServer(includeShared);
        if (serverNames != null) {
            final NameList names = new NameList();
            for (final NameEntry nameEntry : serverNames) {
                names.add(nameEntry);
            }
            // Merges the server entries without overwriting unsynchronized local rows and without
            // starting a sync thread. Rows written here get synchronized 0 from the full-row fill.
            saveNames(names, false, false);
            NameList localNames = new NameList();
            // Only rows still flagged synchronized are candidates for pruning, so local-only
            // entries are never deleted here.
            this.loadNames(localNames, false);
            // synchronized local names no longer present on the server are removed
            final NameList toBeErased = new NameList();
            for (final NameEntry localName : localNames) {
                // Membership is decided by NameList.contains on the entries, not by a separate
                // name comparison.
                if (!names.contains(localName)) {
                    toBeErased.add(localName);
                }
            }
            // getNamesFromServer returns null after a JSON error, so the list here is complete.
            // Every synchronized local name missing from it is deleted here, and a server delete
            // is started for each one.
            for (final NameEntry erased : toBeErased) {
                this.deleteName(erased);
            }
            android.util.Log.i("NamesDbManager", "cleaned " + toBeErased.size() + " charts");
            return true;
        }
        return false;
    }

    /**
     * Builds the query from the flag; for example, false gives "/names?include_shared=false".
     */
    private java.util.List<NameEntry> getNamesFromServer(boolean includeShared) {
        final java.util.List<NameEntry> list = new java.util.ArrayList<NameEntry>();
        // ApiClient.method is static shared state and must be set before each request.
        ApiClient.method = "GET";
        final String path = String.format("/names?include_shared=%1$s", includeShared);
        final ApiResponse response = new ApiResponse(ApiClient.request(path, null));
        JSONObject obj = null;
        try {
            // A NullResponseException is swallowed, which leaves obj null so the method returns
            // null.
            obj = response.getJson();
        }
        catch (NullResponseException ex) {
        }
        // A null return means no JSON, or no readable list, came back. The caller then changes
        // nothing locally.
        if (obj == null) {
            return null;
        }
        list.clear();
        try {
            // Expects a "names" array. A missing key or a malformed element throws JSONException,
            // and the whole result becomes null rather than a partial list.
            final JSONArray items = obj.getJSONArray("names");
            for (int i = 0; i < items.length(); ++i) {
                final JSONObject item = items.getJSONObject(i);
                list.add(new NameEntry(item));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * The listener is stored even when no sync starts. The sync runs only when
     * AccountSyncManager.accountName is non-empty.
     */
    public final void startSync(final NamesChangeListener nameListener) {
        listener = nameListener;
        if (!AccountSyncManager.accountName.isEmpty()) {
            syncStartTime = System.currentTimeMillis();
            android.util.Log.i("NamesDbManager", "==> Starting synchronization");
            new ServerSyncTask().execute();
        }
    }
}
