/*
 * Month calendar view that keeps the shown month as a Calendar set to day 1 and redraws from it on
 * every invalidate. onDraw and dateAt share one geometry: row 0 holds the week names, and day d
 * sits in cell offset + d - 1 counted from row 1, where offset is the weekday of day 1 with Sunday
 * as 0. A tap goes from onTouchEvent through dateAt to onDayClick, which updates downDate or the
 * dates list, redraws and calls the listener. Day comparisons normalise list entries with dayOf.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Month grid drawn on a canvas: a row of week names (Sunday first) above six rows of days, all
 * cells width/7 by height/7. Days in the list given to setDates get a dot, today a ring, the
 * selected days a filled circle. A tap on a day (ACTION_UP) reports it to OnItemClickListener; in
 * multi-select mode it also adds the day to dates, or removes it when already there.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_TEXT = 0xFF333333, COLOR_WEEK = 0xFF999999, COLOR_ACCENT = 0xFF2DA5F0;

	/** Days picked in multi-select mode, in tap order. */
	public ArrayList<Date> dates = new ArrayList<Date>();
	/**
	 * Set by setDates and kept by reference, not copied.
	 */
	private ArrayList<Date> marks = new ArrayList<Date>();
	/**
	 * Always on day 1 of the shown month at 00:00, which onDraw and dateAt rely on for the weekday
	 * offset.
	 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Midnight of the day the view was built, and it is not updated if the view is still alive
	 * after midnight.
	 */
	private final Date today;
	/**
	 * Null until the first tap.
	 */
	private Date downDate;
	private boolean selectMore;
	private OnItemClickListener onItemClickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dayOf clears the time of day, so today compares equal to the day cells built from month.
		today = dayOf(month.getTime());
		month.setTime(today);
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** Days to mark with a dot (null entries are skipped). */
	public void setDates(ArrayList<Date> dates) {
		// A null list becomes an empty one, so onDraw's indexOf never gets null.
		marks = dates == null ? new ArrayList<Date>() : dates;
		invalidate();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	/** Redraws the grid with the current selection; callers call it after a tap. */
	public void setInit(boolean init) {
		if (init) {
			invalidate();
		}
	}

	/** The shown month as "yyyy-M", e.g. "2015-6". */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	/** The last tapped day, or today before any tap, as "yyyy-MM-dd". */
	public String getYearAndmonthAndDay() {
		return new SimpleDateFormat("yyyy-MM-dd").format(downDate != null ? downDate : today);
	}

	/** Shows the previous month and returns it as getYearAndmonth does. */
	public String clickLeftMonth() {
		// Calendar.add also changes the year when needed, so January goes back to December of the
		// year before, and day 1 is valid in every month.
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	/** Shows the next month and returns it as getYearAndmonth does. */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width spec has size 0, and 320 dp is used in that case.
		if (width == 0) {
			width = (int) (320 * getResources().getDisplayMetrics().density);
		}
		// The height asks to match the width, which makes the view square unless the parent fixes
		// or caps the height.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven equal rows, one for the week names and six for the days. Six rows are enough for
		// any month, since offset + 31 is at most 37 cells out of 42.
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		paint.setTextSize(ch * 0.4f);
		// Half of ascent plus descent is about minus half the text height, so subtracting it
		// centres the text vertically on the given y.
		float shift = (paint.ascent() + paint.descent()) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_WEEK);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], (i + 0.5f) * cw, ch / 2 - shift, paint);
		}
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK is 1 for Sunday, so offset runs from 0 to 6, and a month starting on
		// Wednesday gives 3.
		int offset = day.get(Calendar.DAY_OF_WEEK) - 1;
		int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		float r = Math.min(cw, ch) * 0.4f;
		for (int d = 1; d <= max; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			Date date = day.getTime();
			int idx = offset + d - 1;
			// With offset 3, day 1 has idx 3, which puts it in column 3 of the first day row, 1.5
			// cells down.
			float cx = (idx % 7 + 0.5f) * cw, cy = (idx / 7 + 1.5f) * ch;
			int textColor = COLOR_TEXT;
			paint.setColor(COLOR_ACCENT);
			// Selection takes priority over today, so a selected today gets only the filled
			// circle.
			if (isSelected(date)) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, r, paint);
				textColor = 0xFFFFFFFF;
			} else if (date.equals(today)) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, r, paint);
				textColor = COLOR_ACCENT;
			}
			paint.setStyle(Paint.Style.FILL);
			if (indexOf(marks, date) >= 0) {
				// The dot sits below the number, inside the circle area, and uses the accent color
				// set above.
				canvas.drawCircle(cx, cy + r * 0.7f, r * 0.12f, paint);
			}
			paint.setColor(textColor);
			canvas.drawText(String.valueOf(d), cx, cy - shift, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Date date = dateAt(event.getX(), event.getY());
			if (date != null) {
				onDayClick(date);
			}
		}
		// Returning true for every event consumes ACTION_DOWN, which is needed for ACTION_UP to be
		// delivered.
		return true;
	}

	private Date dateAt(float x, float y) {
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		// Uses the same cell grid as onDraw, so on a 700x700 view a tap at (250, 150) gives column
		// 2 and row 1.
		int col = (int) (x * 7 / getWidth()), row = (int) (y * 7 / getHeight());
		// Row 0 is the week-name row, so taps there are ignored.
		if (col < 0 || col > 6 || row < 1 || row > 6) {
			return null;
		}
		Calendar day = (Calendar) month.clone();
		// This inverts idx = offset + d - 1. With offset 3, row 1 and column 2 give d = 0, a blank
		// cell that the next check rejects.
		int d = (row - 1) * 7 + col - (day.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		if (d < 1 || d > day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		day.set(Calendar.DAY_OF_MONTH, d);
		return day.getTime();
	}

	private void onDayClick(Date date) {
		// Set to the tapped day in both modes, so getYearAndmonthAndDay follows the last tap.
		downDate = date;
		Date start = date, end = date;
		if (selectMore) {
			int i = indexOf(dates, date);
			if (i >= 0) {
				dates.remove(i);
			} else {
				dates.add(date);
			}
			// start and end are the first and last days picked in tap order, not the earliest and
			// latest dates, and both become null once the list is empty.
			start = dates.isEmpty() ? null : dates.get(0);
			end = dates.isEmpty() ? null : dates.get(dates.size() - 1);
		}
		invalidate();
		if (onItemClickListener != null) {
			onItemClickListener.OnItemClick(start, end, date);
		}
	}

	private boolean isSelected(Date date) {
		// Multi-select mode highlights the whole dates list, while single mode highlights only the
		// last tapped day.
		return selectMore ? indexOf(dates, date) >= 0 : date.equals(downDate);
	}

	/** Index of the first entry on the same day as date, or -1. */
	private static int indexOf(ArrayList<Date> list, Date date) {
		for (int i = 0; i < list.size(); i++) {
			// List entries are normalised to midnight but date is compared as given, so date must
			// already be at 00:00.
			if (list.get(i) != null && dayOf(list.get(i)).equals(date)) {
				return i;
			}
		}
		return -1;
	}

	/** The date at 00:00 of its day. */
	private static Date dayOf(Date date) {
		// Works in the default time zone, like every other Calendar used in this view.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
