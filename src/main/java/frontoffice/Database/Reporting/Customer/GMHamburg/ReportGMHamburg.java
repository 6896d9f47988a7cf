/*
 * Builds a meter-reading export that lists, for each selected data source, the meter count at the
 * start and at the end of the report period. The constructor checks the directory and, only when
 * the report writes one file, sets the CSV file path; execute then opens that file, lets writeAll
 * fill it and passes it to the mail check. writeAllPrint writes the same rows as an HTML table for
 * printing. For every row, a source is first resolved to a channel through getChannel; failing
 * that, to a metered measure position through getMeasurePos. The lazily built object list is
 * shared by both writers.
 */
package frontoffice.Database.Reporting.Customer.GMHamburg;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

/*-----------------------------------------------------------------------------*/
/**
  Klasse ReportGMHamburg

  Report fuer Zaehlerstaende. Schreibt fuer jede ausgewaehlte Datenquelle den
  Zaehlerstand zu Beginn und zum Ende des Zeitraums in eine CSV-Datei.
*/
/*-----------------------------------------------------------------------------*/
public class ReportGMHamburg extends BasicReport
{
    /**
     * Stays null unless report.oneFile() is true; execute writes nothing when it is null and hands
     * an empty list to the mail check.
     */
    File file = null;
    File dir = null;

    String dateFormat = "dd/MM/yyyy HH:mm";
    /**
     * Pattern passed to report.getFileName when the CSV file name is built in initFile.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";

    /**
     * Cache of the report's user objects that implement TimeValueInterface; getObjectList fills it
     * on first use and never rebuilds it.
     */
    ArrayList<TimeValueInterface> objectList = null;

    /*-----------------------------------------------------------------------------*/
    /**Konstruktor

       @param  Report report :
               Berichtdefinition
    */
    /*-----------------------------------------------------------------------------*/
    public ReportGMHamburg(Report report) throws Exception
    {
        super(report);

        // Runs before the directory File is created, so a report whose directory fails the check
        // throws here and no file path is set.
        checkDir(report);

        dir = new File(report.getDirName());

		// With oneFile off, the file stays null and execute produces no CSV.
		if(report.oneFile())
			initFile();
    }

    /*-----------------------------------------------------------------------------*/
    /**Method initFile
       Initialisierung der Datei im Falle von einem File.
    */
    /*-----------------------------------------------------------------------------*/
    private void initFile()
    {
        // Joins directory, platform separator and generated name, e.g. directory "out" and name
        // "export01" give "out/export01.csv" on a system whose separator is "/".
        file = new File(report.getDirName() + System.getProperty("file.separator") +
        				report.getFileName(fileDateFormat) + ".csv");
    }

    /*-----------------------------------------------------------------------------*/
    /**Method execute
       Ausfuehren des Reports.
       Schreibt die Zaehlerstaende als CSV-Datei und verschickt sie
       gegebenenfalls per Mail.
    */
    /*-----------------------------------------------------------------------------*/
    public void execute()
    {
    	OutputStreamWriter fw = null;

        if(file != null)
        {
            try
            {
                fw = Toolbox.getFileWriter(file);
            } catch(IOException ex)
            {
                    ex.printStackTrace();
            }

            // writeAll closes the writer itself and, on success, moves the report's last time to
            // the period end.
            writeAll(fw);
        }

        try
        {
            ArrayList<File> fileList = new ArrayList<File>();

            // Only a written file is attached; without one the list stays empty but checkWriteMail
            // is still called.
            if(file != null)
                fileList.add(file);

            // Failures of the mail step are printed only and do not undo the file already written.
            checkWriteMail(report, fileList);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /*-----------------------------------------------------------------------------*/
    /**Method writeAllPrint
     * schreibt den Report als HTML-Tabelle
     *
     * @param fw Ziel der Ausgabe
     *
     */
    /*-----------------------------------------------------------------------------*/
    @Override
    public void writeAllPrint(Writer fw)
    {
        // Uses the same row rules as writeAll but emits HTML cells, and unlike writeAll it neither
        // sets the report's last time nor stores the report.
        try
        {
			fw.write("<HTML><BODY>\r\n");

            // Progress runs over every source, including those that end up without a row.
            setMax(getObjectList().size());
            int pos = 0;


            long from = report.getFromTime();
            long till = report.getTillTime();

            Channel channel = null;

            String medienZaehler = null;
            String importCode = null;

            String zaelerStandort = null;
            String zaelerNummer = null;

            String dataumLetzteAblesung = null;
            String zaehlerStandLetzteAblesung = null;

            String datumJetzigeAblesung = null;
            String aktuellerZaehlerStand = null;

            String anmerkungen = "";

            TimeValue tvFrom = null;
            TimeValue tvTill = null;
            fw.write("<TABLE BORDER=1>\r\n");
			// Start marker row, mirroring the "Anfang" line of the CSV output.
			fw.write("<TR><TD>Anfang</TD><TD></TD><TD></TD></TR>\r\n");


			fw.write("<TR><TD>Medienzähler</TD><TD>Importcode</TD><TD>Zählerstandort</TD><TD>Zählernummer</TD>" +
					"<TD>Datum (letzte Ablesung)</TD><TD>Zählerstand (letzte Ablesung)</TD>" +
					"<TD>Datum jetzige Ablesung</TD><TD>Aktueller Zählerstand</TD><TD>Anmerkungen</TD></TR>\r\n");

            boolean ok = false;
            TimeValueInterface source;
            MeasurePos measurePos = null;
            for(Iterator<TimeValueInterface> it = getObjectList().iterator(); it.hasNext();)
            {
                pos++;
                reportProgress(pos);

                source = it.next();
                ok = false;

                // A channel is preferred; the measure-position path below is only tried when no
                // channel is found.
                channel = getChannel(source);

                if(channel != null)
                {
                    tvFrom = channel.getMeterCount(from);
                    tvTill = channel.getMeterCount(till);

                    // Reset per row so a remark from the previous source does not leak into this
                    // one.
                    anmerkungen = "";

                    medienZaehler = getMedienZaehler(source);
                    importCode = getSourceName(source);
                    zaelerStandort = getZaehlerStandort(source);
                    zaelerNummer = getZaehlerNummer(channel.getDevice());

                    ok = true;
                } else
					{
						// Measure positions reach this branch only when all their data sources
						// have meters, and a row is produced only when both readings exist.
						measurePos = getMeasurePos(source);
						if(measurePos != null)
						{
		                    tvFrom = measurePos.getMeterCount(from);
		                    tvTill = measurePos.getMeterCount(till);

		                    if(tvFrom != null && tvTill != null)
		                    {
		                    	anmerkungen = "";

								medienZaehler = getMedienZaehler(source);
		            			importCode = getSourceName(source);
		            			zaelerStandort = getZaehlerStandort(source);
		            			zaelerNummer = getZaehlerNummer(measurePos);

		            			ok = true;
							}
						}

					}

                // Sources that resolved to neither a channel nor a usable measure position are
                // skipped without a row.
                if(ok)
                {
                    dataumLetzteAblesung = "";
                    datumJetzigeAblesung = "";
                    // Only possible on the channel path; both cells stay empty and the remark
                    // covers the whole period.
                    if(tvFrom == null && tvTill == null)
                    {
                        zaehlerStandLetzteAblesung = "";
                        aktuellerZaehlerStand = "";
                        anmerkungen = "Keine Zählerstande für den Zeitraum";
                    } else
                    {
                        if(tvFrom != null)
                        {
                            // The date shown is the reading's own time, which may differ from the
                            // requested period start; the value is the corrected value with three
                            // decimals.
                            dataumLetzteAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvFrom.getTime());
							zaehlerStandLetzteAblesung = FOFormat.formatNumber(tvFrom.getCorrectedValue(), 3);
                        } else
                        {
                            zaehlerStandLetzteAblesung = "";
                            // In this branch at least one reading exists, so at most one of the
                            // two "Keine Daten" remarks is set and neither overwrites the other.
                            anmerkungen =
                            		"Keine Daten für den " + Toolbox.getTimeString("dd.MM.yyyy",
													report.getFromTime());
                        }

                        if(tvTill != null)
                        {
                            datumJetzigeAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvTill.getTime());
							aktuellerZaehlerStand = FOFormat.formatNumber(tvTill.getCorrectedValue(), 3);
                        }
                        else
                        {
                            aktuellerZaehlerStand = "";
                            anmerkungen = "Keine Daten für den " + Toolbox.getTimeString(
                                    "dd.MM.yyyy", report.getTillTime());
                        }
                    }
                    // Cells follow the order of the header row written above.
                    fw.write("<TR><TD>" + medienZaehler + "</TD>" +
                    		"<TD>" + importCode + "</TD>" +
                    		"<TD>" + zaelerStandort + "</TD>" +
                    		"<TD>" + zaelerNummer + "</TD>" +
                    		"<TD>" + dataumLetzteAblesung + "</TD>" +
                    		"<TD>" +zaehlerStandLetzteAblesung + "</TD>" +
                    		"<TD>" + datumJetzigeAblesung + "</TD>"+
                    		"<TD>" + aktuellerZaehlerStand + "</TD>" +
                    		"<TD>" + anmerkungen + "</TD>" +
                    		"</TR>\r\n");

                }
            }

            fw.write("<TR><TD>Ende</TD><TD></TD><TD></TD></TR>\r\n");
            fw.write("</TABLE>\r\n");
			fw.write("</BODY></HTML>\r\n");

            // The writer passed in is closed here, so callers must not use it afterwards.
            fw.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Errors are both printed and recorded on the report through addError.
            addError(this, ex);
        }
    }

    /*-----------------------------------------------------------------------------*/
    /**Method getMedienZaehler
     *
     * @param source Datenquelle
     * @return Bezeichnung des Medienzaehlers
     *
     */
    /*-----------------------------------------------------------------------------*/
    public String getMedienZaehler(TimeValueInterface source)
    {
        // Default when the source is none of the three handled types, or when an exception is
        // thrown before a branch assigns a value.
        String ret = source.getName();

        try
        {
        	if(source instanceof Channel)
        	{
				Channel c = (Channel) source;
				// Channels are shown as name plus unit, e.g. "Strom [kWh]".
				ret = c.getName() + " [" + c.getUnit() + "]";
			}else if(source instanceof MeasurePos)
			{
				MeasurePos measurePos = (MeasurePos) source;
				ret = measurePos.getDescription();
				// A blank or whitespace-only description falls back to name plus unit.
				if(ret == null || ret.trim().length() == 0)
				{
					ret = measurePos.getName() + " [" + measurePos.getUnit() + "]";
				}
			}else if(source instanceof StructureDataSource)
			{
				StructureDataSource structureDataSource = (StructureDataSource) source;
				MeasurePos measurePos = structureDataSource.getMeasurePos();
				if(measurePos != null)
				{
					ret = measurePos.getDescription();
					if(ret == null || ret.trim().length() == 0)
					{
						ret = measurePos.getName() + " [" + measurePos.getUnit() + "]";
					}
				}else
				{
					// A structure source without a measure position keeps its own name.
					ret = structureDataSource.getName();
				}
			}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }

        return ret;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method getZaehlerStandort
     *
     * @param source Datenquelle
     * @return Standort des Zaehlers
     *
     */
    /*-----------------------------------------------------------------------------*/
    public String getZaehlerStandort(TimeValueInterface source)
    {
        // Default name kept for other source types and when an exception, such as a missing
        // structure on a StructureDataSource, is caught.
        String ret = source.getName();

        try
        {
        	if(source instanceof Channel)
        	{
				Channel c = (Channel) source;
				// For channels the location column repeats the name-and-unit text used for the
				// media meter column.
				ret = c.getName() + " [" + c.getUnit() + "]";
			}else if(source instanceof MeasurePos)
			{
				MeasurePos measurePos = (MeasurePos) source;
				// Without a structure the measure position keeps its own name.
				if(measurePos.getStructure() != null)
				{
					ret = measurePos.getStructure().getName();
				}
			}else if(source instanceof StructureDataSource)
			{
				StructureDataSource structureDataSource =
					(StructureDataSource) source;

				ret = structureDataSource.getStructure().getName();
			}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }

        return ret;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method getChannel
     *
     * @param source Datenquelle
     * @return zugehoeriger Kanal oder null
     *
     */
    /*-----------------------------------------------------------------------------*/
    public Channel getChannel(TimeValueInterface source)
    {
        // Returns null when no channel qualifies; callers then try getMeasurePos.
        Channel ret = null;

        try
        {
        	if(source instanceof Channel)
        	{
				ret = (Channel) source;
			}else if(source instanceof MeasurePos)
			{
				MeasurePos measurePos = (MeasurePos) source;
				MPDataSource mp;
				// Data sources are checked in iteration order and only the first match is used,
				// e.g. valid-from times 1000 then 500 with a report start of 800 skip the first
				// and pick the second.
				for(Iterator<MPDataSource> it = measurePos.mpDataSources().iterator(); it.hasNext();)
				{
					mp = it.next();
					if(mp.getChannel() != null)
					{
						// Takes the first data source with a channel whose validity starts at or
						// before the report start.
						if(mp.getValidFrom() <= getReport().getFromTime())
						{
							ret = mp.getChannel();
							break;
						}
					}
				}
			}else if(source instanceof StructureDataSource)
			{
				StructureDataSource structureDataSource =
					(StructureDataSource) source;

				// A channel set directly on the structure source wins over any channel found
				// through its measure position.
				if(structureDataSource.getChannel() != null)
				{
					ret = structureDataSource.getChannel();
				}else if(structureDataSource.getMeasurePos() != null)
				{
					MPDataSource mp;
					for(Iterator<MPDataSource> it = structureDataSource.getMeasurePos().mpDataSources().iterator();
						it.hasNext();)
					{
						mp = it.next();
						if(mp.getChannel() != null)
						{
							if(mp.getValidFrom() <= getReport().getFromTime())
							{
								ret = mp.getChannel();
								break;
							}
						}
					}
				}
			}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        return ret;
    }

/*
 * liefert true, wenn alle Datenquellen des Messpunkts einen Zaehler haben
 */
public boolean isMeter(MeasurePos measurePos)
{
	// Starts false, so a measure position with no data sources is not treated as a meter.
	boolean ret = false;

	try
	{
		MPDataSource m;
		for(Iterator<MPDataSource> it = measurePos.mpDataSources().iterator(); it.hasNext();)
		{
			m = it.next();
			// One data source without a meter makes the result false regardless of the others,
			// e.g. meter, meter, none gives false.
			if(m.getMeter() == null)
			{
				ret = false;
				break;
			}else
			{
				ret = true;
			}
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}

	return ret;
}

    /*-----------------------------------------------------------------------------*/
    /**Method getMeasurePos
     *
     * @param source Datenquelle
     * @return Messpunkt mit Zaehlern oder null
     *
     */
    /*-----------------------------------------------------------------------------*/
    public MeasurePos getMeasurePos(TimeValueInterface source)
    {
    	// Channel sources and sources of other types always yield null here.
    	MeasurePos ret = null;
    	
    	try
    	{
			if(source instanceof MeasurePos)
			{
				ret = (MeasurePos) source;
				// Measure positions that are not fully metered are discarded, so the caller writes
				// no row for them.
				if(!isMeter(ret))
					ret = null;
			}else if(source instanceof StructureDataSource)
			{
				StructureDataSource structureDataSource =
					(StructureDataSource) source;

				if(structureDataSource.getMeasurePos() != null)
				{
					if(isMeter(structureDataSource.getMeasurePos()))
						ret = structureDataSource.getMeasurePos();
				}
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

    /*-----------------------------------------------------------------------------*/
    /**Method getSourceName
     * liefert den Importcode zurueck. Der Importcode resultiert aus dem OBIS in
     * einem Kanal.
     * Ist dieser leer, so wird der Zaehlername genommen (mit Trim) und wenn dann
     * immer nichts zur Stelle ist, dann wird der Name des Kanals genommen.
     * Bei anderen Quellen wird deren Name genommen.
     *
     * @param source TimeValueInterface
     * @return Importcode des Kanals
     *
     */
    /*-----------------------------------------------------------------------------*/
    public String getSourceName(TimeValueInterface source)
    {
        // Unlike the other lookups this method has no try block, so exceptions from the channel
        // getters reach the caller.
        String ret = null;

		if(source instanceof Channel)
		{
			Channel c = (Channel) source;
			// The length check runs before trimming, so an OBIS of only spaces passes and yields
			// an empty import code.
			if(c.getOBIS() != null && c.getOBIS().length()>0)
			{
				ret = c.getOBIS().trim();
			}else if(c.getMeterName() != null && c.getMeterName().length()>0)
			{
				ret = c.getMeterName().trim();
			}else
			{
				ret = c.getName();
			}
		}else
		{
			// For measure positions and structure sources the import code is simply the source
			// name.
			ret = source.getName();
		}

        return ret;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method getObjectList
     * liefert die Liste der TimeValueInterface-Objekte zurueck,
     * wobei die Objekte mit report.userObjects()
     * ermittelt werden
     *
     * @return Liste von Objekten
     *
     */
    /*-----------------------------------------------------------------------------*/
    public ArrayList<TimeValueInterface> getObjectList()
    {
        try
        {
            // Built only once; later changes to report.userObjects() are not picked up by this
            // instance.
            if(objectList == null)
            {
                objectList = new ArrayList<TimeValueInterface>();

                DBObject o;
                for(Iterator<DBObject> it = report.userObjects().iterator(); it.hasNext();)
                {
                    o = it.next();
                    // Objects of other types are dropped silently, keeping the original order of
                    // the rest.
                    if(o instanceof TimeValueInterface)
                        objectList.add((TimeValueInterface)o);
                }

            }
        }catch(Exception e)
        {
            // If iteration fails, the partly filled list is kept and reused on later calls.
            e.printStackTrace();
        }
        return objectList;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method getZaehlerNummer
     *
     * @param device Geraet
     * @return Zaehlername, sonst Name des Geraets
     *
     */
    /*-----------------------------------------------------------------------------*/
    public String getZaehlerNummer(Device device)
    {
        // Uses the meter name when it is non-empty, otherwise the device name.
        String ret = device.getMeterName();

        if(ret == null || ret.length() == 0)
            ret = device.getName();

        return ret;
    }

    public String getZaehlerNummer(MeasurePos measurePos)
    {
        // Measure positions without any metered data source keep their name as the number.
        String ret = measurePos.getName();

        try
        {
			MPDataSource m;
			for(Iterator<MPDataSource> it = measurePos.mpDataSources().iterator(); it.hasNext();)
			{
				m = it.next();
				// The loop has no break, so the last metered data source wins, e.g. meters A,
				// none, B give B's number.
				if(m.getMeter() != null)
				{
					ret = m.getMeter().getMeterNumber();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
        return ret;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method writeAll
     * schreibt den Report im CSV-Format
     *
     * @param fw Ziel der Ausgabe
     *
     */
    /*-----------------------------------------------------------------------------*/
    public void writeAll(Writer fw)
    {
        // Same row rules as writeAllPrint, written as semicolon-separated lines ending in ";" and
        // CRLF.
        try
        {
			setMax(getObjectList().size());
            int pos = 0;

            long from = report.getFromTime();
            long till = report.getTillTime();

            Channel channel = null;

            String medienZaehler = null;
            String importCode = null;

            String zaelerStandort = null;
            String zaelerNummer = null;

            String datumLetzteAblesung = null;
            String zaehlerStandLetzteAblesung = null;

            String datumJetzigeAblesung = null;
            String aktuellerZaehlerStand = null;

            String anmerkungen = "";

            TimeValue tvFrom = null;
            TimeValue tvTill = null;

			// Start marker padded with eight semicolons to the nine columns of the header.
			fw.write("Anfang;;;;;;;;\r\n");

			fw.write("Medienzähler;Importcode;Zählerstandort;Zählernummer;" +
					"Datum (letzte Ablesung);Zählerstand (letzte Ablesung);" +
					"Datum jetzige Ablesung;Aktueller Zählerstand;Anmerkungen;\r\n");

            boolean ok = false;
            TimeValueInterface source;
            MeasurePos measurePos = null;
            for(Iterator<TimeValueInterface> it = getObjectList().iterator(); it.hasNext();)
            {
                pos++;
                reportProgress(pos);

                source = it.next();
                ok = false;

                // Channel first, measure position second, exactly as in the HTML variant.
                channel = getChannel(source);

                if(channel != null)
                {
					anmerkungen = "";

                    tvFrom = channel.getMeterCount(from);
                    tvTill = channel.getMeterCount(till);

                    medienZaehler = getMedienZaehler(source);
                    importCode = getSourceName(source);
                    zaelerStandort = getZaehlerStandort(source);
                    zaelerNummer = getZaehlerNummer(channel.getDevice());

                    ok = true;
                } else
					{
						measurePos = getMeasurePos(source);
						if(measurePos != null)
						{
		                    tvFrom = measurePos.getMeterCount(from);
		                    tvTill = measurePos.getMeterCount(till);

		                    // A metered measure position missing either reading produces no row at
		                    // all, unlike a channel, which gets a remark.
		                    if(tvFrom != null && tvTill != null)
		                    {
		                    	anmerkungen = "";
		            			medienZaehler = getMedienZaehler(source);
		            			importCode = getSourceName(source);
		            			zaelerStandort = getZaehlerStandort(source);
		            			zaelerNummer = getZaehlerNummer(measurePos);

		            			ok = true;
							}
						}

					}


                if(ok)
                {
                    datumLetzteAblesung = "";
                    datumJetzigeAblesung = "";
                    // Both readings missing can only occur for channels; the row is still written
                    // with empty values.
                    if(tvFrom == null && tvTill == null)
                    {
                        zaehlerStandLetzteAblesung = "";
                        aktuellerZaehlerStand = "";
                        anmerkungen = "Keine Zählerstande für den Zeitraum";
                    } else
                    {
                        if(tvFrom != null)
                        {
                            datumLetzteAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvFrom.getTime());
							// Corrected value formatted with three decimals by FOFormat.
							zaehlerStandLetzteAblesung = FOFormat.formatNumber(tvFrom.getCorrectedValue(), 3);
                        } else
                        {
                            zaehlerStandLetzteAblesung = "";
                            anmerkungen =
                            		"Keine Daten für den " + Toolbox.getTimeString("dd.MM.yyyy",
													report.getFromTime());
                        }

                        if(tvTill != null)
                        {
                            datumJetzigeAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvTill.getTime());
							aktuellerZaehlerStand = FOFormat.formatNumber(tvTill.getCorrectedValue(), 3);
                        }
                        else
                        {
                            aktuellerZaehlerStand = "";
                            // Only one side can be missing here, so this remark never replaces the
                            // one set for the start date.
                            anmerkungen = "Keine Daten für den " + Toolbox.getTimeString(
                                    "dd.MM.yyyy", report.getTillTime());
                        }
                    }
                    // Values are concatenated as they are, so a semicolon inside a name would
                    // shift the following columns.
                    fw.write(medienZaehler + ";" +
                    		importCode + ";" +
                    		zaelerStandort + ";" +
                    		zaelerNummer + ";" +
                    		datumLetzteAblesung + ";" +
                    		zaehlerStandLetzteAblesung + ";" +
                    		datumJetzigeAblesung + ";" +
                    		aktuellerZaehlerStand + ";" +
                    		anmerkungen + ";" +
                    		 "\r\n");
                }
            }

            // End marker with the same nine-column padding as the start line.
            fw.write("Ende;;;;;;;;\r\n");


            fw.close();

            // Reached only when every write succeeded, so a failed run does not advance the
            // report's last time.
            report.setLastTime(till);
            report.store();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            addError(this, ex);
        }
    }

	public void executeDir()
	{
		// Only prints a stack trace; nothing else runs in this method.
		Thread.dumpStack();
	}
}
