/*
 * EditText that reformats its own content after every change. afterTextChanged strips the spaces,
 * rebuilds the text with a space after every four characters, writes it back, and puts the cursor
 * behind the same number of non-space characters as before. Writing the text back triggers the
 * watcher again, which then finds the text already grouped and returns.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Bank card number input: shows the digits in groups of four separated by spaces as they are
 * typed; getTextToString() gives the number without the spaces.
 */
public class BankNumEditText extends EditText {

	public BankNumEditText(Context context) {
		super(context);
		// Every constructor installs the watcher, so views inflated from layout and views built in
		// code behave the same.
		init();
	}

	public BankNumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BankNumEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				String digits = text.replace(" ", "");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					// For example, "12345678" becomes "1234 5678", and no space is added after the
					// last full group.
					if (i > 0 && i % 4 == 0) {
						sb.append(' ');
					}
					sb.append(digits.charAt(i));
				}
				String grouped = sb.toString();
				// Ends the re-entry caused by s.replace below, which would otherwise keep calling
				// the watcher.
				if (grouped.equals(text)) {
					return;
				}
				// keep the cursor behind the same number of digits
				int sel = getSelectionEnd(), before = 0;
				// Counts the non-space characters left of the cursor, so a cursor after "1234 5"
				// gives 5.
				for (int i = 0; i < sel && i < text.length(); i++) {
					if (text.charAt(i) != ' ') {
						before++;
					}
				}
				// without the filters: the number key listener's filter would drop the spaces
				InputFilter[] filters = s.getFilters();
				s.setFilters(new InputFilter[0]);
				s.replace(0, s.length(), grouped);
				// The filters are put back at once so that later typing is still filtered.
				s.setFilters(filters);
				int pos = 0;
				while (pos < grouped.length() && before > 0) {
					if (grouped.charAt(pos++) != ' ') {
						before--;
					}
				}
				// pos ends just after the before-th non-space character, so 5 places the cursor at
				// 6 in "1234 5678".
				setSelection(pos);
			}
		});
	}

	/** The card number without the grouping spaces. */
	public String getTextToString() {
		return getText().toString().replace(" ", "");
	}
}
