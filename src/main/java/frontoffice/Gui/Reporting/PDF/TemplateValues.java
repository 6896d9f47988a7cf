/*
 * Holds one report object and time range and turns the placeholders in template lines into text.
 * The constructor only stores its arguments. replace works out dates, name, description and unit
 * on every call. Only when a statistics placeholder is present does it read the values through
 * values(), which caches them for the rest of the report. MyPDFCreator shares that cached list
 * with its chart.
 */
package frontoffice.Gui.Reporting.PDF;

import frontoffice.Database.DBObject;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The placeholders of the PDF report templates, worked out for one report object and time range:
 * ${name}, ${description}, ${unit}, ${from}, ${till}, ${date} (creation time), and over the
 * object's values in the range ${sum}, ${avg}, ${min}, ${max} and ${count}. Without an object (or
 * for an object without time values) the object placeholders are empty.
 */
public class TemplateValues {

	DBObject object = null;
	/**
	 * Set only when the object implements TimeValueInterface. Description, unit, values and
	 * statistics depend on it; the name does not.
	 */
	TimeValueInterface timeValueObject = null;
	long from = 0;
	long till = 0;
	/**
	 * null means not read yet; after the first values() call it is a list, possibly empty.
	 */
	ArrayList<TimeValue> values = null;

	public TemplateValues(DBObject object, long from, long till) {
		this.object = object;
		this.from = from;
		this.till = till;
		if (object instanceof TimeValueInterface) {
			timeValueObject = (TimeValueInterface) object;
		}
	}

	public TimeValueInterface getTimeValueObject() {
		return timeValueObject;
	}

	/**
	 * The object's values in [from, till] (read once).
	 */
	public ArrayList<TimeValue> values() {
		if (values == null) {
			values = timeValueObject == null ? new ArrayList<TimeValue>() : timeValueObject.timeValues(from, till);
			// A null answer also becomes an empty list, so callers never see null and the read is
			// not repeated.
			if (values == null) values = new ArrayList<TimeValue>();
		}
		return values;
	}

	public String replace(String text) {
		// Lines without "${" are returned unchanged, without formatting any date.
		if (text.indexOf("${") < 0) return text;
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		text = text.replace("${from}", df.format(new Date(from)));
		text = text.replace("${till}", df.format(new Date(till)));
		text = text.replace("${date}", df.format(new Date()));
		text = text.replace("${name}", object == null || object.getName() == null ? "" : object.getName());
		String description = "";
		String unit = "";
		if (timeValueObject != null) {
			description = nvl(timeValueObject.getDescription());
			unit = nvl(timeValueObject.getUnit());
		}
		text = text.replace("${description}", description);
		text = text.replace("${unit}", unit);
		// Statistics need the values, so they are skipped unless one of them is asked for.
		if (text.contains("${sum}") || text.contains("${avg}") || text.contains("${min}") || text.contains("${max}") || text.contains("${count}")) {
			double sum = 0;
			double min = 0;
			double max = 0;
			int count = 0;
			for (TimeValue t : values()) {
				// The first value seeds min and max: values 3, 1, 5 give min 1, max 5, sum 9, avg
				// 3, count 3.
				if (count == 0 || t.getValue() < min) min = t.getValue();
				if (count == 0 || t.getValue() > max) max = t.getValue();
				sum += t.getValue();
				count++;
			}
			// With no values, sum, avg, min and max become empty while count shows 0.
			boolean has = count > 0;
			text = text.replace("${sum}", has ? FOFormat.formatNumber(sum, 2) : "");
			text = text.replace("${avg}", has ? FOFormat.formatNumber(sum / count, 2) : "");
			text = text.replace("${min}", has ? FOFormat.formatNumber(min, 2) : "");
			text = text.replace("${max}", has ? FOFormat.formatNumber(max, 2) : "");
			text = text.replace("${count}", "" + count);
		}
		return text;
	}

	static String nvl(String s) {
		return s == null ? "" : s;
	}
}
