/*
 * Persists chart settings in a local SQLite database: planet, aspect and zodiac-sign configuration
 * is written to and read back from the planets, aspects and signs tables, while the pages table is
 * only created and cleared here. Each public method builds a fresh DatabaseHelper from the stored
 * Context, opens the database, does its work and closes it, so calls share no open connection.
 * Planet and aspect rows are split into two sets by a 0/1 flag column, and each save deletes its
 * set before inserting the current list, so a save replaces rather than merges. Planet birth rules
 * travel as an XML string in the ascendance column, written by savePlanets and parsed back by
 * loadPlanets.
 */
package app.names;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import androidx.lifecycle.k0_2;

import app.data.AspectList;
import app.data.PlanetList;
import app.data.ZodiacSign;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class SettingsDatabase {
	/**
	 * Supplies the DatabaseHelper constructor and the Planet and ZodiacSign constructors used
	 * while loading.
	 */
	public final Context context;
	public final String tag = SettingsDatabase.class.getSimpleName(); //$NON-NLS-1$

	public SettingsDatabase(Context c) {
		context = c;
	}

	/**
	 * Replaces one stored planet set: rows whose is_secondary matches the flag are deleted, then
	 * one row per planet is inserted with its number, display fields, comma-joined parent numbers
	 * and birth rules as XML; the other set is left as it is.
	 */
	public void savePlanets(PlanetList planets, boolean secondary) {
		Planet planet;
		String parents;
		ContentValues values = new ContentValues();
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// LIKE with the argument '1' or '0' and no wildcard matches only that flag value.
		db.delete("planets", "is_secondary LIKE ?", new String[]{String.valueOf(secondary ? 1 : 0)}); //$NON-NLS-1$ //$NON-NLS-2$
		for (Iterator<Planet> iterator = planets.iterator(); iterator.hasNext();) {
			planet = iterator.next();
			// The same ContentValues is reused, so it is cleared before each planet to carry no
			// column over from the previous row.
			values.clear();
			values.put("planet_id", planet.getNumber()); //$NON-NLS-1$
			values.put("planet_name", planet.name); //$NON-NLS-1$
			values.put("multiplicator", planet.size); //$NON-NLS-1$
			values.put("drawable", planet.lookupKey); //$NON-NLS-1$
			values.put("color", planet.color); //$NON-NLS-1$
			values.put("is_secondary", secondary ? 1 : 0); //$NON-NLS-1$
			// A null or empty parent list is stored as the empty string, which loadPlanets reads
			// as no parents.
			if (planet.parentNumbers == null || planet.parentNumbers.size() == 0)
				parents = ""; //$NON-NLS-1$
			else {
				parents = ""; //$NON-NLS-1$
				for (Integer number : planet.parentNumbers) {
					parents = parents + number + ","; //$NON-NLS-1$
				}
				// Drops the trailing comma: parents [3, 5, 7] build "3,5,7," and become "3,5,7",
				// the form loadPlanets splits on commas.
				parents = parents.substring(0, parents.length() - 1);
			}
			values.put("childrens", parents); //$NON-NLS-1$
			String ascendance = ""; //$NON-NLS-1$
			// Without birth rules ascendance stays empty, and on load an empty ascendance means
			// the planet is rebuilt from its stored number instead of from parsed rules.
			if (planet.birthRules != null) {
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				try {
					serializer.setOutput(writer);
					serializer.startDocument("UTF-8", true); //$NON-NLS-1$
					// The shape written here, an Ascendance root holding Condition elements with
					// type and value attributes, each holding Parent elements with operator and
					// planet_id attributes, is what the loadPlanets parser matches by tag and
					// attribute name.
					serializer.startTag("", "Ascendance"); //$NON-NLS-1$ //$NON-NLS-2$
					for (Planet.BirthRules.BirthCondition condition : planet.birthRules.conditions) {
						serializer.startTag("", "Condition"); //$NON-NLS-1$ //$NON-NLS-2$
						serializer.attribute("", "type", String.valueOf(condition.condition)); //$NON-NLS-1$ //$NON-NLS-2$
						serializer.attribute("", "value", String.valueOf(condition.offset)); //$NON-NLS-1$ //$NON-NLS-2$
						for (Planet.BirthRules.BirthInfluence influence : condition.influences) {
							serializer.startTag("", "Parent"); //$NON-NLS-1$ //$NON-NLS-2$
							serializer.attribute("", "operator", String.valueOf(influence.operation)); //$NON-NLS-1$ //$NON-NLS-2$
							// Parents are stored by number only; loadPlanets looks each one up in
							// the list or creates it from that number.
							serializer.attribute("", "planet_id", String.valueOf(influence.planet.getNumber())); //$NON-NLS-1$ //$NON-NLS-2$
							serializer.endTag("", "Parent"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						serializer.endTag("", "Condition"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					serializer.endTag("", "Ascendance"); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.endDocument();
					ascendance = writer.toString();
				} catch (Exception e) {
					// A serializer failure propagates unchecked, and rows inserted before it stay
					// in the table.
					throw new RuntimeException(e);
				}
			}
			values.put("ascendance", ascendance); //$NON-NLS-1$
			// The null-column name only matters when values is empty, which it is not here.
			db.insert("planets", "nullable", values); //$NON-NLS-1$ //$NON-NLS-2$
		}
		db.close();
	}

	/**
	 * Merges the rows of one set into the given list and returns the list's size afterwards, which
	 * also counts planets already present and parents created while parsing.
	 */
	public int loadPlanets(PlanetList planets, boolean secondary) {
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db
				.query("planets", //$NON-NLS-1$
						new String[]{"_id", "planet_id", "planet_name", "multiplicator", "drawable", "color", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
								"childrens", "ascendance", "is_secondary"}, "is_secondary" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								+ " LIKE ?", new String[]{String.valueOf(secondary ? 1 : 0)}, null, null, null); //$NON-NLS-1$
		int planet_id, order;
		String name, childrens, drawable, ascendance;
		boolean isSecondary;
		float multiplier;
		int color;
		Planet planet;
		while (c.moveToNext()) {
			planet_id = c.getInt(c.getColumnIndexOrThrow("planet_id")); //$NON-NLS-1$
			name = c.getString(c.getColumnIndexOrThrow("planet_name")); //$NON-NLS-1$
			// The row's _id becomes the planet's weight, so insertion order from savePlanets comes
			// back as a number.
			order = c.getInt(c.getColumnIndexOrThrow("_id")); //$NON-NLS-1$
			multiplier = c.getFloat(c.getColumnIndexOrThrow("multiplicator")); //$NON-NLS-1$
			drawable = c.getString(c.getColumnIndexOrThrow("drawable")); //$NON-NLS-1$
			color = c.getInt(c.getColumnIndexOrThrow("color")); //$NON-NLS-1$
			isSecondary = c.getInt(c.getColumnIndexOrThrow("is_secondary")) == 1; //$NON-NLS-1$
			childrens = c.getString(c.getColumnIndexOrThrow("childrens")); //$NON-NLS-1$
			ascendance = c.getString(c.getColumnIndexOrThrow("ascendance")); //$NON-NLS-1$
			// An existing planet with this number is reused and updated in place; otherwise one is
			// created below.
			planet = planets.findPlanetById(planet_id);
			// A non-empty ascendance marks a rule-based planet: it gets the stored name, the
			// parsed conditions, a number from assignFreeNumber and the stored drawable key.
			if (!ascendance.equals("")) { //$NON-NLS-1$
				if (planet == null)
					planet = new Planet(isSecondary);
				planet.name = name;
				Planet.BirthRules rules = planet.birthRules;
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new StringReader(ascendance));
					// Starting at -1 lets the first pass match nothing and go straight to
					// parser.next().
					int eventType = -1;
					Planet.BirthRules.BirthCondition condition = null;
					Planet.BirthRules.BirthInfluence influence = null;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String tagName = parser.getName();
						// Condition and Parent objects are built on start tags and attached on end
						// tags, so each Parent joins the Condition enclosing it; the Ascendance
						// root matches neither name and is passed over.
						if (eventType == XmlPullParser.START_TAG) {
							if (tagName.equals("Condition")) { //$NON-NLS-1$
								int type = Integer.parseInt(parser.getAttributeValue(null, "type")); //$NON-NLS-1$
								int value = Integer.parseInt(parser.getAttributeValue(null, "value")); //$NON-NLS-1$
								condition = rules.new BirthCondition(type, value);
							}
							if (tagName.equals("Parent")) { //$NON-NLS-1$
								int operator = Integer.parseInt(parser.getAttributeValue(null, "operator")); //$NON-NLS-1$
								int parentId = Integer.parseInt(parser.getAttributeValue(null, "planet_id")); //$NON-NLS-1$
								Planet parent = planets.findPlanetById(parentId);
								if (parent == null) {
									// A parent not yet in the list is created from its number and
									// the child's sidereal flag and appended, so later lookups in
									// this load find it.
									parent = new Planet(parentId, context, planet.sidereal);
									planets.add(parent);
								}
								influence = rules.new BirthInfluence(parent, operator);
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if (tagName.equals("Parent")) //$NON-NLS-1$
								condition.influences.add(influence);
							if (tagName.equals("Condition")) //$NON-NLS-1$
								rules.conditions.add(condition);
						}
						eventType = parser.next();
					}
				} catch (XmlPullParserException | NullPointerException | IOException e) {
					// malformed ascendance data keeps the conditions read so far
				}
				// The stored planet_id only serves the lookup above; a rule-based planet's number
				// comes from assignFreeNumber against the current list.
				planet.assignFreeNumber(planets);
				planet.lookupKey = drawable;
			}
			if (planet == null)
				planet = new Planet(planet_id, context, isSecondary);
			// Parent numbers are appended to the planet's list, e.g. "3,5,7" adds 3, 5 and 7.
			if (!childrens.equals("")) { //$NON-NLS-1$
				String[] parents = childrens.split(","); //$NON-NLS-1$
				if (planet.parentNumbers == null)
					planet.parentNumbers = new ArrayList();
				for (String parent : parents)
					planet.parentNumbers.add(Integer.valueOf(parent));
			}
			planet.size = multiplier;
			planet.color = color;
			planet.weight = order;
			planets.add(planet);
		}
		c.close();
		db.close();
		return planets.size();
	}

	/**
	 * Replaces one stored aspect set, kept in the is_transit column: the delete uses the secondary
	 * argument while each inserted row's flag comes from aspect.synastry, so one set is replaced
	 * cleanly only when the list's synastry flags match secondary.
	 */
	public void saveAspects(AspectList aspects, boolean secondary) {
		Aspect aspect;
		ContentValues values = new ContentValues();
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("aspects", "is_transit LIKE ?", new String[]{String.valueOf(secondary ? 1 : 0)}); //$NON-NLS-1$ //$NON-NLS-2$
		for (Iterator iterator = aspects.iterator(); iterator.hasNext();) {
			aspect = (Aspect) iterator.next();
			values.clear();
			values.put("aspect_id", aspect.type); //$NON-NLS-1$
			values.put("aspect_name", aspect.label); //$NON-NLS-1$
			// Dashed aspects are stored as MINOR, all others as MAJOR.
			values.put("type", aspect.isDashed() ? "MINOR" : "MAJOR"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Categories 15, 16 and 17 map to HARMONIC, DISHARMONIC and NEUTRAL; any other
			// category stores an empty effect.
			values.put("effect", aspect.category == 15 ? "HARMONIC" : (aspect.category == 16 ? "DISHARMONIC" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: (aspect.category == 17 ? "NEUTRAL" : ""))); //$NON-NLS-1$ //$NON-NLS-2$
			values.put("color", aspect.getColor()); //$NON-NLS-1$
			values.put("max_orb", aspect.maxOrb); //$NON-NLS-1$
			values.put("is_transit", aspect.synastry ? 1 : 0); //$NON-NLS-1$
			db.insert("aspects", "nullable", values); //$NON-NLS-1$ //$NON-NLS-2$
		}
		db.close();
	}

	/**
	 * Only the four table names created by DatabaseHelper pass the check; any other name returns
	 * before the database is opened, so the concatenated DELETE names one of those four.
	 */
	public void clearTable(String table) {
		if (!table.equals("aspects") && !table.equals("planets") && !table.equals("signs") && !table.equals("pages")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return;
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + table); //$NON-NLS-1$
		db.close();
	}

	/**
	 * Recolors every stored aspect in this aspect's set whose mode column equals value, e.g. mode
	 * "type" with value "MINOR" gives all minor aspects of that set this aspect's current color.
	 * mode is inserted into the SQL as a column name while value is bound, so mode must be an
	 * aspects column.
	 */
	public void updateAspectColor(Aspect aspect, String mode, String value) {
		ContentValues values = new ContentValues();
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "is_transit = ? and " + mode + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$
		String[] whereArgs = new String[]{String.valueOf(aspect.synastry ? 1 : 0), value};
		values.put("color", aspect.getColor()); //$NON-NLS-1$
		db.update("aspects", values, where, whereArgs); //$NON-NLS-1$
		db.close();
	}

	/**
	 * Replaces the whole signs table with one row per sign, taking four text columns from the
	 * table below indexed by sign.singleSign(), which must lie in 0 to 11.
	 */
	public void saveSigns(ArrayList<ZodiacSign> signs) {
		// Row i pairs v[i] with w[i % 4], x[i % 3] and y[i % 2]; for i = 5 that is v[5], w[1],
		// x[2] and y[1].
		String[][] columns = {
				{k0_2.v[0],
						k0_2.w[0],
						k0_2.x[0],
						k0_2.y[0]
				},
				{k0_2.v[1],
						k0_2.w[1],
						k0_2.x[1],
						k0_2.y[1]
				},
				{k0_2.v[2],
						k0_2.w[2],
						k0_2.x[2],
						k0_2.y[0]
				},
				{k0_2.v[3],
						k0_2.w[3],
						k0_2.x[0],
						k0_2.y[1]
				},
				{k0_2.v[4],
						k0_2.w[0],
						k0_2.x[1],
						k0_2.y[0]
				},
				{k0_2.v[5],
						k0_2.w[1],
						k0_2.x[2],
						k0_2.y[1]
				},
				{k0_2.v[6],
						k0_2.w[2],
						k0_2.x[0],
						k0_2.y[0]
				},
				{k0_2.v[7],
						k0_2.w[3],
						k0_2.x[1],
						k0_2.y[1]
				},
				{k0_2.v[8],
						k0_2.w[0],
						k0_2.x[2],
						k0_2.y[0]
				},
				{k0_2.v[9],
						k0_2.w[1],
						k0_2.x[0],
						k0_2.y[1]
				},
				{k0_2.v[10],
						k0_2.w[2],
						k0_2.x[1],
						k0_2.y[0]
				},
				{k0_2.v[11],
						k0_2.w[3],
						k0_2.x[2],
						k0_2.y[1]
				}
		};
		ContentValues values = new ContentValues();
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("signs", null, null); //$NON-NLS-1$
		for (ZodiacSign sign : signs) {
			values.clear();
			values.put("name", columns[sign.singleSign()][0]); //$NON-NLS-1$
			values.put("element", columns[sign.singleSign()][1]); //$NON-NLS-1$
			values.put("type", columns[sign.singleSign()][2]); //$NON-NLS-1$
			values.put("polarity", columns[sign.singleSign()][3]); //$NON-NLS-1$
			values.put("color", Integer.valueOf(sign.color)); //$NON-NLS-1$
			db.insert("signs", "nullable", values); //$NON-NLS-1$ //$NON-NLS-2$
		}
		db.close();
	}

	/**
	 * Applies rows by position: the i-th row read updates signs.get(i), with element going to
	 * code, type to label and polarity to description.
	 */
	public void loadSigns(ArrayList<ZodiacSign> signs) {
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("signs", new String[]{"name", "type", "element", "polarity", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"color"}, null, null, null, null, null); //$NON-NLS-1$
		int i = 0;
		String name, element, type, polarity;
		int color;
		ZodiacSign sign;
		while (c.moveToNext()) {
			name = c.getString(c.getColumnIndexOrThrow("name")); //$NON-NLS-1$
			element = c.getString(c.getColumnIndexOrThrow("element")); //$NON-NLS-1$
			type = c.getString(c.getColumnIndexOrThrow("type")); //$NON-NLS-1$
			polarity = c.getString(c.getColumnIndexOrThrow("polarity")); //$NON-NLS-1$
			color = c.getInt(c.getColumnIndexOrThrow("color")); //$NON-NLS-1$
			// The list's end is found by catching the index exception; e.g. with 10 signs and 12
			// rows, rows 10 and 11 create and append signs numbered 10 and 11.
			try {
				sign = signs.get(i);
			} catch (IndexOutOfBoundsException e) {
				sign = new ZodiacSign(i, context, true);
				signs.add(sign);
			}
			sign.code = element;
			sign.label = type;
			sign.description = polarity;
			sign.color = color;
			i++;
		}
		c.close();
		db.close();
	}

	/**
	 * Writes the sign's current color to every signs row whose mode column equals value; mode goes
	 * into the SQL text and value is bound, so mode must name a signs column such as element.
	 */
	public void updateSignColor(ZodiacSign sign, String mode, String value) {
		ContentValues values = new ContentValues();
		SettingsDatabase.DatabaseHelper dbHelper = new DatabaseHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = mode + " = ?"; //$NON-NLS-1$
		String[] whereArgs = new String[]{value};
		values.put("color", Integer.valueOf(sign.color)); //$NON-NLS-1$
		db.update("signs", values, where, whereArgs); //$NON-NLS-1$
		db.close();
	}

	/**
	 * Opens settings.db at schema version 3 with the outer Context; as an inner class it needs a
	 * SettingsDatabase instance, which each method here supplies implicitly.
	 */
	public final class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper() {
			super(context, "settings.db", null, 3); //$NON-NLS-1$
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Fresh databases get all four tables in their version 3 shape, including
			// aspects.color and pages, so onUpgrade never runs for them.
			db.execSQL("CREATE TABLE aspects (_id INTEGER PRIMARY KEY, aspect_id INT, aspect_name TEXT, type TEXT, effect TEXT, max_orb INT, color INT, is_transit INT)"); //$NON-NLS-1$
			db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY, page_order INT, orientation INT, mode INT, is_secondary INT, name TEXT, data BLOB)"); //$NON-NLS-1$
			db.execSQL("CREATE TABLE signs (_id INTEGER PRIMARY KEY, name TEXT, element INT, type INT, polarity INT, color INT)"); //$NON-NLS-1$
			db.execSQL("CREATE TABLE planets (_id INTEGER PRIMARY KEY, planet_id INT, planet_name TEXT, multiplicator REAL, drawable TEXT, color INT, is_secondary INT, childrens TEXT, ascendance TEXT)"); //$NON-NLS-1$
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each step the stored version lacks runs in turn: a database below version 2 gets
			// aspects.color, and one below version 3 gets the pages table.
			if (oldVersion < 2)
				db.execSQL("ALTER TABLE aspects ADD color  INT"); //$NON-NLS-1$
			if (oldVersion < 3)
				db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY, page_order INT, orientation INT, mode INT, is_secondary INT, name TEXT, data BLOB)"); //$NON-NLS-1$
		}
	}
}
