/*
 * A card that shows one interpretation text for a planet in a sign (type 0), a planet in a house
 * (type 1) or an aspect (type 2). setSource stores the planet or aspect and calls bindContent.
 * bindContent builds an Interpretation filter from the current astro mode and gives it to the
 * cache with setFilter. It then reads filter.entries and a row keyed by filter.intpId from the
 * "interpretations" table to fill the number, rating, credit and text views. A click checks the
 * account and subscription level before opening the editor with the same type, planet and aspect.
 */
package app.interpretation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.billing.AccountSyncManager;
import app.billing.AstroMode;
import app.billing.BillingCheck;
import app.billing.SubscriptionManager;
import app.data.ZodiacSign;
import app.names.InterpretationCache;
import app.zodiac.api.Interpretation;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.interpretation.InterpretationEditorActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;

public final class InterpretationItemView extends FrameLayout implements View.OnClickListener {
	public TextView titleView;
	public TextView textView;
	public TextView numberView;
	public TextView creditView;
	public RatingBar ratingBar;
	public InterpretationCache dbManager;
	public ZodiaCompute.ComputeResult zodiacCompute;
	public Planet planet;
	/**
	 * 0 is sign, 1 is house and 2 is aspect. This selects the branch in bindContent and the
	 * argument check in setSource.
	 */
	public int intpType;
	public Aspect aspect;
	public final String logTag = InterpretationItemView.class.getSimpleName();

	public InterpretationItemView(Context context, ZodiaCompute.ComputeResult computeResult) {
		super(context);
		// The layout is inflated with attachToRoot false and then added by hand, so it becomes
		// this frame's single child.
		View v = LayoutInflater.from(context).inflate(R.layout.interpretation_text_item, this, false);
		this.titleView = (TextView) v.findViewById(R.id.interpretation_title);
		this.textView = (TextView) v.findViewById(R.id.interpretation_text);
		this.numberView = (TextView) v.findViewById(R.id.interpretation_number);
		this.creditView = (TextView) v.findViewById(R.id.interpretation_credit);
		this.ratingBar = (RatingBar) v.findViewById(R.id.interpretation_rating);
		this.addView(v);
		this.zodiacCompute = computeResult;
		// Each card builds its own InterpretationCache, and its filter is replaced on every bind.
		this.dbManager = new InterpretationCache(this.getContext());
		// The whole card is its own click target; onClick acts only when the clicked view is this
		// card.
		this.setOnClickListener(this);
	}

	public final void bindContent() {
		Interpretation filter = new Interpretation();
		AstroMode.init(this.getContext());
		AstroMode astroMode = AstroMode.instance;
		// The mode name is lowercased before it goes into the filter.
		filter.mode = astroMode.getModeName().toLowerCase();
		if (this.intpType == 1) {
			// The house is looked up by the planet's house index in the computed house list.
			House h = (House) this.zodiacCompute.getHouses().get(this.planet.getHouseIndex());
			filter.type = h.romanNumeral;
			filter.planet1 = this.planet.getShortName();
			this.dbManager.setFilter(filter);
			this.titleView.setText(this.getContext().getString(R.string.search_house_entry, this.planet.name, h.romanNumeral));
		} else if (this.intpType == 0) {
			ArrayList<ZodiacSign> signs;
			// Only the reading of the signs reference is done under the compute result's lock; the
			// list is then used outside the lock.
			synchronized (this.zodiacCompute) {
				signs = this.zodiacCompute.signs;
			}
			ZodiacSign s = signs.get(this.planet.getSignIndex());
			filter.type = s.abbreviation();
			filter.planet1 = this.planet.getShortName();
			this.dbManager.setFilter(filter);
			this.titleView.setText(
					this.getContext().getString(R.string.search_sign_entry, this.planet.name, s.name));
		} else if (this.intpType == 2) {
			filter.type = this.aspect.symbol;
			filter.planet1 = this.aspect.firstPlanet.getShortName();
			filter.planet2 = this.aspect.secondPlanet.getShortName();
			this.dbManager.setFilter(filter);
			Context context = this.getContext();
			AstroMode.init(context);
			// For aspects, the title comes from the aspect's own description for the current mode,
			// not from a string resource.
			this.titleView.setText(this.aspect.getDescription(context, astroMode.getMode()));
		} else {
            // Any other type leaves every view as it was.
            return;
        }

		// The count of texts stored for this interpretation. It is 0 when no row matches or when
		// the database cannot be opened.
		int textNumber;
		try {
			SQLiteDatabase db = this.dbManager.new DbHelper().getReadableDatabase();
			Cursor cursor = db.query("interpretations", null, String.format("%1$s = ?", "intp_Id"),
					new String[]{String.valueOf(filter.intpId)}, null, null, null);
			if (cursor.moveToFirst()) {
				textNumber = cursor.getInt(cursor.getColumnIndexOrThrow("text_nb"));
			} else {
				textNumber = 0;
			}
			cursor.close();
			db.close();
		} catch (SQLiteException e) {
			Log.e("InterpretationDbManager", "cannot open database because " + e.getMessage());
			textNumber = 0;
		}

		if (!filter.entries.isEmpty()) {
			// The first entry is shown, so the label counts the others. For example, a stored
			// count of 4 gives "+3".
			this.numberView.setText(String.format(Locale.getDefault(), "+%1$d", textNumber - 1));

			SQLiteDatabase db = this.dbManager.new DbHelper().getReadableDatabase();
			Cursor cursor = db.query("interpretations", null, String.format("%1$s = ?", "intp_Id"),
					new String[]{String.valueOf(filter.intpId)}, null, null, null);
			int rating;
			// maxRating defaults to 1 when no row exists, and rating is then 0, so the bar is
			// empty. The cast makes the division floating point: rating 3 of 6 gives 0.5 × 5 = 2.5
			// stars, where integer division would give 0.
			int maxRating = 1;
			if (cursor.moveToFirst()) {
				rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));
				maxRating = cursor.getInt(cursor.getColumnIndexOrThrow("max_rating"));
			} else {
				rating = 0;
			}
			cursor.close();
			db.close();

			// scale the stored rating to the five-star bar
			this.ratingBar.setRating((float) rating / maxRating * 5.0F);

			String source = filter.entries.get(0).source;
			this.creditView.setText(source);
			// Doubled single quotes in the stored text are collapsed to one before display.
			this.textView.setText(filter.entries.get(0).text.replace("''", "'"));
		} else {
			// With no entry to show, the plain count is displayed without a plus sign. The hint
			// differs depending on whether that count is 0.
			this.numberView.setText(String.format(Locale.getDefault(), "%1$d", textNumber));
			this.ratingBar.setRating(0);
			this.creditView.setText("");
			this.textView.setText("");
			if (textNumber == 0) {
				this.textView.setHint(this.getResources().getString(R.string.no_intp_found));
			} else {
				this.textView.setHint(getResources().getString(R.string.no_intp_found_preferred));
			}
		}
	}
	
	public final void setSource(int type, Observable object) {
		// intpType is stored before the argument is checked, so a rejected argument still changes
		// the type.
		this.intpType = type;

		switch (type) {
			case 0, 1 -> {
				if (object instanceof Planet) {
					this.planet = (Planet) object;
					// The unused source is nulled, so the editor bundle carries only the planet
					// for types 0 and 1.
					this.aspect = null;
					this.bindContent();
				} else {
					Log.e(this.logTag, "cannot get the planet from parameter");
				}
			}
			case 2 -> {
				if (object instanceof Aspect) {
					// The planet is cleared so that only the aspect travels to the editor for type
					// 2.
					this.planet = null;
					this.aspect = (Aspect) object;
					this.bindContent();
				} else {
					Log.e(this.logTag, "cannot get the aspect from parameter");
				}
			}
			default -> Log.e(this.logTag, "wrong intpType");
		}
	}

	@Override
	public final void onClick(View v) {
		if (this == v) {
			// With no account name, the billing check runs instead and the editor is not opened.
			if (AccountSyncManager.accountName.isEmpty()) {
				// The host context must be an AppCompatActivity, or this cast throws.
				BillingCheck.checkBilling((androidx.appcompat.app.AppCompatActivity) this.getContext());
				return;
			}

			// The editor requires access level 2. Without it, a SubscriptionManager is created for
			// the host activity at that level and the click ends.
			boolean hasAccess = SubscriptionManager.hasAccess(this.getContext(), 2);
			if (!hasAccess) {
				new SubscriptionManager((androidx.appcompat.app.AppCompatActivity) this.getContext(), 2);
				return;
			}

			// The editor receives the type plus both the planet and the aspect, one of which is
			// null. Both are stored as Serializable extras.
			Bundle bundle = new Bundle();
			bundle.putInt("intpType", this.intpType);
			bundle.putSerializable("planet", this.planet);
			bundle.putSerializable("aspect", this.aspect);
			Intent intent = new Intent();
			intent.setClass(this.getContext(), InterpretationEditorActivity.class);
			intent.putExtra("bundle", bundle);
			this.getContext().startActivity(intent);
		}
	}
}
