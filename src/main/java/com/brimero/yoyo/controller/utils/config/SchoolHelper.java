/*
 * Parses an XML resource into a list of schools. Each school start tag begins a new School and a
 * fresh module list. Each module tag appends a Module whose class and drawable are resolved by
 * reflection against the app package. Each school end tag attaches the modules and adds the school
 * to the result. Any exception is printed and the schools parsed so far are returned.
 */
package com.brimero.yoyo.controller.utils.config;

import android.content.res.XmlResourceParser;

import com.brimero.yoyo.MainApplication;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SchoolHelper {

	private static final String MODULE = "module";
	private static final String LABEL = "label";
	private static final String SID = "sid";
	private static final String NAME = "name";
	private static final String CLAZZ = "clazz";
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String DRAWABLE = "drawable";
	private static final String SCHOOL = "school";

	public SchoolHelper() {

	}

	public List<School> parse(int xml) {
		// Stays null unless START_DOCUMENT is seen, so a failure to open the resource makes parse
		// return null.
		List<School> schools = null;
		School school = null;
		List<Module> modules = null;
		try (XmlResourceParser parser = MainApplication.getContext()
					.getResources().getXml(xml)) {
			int event;
			String tag;
			// The event is read again on every pass, and parser.next() at the bottom advances it;
			// the first event is START_DOCUMENT, which creates the list.
			while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					schools = new ArrayList<School>();
					break;
				case XmlPullParser.START_TAG:
					if (SCHOOL.equals(tag)) {
						school = new School();
						school.name = parser.getAttributeValue(null, NAME);
						school.label = parser.getAttributeValue(null, LABEL);
						school.sid = parser.getAttributeValue(null, SID);
						modules = new ArrayList<Module>();
					} else if (MODULE.equals(tag)) {
						Module module = new Module();
						String clazz = parser.getAttributeValue(null, CLAZZ);
						module.clazz = getActivityByReflect(clazz);
						String drawable = parser.getAttributeValue(null,
								DRAWABLE);
						module.drawable = getDrawableByReflect(drawable);
						module.title = parser.getAttributeValue(null, TITLE);
						module.message = parser.getAttributeValue(null,
								MESSAGE);
						// A module tag outside any school finds modules null; the exception is
						// caught and parsing stops there.
						modules.add(module);
					}
					break;
				case XmlPullParser.END_TAG:
					if (SCHOOL.equals(tag)) {
						school.modules = modules;
						schools.add(school);
						school = null;
					}
					break;
				}
				parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return schools;
	}

	/**
	 * Reads the static int field named by the attribute from the app's R$drawable class, so "icon"
	 * reads pkg + ".R$drawable".icon. The argument to getInt is ignored for a static field, and 0
	 * is returned when the lookup fails.
	 */
	private int getDrawableByReflect(String field) {
		String pkg = MainApplication.getContext().getPackageName();
		int drawable = 0;
		String clazz = pkg + ".R$drawable";
		Class<?> drawableClass;
		try {
			drawableClass = Class.forName(clazz);
			Field drawableField = drawableClass.getField(field);
			drawable = drawableField.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Resolves a simple class name under the app's view.activity package, so "X" becomes pkg +
	 * ".view.activity.X"; it returns null if the class is not found.
	 */
	private Class<?> getActivityByReflect(String activityName) {
		Class<?> localClass = null;
		String pkg = MainApplication.getContext().getPackageName();
		String clazz = pkg + ".view.activity." + activityName;
		try {
			localClass = Class.forName(clazz);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return localClass;
	}

}
