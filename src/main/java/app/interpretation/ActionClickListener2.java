/*
 * A single click-listener class whose behaviour depends on an action code. Code 0 appends a blank
 * quote to an InterpretationFragment's interpretation and pages to it. Any other code opens a date
 * picker on a DateRangeView, starting from its begin date. The target is cast to the type the code
 * expects, so a mismatched code and target throws ClassCastException.
 */
package app.interpretation;

import android.view.View;

import app.billing.AccountSyncManager;
import app.ui.criteria.DateRangeView;
import app.zodiac.api.Quote;

public final class ActionClickListener2 implements View.OnClickListener {
	public final int action;
	public final Object target;

	public ActionClickListener2(int action, Object fragment) {
		this.action = action;
		this.target = fragment;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: {
				InterpretationFragment f = (InterpretationFragment) target;
				// A new entry makes the interpretation unsaved, so the store button is enabled
				// again.
				f.saved = false;
				f.storeButton.setEnabled(true);
				Quote blankQuote = new Quote();
				blankQuote.language = f.language;
				// The author comes from the static account name, which is read when the click
				// happens.
				blankQuote.author = AccountSyncManager.accountName;
				blankQuote.text = "";
				f.interpretation.entries.add(blankQuote);
				// The pager adapter may not exist yet, so it is notified only when present.
				if (f.pagerAdapter != null) {
					f.pagerAdapter.notifyDataSetChanged();
				}
				// indexOf finds the quote just added, normally the last element, and the pager
				// scrolls to it with animation.
				f.pager.setCurrentItem(f.interpretation.entries.indexOf(blankQuote), true);
				break;
			}
			default: {
				DateRangeView  dateRangeView = (DateRangeView) target;
				// The shared calendar is reset to the begin date before the picker is shown with
				// the begin-date listener.
				dateRangeView.calendar.setTime(dateRangeView.beginDate);
				dateRangeView.showDatePicker(dateRangeView.beginDateListener);
				break;
			}
		}
	}
}
