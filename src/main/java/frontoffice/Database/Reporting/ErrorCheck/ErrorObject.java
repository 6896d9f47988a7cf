/*
 * Pairs a database object with an error message and works out a display name for it from the
 * object's kind. Channels get a device prefix. Measure positions get a net, structure or address
 * prefix, checked in that order. Structure data sources get a structure prefix. Any other object
 * uses its own name.
 */
package frontoffice.Database.Reporting.ErrorCheck;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Structure.StructureDataSource;

public class ErrorObject {
	String name=null;
	DBObject object=null;
	String errorText=null;

	public ErrorObject(DBObject object,String errorText) {
		this.object=object;
		this.errorText=errorText;
		if(object instanceof Channel) {
			Channel channel=(Channel)object;
			name=channel.getDevice().getName()+"/"+channel.getName();
		} else if(object instanceof MeasurePos) {
			MeasurePos measurePos=(MeasurePos)object;
			if(measurePos.getNet()!=null) {
				// getNet() and getStructure() are joined through string concatenation, so their
				// string form is what appears in the name.
				name=measurePos.getNet()+"/"+measurePos.getName();
			} else if(measurePos.getStructure()!=null) {
				name=measurePos.getStructure().getName()+"/"+measurePos.getName();
			} else if(measurePos.getAddress()!=null) {
				name=measurePos.getAddress().getName()+"/"+measurePos.getName();
			}
		} else if(object instanceof StructureDataSource) {
			StructureDataSource dataSource=(StructureDataSource)object;
			name=dataSource.getStructure()+"/"+dataSource.getName();
		}
		// This also covers a measure position that has no net, structure or address. A null object
		// reaches this line and throws a NullPointerException.
		if(name==null) {
			name=object.getName();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DBObject getObject() {
		return object;
	}

	public void setObject(DBObject object) {
		this.object = object;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
