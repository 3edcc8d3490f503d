package de.torteria.cermit.measurementreader;

import de.torteria.cermit.configuration.measurement.XChannelConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementDeviceConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementSetup;
import de.torteria.cermit.configuration.measurement.XSensorUnitConfiguration;
import de.torteria.cermit.configuration.sensors.Assignment;
import de.torteria.cermit.configuration.sensors.XSensorSetup;
import de.torteria.cermit.measurementreader.textheader.TXTHeaderParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used to parse measurement files and associate extracted data with given configuration class.
 * To get unscaled data use {@link #getUnscaledData(int, int) }. 
 * To get scaled data use {@link #getData(int suIdx, int mdId) }.
 * To get setup specific data use:
 * <ul>
 * <li>{@link #getSetup() } for bundled setup of sensorsetup and measurement setup,
 * <li>{@link #getTags() } for the list of measurement tags
 * </ul>
 *
 */
public class MeasurementReader {
	
	/**
	 * The folder scanned for measurement CSV files; setup supplies the unit and device
	 * configurations.
	 */
	private File path = null;
	private XMeasurementSetup setup = null;
	
	private static final String HEADER_FILENAME_TXT = "header.txt";
	private static final String HEADER_FILENAME_XML = "header.xml";
	
	/**
	 * These are the candidates for the CSV column separator; when a line contains both, the later
	 * entry (';') is chosen.
	 */
	private static final String[] possibleColumnSeparators = new String[] { "\t", ";"};
	
	public MeasurementReader(File path, XMeasurementSetup setup) {
		this.path = path;
		this.setup = setup;
	}
	
	/**
	 * Reads given <code>path</code> and init MeasurementReader with the header information ({@link #HEADER_FILENAME_TXT},
	 * {@link #HEADER_FILENAME_XML}). If neither of the header files are parsable for a setup an Exception is thrown.
	 * @param pathStr path to the measurement folder where the header and measurement files are stored
	 * @return MeasurementReader which handles the I/O and represents the parsed data in form of two-dimensional arrays (see {@link #getData(int, int)})
	 * @throws Exception if error occurs
	 */
	public static MeasurementReader initMeasurement(String pathStr) throws Exception {
		File path = new File(pathStr);
		if(!path.exists())
			throw new RuntimeException("Path '" + pathStr + "' not found!");
		
		//try to create setup from header.xml
		File xmlHeaderFile = new File(pathStr + File.separator + HEADER_FILENAME_XML);
		if(xmlHeaderFile.exists()){
			try {
				XMeasurementSetup setup = XMeasurementSetup.read(xmlHeaderFile.getAbsolutePath());
				return new MeasurementReader(path, setup);
			} catch(Exception ex) {
				System.err.println("IOException occured while parsing header from " + xmlHeaderFile);
				System.err.println(ex.toString());
				throw ex;
			}
		}
		
		File headerFile = new File(pathStr + File.separator + HEADER_FILENAME_TXT);
		if(!headerFile.exists())
			throw new RuntimeException("No parsable header file found!");
		try {
			XMeasurementSetup configuration = TXTHeaderParser.parseFromHeader(headerFile);
			return new MeasurementReader(path, configuration);
		}
		catch(Exception ex) {
			System.err.println("IOException occured while parsing header from " + headerFile);
			System.err.println(ex.toString());
			throw ex;
		}		
	}
	
	/**
	 * @return the current measurement setup
	 */
	public XMeasurementSetup getSetup() {
		return setup;
	}
	
	/**
	 * @param suIdx index of the sensorunit in list of sensorunits
	 * @param mdId id of the measurement device
	 * @return The scaled data, the first column contains the timestamp, all following columns contains scaled values
	 * @throws FileNotFoundException rethrows the <code>FileNotFoundException</code> occured while parsing the measurement file
	 * @throws IOException rethrows the <code>IOException</code> occured while parsing the measurement file
	 */
	public double[][] getData(int suIdx, int mdId) throws FileNotFoundException, IOException {
		// An out-of-range suIdx throws from the list; an unknown mdId returns null instead.
		XSensorUnitConfiguration su = setup.getSuConfigurations().get(suIdx);
		XMeasurementDeviceConfiguration md = su.getMeasurementDeviceByID(mdId);
		if(md == null)
			return null;
				
		List<XChannelConfiguration> channels = md.getChannels();
		List<Integer> lower = new LinkedList<>();
		List<Integer> upper = new LinkedList<>();
		List<Integer> resolutions = new LinkedList<>();
		List<Boolean> signedValues = new LinkedList<>();
		// Channel parameters are repeated once per metric, so entry k describes data column k+1
		// (column 0 is the timestamp).
		for(XChannelConfiguration c : channels) {
			for(int i = 0; i < c.getMetrics().size(); i++) {
				lower.add(c.getRangeBoundaryLower());
				upper.add(c.getRangeBoundaryUpper());
				resolutions.add(c.getResolution());
				signedValues.add(c.isSigned());
			}
		}
		
		long[][] data = getUnscaledData(suIdx, mdId);
		
		if(data == null)
			return null;
		
		// Requires at least one row, since the width is taken from the first.
		double[][] scaledData = new double[data.length][data[0].length];
		
		
		for(int i = 0; i < data.length; i++) {
			//copy timestamps
			scaledData[i][0] = data[i][0];
			
			for(int j = 1; j < data[i].length; j++) {
				double val = data[i][j];
				double lb = lower.get(j - 1);
				double ub = upper.get(j - 1);
				// One step is (ub-lb)/(2^resolution-1); for example lb=0, ub=10, resolution=8
				// gives 10/255, so a raw 255 becomes 10.0.
				double scaledVal = (ub-lb) / (Math.pow(2, resolutions.get(j - 1)) - 1) * val;
				
				// Unsigned values are offset by the lower bound: with lb=-5, ub=5, resolution=8 a
				// raw 0 becomes -5.0 and 255 becomes 5.0. Signed raw values are only multiplied by
				// the step.
				if(signedValues.get(j-1) == false)
					scaledVal += lb;
				
				scaledData[i][j] = scaledVal;
			}
		}
		return scaledData;
	}
	
	/**
	 * Tests if a device descriptor with a specific unique identifer exists in the current list of configured device
	 * descriptors.
	 * @param suUniqueIdentifier search for the identifer <code>suUniqueIdentifier</code> in
	 * {@link XSensorSetup#getSensorUnitDescriptors()}
	 * @return index of device descriptor with <code>suUniqueIdentifier</code>, -1 if no sensorsetup is defined or
	 * no descriptor is defined with the <code>suUniqueIdentifier</code>
	 */
	public int findSUIdx(String suUniqueIdentifier) {
		// Returns -1 without a sensor setup, the same as for an unknown identifier.
		XSensorSetup sensorSetup = this.setup.getSensorSetup();
		if(sensorSetup== null)
			return -1;
		return sensorSetup.findSUIdx(suUniqueIdentifier);
	}
	
	/**
	 * Tests if a tag <code>tag</code> exists in the tags of the measurement setup {@link #getSetup()}.
	 * @param tag tag name to search for
	 * @return true if the tagname <code>tag</code> is contained in the list, false otherwise
	 */
	public boolean hasTag(String tag) {
		return setup.hasTag(tag);
	}
	
	/**
	 * @return a list of defined strings of measurement tags
	 */
	public List<String> getTags() {
		return setup.getTags();
	}
	
	/**
	 * Searches the sensor units of the assigned sensorsetup for Assignments which have the same name as <code>assignmentStr</code>.
	 * @param assignmentStr name of the assignment to be searched
	 * @return {@link Assignment} if a assignment is found, null if no assignment is found or sensorsetup is not defined
	 */
	public Assignment findAssignment(String assignmentStr) {
		XSensorSetup sensorSetup = this.setup.getSensorSetup();
		if(sensorSetup== null)
			return null;
		return sensorSetup.findAssignment(assignmentStr);
	}
	
	/**
	 * @param suUniqueIdentifier unique identifier of the sensorunit as string
	 * @param mdId id of the measurement device
	 * @return The unscaled data, the first column contains the timestamp, all following columns contains measured values
	 * @throws FileNotFoundException rethrows the <code>FileNotFoundException</code> occured while parsing the measurement file
	 * @throws IOException rethrows the <code>IOException</code> occured while parsing the measurement file
	 */
	public long[][] getUnscaledData(String suUniqueIdentifier, int mdId) throws FileNotFoundException, IOException,
																		IllegalStateException {
		// Uses the descriptor's position in the sensor setup as the index into the setup's sensor
		// unit configurations.
		int suIdx = findSUIdx(suUniqueIdentifier);
		
		if(suIdx >= 0)
			return getUnscaledData(suIdx, mdId);
		else
			throw new RuntimeException("No sensor unit found for unique identifier" + suUniqueIdentifier + "!");
	}
	
	/**
	 * @param suIdx index of the sensorunit in list of sensorunits
	 * @param mdId id of the measurement device
	 * @return The unscaled data, the first column contains the timestamp, all following columns contains measured values
	 * @throws FileNotFoundException rethrows the <code>FileNotFoundException</code> occured while parsing the measurement file
	 * @throws IOException rethrows the <code>IOException</code> occured while parsing the measurement file
	 */
	public long[][] getUnscaledData(int suIdx, int mdId) throws FileNotFoundException, IOException,
																		IllegalStateException {
		File[] filesList = path.listFiles();
		long[][] data = null;
		
		//determine identifier for referenced sensorunit: the last 4 characters of the id if it has no ':'
		//separated parts, otherwise the last two ':'-separated parts concatenated
		XSensorUnitConfiguration su = setup.getSuConfigurations().get(suIdx);
		String uuid = su.getId();
		String[] idParts = uuid.split(":");
		String suffix = "";
		// For example, id "ab:cd:ef" gives suffix "cdef" and id "12345678" gives "5678". Ids
		// without ':' need at least 4 characters, or substring throws.
		if(idParts.length < 2)
			suffix = uuid.substring(uuid.length() - 4, uuid.length());
		else
			suffix = idParts[idParts.length - 2] + idParts[idParts.length - 1];
		
		// A file matches when its name contains <name>_<suffix> and ends with MD_<mdId>.csv; if
		// several match, the last one in listing order is returned.
		String suNamePart = su.getName() + "_" +  suffix;
		String endFilePart = "MD_" + mdId + ".csv";
		
		//find identifier in files list and parse its contents for prepared long[][] array
		for(File f : filesList) {
			String fname = f.getName();
			if(fname.contains(suNamePart) && fname.endsWith(endFilePart)) {
				//first parse file rows and columns, then parse content to long[][]
				BufferedReader reader = new BufferedReader(new FileReader(f));
				int rowCount = 0;
				int colCount = 0;
				String line = null;
				String columnSeparator = null;
				try {
					// The first pass only counts non-empty rows, takes the column count from the
					// first one and picks the separator, so the array can be sized before parsing.
					while((line = reader.readLine()) != null) {
						if(line.isEmpty())
							continue;
						if(columnSeparator == null) {
							for(String sep : possibleColumnSeparators) {
								if(line.contains(sep)) {
									columnSeparator = sep;
								}
							}
							if(columnSeparator == null)
								throw new IllegalStateException("No column separator found in row: " + line);
						}
						rowCount++;
						if(colCount == 0) {
							String colums[] = line.split(columnSeparator);
							colCount = colums.length;
						}
					}
				} finally {
					// Closed in finally so a separator error does not leave the file open.
					reader.close();
				}
				// Every row must have at most colCount values and every value must parse as a
				// long, or the second pass throws.
				data = new long[rowCount][colCount];
				reader = new BufferedReader(new FileReader(f));
				int rowIdx = 0;
				try {
					while((line = reader.readLine()) != null) {
						// Empty lines are skipped in both passes so row indices stay within
						// rowCount.
						if(line.isEmpty())
							continue;
						String colums[] = line.split(columnSeparator);
						int colIdx = 0;
						for(String c : colums) {
							data[rowIdx][colIdx] = Long.parseLong(c);
							colIdx++;
						}
						rowIdx++;
					}
				} finally {
					reader.close();
				}
			}
		}
		
		// Throws instead of returning null when no file matches.
		if(data == null)
			throw new RuntimeException("No file found for sensor unit index " + suIdx + " and MD ID " + mdId + "! (No "
					+ "file name contains '" + suNamePart + "' and '" + endFilePart + "')");
		return data;
	}
}
