package de.torteria.cermit.stubs;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.encoding.Encoder;
import de.torteria.cermit.exchangableinterface.IProtocolConstants;
import de.torteria.cermit.implementations.SensorUnitConfigurationFactory;
import de.torteria.cermit.messages.ChannelConfiguration;
import de.torteria.cermit.messages.MessageBuffer;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for a sensor unit device, so that the SDK runs without the hardware. It reads command
 * frames from one stream and writes its answers to another, in the frames of BackdoorCommProtocol
 * and Encoder. It holds one MPU9150 measurement device (id 1), a clock, a state and the records of
 * its offline measurements. One simulated unit per address lives across links: on a new link it is
 * CONFIGURING, or RESUMING when the last link ended during an offline measurement.
 */
public class SimulatedSensorUnit {
	private static final Map<String, SimulatedSensorUnit> UNITS = new LinkedHashMap<>();
	static {
		for (String[] unit : new String[][] { { "00:07:80:0F:5A:C3", "MeasurePI-7" }, { "00:07:80:0F:5A:C4", "MeasurePI-8" } }) {
			SimulatedSensorUnit su = new SimulatedSensorUnit(unit[0], unit[1]);
			UNITS.put(su.address.replaceAll(":", ""), su);
		}
	}
	private static final int MD_ID = 1;
	private static final long TOTAL_KBYTES = 1 << 20;

	private final String address;
	private final String name;
	private final long createdAt = System.currentTimeMillis();
	/** The protocol of the Controller, known once it is set up: taken when a link starts. */
	private IProtocolConstants pc;
	private final List<ChannelConfiguration> channelCfgs = SensorUnitConfigurationFactory
			.getMeasuremendDeviceConfiguration((char) SensorUnitConfigurationFactory.MD_TYPE_MPU9150).getChannelConfiguration();

	private StateSensorUnit state = StateSensorUnit.CONFIGURING;
	private int samplingRateHz = 100;
	/** Per channel: sampling rate factor, resolution, lower bound, upper bound, active (1 or 0). */
	private final int[][] channels = new int[channelCfgs.size()][];
	private int metricCount;
	private byte[] calibration = new byte[12];
	private boolean calibrated;
	private long clockOffset = -createdAt;
	private final Map<Integer, Record> records = new LinkedHashMap<>();
	private Record currentRecord;
	private boolean streaming;
	private long sampleCount;
	private double nextSampleDue;

	private volatile boolean answering = true;
	private final AtomicReference<Thread> link = new AtomicReference<>();
	private byte[] pending = new byte[0];

	private static class Record {
		final int masterId;
		final List<byte[]> samples = new ArrayList<>();

		Record(int masterId) {
			this.masterId = masterId;
		}
	}

	private SimulatedSensorUnit(String address, String name) {
		this.address = address;
		this.name = name;
		for (int i = 0; i < channels.length; i++) {
			ChannelConfiguration cfg = channelCfgs.get(i);
			channels[i] = new int[] { cfg.getAvailableSamplingRate().get(0), cfg.getAvailableResolution().get(0),
					cfg.getAvailableLowerBoundaries().get(0), cfg.getAvailableUpperBoundaries().get(0), 1 };
			metricCount += cfg.getMetrics().size();
		}
	}

	/** @return the simulated unit with this unique identifier (address without colons), or null */
	public static synchronized SimulatedSensorUnit get(String uniqueIdentifier) {
		return UNITS.get(uniqueIdentifier);
	}

	public static synchronized Collection<SimulatedSensorUnit> all() {
		return new ArrayList<>(UNITS.values());
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public boolean isLinked() {
		return link.get() != null;
	}

	/** While not answering, the unit drops every command it receives and sends nothing. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	/** Starts serving a new link; a link still open is closed first. */
	public void link(final InputStream in, final OutputStream out) {
		closeLink();
		pc = Controller.getInstance().getProtocolConstants();
		pending = new byte[0];
		answering = true;
		state = state == StateSensorUnit.OFFLINE_MEASURING_CONNECTED || state == StateSensorUnit.RESUMING
				? StateSensorUnit.RESUMING : StateSensorUnit.CONFIGURING;
		Thread t = new Thread("SimulatedSensorUnit " + name) {
			@Override
			public void run() {
				serve(in, out);
			}
		};
		t.setDaemon(true);
		link.set(t);
		t.start();
	}

	/** Ends the link, as the manager's disconnect or a lost radio link does; the unit keeps its data. */
	public void closeLink() {
		Thread t = link.getAndSet(null);
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void serve(InputStream in, OutputStream out) {
		try {
			while (link.get() == Thread.currentThread()) {
				int available = in.available();
				if (available > 0) {
					byte[] chunk = new byte[available];
					int n = in.read(chunk);
					if (answering)
						receive(Arrays.copyOf(chunk, n), out);
				} else if (isSampling() && System.currentTimeMillis() >= nextSampleDue) {
					sample(out);
				} else {
					Thread.sleep(1);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the manager's end of the link is gone
		}
		link.compareAndSet(Thread.currentThread(), null);
	}

	/** Collects bytes and handles every complete frame; a corrupt frame is skipped to the next start flag. */
	private void receive(byte[] chunk, OutputStream out) throws IOException {
		pending = Arrays.copyOf(pending, pending.length + chunk.length);
		System.arraycopy(chunk, 0, pending, pending.length - chunk.length, chunk.length);
		int head = pc.getMESSAGE_WRAPPING_HEAD_BYTES();
		int tail = pc.getMESSAGE_WRAPPING_TAIL_BYTES();
		while (pending.length >= head + tail) {
			int sizeIdx = pc.getPAYLOAD_SIZE_INDEX();
			int length = head + ((pending[sizeIdx] & 0xFF) | (pending[sizeIdx + 1] & 0xFF) << 8) + tail;
			if (pending[0] == pc.getSTART_FLAG() && pending.length < length)
				return;
			byte[] frame = Arrays.copyOf(pending, Math.min(length, pending.length));
			byte checksum = frame[frame.length - 2];
			frame[frame.length - 2] = 0;
			boolean valid = pending[0] == pc.getSTART_FLAG() && frame[frame.length - 1] == pc.getSTOP_FLAG()
					&& pc.getChecksumInstance().isChecksumCorrect(checksum, frame);
			pending = Arrays.copyOfRange(pending, valid ? length : 1, pending.length);
			if (valid)
				handle(frame[pc.getMESSAGE_TYPE_ID_INDEX()], Arrays.copyOfRange(frame, head, length - tail), out);
		}
	}

	private void handle(byte cmd, byte[] payload, OutputStream out) throws IOException {
		MessageBuffer in = MessageBuffer.wrap(payload);
		if (cmd == pc.getCMD_READ_STATE()) {
			send(out, pc.getEVT_SENSOR_UNIT_STATE(), new byte[] { (byte) state.ordinal() });
		} else if (cmd == pc.getCMD_READ_VERSION()) {
			MessageBuffer b = response(24);
			for (long v : new long[] { 1, 0x2a, 1, 0, 4, Long.parseLong(address.replaceAll(":", "").substring(6), 16) })
				b.putInt((int) v);
			send(out, pc.getRSP_VERSION(), b.array());
		} else if (cmd == pc.getCMD_READ_COMPLETE_CFG()) {
			MessageBuffer b = response(2 + 4 + 1 + 4 + 5 + 8 * channels.length);
			b.putChar((char) SensorUnitConfigurationFactory.SU_TYPE_MEASUREPI);
			b.putInt((int) freeKBytes());
			b.put((byte) state.ordinal());
			b.putInt(flags());
			b.put((byte) MD_ID);
			b.putChar((char) SensorUnitConfigurationFactory.MD_TYPE_MPU9150);
			putMdSettings(b);
			send(out, pc.getRSP_COMPLETE_CFG(), b.array());
		} else if (cmd == pc.getCMD_READ_MD_CFG()) {
			MessageBuffer b = response(3 + 8 * channels.length);
			b.put((byte) MD_ID);
			putMdSettings(b);
			send(out, pc.getRSP_MD_CFG(), b.array());
		} else if (cmd == pc.getCMD_WRITE_MD_CFG()) {
			in.get();
			samplingRateHz = in.getChar();
			for (int[] ch : channels) {
				ch[0] = in.getChar();
				ch[1] = in.get() & 0xFF;
				ch[2] = in.getShort();
				ch[3] = in.getShort();
				ch[4] = in.get() == pc.getBOOL_BYTE_TRUE() ? 1 : 0;
			}
			respond(out, cmd, true);
		} else if (cmd == pc.getCMD_ACCEPT_MD_CFG()) {
			respond(out, cmd, true);
			setState(out, StateSensorUnit.IDLE);
		} else if (cmd == pc.getCMD_READ_SU_FREE_SPACE()) {
			MessageBuffer b = response(4);
			b.putInt((int) freeKBytes());
			send(out, pc.getRSP_SU_FREE_SPACE(), b.array());
		} else if (cmd == pc.getCMD_CLEAR_SU_MEMORY()) {
			records.clear();
			send(out, pc.getRSP_SU_MEMORY_CLEARED(), response(0).array());
		} else if (cmd == pc.getCMD_CALIBRATE_MD()) {
			// the offsets of the acceleration axes are what the sensor reads now
			MessageBuffer cal = MessageBuffer.wrap(new byte[12]);
			for (int axis = 0; axis < 3; axis++)
				cal.putInt(value(axis));
			calibration = cal.array();
			calibrated = true;
			respond(out, cmd, true);
		} else if (cmd == pc.getCMD_READ_ALL_CALIBRATION_DATA()) {
			MessageBuffer b = response(2 + calibration.length);
			b.putChar((char) calibration.length);
			b.put(calibration);
			send(out, pc.getRSP_ALL_CALIBRATION_DATA(), b.array());
		} else if (cmd == pc.getCMD_SET_MD_CALIBRATION()) {
			calibration = Arrays.copyOfRange(payload, 1, payload.length);
			respond(out, cmd, true);
		} else if (cmd == pc.getCMD_START_MEASUREMENT()) {
			int masterId = in.getInt();
			int recordId = in.getInt();
			MeasurementType type = MeasurementType.values()[in.get()];
			streaming = type != MeasurementType.OFFLINE;
			currentRecord = null;
			if (type != MeasurementType.ONLINE) {
				currentRecord = new Record(masterId);
				records.put(recordId, currentRecord);
			}
			respond(out, cmd, true);
			startSampling();
			setState(out, currentRecord == null ? StateSensorUnit.MEASURING : StateSensorUnit.OFFLINE_MEASURING_CONNECTED);
		} else if (cmd == pc.getCMD_STOP_MEASUREMENT()) {
			respond(out, cmd, true);
			setState(out, StateSensorUnit.IDLE);
		} else if (cmd == pc.getCMD_REQUEST_RECORD_LIST()) {
			MessageBuffer b = response(12 * records.size());
			for (Map.Entry<Integer, Record> r : records.entrySet()) {
				b.putInt(r.getKey());
				b.putInt(r.getValue().samples.size());
				b.putInt(r.getValue().masterId);
			}
			send(out, pc.getRSP_RECORD_LIST(), b.array());
		} else if (cmd == pc.getCMD_REQUEST_OFFLINE_DATA()) {
			Record record = records.get(in.getInt());
			respond(out, cmd, record != null);
			if (record != null) {
				setState(out, StateSensorUnit.TRANSMITTING_OFFLINE_DATA);
				for (byte[] sample : record.samples)
					send(out, pc.getDATA_MESSAGE_SINGLE(), sample);
				setState(out, StateSensorUnit.IDLE);
			}
		} else if (cmd == pc.getCMD_DELETE_OFFLINE_DATA()) {
			respond(out, cmd, records.remove(in.getInt()) != null);
		} else if (cmd == pc.getCMD_READ_STATE_FLAGS()) {
			MessageBuffer b = response(4);
			b.putInt(flags());
			send(out, pc.getRSP_STATE_FLAGS(), b.array());
		} else if (cmd == pc.getCMD_READ_SU_TIME()) {
			MessageBuffer b = response(4);
			b.putInt((int) clock(System.currentTimeMillis()));
			send(out, pc.getRSP_SU_TIME(), b.array());
		} else if (cmd == pc.getCMD_SET_SU_TIME()) {
			clockOffset = in.getUnsignedLong() - System.currentTimeMillis();
			respond(out, cmd, true);
		} else if (cmd == pc.getCMD_READ_SU_BATTERY_State()) {
			// drains one percent a minute, from full when the unit was made
			long percent = Math.max(0, 100 - (System.currentTimeMillis() - createdAt) / 60000);
			send(out, pc.getEVT_BATTERY_STATE(), new byte[] { (byte) percent, 0 });
		} else if (cmd == pc.getCMD_KEEP_ALIVE()) {
			send(out, pc.getRSP_KEEP_ALIVE(), response(0).array());
		} else if (cmd == pc.getCMD_DO_RESUME()) {
			boolean resumable = state == StateSensorUnit.RESUMING && currentRecord != null
					&& currentRecord.masterId == in.getInt();
			respond(out, cmd, resumable);
			if (resumable) {
				startSampling();
				setState(out, StateSensorUnit.OFFLINE_MEASURING_CONNECTED);
			}
		} else {
			// TRIGGER_NOTIFICATION, SLEEP, RESET and DISCONNECT
			respond(out, cmd, true);
		}
	}

	private MessageBuffer response(int size) {
		MessageBuffer b = MessageBuffer.wrap(new byte[2 + size]);
		b.put((byte) 0);
		b.put((byte) 0);
		return b;
	}

	/** A plain response: the 2-byte header alone, code 0 for OK and 1 for an error. */
	private void respond(OutputStream out, byte cmd, boolean ok) throws IOException {
		send(out, (byte) (cmd + pc.get_RESPONSE_OFFSET()), new byte[] { (byte) (ok ? 0 : 1), 0 });
	}

	private void send(OutputStream out, byte type, byte[] payload) throws IOException {
		if (!answering)
			return;
		out.write(Encoder.wrapMessage(payload, type));
		out.flush();
	}

	private void setState(OutputStream out, StateSensorUnit newState) throws IOException {
		if (state != newState) {
			state = newState;
			send(out, pc.getEVT_SENSOR_UNIT_STATE(), new byte[] { (byte) state.ordinal() });
		}
	}

	private void putMdSettings(MessageBuffer b) {
		b.putChar((char) samplingRateHz);
		for (int[] ch : channels) {
			b.putChar((char) ch[0]);
			b.put((byte) ch[1]);
			b.putShort((short) ch[2]);
			b.putShort((short) ch[3]);
			b.put(ch[4] == 1 ? pc.getBOOL_BYTE_TRUE() : pc.getBOOL_BYTE_FALSE());
		}
	}

	private int flags() {
		return (calibrated ? 0x01 : 0) | 0x02 | (records.isEmpty() ? 0 : 0x04);
	}

	private long freeKBytes() {
		long used = 0;
		for (Record r : records.values())
			for (byte[] s : r.samples)
				used += s.length;
		return TOTAL_KBYTES - (used + 1023) / 1024;
	}

	private long clock(long localMillis) {
		return (localMillis + clockOffset) & 0xFFFFFFFFL;
	}

	private boolean isSampling() {
		return state == StateSensorUnit.MEASURING || state == StateSensorUnit.OFFLINE_MEASURING_CONNECTED;
	}

	private void startSampling() {
		nextSampleDue = System.currentTimeMillis();
	}

	/** Raw value of metric <code>metric</code> in the current sample: never 0, within a short. */
	private int value(int metric) {
		return (int) ((sampleCount * 37 + (metric + 1) * 1000) % 30000);
	}

	/** Takes the sample that is due, with its due time as time stamp, and streams or keeps it. */
	private void sample(OutputStream out) throws IOException {
		MessageBuffer b = MessageBuffer.wrap(new byte[5 + 2 * metricCount]);
		b.put((byte) MD_ID);
		b.putInt((int) clock(Math.round(nextSampleDue)));
		for (int m = 0; m < metricCount; m++)
			b.putShort((short) value(m));
		sampleCount++;
		nextSampleDue += 1000.0 / samplingRateHz;
		if (currentRecord != null)
			currentRecord.samples.add(b.array());
		if (streaming)
			send(out, pc.getDATA_MESSAGE_SINGLE(), b.array());
	}
}
