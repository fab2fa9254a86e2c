/*
 * Static helpers that read single values from org.json objects with fallbacks and turn JSON arrays
 * into entity lists. Scalar getters read the value as a string and parse it, and any exception
 * yields the default. Each list builder handles one array element per step: it serializes the
 * element and maps it with JSONUtils.fromJson, and adds null when reading the element throws a
 * JSONException. That keeps each list index matched to its array index, apart from the
 * red-money-gift list, which starts with a header placeholder.
 */
package com.lorrotec.coach.helper;

import com.lorrotec.coach.entity.Course;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.entity.Invitation;
import com.lorrotec.coach.entity.Notify;
import com.lorrotec.coach.entity.RedMoneyGift;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.entity.StudentTimeLine;
import com.lorrotec.coach.entity.TimeTable;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**所有从对应的Api中的JsonObject中提取所需的数据的处理类*/
public class JsonHelper {

	/**
	 * Delegates to the int overload with default 0, and the int result widens to long.
	 */
	public static long getStringAsInt(JSONObject json, String property) {
		return getStringAsInt(json, property, 0);
	}

	public static int getStringAsInt(JSONObject json, String property,
			int defaultVal) {
		String value;
		int ret = defaultVal;
		try {
			value = json.getString(property);
			// org.json returns a number as its text form, so 12 and "12" both give 12. "abc" or a
			// missing key leaves defaultVal.
			ret = Integer.parseInt(value);
		} catch (Exception e) {

		}
		return ret;
	}

	public static long getStringAsLong(JSONObject json, String property) {
		return getStringAsLong(json, property, 0);
	}

	public static long getStringAsLong(JSONObject json, String property,
			long defaultVal) {
		String value;
		long ret = defaultVal;
		try {
			value = json.getString(property);
			// Same scheme as the int version, but the value is parsed as a long, so
			// "1234567890123" fits.
			ret = Long.parseLong(value);
		} catch (Exception e) {

		}
		return ret;
	}

	public static String getString(JSONObject json, String property) {
		// Missing keys give "".
		return getString(json, property, "");
	}

	public static ArrayList<Student> getStudentArrayList(JSONArray json) {
		ArrayList<Student> listArray = new ArrayList<Student>();
		for (int i = 0; i < json.length(); i++) {
			Student model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(),
						Student.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null is added for an element that failed to read, so callers must allow null
			// entries.
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<Notify> getNotifyArrayList(JSONArray json) {
		ArrayList<Notify> listArray = new ArrayList<Notify>();
		for (int i = 0; i < json.length(); i++) {
			Notify model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(),Notify.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<RedMoneyGift> getRedMoneyGiftArrayList(JSONArray json) {
		ArrayList<RedMoneyGift> listArray = new ArrayList<RedMoneyGift>();
		//这里默认添加一个对象，用于作为头布局
		RedMoneyGift firstmodel = new RedMoneyGift();
		listArray.add(firstmodel);
		for (int i = 0; i < json.length(); i++) {
			RedMoneyGift model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(),RedMoneyGift.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<Exam> getExamArrayList(JSONArray json) {
		ArrayList<Exam> listArray = new ArrayList<Exam>();
		for (int i = 0; i < json.length(); i++) {
			Exam model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(),Exam.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<TimeTable> getTimeTableArrayList(JSONArray json) {
		ArrayList<TimeTable> listArray = new ArrayList<TimeTable>();
		for (int i = 0; i < json.length(); i++) {
			TimeTable model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(),TimeTable.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<Course> getMasterCourseArrayList(JSONArray json) {
		ArrayList<Course> listArray = new ArrayList<Course>();
		for (int i = 0; i < json.length(); i++) {
			Course model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(), Course.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<Date> getDayCourseArrayList(JSONArray json) {
		ArrayList<Date> listArray = new ArrayList<Date>();
		for (int i = 0; i < json.length(); i++) {
			Date model = null;
			try {
				// Each element must be an object with a "date" string. Any exception, including a
				// parse failure in ZgtBase.ConverToDate, stores null.
				model = ZgtBase.ConverToDate(json.getJSONObject(i).getString("date"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<StudentTimeLine> getStudentTimeLineArrayList(JSONArray json) {
		ArrayList<StudentTimeLine> listArray = new ArrayList<StudentTimeLine>();
		for (int i = 0; i < json.length(); i++) {
			StudentTimeLine model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(),StudentTimeLine.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}
	
	public static ArrayList<Course> getCourseArrayList(JSONArray json) {
		ArrayList<Course> listArray = new ArrayList<Course>();
		for (int i = 0; i < json.length(); i++) {
			Course model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(), Course.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}

	public static ArrayList<Invitation> getInvitationArrayList(JSONArray json) {
		ArrayList<Invitation> listArray = new ArrayList<Invitation>();
		for (int i = 0; i < json.length(); i++) {
			Invitation model = null;
			try {
				model = JSONUtils.fromJson(json.get(i).toString(), Invitation.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listArray.add(model);
		}
		return listArray;
	}

	public static String getString(JSONObject json, String property,
			String defaultVal) {
		String ret = defaultVal;
		try {
			// A JSON null comes back as the text "null" and becomes "", while a missing key keeps
			// defaultVal; for example, a missing key with default "x" gives "x", but a JSON null
			// gives "".
			ret = json.getString(property);
			if (ret.equals("null"))
				ret = "";
		} catch (Exception e) {
		}
		return ret;
	}

	public static boolean hasNonNull(JSONObject json, String property)
			throws JSONException {
		// True only when the key exists and its value is not JSONObject.NULL. has() runs first, so
		// get() is only reached for a key that exists.
		return json.has(property) && !JSONObject.NULL.equals(json.get(property));
	}

}
