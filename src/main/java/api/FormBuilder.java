/*
 * Turns a command's config string into an Android form. Fields are separated by '|' and each
 * field's attributes by '-': index 1 picks the widget, 2 the hint, 3 the width in percent, and
 * later indices hold options, input type and limits. buildForm lays widgets into horizontal rows
 * that wrap once their widths pass 100. It also appends each input to views with a matching
 * viewTypes code, so callers read values by position. isValid and isEmptyAllowed check one field's
 * text against the same descriptor.
 */
package api;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fw.gps.tthl.R;

import model.CommandItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FormBuilder {
	Activity activity;
	public CommandItem config;
	/**
	 * Filled by buildForm in field order, one input per recognised field; for kind 4 it holds the
	 * Spinner, not its container.
	 */
	public List<View> views;
	public String[] fields;
	/**
	 * Parallel to views: 0 for text, 1 for radio group or spinner, 2 for time field.
	 */
	public List<Integer> viewTypes;
	public FormBuilder(Activity act, CommandItem cmdItem) {
		this.activity = act;
		this.config = cmdItem;
		this.views = new ArrayList<View>();
		// Backslash-escaped because split takes a regex and a bare | would match the empty string
		// everywhere.
		this.fields = cmdItem.getConfig().split("\\|");
		this.viewTypes = new ArrayList<Integer>();
	}
	/**
	 * Empty text passes only when fd[4] is "1". Otherwise fd[5] "2" compares the parsed number,
	 * and any other kind compares the text length, against fd[6] and fd[7], where "!" removes that
	 * bound; e.g. limits 3 and 5 accept "abcd" (length 4) but reject "ab".
	 */
	public boolean isValid(String fd, String content) {
		String[] fds = fd.split("-");
		if(TextUtils.isEmpty(content)) {
			if(fds[4].equals("1")) {
				return true;
			}
			return false;
		}
		if(fds[5].equals("2")) {
			// Non-numeric text throws NumberFormatException here rather than returning false.
			int value = Integer.valueOf(content);
			if((fds[6].equals("!") || value >= Integer.valueOf(fds[6]))
					&& (fds[7].equals("!") || value <= Integer.valueOf(fds[7]))) {
				return true;
			}
		} else {
			int count = content.length();
			if((fds[6].equals("!") || count >= Integer.valueOf(fds[6]))
					&& (fds[7].equals("!") || count <= Integer.valueOf(fds[7]))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks only the empty case of isValid: non-empty text always passes, and empty text passes
	 * when fd[4] is "1".
	 */
	public boolean isEmptyAllowed(String fd, String content) {
		String[] fds = fd.split("-");
		if(TextUtils.isEmpty(content)) {
			if(fds[4].equals("1")) {
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	public View buildForm() {
		// Form width from resources; each field's pixel width is this value times its percent.
		int screenWidth = (int)activity.getResources().getDimension(R.dimen.form_width);
		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Running sum of the current row's percentages, each field adding its own share plus 5.
		int totalWidth = 0;
		LinearLayout fdLayout = new LinearLayout(activity);
		fdLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		fdLayout.setGravity(Gravity.CENTER);
		fdLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < this.fields.length; i++) {
			// final so the kind 4 selection listener can still read fd[6] after buildForm returns.
			final String[] fd = this.fields[i].split("-");
			// fd[3] is the field width in percent; a new row starts once a row exceeds 100
			totalWidth += (Integer.valueOf(fd[3]) + 5);
			// With a form width of 600 px and 30 percent this gives 180 px; the extra 5 counts
			// only toward wrapping, not toward the pixel width.
			int fieldWidth = screenWidth * Integer.valueOf(fd[3]) / 100;
			// Kind 0: free text whose keyboard follows fd[5]: 3 password, 2 number, 1 phone,
			// anything else default.
			if (fd[1].equals("0")) {
				final EditText editText = new EditText(activity);
				LayoutParams eLParam = new LayoutParams(fieldWidth,
						LayoutParams.WRAP_CONTENT);
				eLParam.setMargins(10, 10, 15, 15);
				editText.setLayoutParams(eLParam);
				editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
				editText.setHint(fd[2]);
				if (fd[5].equals("3")) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if (fd[5].equals("2")) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (fd[5].equals("1")) {
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				
				views.add(editText);
				viewTypes.add(0);

				// Wrap: the full row is added and this field starts a fresh row seeded with its
				// own share; e.g. widths 40, 40, 40 sum to 45, 90, 135, so the third field opens
				// row two at 45.
				if (totalWidth > 100) {
					rootLayout.addView(fdLayout);
					totalWidth = Integer.valueOf(fd[3]) + 5;
					fdLayout = new LinearLayout(activity);
					fdLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					fdLayout.setGravity(Gravity.CENTER);
					fdLayout.setOrientation(LinearLayout.HORIZONTAL);
					fdLayout.addView(editText);
				} else {
					fdLayout.addView(editText);
				}
				// The open row is added only on wrapping or at the last field, so the trailing row
				// reaches rootLayout here.
				if (i == fields.length - 1) {
					rootLayout.addView(fdLayout);
				}
			} else if (fd[1].equals("99")) {
				if (fields.length > 1) {
					TextView labelView = new TextView(activity);
					labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
					labelView.setText(fd[2]);
				}
				// Kind 99: options come from fd[4] split on commas, and each button's id is its
				// index, so the checked id equals the chosen option's position.
				RadioGroup rbGroup = new RadioGroup(activity);
				rbGroup.setOrientation(LinearLayout.VERTICAL);
				String[] rbOptions = fd[4].split(",");
				for (int j = 0; j < rbOptions.length; j++) {
					RadioButton rbItem = new RadioButton(activity);
					rbItem.setText(rbOptions[j]);
					rbItem.setId(j);
					rbItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
					rbGroup.addView(rbItem);
				}
				views.add(rbGroup);
				viewTypes.add(1);

				if (totalWidth > 100) {
					rootLayout.addView(fdLayout);
					totalWidth = Integer.valueOf(fd[3]) + 5;
					fdLayout = new LinearLayout(activity);
					fdLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					fdLayout.setGravity(Gravity.CENTER);
					fdLayout.setOrientation(LinearLayout.HORIZONTAL);
					fdLayout.addView(rbGroup);
				} else {
					fdLayout.addView(rbGroup);
				}
				if (i == fields.length - 1) {
					rootLayout.addView(fdLayout);
				}
			} else if (fd[1].equals("1")) {
				// Kind 1: a plain dropdown of fd[4]'s comma-separated options, sized to the field
				// width.
				String[] sOptions = fd[4].split(",");
				ArrayAdapter<String> optionList = new ArrayAdapter<String>(
						activity, android.R.layout.simple_spinner_item,
						sOptions);
				Spinner sItem = new Spinner(activity);
				LayoutParams eLParam = new LayoutParams(fieldWidth,
						LayoutParams.WRAP_CONTENT);
				eLParam.setMargins(10, 10, 15, 15);
				sItem.setLayoutParams(eLParam);
				sItem.setAdapter(optionList);
				views.add(sItem);
				viewTypes.add(1);
				if (totalWidth > 100) {
					rootLayout.addView(fdLayout);
					totalWidth = Integer.valueOf(fd[3]) + 5;
					fdLayout = new LinearLayout(activity);
					fdLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					fdLayout.setGravity(Gravity.CENTER);
					fdLayout.setOrientation(LinearLayout.HORIZONTAL);
					fdLayout.addView(sItem);
				} else {
					fdLayout.addView(sItem);
				}
				if (i == fields.length - 1) {
					rootLayout.addView(fdLayout);
				}
			} else if (fd[1].equals("4")) {
				// Kind 4: a dropdown of fd[4] with a text line below that shows the matching entry
				// of fd[6] for the selected index. The container gets the layout width and goes
				// into the row, while views keeps the Spinner itself.
				String[] sOptions = fd[4].split(",");
				ArrayAdapter<String> optionList = new ArrayAdapter<String>(
						activity, android.R.layout.simple_spinner_item,
						sOptions);
				LinearLayout sContainer = new LinearLayout(activity);
				sContainer.setOrientation(LinearLayout.VERTICAL);
				LayoutParams eLParam = new LayoutParams(fieldWidth,
						LayoutParams.WRAP_CONTENT);
				eLParam.setMargins(10, 10, 15, 15);
				sContainer.setLayoutParams(eLParam);
				final Spinner sItem = new Spinner(activity);
				sItem.setAdapter(optionList);
				final TextView contentView = new TextView(activity);
				sItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// If fd[6] is missing or shorter than the option list, the exception is
						// swallowed and the text keeps its previous value.
						try {
							String[] values = fd[6].split(",");
							contentView.setText(values[position]);
						} catch (Exception e) {
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				sContainer.addView(sItem);
				sContainer.addView(contentView);
				views.add(sItem);
				viewTypes.add(1);
				if (totalWidth > 100) {
					rootLayout.addView(fdLayout);
					totalWidth = Integer.valueOf(fd[3]) + 5;
					fdLayout = new LinearLayout(activity);
					fdLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					fdLayout.setGravity(Gravity.CENTER);
					fdLayout.setOrientation(LinearLayout.HORIZONTAL);
					fdLayout.addView(sContainer);
				} else {
					fdLayout.addView(sContainer);
				}
				if (i == fields.length - 1) {
					rootLayout.addView(fdLayout);
				}
			} else if (fd[1].equals("2")) {// Time Picker
				// Kind 2: a non-focusable text field that opens a 24-hour TimePickerDialog on tap;
				// fd[5] "1" appends ":00" seconds.
				final EditText editText = new EditText(activity);
				LayoutParams eLParam = new LayoutParams(fieldWidth,
						LayoutParams.WRAP_CONTENT);
				eLParam.setMargins(10, 10, 15, 15);
				editText.setLayoutParams(eLParam);
				editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
				editText.setHint(fd[2]);
				editText.setGravity(Gravity.CENTER);
				editText.setCursorVisible(false);
				// Keeping focus off stops the keyboard from opening, so only the dialog changes
				// the text.
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
				final boolean withSeconds = fd[5].equals("1");

				editText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText editText = (EditText)v;
						TimePickerDialog tpDialog = null;
						// An empty field starts the picker at 00:00; otherwise it starts at the
						// hour and minute parsed from the current "HH:mm" or "HH:mm:ss" text.
						if(TextUtils.isEmpty(editText.getText().toString())) {
							tpDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
								
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay,
										int minute) {
									// Two-digit padding, e.g. 9 and 5 become "09:05".
									DecimalFormat df = new DecimalFormat("00");
									if(withSeconds) {
										((EditText)v).setText(df.format(hourOfDay) + ":"
												+ df.format(minute) + ":00");
									} else {
										((EditText)v).setText(df.format(hourOfDay) + ":"
												+ df.format(minute));
									}
								}
							}, 0, 0, true);
						} else {
							// Seconds, if present, are ignored because the picker only edits hour
							// and minute.
							String[] strings = editText.getText().toString().split(":");
							if(withSeconds) {
								tpDialog = new TimePickerDialog(activity,new TimePickerDialog.OnTimeSetListener() {
									
									@Override
									public void onTimeSet(TimePicker view, int hourOfDay,
											int minute) {
										DecimalFormat df = new DecimalFormat("00");
										((EditText)v).setText(df.format(hourOfDay) + ":"
												+ df.format(minute) + ":00");
									}
								}, Integer.valueOf(strings[0]), Integer.valueOf(strings[1]), true);
							} else {
								tpDialog = new TimePickerDialog(activity,new TimePickerDialog.OnTimeSetListener() {
									
									@Override
									public void onTimeSet(TimePicker view, int hourOfDay,
											int minute) {
										DecimalFormat df = new DecimalFormat("00");
										((EditText)v).setText(df.format(hourOfDay) + ":"
												+ df.format(minute));
									}
								}, Integer.valueOf(strings[0]), Integer.valueOf(strings[1]), true);
							}
						}
						tpDialog.show();
					}
				});

				views.add(editText);
				viewTypes.add(2);

				if (totalWidth > 100) {
					rootLayout.addView(fdLayout);
					totalWidth = Integer.valueOf(fd[3]) + 5;
					fdLayout = new LinearLayout(activity);
					fdLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					fdLayout.setGravity(Gravity.CENTER);
					fdLayout.setOrientation(LinearLayout.HORIZONTAL);
					fdLayout.addView(editText);
				} else {
					fdLayout.addView(editText);
				}
				if (i == fields.length - 1) {
					rootLayout.addView(fdLayout);
				}
			}
		}
		// Fields of unrecognised kinds add no widget and no views entry.
		return rootLayout;
	}
}
