/*
 * Checks that a settings.db in its version 1 form is upgraded when SettingsDatabase's helper opens
 * it. The old tables are created and the database closed first, so the next open runs the upgrade
 * from version 1. The upgraded aspects table must then hold as many rows as the default
 * AspectList, and a pages table must exist and be empty.
 */
package app.names;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.AstroMode;
import app.data.AspectList;

@RunWith(RobolectricTestRunner.class)
public class SettingsDatabaseTest {

    @Test
    public void aVersion1DatabaseKeepsItsAspectsAfterAnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        AstroMode.init(app);
        // settings.db as version 1 left it: aspects without color, no pages table
        SQLiteDatabase old = app.openOrCreateDatabase("settings.db", 0, null);
        old.execSQL("CREATE TABLE aspects (_id INTEGER PRIMARY KEY, aspect_id INT, aspect_name TEXT, type TEXT, effect TEXT, max_orb INT, is_transit INT)");
        old.execSQL("CREATE TABLE signs (_id INTEGER PRIMARY KEY, name TEXT, element INT, type INT, polarity INT, color INT)");
        old.execSQL("CREATE TABLE planets (_id INTEGER PRIMARY KEY, planet_id INT, planet_name TEXT, multiplicator REAL, drawable TEXT, color INT, is_secondary INT, childrens TEXT, ascendance TEXT)");
        // SQLiteOpenHelper compares this stored version with its own to decide to upgrade.
        old.setVersion(1);
        old.close();

        AspectList aspects = new AspectList(app, false); // stores the default aspects
        SQLiteDatabase db = new SettingsDatabase(app).new DatabaseHelper().getReadableDatabase();
        // The counts must match the aspects list that was just built, so no aspect is lost or
        // doubled.
        assertEquals(aspects.size(), DatabaseUtils.queryNumEntries(db, "aspects"));
        // Counting the rows of pages fails if the upgrade did not create that table.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "pages"));
        db.close();
    }
}
