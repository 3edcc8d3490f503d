package de.torteria.cermit.implementations;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.datastorage.DataStorer;
import de.torteria.cermit.messages.DataMessage;
import de.torteria.cermit.messages.DataMessageMulti;
import de.torteria.cermit.messages.DataMessageSingle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the measured data of the associated measurement device of a sensor unit into a CSV file.
 *
 */
public class DataToCsvFile extends DataStorer{

	private String path;
	private File file;
	
	@Override
	public void update(DataMessage dataMessage) {
		if (dataMessage instanceof DataMessageSingle) {
			writeDataToFile((DataMessageSingle) dataMessage);
		} else if (dataMessage instanceof DataMessageMulti) {
			for (DataMessageSingle msg : ((DataMessageMulti) dataMessage).getDataMessages()) {
				writeDataToFile(msg);
			}
		}
	}
	
	private void writeDataToFile(DataMessageSingle dataMessageSingle){
		String delimiter = ";";
		// Rows are written only for the associated sensor unit, compared by identity, and its
		// measurement device. Everything is dropped until initializeRecord sets the file.
		if (file == null || dataMessageSingle.getSensorUnit() != associatedSensorUnit || 
				dataMessageSingle.getMeasurementDeviceID() != associatedMeasurementDeviceID){
			return;
		}
		try (FileWriter writer = new FileWriter(file, true)) {
			// The file is opened in append mode and closed after each row, also when a write
			// fails, so earlier rows are kept and each row reaches the file before the next message.
			writer.write(dataMessageSingle.getTime() + delimiter);
			for (int j = 0; j < dataMessageSingle.getMetrics().length; j++){
				Integer metric = dataMessageSingle.getMetrics()[j];
				// A null metric leaves an empty field so the columns stay aligned. For example,
				// time 1000 with metrics 5, null, 7 gives 1000;5;;7;
				if (metric != null){
					writer.write(metric.toString());
				}
				writer.write(delimiter);
			}
			writer.append(System.getProperty("line.separator"));
		} catch (IOException e) {
			Controller.getInstance().getErrorCallback()
				.handleException(new CermitException(null, 
						"IOException occurred in DataToCsvFile. Measured data might not have been written.", e));
		}
	}
	
	public DataToCsvFile(SensorUnit associatedSensorUnit, int associatedMeasurementDeviceID) {
		super(associatedSensorUnit, associatedMeasurementDeviceID);
	}
	
	public String getPath() {
		return path;
	}

	@Override
	public void setAddress(String path) {
		this.path = path;
	}
	
	@Override
	public String initializeRecord(String path) {
		this.path = path;
		String fileName = "SU_" + associatedSensorUnit.toString() + " MD_" + getAssociatedMeasurementDeviceClone().getID() + ".csv";
		file = new File(path, fileName);
		return fileName;
	}

}
