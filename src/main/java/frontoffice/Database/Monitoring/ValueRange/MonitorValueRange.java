/*
 * Checks the channels or measure positions of one monitoring for values past a limit (LIMES). A
 * breach is either a run of values above or below LIMES lasting at least DAYS/HOURS/MINUTES, or a
 * sum over that span. check() picks checkSum() or checkDefault() by USE_CHECK_SUM, and both walk
 * monitoring.monitoringObjects(). For each object they resolve a TimeValueInterface, find its last
 * value-range event with getLastEvent(), and write ERROR or OK events so that the two alternate.
 * Each object's stored lastCheck marks where the next run starts, and testTillTime replaces the
 * real end time for replays such as main().
 */
package frontoffice.Database.Monitoring.ValueRange;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;
import frontoffice.Database.SysPara;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;

public class MonitorValueRange extends BasicMonitor {

	/**
	 * LIMES eingestellter Grenzwert
	 */
	public static final String PARA_LIMES = "LIMES";

	/**
	 * ÜBERSCHREITUNG true - Überschreitung , false - Unterschreitung
	 */
	public static final String PARA_UEBERSCHREITUNG = "UEBERSCHREITUNG";

	/**
	 * USE_POWER Prüfe Werte als zeitgewichtete Leistung
	 */
	public static final String PARA_POWER = "USE_POWER";

	/**
	 * USE_CHECK_SUM true - wenn die Summe des Zeitraums genutzt werden soll
	 */
	public static final String PARA_CHECK_SUM = "USE_CHECK_SUM";

	/**
	 * Most recent value-range event of the object being checked: reset at the start of each run,
	 * then overwritten by getLastEvent() and by the result of each writeEvent().
	 */
	private MonitoringEvent lastEvent = null;

	// Time, till it will be tested, for test use
	long testTillTime = 0;

	public MonitorValueRange(Monitoring monitoring) {
		super(monitoring);
	}

	@Override
	public void check() {
		boolean checkSum = monitoring.getParaBoolean(PARA_CHECK_SUM);
		if (checkSum) {
			checkSum();
		} else {
			checkDefault();
		}
	}

	/**
	 * Checks the objects in range from their lastTime till end of range for
	 * over or under the given limes and for time periode
	 */
	public void checkDefault() {
		try {
			Channel channel = null;
			MeasurePos measurePos = null;
			// get all monitoring objects of channels
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			// initialize progressbar
			setMax(list.size());
			int days = monitoring.getParaInt("DAYS");
			int hours = monitoring.getParaInt("HOURS");
			int minutes = monitoring.getParaInt("MINUTES");
			// Converts the configured span to milliseconds, e.g. DAYS 1, HOURS 2, MINUTES 30 give
			// 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 ms.
			long limesTime = (days * 24L * 3600L * 1000L) + (hours * 3600L * 1000L) + (minutes * 60L * 1000L);
			double limes = monitoring.getParaDouble(PARA_LIMES);
			boolean ueberschreitung = monitoring.getParaBoolean(PARA_UEBERSCHREITUNG);
			boolean power = monitoring.getParaBoolean(PARA_POWER);
			long tillTime = 0;
			long nextStartTime = 0;

			lastEvent = null;
			int count = 0;
			boolean eventIsChecked = false;
			double errorValue = 0;
			long startTime = 0;
			TimeValueInterface object = null;
			// check channels in list
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				eventIsChecked = false;
				channel = monitoringObject.getChannel();
				measurePos = monitoringObject.getMeasurePos();
				// An object without its own channel or measure position takes both from its
				// structure data source. When a channel is present it wins over the measure
				// position.
				if (channel == null && measurePos == null && monitoringObject.getStructureDataSource() != null) {
					channel = monitoringObject.getStructureDataSource().getChannel();
					measurePos = monitoringObject.getStructureDataSource().getMeasurePos();
				}
				if (channel != null) {
					object = channel;
				} else {
					object = measurePos;
				}

				checkLast(monitoringObject);

				// The window starts one second after lastCheck. lastCheck itself is stored
				// limesTime before the previous end (see below), so successive windows overlap.
				startTime = monitoringObject.getLastCheck() + 1000;
				lastEvent = getLastEvent(object);
				// Used below so that an error event is written only while this is true and an OK
				// event only while it is false, which keeps the events alternating.
				boolean notLastEventIsError = checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_VALUERANGE_ERROR);

				// tillTime is set by testFunction or as lastTime from channel
				if (getTestTillTime() > 0) {
					tillTime = getTestTillTime();
				} else if (object.getLastValue() != null) {
					tillTime = object.getLastValue().getTime();
				}
				// next check starts limesTime before tillTime
				if (tillTime > 0) {
					// Example: tillTime 12:00 with limesTime 30 min gives 11:30, so a bad run that
					// began shortly before tillTime can still reach limesTime on the next run.
					nextStartTime = tillTime - limesTime;
				}
				Debug.p("RANGECHECK startTime:" + Toolbox.getTimeString(startTime) + " tillTime:" + Toolbox.getTimeString(tillTime) + " monitoringObject.getLastCheck():" + Toolbox.getTimeString(monitoringObject.getLastCheck()));

				// The object is skipped when its end time lies more than limesTime before the
				// window start.
				if (tillTime >= startTime - limesTime) {
					// get time split list from startTime till tillTime
					ArrayList<TimePart> partList = monitoring.timeParts(startTime, tillTime);

					long errorStart = -1;
					long firstCorrectTime = -1;
					double firstCorrectValue = 0;
					boolean hasError = false;
					long lastErrorTime = -1;

					// Each time part is judged on its own, because errorStart and hasError reset
					// per part. A bad run therefore never spans two parts, and the loop stops at
					// the first part holding an error.
					for (TimePart p : partList) {
						errorStart = -1;
						hasError = false;
						ArrayList<TimeValue> valueList = null;

						// Time-weighted power values are used only when USE_POWER is set and the
						// object can sum; otherwise the raw values are read.
						if (power && object.canSum()) {
							// get power valuelist for TimeParts
							valueList = object.powerTimeValues(p.getFrom(), p.getTill());
						} else {
							// get valuelist for TimeParts
							valueList = object.timeValues(p.getFrom(), p.getTill());
						}

						Debug.p("RANGECHECK From:" + Toolbox.getTimeString(p.getFrom()) + " Till:" + Toolbox.getTimeString(p.getTill()) + " valueList:" + valueList.size() + " limesTime: " + limesTime);

						// A part counts only if it has values and spans limesTime minus half a
						// period. getPeriod()*1000 is used as milliseconds in checkSum, so *500 is
						// half of that. Example: 1 h limesTime and period 900 need at least
						// 3,600,000 − 450,000 = 3,150,000 ms.
						if (valueList.size() > 0 && p.getTill() - p.getFrom() >= limesTime - object.getPeriod() * 500) {
							eventIsChecked = true;
							firstCorrectTime = -1;
							firstCorrectValue = 0;
							// Per value, a bad value opens a run and records its start, a good
							// value closes the run, and a continuing run is measured against
							// limesTime. The first good value of the part is kept for a possible
							// OK event.
							for (TimeValue t : valueList) {
								// for Überschreitung
								if (ueberschreitung) {
									// error ends
									if (t.getCorrectedValue() <= limes && errorStart > 0) {
										errorValue = 0;
										errorStart = -1;
										if (firstCorrectTime <= 0) {
											firstCorrectTime = t.getTime();
											firstCorrectValue = t.getCorrectedValue();
										}
										// error starts
									} else if (t.getCorrectedValue() > limes && errorStart < 0) {
										// errorValue keeps the first bad value of the run; that
										// value becomes the value of the error event.
										errorStart = t.getTime();
										errorValue = t.getCorrectedValue();
										// error goes on
									} else if (t.getCorrectedValue() > limes && errorStart > 0) {
										Debug.p("RANGECHECK TimeDif: " + (t.getTime() - errorStart));
										lastErrorTime = t.getTime();
										// limesTime overrun - Error
										if ((t.getTime() - errorStart) >= limesTime) {
											// Example with LIMES 50 and limesTime 30 min: 60 at
											// 10:00, 70 at 10:15 and 65 at 10:30 set errorStart to
											// 10:00. At 10:30 the gap reaches 30 min, so the part
											// is flagged.
											hasError = true;
											break;
										}
									} else if (t.getCorrectedValue() <= limes && firstCorrectTime <= 0) {
										firstCorrectTime = t.getTime();
										firstCorrectValue = t.getCorrectedValue();
									}
									// for Unterschreitung
								} else {
									// error ends
									if (t.getCorrectedValue() >= limes && errorStart > 0) {
										errorValue = 0;
										errorStart = -1;
										if (firstCorrectTime <= 0) {
											firstCorrectTime = t.getTime();
											firstCorrectValue = t.getCorrectedValue();
										}
										// Error starts
									} else if (t.getCorrectedValue() < limes && errorStart < 0) {
										errorStart = t.getTime();
										errorValue = t.getCorrectedValue();
										// Error went on
									} else if (t.getCorrectedValue() < limes && errorStart > 0) {
										lastErrorTime = t.getTime();
										// limesTime overrun - Error
										if ((t.getTime() - errorStart) >= limesTime) {
											hasError = true;
											break;
										}
									} else if (t.getCorrectedValue() >= limes && firstCorrectTime <= 0) {
										firstCorrectTime = t.getTime();
										firstCorrectValue = t.getCorrectedValue();
									}
								}

							}
						}

						if (hasError) {
							break;
						}
					}

					Debug.p("RANGECHECK eventIsChecked: " + eventIsChecked + " firstCorrectTime:" + Toolbox.getTimeString(firstCorrectTime) + " errorStart:" + Toolbox.getTimeString(errorStart)
							+ " hasError: " + hasError + " notLastEventIsError: " + notLastEventIsError);
					// calulation was run
					if (eventIsChecked) {
						// if LASTEVENT is ok write error one
						if (errorStart > 0 && hasError) {
							// write error if not the last event in list was an
							// error
							if (notLastEventIsError) {
								Debug.p("RANGECHECK writeEvent  errorStart:" + Toolbox.getTimeString(errorStart));
								// The event is dated at the first bad value of the run that lasted
								// limesTime, not at the moment that duration was reached.
								lastEvent = writeEvent("VALUE_RANGE_ERROR", MonitoringEvent.EVENT_VALUERANGE_ERROR, monitoringObject, object, errorStart, errorValue);

								// Only for one specific monitoring, identified by its name and its
								// first e-mail address, an error also triggers
								// OpnSenseFTP.callRestart with the OPNSENSE_HOST system parameter.
								if (monitoring.getName() != null && monitoring.getName().equalsIgnoreCase("SMS-Empfangszentrale") && monitoring.getFirstEMail() != null && monitoring.getFirstEMail().equalsIgnoreCase("alerts@monitor.example")) {
									OpnSenseFTP.callRestart(SysPara.getStringValue(factory, "OPNSENSE_HOST"));
								}

							}

							// write ok event if firstCorrectTime OK the last
							// event in the event list was an error
						} else if (lastEvent != null && !notLastEventIsError && firstCorrectTime > 0) {
							// An OK event needs a previous error plus a good value seen in the
							// last checked part, since firstCorrectTime is reset per checked part.
							Debug.p("RANGECHECK writeEvent firstCorrectTime:" + Toolbox.getTimeString(firstCorrectTime));
							lastEvent = writeEvent("VALUE_RANGE_OK", MonitoringEvent.EVENT_VALUERANGE_OK, monitoringObject, object, firstCorrectTime, firstCorrectValue);
						}
						// set new checkTime
						if (nextStartTime > 0) {
							// if there was an error set the error time as next
							// check time. else the nextStartTime
							if (hasError && lastErrorTime > nextStartTime) {
								// After an error, the next run starts at the last bad value when
								// that is later than nextStartTime.
								nextStartTime = lastErrorTime;
							}
							monitoringObject.setLastCheck(nextStartTime);
							monitoringObject.store();
						} else {
							// Without any end time there is no nextStartTime, so the current time
							// is stored instead. lastCheck changes only when some part was
							// actually checked.
							monitoringObject.setLastCheck(System.currentTimeMillis());
							monitoringObject.store();
						}
					}

				}

			}
		} catch (Exception ex) {
			// Any failure ends the run for all remaining objects and is only printed.
			ex.printStackTrace();
		}
	}

	/**
	 * Checks the sum of each object over the last limesTime for over or under
	 * the given limes
	 */
	public void checkSum() {
		try {
			Channel channel = null;
			MeasurePos measurePos = null;
			// get all monitoring objects of channels
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			// initialize progressbar
			setMax(list.size());
			int days = monitoring.getParaInt("DAYS");
			int hours = monitoring.getParaInt("HOURS");
			int minutes = monitoring.getParaInt("MINUTES");
			long limesTime = (days * 24L * 3600L * 1000L) + (hours * 3600L * 1000L) + (minutes * 60L * 1000L);
			double limes = monitoring.getParaDouble(PARA_LIMES);
			boolean ueberschreitung = monitoring.getParaBoolean(PARA_UEBERSCHREITUNG);
			long tillTime = 0;
			long nextStartTime = 0;

			lastEvent = null;
			int count = 0;
			boolean eventIsChecked = false;
			boolean hasError = false;
			double sum = 0;
			double errorValue = 0;
			long startTime = 0;

			TimeValueInterface object = null;
			// check channels in list
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				eventIsChecked = false;
				hasError = false;
				channel = monitoringObject.getChannel();
				measurePos = monitoringObject.getMeasurePos();
				if (channel == null && measurePos == null && monitoringObject.getStructureDataSource() != null) {
					channel = monitoringObject.getStructureDataSource().getChannel();
					measurePos = monitoringObject.getStructureDataSource().getMeasurePos();
				}
				if (channel != null) {
					object = channel;
				} else {
					object = measurePos;
				}

				checkLast(monitoringObject);

				lastEvent = getLastEvent(object);
				boolean notLastEventIsError = checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_VALUERANGE_ERROR);

				// tillTime is set by testFunction or one period before now
				if (getTestTillTime() > 0) {
					tillTime = getTestTillTime();
				} else if (object.getLastValue() != null) {
					// The window ends one period before now, with getPeriod() taken as seconds.
					// Example: period 900 gives now minus 15 min, and the window starts limesTime
					// earlier.
					tillTime = System.currentTimeMillis() - object.getPeriod() * 1000;
					// range starts limesTime before tillTime
					startTime = tillTime - limesTime;
				}

				if (object.canSum() && tillTime > startTime) {
					// get sum from startTime till tillTime
					sum = object.getSum(startTime, tillTime);

					Debug.p("RANGECHECK SUM startTime:" + Toolbox.getTimeString(startTime) + " tillTime:" + Toolbox.getTimeString(tillTime) + " monitoringObject.getLastCheck():"
							+ Toolbox.getTimeString(monitoringObject.getLastCheck()) + " SUM:" + sum + " Limes:" + limes);

					if (ueberschreitung) {
						// The comparison is strict, so a sum exactly equal to LIMES is never an
						// error in either mode.
						if (sum > limes) {
							hasError = true;
						}
					} else {
						if (sum < limes) {
							hasError = true;
						}
					}

					Debug.p("RANGECHECK  startTime:" + Toolbox.getTimeString(startTime) + " hasError: " + hasError + " notLastEventIsError: " + notLastEventIsError);
					// if LASTEVENT is ok write error one
					if (hasError) {
						// write error if not the last event in list was an
						// error
						if (notLastEventIsError) {
							Debug.p("RANGECHECK writeEvent  errorStart:" + Toolbox.getTimeString(startTime));
							// The error event is dated at the window start and carries the sum as
							// its value.
							lastEvent = writeEvent("VALUE_RANGE_ERROR", MonitoringEvent.EVENT_VALUERANGE_ERROR, monitoringObject, object, startTime, sum);
						}
						// write ok event if the last event in the event list
						// was an error
					} else if (lastEvent != null && !notLastEventIsError) {
						Debug.p("RANGECHECK writeEvent firstCorrectTime:" + Toolbox.getTimeString(startTime));
						lastEvent = writeEvent("VALUE_RANGE_OK", MonitoringEvent.EVENT_VALUERANGE_OK, monitoringObject, object, startTime, sum);
					}
					// set new checkTime

					// Setze die Zeit des überprüfens auf die aktuelle Zeit, da
					// die momentanen Werte sowieso berücksichtigt werden.
					monitoringObject.setLastCheck(System.currentTimeMillis());
					monitoringObject.store();

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the last value range event of the object; no matter if an error
	 * or ok
	 */
	public MonitoringEvent getLastEvent(TimeValueInterface object) throws Exception {
		// Also overwrites the lastEvent field; both callers assign the returned value to it again.
		lastEvent = null;
		ArrayList<MonitoringEvent> lastEventList = null;
		if (object instanceof Channel) {
			lastEventList = MonitoringEvent.getAll((Channel) object);
		} else if (object instanceof MeasurePos) {
			lastEventList = MonitoringEvent.getAll((MeasurePos) object);
		}
		if (lastEventList.size() > 0) {
			// start with the latest event
			int i = lastEventList.size();
			// Walks from the last index down to 0 and stops at the first event that isMyEvent
			// accepts. If none matches, null is returned.
			do {
				i = i - 1;
				lastEvent = lastEventList.get(i);
				if (!isMyEvent(lastEvent)) {
					lastEvent = null;
				}
				// search backwards till a matching event or the first one
			} while (i > 0 && lastEvent == null);
		}

		if (lastEvent != null) {
			Debug.p("lastEvent:" + lastEvent.getName() + " " + Toolbox.getTimeString(lastEvent.getEventTime()));
		}
		return lastEvent;
	}

	/**
	 * Accepts only value-range OK and ERROR events, so events of other types on the same channel
	 * or measure position are ignored.
	 */
	public boolean isMyEvent(MonitoringEvent event) {
		boolean ret = false;
		if (event.getType() == MonitoringEvent.EVENT_VALUERANGE_OK || event.getType() == MonitoringEvent.EVENT_VALUERANGE_ERROR) {
			ret = true;
		}
		return ret;
	}

	public long getTestTillTime() {
		return testTillTime;
	}

	/**
	 * A positive time makes both checks end there instead of at the object's last value or at one
	 * period before now.
	 */
	public void setTestTillTime(long testTillTime) {
		this.testTillTime = testTillTime;
	}
	
	/**
	 * Replays the previous day against the TestMonitor monitoring of a local database. All its
	 * events are removed first; then in 15-minute steps, each object's lastCheck is reset to the
	 * step start and the check runs up to 15 minutes later.
	 */
	public static void main(String [] argv) {
		DBFactory factory;
		Monitoring monitoring = null;
		try {
			Debug.init();
			factory = TestFactory.getFactory("localhost");
			monitoring = Monitoring.find(factory, "TestMonitor");
			Calendar c = Calendar.getInstance();
			// Truncates to midnight and steps back one day, so the replay starts at the beginning
			// of yesterday.
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			monitoring.monitoringEvents().removeAll();
			while (c.getTimeInMillis() < System.currentTimeMillis()) {
				for (MonitoringObject o : monitoring.monitoringObjects()) {
					o.setLastCheck(c.getTimeInMillis());
					o.store();
				}
				MonitorValueRange m = new MonitorValueRange(monitoring);
				c.add(Calendar.MINUTE,15);
				m.setTestTillTime(c.getTimeInMillis());
				Debug.println("Test till: "+Toolbox.getTimeString(c.getTime())+" #########################################");
				m.check();
				
			}
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
