/*
 * Edits a date-range criterion whose begin and end dates are shown in two text fields and updated
 * by picker callbacks or by the setters. One shared Calendar holds the last date set or picked, so
 * showDatePicker opens the dialog on that date. Each picker callback keeps the range ordered by
 * moving the other end when the two cross.
 */
package app.ui.criteria;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnedor.astrotab.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import app.filter.Criteria;
import app.interpretation.ActionClickListener2;
import app.preferences.ActionClickListener;

public final class DateRangeView extends FrameLayout
{
	/**
	 * Null until a picker or setter fills it; getCriteria passes nulls through.
	 */
	public Date beginDate;
	public Date endDate;
	
	public final TextView beginText;
	public final TextView endText;
	public final Calendar calendar;
	public final DateFormat dateFormat;
	public final Context context;
	
	/**
	 * Only year, month and day are replaced, so the time of day stays whatever the shared calendar
	 * last held. DatePicker months are zero-based, like Calendar.MONTH. Example: with the end on
	 * 10 March, picking 15 March as the begin also moves the end to 15 March.
	 */
	public final DatePickerDialog.OnDateSetListener beginDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
		{
			final DateRangeView view = DateRangeView.this;
			view.calendar.set(Calendar.YEAR, year);
			view.calendar.set(Calendar.MONTH, month);
			view.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			view.dateFormat.setCalendar(view.calendar);
			view.beginDate = view.calendar.getTime();
			view.beginText.setText(view.dateFormat.format(view.beginDate));
			
			// Keep the end date from preceding the begin date
			if(view.endDate != null && view.beginDate.after(view.endDate))
			{ view.setEndDate(view.beginDate); }
		}
	};
	
	/**
	 * Mirrors the begin listener. Example: with the begin on 15 March, picking 10 March as the end
	 * also moves the begin to 10 March.
	 */
	public final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
		{
			final DateRangeView view = DateRangeView.this;
			view.calendar.set(Calendar.YEAR, year);
			view.calendar.set(Calendar.MONTH, month);
			view.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			view.dateFormat.setCalendar(view.calendar);
			view.endDate = view.calendar.getTime();
			view.endText.setText(view.dateFormat.format(view.endDate));
			
			// Keep the begin date from following the end date
			if(view.beginDate != null && view.endDate.before(view.beginDate))
			{ view.setBeginDate(view.endDate); }
		}
	};
	
	public DateRangeView(Context context, Criteria criteria)
	{
		super(context);
		
		this.context = context;
		
		// Uses the MEDIUM date style of the default locale; setCalendar later points it at the
		// shared calendar.
		this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		this.calendar = Calendar.getInstance();

	    LayoutInflater layout = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layout.inflate(R.layout.search_edit_time_item, this, true);
	    
	    this.beginText = (TextView)this.findViewById(R.id.BeginDate);
	    this.endText = (TextView)this.findViewById(R.id.EndDate);
	    	    
	    this.beginText.setOnClickListener(new ActionClickListener2(1, this));
	    this.endText.setOnClickListener(new ActionClickListener(this, 1));
	    
	    // Type 0 marks a date criterion. The end is set last, so with both dates present the
	    // shared calendar starts on the end date.
	    if(criteria != null && criteria.type == 0)
        {
        	setBeginDate(criteria.startDate);
        	setEndDate(criteria.endDate);
        }
	}
	
    /**
     * Seeds the dialog with the shared calendar's date and passes the result to the given
     * listener.
     */
    public final void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener)
    {
    	DatePickerDialog picker = new DatePickerDialog(this.context, dateSetListener, 
    			this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
    	picker.show();
    }
    
    
    public Date getBeginDate()
    {
    	return this.beginDate;
    }
    
    public Criteria getCriteria()
    {
    	return new Criteria(this.beginDate, this.endDate);
    }
    
    public Date getEndDate()
    {
    	return this.endDate;
    }
    
    /**
     * Ignores null. Otherwise it also moves the shared calendar to d, so the next picker opens
     * there, and unlike the picker callbacks it does not reorder the range.
     */
    public void setBeginDate(Date d)
    {
    	if(d == null)
    	{	return; }
    	
    	this.beginDate = d;
    	this.calendar.setTime(this.beginDate);
    	this.dateFormat.setCalendar(this.calendar);
    	this.beginText.setText(this.dateFormat.format(this.beginDate));
    }
    
    public void setEndDate(Date d)
    {
    	if(d == null)
    	{	return; }
    	
    	this.endDate = d;
    	this.calendar.setTime(this.endDate);
    	this.dateFormat.setCalendar(this.calendar);
    	this.endText.setText(this.dateFormat.format(this.endDate));
    }
    
}
