/*
 * Builds a Billing for one Address, ClearingPoint or Structure over a from–till period and fills
 * it with BillingSource records, one per contract price phase of each measure position and
 * channel. create resets the per-run fields and asks the target object for a new Billing.
 * calculate then walks measures() and channels(), which tag each source with a billing factor,
 * in-flag and report name that the calculate methods read back. Sources without a contract
 * relation are collected instead of billed. The Billing is stored and announced to the listener
 * only when at least one BillingSource was created.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.HTNTPrice;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.HTNTValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * This class creates a Billing in the DB.
 * The object param can be an Address, a ClearingPoint or a Structure object.
 * The Billing is only stored if at least one BillingSource was created.
 */
public class BillingCreator {
	/**
	 * Run types passed to create and stored on the Billing. TYPE_IN_OUT signs measure factors and
	 * filters structure sources by their type; TYPE_ONLY_CONSUMPTION routes meter channels through
	 * the HT/NT calculation instead of meter counting.
	 */
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_IN_OUT = 1;
	public static int TYPE_ONLY_CONSUMPTION = 2;
	
	/**
	 * Target of the current run; create sets at most one of address, clearingPoint and structure
	 * from it and leaves the others null.
	 */
	DBObject object = null;
	Address address = null;
	ClearingPoint clearingPoint = null;
	Structure structure = null;
	DBFactory factory = null;
	Billing billing = null;
	long from = 0;
	long till = 0;
	int type = 0;
	boolean autoCreateContract = false;
	/**
	 * Lazily created instance returned by getDefault.
	 */
	static BillingCreator billingCreator = null;
	BillingCreatorListener billingCreatorListener = null;
	
	/**
	 * Measure positions and channels that had no contract relation at the period start; emptied by
	 * each create and handed to the Billing at the end of calculate.
	 */
	DBObjectList<DBObject> objectsWithoutContract = new DBObjectList<DBObject>();
	
	protected BillingCreator () {}
	/**
	 * The same instance is returned on every call, so its listener and per-run fields carry over
	 * between callers.
	 */
	public static BillingCreator getDefault() {
		if (billingCreator == null) {
			billingCreator = new BillingCreator();
		}
		return billingCreator;
	}
	
	
	/**
	 * Sets the per-run fields, builds the Billing and computes its sources. A Billing without
	 * sources is returned but neither stored nor announced. Exceptions from createBilling or
	 * calculate propagate before anything is stored.
	 */
	public synchronized Billing create(DBObject object, int type, long from, long till) throws Exception {
		this.type = type;
		this.object = object;
		this.factory = object.getDBFactory();
		// Clear the previous run's target so only the branch matching this object is set; an
		// object of any other class leaves all three null.
		this.address = null;
		this.clearingPoint = null;
		this.structure = null;
		if (object instanceof Address) {
			this.address = (Address)object; 
		} else if (object instanceof ClearingPoint) {
			this.clearingPoint = (ClearingPoint)object; 
		} else if (object instanceof Structure) {
			this.structure = (Structure)object; 
		}
		
		this.type  = type;
		this.from = from;
		this.till = till;
		// The list is reused across runs, so it must be empty before calculate adds to it.
		objectsWithoutContract.clear();
		
		billing = this.createBilling();

		// Perform the Calculation
		this.calculate();
		// The list stays empty when no measure or channel produced a record, for example when none
		// had a contract relation at the period start.
		if (billing.billingSources().size() > 0) {
			billing.store();
			if (this.billingCreatorListener != null) {
				this.billingCreatorListener.billingCreated(this.billing);
			}
		}
		return billing;
	}

	
	/**
	 * Force-deletes the Billing of the last create call and notifies the listener. Exceptions are
	 * only printed, and in that case the field keeps the Billing.
	 */
	public void deleteBilling() {
		try {
			this.billing.forceDelete();
			if (this.billingCreatorListener != null) {
				this.billingCreatorListener.billingDeleted(this.billing);
			}
			this.billing = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @return the Billing 
	 * @throws Exception
	 */
	private Billing createBilling() throws Exception {
		// The target object supplies the Billing, which then gets a new number, a name of the form
		// objectName_number, and this run's period and type; an object "Hall" with number 42 gives
		// "Hall_42".
		Billing billing = null;
		if (this.address != null) {
			billing = this.address.createBilling();
		} else if (this.clearingPoint != null) {
			billing = this.clearingPoint.createBilling();
		} else if (this.structure != null) {
			billing = this.structure.createBilling();
		}
		
		billing.setBillingNr(BillingNrCreator.getBillingNr());
		billing.setName(this.object.getName() + "_" + billing.getBillingNr());
				
		billing.setFromTime(this.from);
		billing.setTillTime(this.till);
		billing.setType(this.type);
		
		return billing;
	}
	
	/**
	 * Returns a list with the Channels which belong to the object (Address, CP, Structure).
	 * At the same time it sets the billing factor, the in-flag and the report name of each Channel.
	 * @return list contains Channels
	 * @throws Exception
	 */
	public DBObjectList<Channel> channels() throws Exception {
		DBObjectList<Channel> list = new DBObjectList<Channel>();
		if (this.address != null) {
			// For an address every channel counts in full, factor 1.0, and as incoming.
			for (AddressDataSource s : this.address.addressDataSources()) {
				if (s.getChannel() != null) {
					s.getChannel().setIsInBilling(true);
					s.getChannel().setFactorBilling(1.0d);
					s.getChannel().setTempNameInReport(s.getName());
					list.add(s.getChannel());
				}
			}
			return list;
		} else if (this.clearingPoint != null) {
			for (CPDataSource s: this.clearingPoint.cpDataSources()) {
				if (s.getChannel() != null) {
					// The percent share becomes the factor, so a share of 25 percent gives 0.25.
					s.getChannel().setFactorBilling(s.getPercents()/100);
					s.getChannel().setIsInBilling(true);
					s.getChannel().setTempNameInReport(s.getName());
					list.add(s.getChannel());
				}
			}			
			return list;
		} else if (this.structure != null) {
			for (StructureDataSource s: this.structure.structureDataSources()) {
				if (s.getChannel() != null) {
					s.getChannel().setFactorBilling(1.0d);
					// In IN_OUT mode a structure source of type 1 is incoming and any other
					// nonzero type is listed as outgoing; type 0 sources are tagged but left out.
					if (this.type == TYPE_IN_OUT) {
						s.getChannel().setIsInBilling(s.getType() == 1);
						s.getChannel().setTempNameInReport(s.getName());
						if (s.getType() != 0) {
							list.add(s.getChannel());
						}
					} else {
						s.getChannel().setIsInBilling(true);
						s.getChannel().setTempNameInReport(s.getName());
						list.add(s.getChannel());
					}
				}
			}			
			return list;
		}
		// Reached only when no target is set, giving an empty list.
		return list;
	}

	/**
	 * Returns a list with the Measures which belong to the object (Address, CP, Structure).
	 * At the same time it sets the billing factor, the in-flag and the report name of each Measure.
	 * @return list contains Measures
	 * @throws Exception
	 */
	public DBObjectList<MeasurePos> measures() throws Exception {
		DBObjectList<MeasurePos> list = new DBObjectList<MeasurePos>();
		if (this.address != null) {
			for (AddressDataSource s : this.address.addressDataSources()) {
				if (s.getMeasurePos() != null) {
					// In IN_OUT mode the factor carries the direction, +1 for source type 1 and -1
					// for any other type, while the in-flag still comes from the measure position.
					if (this.type == TYPE_IN_OUT) {
						if (s.getType() == 1) {
							s.getMeasurePos().setFactorBilling(1);
						} else {
							s.getMeasurePos().setFactorBilling(-1);							
						}
						s.getMeasurePos().setTempNameInReport(s.getName());
						s.getMeasurePos().setIsInBilling(s.getMeasurePos().isIn());
						list.add(s.getMeasurePos());
					} else {
						s.getMeasurePos().setTempNameInReport(s.getName());
						s.getMeasurePos().setFactorBilling(1);
						s.getMeasurePos().setIsInBilling(s.getMeasurePos().isIn());
						list.add(s.getMeasurePos());
					}
				}
			}
			return list;
		} else if (this.clearingPoint != null) {
			for (CPDataSource s: this.clearingPoint.cpDataSources()) {
				if (s.getMeasurePos() != null) {
					if (this.type == TYPE_IN_OUT) {
						if (s.getType() == 1) {
							// Same direction rule scaled by the share: type 1 at 40 percent gives
							// 0.4, other types -0.4.
							s.getMeasurePos().setFactorBilling(s.getPercents()/100);							
						}else {
							s.getMeasurePos().setFactorBilling(-1*(s.getPercents()/100));
						}
						s.getMeasurePos().setTempNameInReport(s.getName());
						s.getMeasurePos().setIsInBilling(s.getMeasurePos().isIn());
						list.add(s.getMeasurePos());
					} else {
						s.getMeasurePos().setTempNameInReport(s.getName());
						s.getMeasurePos().setFactorBilling(s.getPercents()/100);
						s.getMeasurePos().setIsInBilling(s.getMeasurePos().isIn());
						list.add(s.getMeasurePos());
					}
				}
			}			
			return list;
		} else if (this.structure != null) {
			for (StructureDataSource s: this.structure.structureDataSources()) {
				if (s.getMeasurePos() != null) {
					if (this.type == TYPE_IN_OUT) {
						if (s.getType() == 1) {
							s.getMeasurePos().setFactorBilling(1);
						} else {
							s.getMeasurePos().setFactorBilling(-1);
						}
						s.getMeasurePos().setTempNameInReport(s.getName());
						// For structures the in-flag follows the source type rather than the
						// measure position, and type 0 sources are excluded.
						s.getMeasurePos().setIsInBilling(s.getType() == 1);
						if (s.getType() != 0) {
							list.add(s.getMeasurePos());
						}
					} else {
						s.getMeasurePos().setFactorBilling(1);
						s.getMeasurePos().setTempNameInReport(s.getName());
						// In default mode this branch sets the in-flag only on the source's
						// channel, so the measure position keeps whatever flag it already had.
						if (s.getChannel() != null) {
							s.getChannel().setIsInBilling(true);
						}
						list.add(s.getMeasurePos());
					}
				}
			}			
			return list;
		}
		return list;
	}
	
	/**
	 * Creates the BillingSource records of the billing for all Measures and Channels.
	 * Objects without a contract are collected in objectsWithoutContract.
	 * @throws Exception
	 */

	private void calculate() throws Exception {
		DBObjectList<ChannelContractRel> channelContractRelList = null;
		DBObjectList<MPContractRel> mpContractRelList = null;
		MeasurePos measurePos = null;
		//
		// First Measures
		//
		for (Iterator<MeasurePos> mi = this.measures().iterator(); mi.hasNext(); ) {
			measurePos = mi.next();
			// Contract relations are looked up at the period start only.
			mpContractRelList = measurePos.mpContractRels(this.from);
			if (mpContractRelList.size() > 0) {
				// Each relation adds its own sources, so a measure with two contracts yields two
				// sets of records.
				for (Iterator<MPContractRel> ci = mpContractRelList.iterator(); ci.hasNext(); ) {
					this.calculateHTNT(measurePos, ci.next());
				}
			} else {
				this.objectsWithoutContract.add(measurePos);
			}
			if (this.clearingPoint != null) {
				CPDataSource s = this.clearingPoint.getCPDataSource(measurePos);
				// A share below or above 100 percent means the measure is split among clearing
				// points. The shares of all its CPDataSources must sum to 100 within ±0.2; 60 +
				// 39.7 = 99.7 fails and marks every source of this measure with error code 7.
				if (s != null && s.getPercents() != 100.0) {
					double sum = 0;
					for (CPDataSource c : CPDataSource.getAll(measurePos)) {
						sum += c.getPercents();
					}
					if (sum < 99.8 || sum > 100.2) {
						for (BillingSource b : this.billing.billingSources()) {
							if (b.getMeasurePos() != null && b.getMeasurePos().equals(measurePos)) {
								b.setErrorCode(7);
							}
						}
					}
				}
			}
		}

		//
		// Second Channels
		//
		Channel channel = null;
		// Channels follow the same pattern as measures.
		for (Iterator<Channel> ci = this.channels().iterator(); ci.hasNext(); ) {
			channel = ci.next();
			channelContractRelList = channel.channelContractRels(this.from);
			if (channelContractRelList.size() > 0) {
				for (Iterator<ChannelContractRel> ccRel = channelContractRelList.iterator(); ccRel.hasNext(); ) {
					ChannelContractRel ccr = ccRel.next();
					// Meter channels (type 1) are billed by counter difference; in
					// TYPE_ONLY_CONSUMPTION runs they go through the HT/NT calculation like all
					// other channel types.
					if (this.type != TYPE_ONLY_CONSUMPTION && channel.getType() == 1) {
						calculateMeterCount(channel, ccr);
					} else {
						Debug.println("ChannelHT:" + channel.getName());
						calculateHTNT(channel, ccr);
					}
				}
			} else {
				Debug.println("ChannelA:" + channel.getName());
				this.objectsWithoutContract.add(channel);
			}
			// Same split check as for measures, applied to this channel's sources.
			if (this.clearingPoint != null) {
				CPDataSource s = this.clearingPoint.getCPDataSource(channel);
				if (s != null && s.getPercents() != 100.0) {
					Debug.p("Prozent:" + s.getName());
					double sum = 0;
					for (CPDataSource c : CPDataSource.getAll(channel)) {
						sum += c.getPercents();
					}
					if (sum < 99.8 || sum > 100.2) {
						Debug.p("Prozent Sum:" + sum);
						for (BillingSource b : this.billing.billingSources()) {
							if (b.getChannel() != null && b.getChannel().equals(channel)) {
								b.setErrorCode(7);
							}
						}
					}
				}
			}
		}
		// The collected list is handed over only after both passes are done.
		this.billing.setObjectsWithoutContract(this.objectsWithoutContract);
	}

	/**
	 * Walks the contract's price phases from the period start. Each phase ends at the earlier of
	 * its validTill and the period end, the next starts where the last one ended, and each phase
	 * gets one BillingSource. A period of 1 Nov to 1 Dec with a price valid till 15 Nov gives 1–15
	 * Nov and then 15 Nov–1 Dec. Error code 1 marks a computed value, 2 a missing value with all
	 * amounts zero. Exceptions are printed, keeping the sources already created.
	 */
	private void calculateHTNT(MeasurePos measurePos, MPContractRel r) {
		try {
			long myFrom = this.from;
			long myTill = this.till;
			HTNTValue htntValue = null;
			BillingSource billingSource = null;
			Debug.p("s.getMeasurePos():" + measurePos.getName());
			for(Iterator<HTNTPrice> i = r.getContract().htntPrices(this.from).iterator(); i.hasNext();) {
				HTNTPrice htntPrice = i.next();
				if(htntPrice.getValidTill() < myTill) {
					myTill = htntPrice.getValidTill();
				}
				htntValue = measurePos.getHTNTValue(r.getContract(), myFrom, myTill);
	
				billingSource = this.billing.createBillingSource();
				billingSource.setIsIn(measurePos.isInBilling());
				billingSource.setContract(r.getContract());
				billingSource.setFromTime(myFrom);
				billingSource.setTillTime(myTill);
				billingSource.setMeasurePos(measurePos);
				billingSource.setName(measurePos.getTempNameInReport());
				billingSource.setTax(r.getContract().getTax());
				billingSource.setFactor(measurePos.getFactorBilling());
				// Contract type 0 gives source type 1, any other contract type gives 3.
				if (r.getContract().getType() == 0) {
					billingSource.setType(1);
				} else {
					billingSource.setType(3);
				}				
				if(htntValue != null) {
					billingSource.setValueHT(htntValue.getValueHT());
					billingSource.setValueNT(htntValue.getValueNT());
					billingSource.setPriceHT(htntValue.getPriceHT());
					billingSource.setPriceNT(htntValue.getPriceNT());
					billingSource.setCostHT(htntValue.getCostHT());
					billingSource.setCostNT(htntValue.getCostNT());
					billingSource.setErrorCode(1);
				} else {
					billingSource.setValueHT(0);
					billingSource.setValueNT(0);
					billingSource.setPriceHT(0);
					billingSource.setPriceNT(0);
					billingSource.setCostHT(0);
					billingSource.setCostNT(0);
					billingSource.setErrorCode(2);
				}
				// myTill goes back to the period end so the next phase is clipped only by its own
				// validTill.
				myFrom = myTill;
				myTill = this.till;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Calculates and creates BillingSource objects for the ChannelContractRel
	 * in the current billing, one per price phase.
	 * 
	 * @param channel
	 * @param r
	 */
	private void calculateHTNT(Channel channel, ChannelContractRel r) {
		try {
			long myFrom = this.from;
			long myTill = this.till;
			HTNTValue htntValue = null;
			BillingSource billingSource = null;
			// Unlike the measure variant, the contract's prices are reset before the phases are
			// read.
			r.getContract().resetPrices();
			ArrayList<HTNTPrice> priceList = r.getContract().htntPrices(this.from);
			if (priceList.size() > 0) {
				for (HTNTPrice htntPrice: priceList) {
						if(htntPrice.getValidTill() < myTill) {
							myTill = htntPrice.getValidTill();
						}
						htntValue = channel.getHTNTValue(r.getContract(), myFrom, myTill);
						Debug.p(r.getContract() + " " + Toolbox.getTimeString(myFrom) + " " + Toolbox.getTimeString(myTill) + " htntValue:" + htntValue);
						// The device's data sets for this phase give the first and last readings
						// used below to trim the phase.
						ArrayList<DataSet> dataSetList = channel.getDevice().dataSets(channel.getChannelNr(), myFrom, myTill);
						
						billingSource = this.billing.createBillingSource();
						billingSource.setIsIn(channel.isInBilling());
						billingSource.setContract(r.getContract());
						billingSource.setFromTime(myFrom);
						billingSource.setTillTime(myTill);
						billingSource.setChannel(channel);
						billingSource.setName(channel.getTempNameInReport());
						// Tax, factor and type are set only when a value exists; otherwise the
						// source keeps only its period, names and error code 2.
						if(htntValue != null) {
							billingSource.setValueHT(htntValue.getValueHT());
							billingSource.setValueNT(htntValue.getValueNT());
							billingSource.setPriceHT(htntValue.getPriceHT());
							billingSource.setPriceNT(htntValue.getPriceNT());
							billingSource.setCostHT(htntValue.getCostHT());
							billingSource.setCostNT(htntValue.getCostNT());
						
							billingSource.setTax(r.getContract().getTax());
							billingSource.setFactor(channel.getFactorBilling());
							if (r.getContract().getType() == 0) {
								// Contract type 0 gives source type 2, any other contract type
								// gives 4.
								billingSource.setType(2);
							} else {
								billingSource.setType(4);
							}				
							if (dataSetList != null && dataSetList.size() > 0) {
								DataSet fromDataSet = dataSetList.get(0);
								DataSet tillDataSet = dataSetList.get(dataSetList.size()-1);
								// Only meter channels keep references to the boundary data sets.
								if (channel.getType() == 1) {
									billingSource.setFromDataSet(fromDataSet);
									billingSource.setTillDataSet(tillDataSet);
								}
								billingSource.setErrorCode(1);
								// With a period in seconds, the phase is trimmed to the data
								// present. If the first reading is more than one period after the
								// phase start, the start moves to one period before it; if the
								// phase ends more than one period after the last reading, the end
								// moves to that reading; either marks error 2. For a 900 s period,
								// a phase start of 00:00 and a first reading at 00:30, the start
								// becomes 00:15.
								if (channel.getPeriod() > 0) {
									if (myFrom < fromDataSet.getTimeStamp() - (channel.getPeriod() * 1000L)) {
										billingSource.setFromTime(fromDataSet.getTimeStamp() - (channel.getPeriod() * 1000L));
										billingSource.setErrorCode(2);
									}
									if (myTill - (channel.getPeriod() * 1000L) > tillDataSet.getTimeStamp()) {
										Debug.println(Toolbox.getTimeString(myTill) + " " + myTill + " <> " + Toolbox.getTimeString(tillDataSet.getTimeStamp()) + " " + tillDataSet.getTimeStamp());
										billingSource.setTillTime(tillDataSet.getTimeStamp());
										billingSource.setErrorCode(2);
									}
								}
							} 
						} else
							{
							billingSource.setErrorCode(2);
						}
						myFrom = myTill;
						myTill = this.till;
					}
				} else {
					// A contract with no price phase still gets one source over the whole period,
					// with error code 6 and no values.
					billingSource = this.billing.createBillingSource();
					billingSource.setIsIn(channel.isInBilling());
					billingSource.setContract(r.getContract());
					billingSource.setFromTime(myFrom);
					billingSource.setTillTime(myTill);
					billingSource.setChannel(channel);
					billingSource.setName(channel.getTempNameInReport());
					billingSource.setErrorCode(6);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Bills a meter channel per price phase by the difference between two corrected counter
	 * readings. Value and cost go into HT only, and the source type is always 5.
	 */
	private void calculateMeterCount(Channel channel, ChannelContractRel r) {
		try {
			long myFrom = this.from;
			long myTill = this.till;
			// One day in milliseconds, the search window on each side of a phase boundary.
			long toleranz = 86400000;
			// Error codes: 1 when both readings exist, 3 when both are missing, 4 when the start
			// is missing and 5 when the end is missing.
			int errorCode = 1;
			double dif = 0;
			BillingSource billingSource = null;
			ChannelDataSet fromChannelDataSet = null;
			ChannelDataSet tillChannelDataSet = null;
			
			r.getContract().resetPrices();
			Debug.p("Channel:" + channel.getName());
			for (HTNTPrice htntPrice: r.getContract().htntPrices(myFrom)) {
				Debug.p("price:" + htntPrice.getValueHT());
				fromChannelDataSet = null;
				tillChannelDataSet = null;
				if(htntPrice.getValidTill() < myTill) {
					myTill = htntPrice.getValidTill();
				}
				// Periods shorter than a week: take the first and last data set of the whole billing period
				if (channel.getPeriod() < 3600*24*7 && channel.getPeriod() != 0) {
					fromChannelDataSet = channel.getChannelDataSetStart(this.from, this.till);
					tillChannelDataSet = channel.getChannelDataSetEnd(this.from, this.till);
					if (fromChannelDataSet != null && tillChannelDataSet != null) {
						dif = tillChannelDataSet.getCorrectedValue() - fromChannelDataSet.getCorrectedValue();
					} else if (fromChannelDataSet == null && tillChannelDataSet == null) {
						errorCode = 3;
					} else if (fromChannelDataSet == null) {
						errorCode = 4;
					} else if (tillChannelDataSet == null) {
						errorCode = 5;
					}
				} else {
					// Readings are searched within a day of each phase boundary, so a boundary at
					// midnight accepts readings from the previous midnight up to the next one.
					fromChannelDataSet = channel.getChannelDataSet(myFrom, myFrom-toleranz, myFrom+toleranz);
					tillChannelDataSet = channel.getChannelDataSet(myTill, myTill-toleranz, myTill+toleranz);
					if (fromChannelDataSet != null && tillChannelDataSet != null) {
						dif = tillChannelDataSet.getCorrectedValue() - fromChannelDataSet.getCorrectedValue();
					} else if (fromChannelDataSet == null && tillChannelDataSet == null) {
						errorCode = 3;
					} else if (fromChannelDataSet == null) {
						errorCode = 4;
					} else if (tillChannelDataSet == null) {
						errorCode = 5;
					}
					
				}
				
				billingSource = this.billing.createBillingSource();
				billingSource.setIsIn(channel.isInBilling());
				billingSource.setContract(r.getContract());
				billingSource.setFromTime(myFrom);
				billingSource.setTillTime(myTill);
				billingSource.setChannel(channel);
				billingSource.setName(channel.getTempNameInReport());
				
				billingSource.setValueHT(dif);
				billingSource.setValueNT(0);
				// PriceHT holds the amount, unit price times consumption, and CostHT the unit
				// price; 0.2 per unit and 150 units give 30.
				billingSource.setPriceHT(htntPrice.getValueHT() * dif);
				billingSource.setPriceNT(0);
				billingSource.setCostHT(htntPrice.getValueHT());
				billingSource.setCostNT(0);
				
				billingSource.setTax(r.getContract().getTax());
				billingSource.setFactor(channel.getFactorBilling());
				billingSource.setType(5);
				// When readings exist, the source period is replaced by their timestamps.
				if (fromChannelDataSet != null) {
					billingSource.setFromDataSetID(fromChannelDataSet.getDataSetID());
					billingSource.setFromTime(fromChannelDataSet.getTimeStamp());
				}
				if (tillChannelDataSet != null) {
					billingSource.setTillDataSetID(tillChannelDataSet.getDataSetID());
					billingSource.setTillTime(tillChannelDataSet.getTimeStamp());
				}
				billingSource.setErrorCode(errorCode);
				myFrom = myTill;
				myTill = this.till;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * Test run that bills one address from the test factory for November of the current year,
	 * starting at the configured day start hour, prints each source and then exits the JVM.
	 */
	public static void main(String[] args) {
		try {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, Calendar.NOVEMBER);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long from = c.getTimeInMillis();
			// Adding one month gives the end, 1 December at the same hour.
			c.add(Calendar.MONTH, 1);
			long till = c.getTimeInMillis();
			
			Debug.println("From: " + Toolbox.getTimeString(from) + " bis: " + Toolbox.getTimeString(till));
			DBFactory factory = TestFactory.getFactory();
			Address address = factory.findAddress("aaaaa");
			BillingCreator billingCreator = new BillingCreator();
			Billing r = billingCreator.create(address, BillingCreator.TYPE_DEFAULT, from, till);
			if (r != null) {
				Debug.println("Name:" + r.getName());
				for (BillingSource s : r.billingSources()) {
					Debug.println("Name:" + s.getName() + " Value:" + s.getValueHT() + " CostHT:" + s.getCostHT() + " PriceHT:" + s.getPriceHT());
				}
			} else {
				Debug.println("Billing null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.exit(0);
	}
	public BillingCreatorListener getBillingCreatorListener() {
		return billingCreatorListener;
	}
	public void setBillingCreatorListener(
			BillingCreatorListener billingCreatorListener) {
		this.billingCreatorListener = billingCreatorListener;
	}
}
