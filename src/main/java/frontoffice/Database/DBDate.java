/*
 * Serializable subclass of oracle.sql.DATE that only forwards the empty constructor and the
 * Timestamp-with-Calendar constructor.
 */
package frontoffice.Database;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.sql.DATE;

public class DBDate extends DATE implements Serializable {
	static final long serialVersionUID = 7508243094762023108L;

	public DBDate() {
		super();
	}

	public DBDate(Timestamp timestamp, Calendar calendar) {
		super(timestamp, calendar);
	}

}
