/*
 * Turns numeric type codes, passed as char, into configuration objects for sensor units and their
 * measurement devices. getSensorUnitConfiguration pairs a unit code with a display name.
 * getMeasuremendDeviceConfiguration sends a device code to a private builder, which assembles
 * ChannelConfiguration entries and a list of integers into a MeasurementDeviceConfiguration. Both
 * public methods return null for codes they do not recognise. Every builder call constructs new
 * objects, so there is no shared state and no required call order.
 */
package de.torteria.cermit.implementations;

import de.torteria.cermit.messages.ChannelConfiguration;
import de.torteria.cermit.messages.MeasurementDeviceConfiguration;
import de.torteria.cermit.messages.SensorUnitConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only static members, so callers use the class directly without an instance.
 */
public class SensorUnitConfigurationFactory {
    /* sensor unit types */
    public static final int SU_TYPE_SINGLE_PTK = 1;
    /**
     * 1234 and 1235 do not fit in a byte but lie within char's 0..65535 range, so they remain
     * valid case labels in the char switches below.
     */
    public static final int SU_TYPE_MEASUREPI = 1234;
    public static final int SU_TYPE_MEASUREPI_2 = 1235;
    /**
     * Unit codes must stay distinct, because a duplicate value would make two case labels in the
     * same switch collide and fail to compile.
     */
    public static final int SU_TYPE_MEASUREPI_CAM = 2;
    /* measurement device types */
    public static final int MD_TYPE_MPU9150 = 0x01;
    /**
     * Device codes use a separate numbering and may overlap unit codes, because they are switched
     * on in a different method.
     */
    public static final int MD_TYPE_MPU9150PLUSF = 0x02;
    public static final int MD_TYPE_SC16IS740 = 0x03;
    public static final int MD_TYPE_KINECT = 0x04;
    public static final int MD_TYPE_MPU9250 = 0x05;
    public static final int MD_TYPE_BMP280 = 0x06;

    /**
     * A case matches when the char's numeric value equals a constant: code 1235 yields "MeasurePI
     * 2.0", while code 3 matches nothing and leaves the name null.
     */
    public static SensorUnitConfiguration getSensorUnitConfiguration(char suConfigCode) {
        String suTypeName = null;
        switch(suConfigCode) {
            case SU_TYPE_SINGLE_PTK:
                suTypeName = "Single PTK Sensor";
                break;
            case SU_TYPE_MEASUREPI:
                suTypeName = "MeasurePI";
                break;
            case SU_TYPE_MEASUREPI_2:
                suTypeName = "MeasurePI 2.0";
                break;
            case SU_TYPE_MEASUREPI_CAM:
                suTypeName = "MeasurePI Cam";
                break;
        }
        // null is the only signal of an unknown unit code, so callers must check for it before
        // use.
        if(suTypeName==null) return null;


        return new SensorUnitConfiguration(suConfigCode, suTypeName);
    }

    /**
     * Each case returns a freshly built configuration, so callers never receive the same instance
     * twice; codes such as 0 or 0x07 fall through to null.
     */
    public static MeasurementDeviceConfiguration getMeasuremendDeviceConfiguration(char mdTypeCode) {
        switch(mdTypeCode) {
            case MD_TYPE_MPU9150:
                return getMDConfigMPU9150();
            case MD_TYPE_MPU9150PLUSF:
                return getMDConfigMPU9150PlusF();
            case MD_TYPE_SC16IS740:
                return getMDConfigSC16IS740();
            case MD_TYPE_KINECT:
                return getMDConfigKinect();
            case MD_TYPE_MPU9250:
                return getMDConfigMPU9250();
            case MD_TYPE_BMP280:
                return getMDConfigBMP280();
        }
        return null;
    }
    /**
     * Combines the MPU9150 channels with the single SC16IS740 channel into one device description.
     */
    private static MeasurementDeviceConfiguration getMDConfigMPU9150PlusF() {
        MeasurementDeviceConfiguration mdConfigMPU9150 = getMDConfigMPU9150();
        // The list comes from a configuration built just above, so appending to it cannot leak
        // into any other caller's result.
        List<ChannelConfiguration> channelConfig = mdConfigMPU9150.getChannelConfiguration();
        MeasurementDeviceConfiguration mdConfigForce = getMDConfigSC16IS740();
        // Index 0 is the only channel the SC16IS740 builder creates, so this relies on the force
        // channel staying first in that list.
        channelConfig.add(mdConfigForce.getChannelConfiguration().get(0));
        // The channel order becomes acceleration, angular rate, magnetic field, temperature,
        // force, which is five entries; the integer list is 10,100,200, the SC16IS740 values
        // rather than MPU9150's 50,100,200.
        return new MeasurementDeviceConfiguration("MPU9150PlusF",
                new ArrayList<>(channelConfig),
                new ArrayList<>(Arrays.asList(10,100,200)));
    }

    /**
     * Builds three three-axis channels ("X","Y","Z") and a one-component "Theta" temperature
     * channel. In each channel the sixth and seventh lists mirror each other index by index: -2
     * pairs with 2 and -16 with 16; -250 pairs with 250 and -2000 with 2000. The magnetic field
     * channel gives 13 as its only bit count, where the others give 16.
     */
    private static MeasurementDeviceConfiguration getMDConfigMPU9150() {
        /* acceleration */
        ChannelConfiguration acceleration = new ChannelConfiguration("acceleration",
                "g",
                new ArrayList<String>(Arrays.asList("X", "Y", "Z")),
                true,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList(-2, -4, -8, -16)),
                new ArrayList<Integer>(Arrays.asList(2,4,8,16)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);
        /* angular rate */
        ChannelConfiguration angularRate = new ChannelConfiguration("angular rate",
                "deg/s",
                new ArrayList<String>(Arrays.asList("X", "Y", "Z")),
                true,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList(-250, -500, -1000, -2000)),
                new ArrayList<Integer>(Arrays.asList(250,500,1000,2000)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);
        /* magnetic field */
        ChannelConfiguration magneticField = new ChannelConfiguration("magnetic field",
                "µT",
                new ArrayList<String>(Arrays.asList("X", "Y", "Z")),
                true,
                new ArrayList<Integer>(Arrays.asList(13)),  // 13 bits only
                new ArrayList<Integer>(Arrays.asList(-1229)),
                new ArrayList<Integer>(Arrays.asList(1229)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);
        /* temperature */
        ChannelConfiguration temperature = new ChannelConfiguration("temperature",
                "celsius",
                new ArrayList<String>(Arrays.asList("Theta")),
                true,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList((-100))),
                new ArrayList<Integer>(Arrays.asList((100))),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);

        // Channel order here is the order consumers see, and getMDConfigMPU9150PlusF appends after
        // the temperature entry.
        return new MeasurementDeviceConfiguration("MPU9150",
                new ArrayList<>(Arrays.asList(acceleration, angularRate, magneticField, temperature)),
                new ArrayList<>(Arrays.asList(50,100,200)));
    }

    /**
     * The fourth argument is false here, while every MPU9150 channel passes true; the lower
     * bound's magnitude, 20127, exceeds the upper bound, 20126, by one.
     */
    private static MeasurementDeviceConfiguration getMDConfigSC16IS740() {
                /* force */
        ChannelConfiguration force = new ChannelConfiguration("force",
                "N",
                new ArrayList<String>(Arrays.asList("F")),
                false,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList(-20127)),
                new ArrayList<Integer>(Arrays.asList(20126)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);

        // Keep force at index 0, because getMDConfigMPU9150PlusF takes element 0 of this list.
        return new MeasurementDeviceConfiguration("SC16IS740",
                new ArrayList<>(Arrays.asList(force)),
                new ArrayList<>(Arrays.asList(10,100,200)));
    }

    /**
     * Builds two channels from identical arguments, each with the single component "ms" and 0 for
     * both bounds, so the two entries differ only as separate objects.
     */
    private static MeasurementDeviceConfiguration getMDConfigKinect() {
        /* RGB */
        ChannelConfiguration RGB = new ChannelConfiguration("timestamp",
                "ms",
                new ArrayList<String>(Arrays.asList("ms")),
                false,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);
        /* Depth */
        ChannelConfiguration Depth = new ChannelConfiguration("timestamp",
                "ms",
                new ArrayList<String>(Arrays.asList("ms")),
                false,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("")),
                false,
                true);

        // The list holds two entries, with the one built first placed first.
        return new MeasurementDeviceConfiguration("Kinect",
                new ArrayList<>(Arrays.asList(RGB, Depth)),
                new ArrayList<>(Arrays.asList(10,100,200)));
    }

    /**
     * Same four-channel layout as the MPU9150 builder, with these differences: acceleration and
     * angular rate carry "offset cancellation" instead of an empty string. The magnetic field
     * offers 14 or 16 bits, mirrored bounds of -4912 and 4912, and two text entries. Temperature
     * passes an empty string list rather than a list holding "".
     */
    private static MeasurementDeviceConfiguration getMDConfigMPU9250() {
        /* acceleration */
        ChannelConfiguration acceleration = new ChannelConfiguration("acceleration",
        "g",
            new ArrayList<String>(Arrays.asList("X", "Y", "Z")),
            true,
            new ArrayList<Integer>(Arrays.asList(16)),
            new ArrayList<Integer>(Arrays.asList(-2, -4, -8, -16)),
            new ArrayList<Integer>(Arrays.asList(2,4,8,16)),
            new ArrayList<Integer>(Arrays.asList(0)),
            new ArrayList<String>(Arrays.asList("offset cancellation")),
            false,
            true);
        /* angular rate */
        ChannelConfiguration angularRate = new ChannelConfiguration("angular rate",
        "deg/s",
            new ArrayList<String>(Arrays.asList("X", "Y", "Z")),
            true,
            new ArrayList<Integer>(Arrays.asList(16)),
            new ArrayList<Integer>(Arrays.asList(-250, -500, -1000, -2000)),
            new ArrayList<Integer>(Arrays.asList(250,500,1000,2000)),
            new ArrayList<Integer>(Arrays.asList(0)),
            new ArrayList<String>(Arrays.asList("offset cancellation")),
            false,
            true);
        /* magnetic field */
        ChannelConfiguration magneticField = new ChannelConfiguration("magnetic field",
        "µT",
            new ArrayList<String>(Arrays.asList("X", "Y", "Z")),
            true,
            new ArrayList<Integer>(Arrays.asList(14, 16)),  // 14 or 16 bits
            new ArrayList<Integer>(Arrays.asList(-4912)),
            new ArrayList<Integer>(Arrays.asList(4912)),
            new ArrayList<Integer>(Arrays.asList(0)),
            new ArrayList<String>(Arrays.asList("sensitivity adjustment", "offset cancellation")),
            false,
            true);
        /* temperature */
        ChannelConfiguration temperature = new ChannelConfiguration("temperature",
        "celsius",
            new ArrayList<String>(Arrays.asList("Theta")),
            true,
            new ArrayList<Integer>(Arrays.asList(16)),
            new ArrayList<Integer>(Arrays.asList((-100))),
            new ArrayList<Integer>(Arrays.asList((100))),
            new ArrayList<Integer>(Arrays.asList(0)),
            new ArrayList<String>(),
            false,
            true);

        // Same integer list, 50,100,200, as the MPU9150 builder, so the two devices differ only in
        // their channel contents.
        return new MeasurementDeviceConfiguration("MPU9250",
            new ArrayList<>(Arrays.asList(acceleration, angularRate, magneticField, temperature)),
            new ArrayList<>(Arrays.asList(50,100,200)));
    }

    /**
     * Builds two raw channels: pressure is split into "MSB" and "LSB" components, and temperature
     * has one "Theta" component. Both run from 0 to 65535, the largest value 16 bits hold, which
     * matches their 16-bit count; the fourth argument is false for both.
     */
    private static MeasurementDeviceConfiguration getMDConfigBMP280() {
        /* preasure */
        ChannelConfiguration preasure = new ChannelConfiguration("preasure_raw",
                "raw preasure",
                new ArrayList<String>(Arrays.asList("MSB", "LSB")),
                false,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<Integer>(Arrays.asList(65535)),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(Arrays.asList("calibration values")),
                false,
                true);
        /* temperature */
        ChannelConfiguration temperature = new ChannelConfiguration("temperature_raw",
                "raw",
                new ArrayList<String>(Arrays.asList("Theta")),
                false,
                new ArrayList<Integer>(Arrays.asList(16)),
                new ArrayList<Integer>(Arrays.asList((0))),
                new ArrayList<Integer>(Arrays.asList((65535))),
                new ArrayList<Integer>(Arrays.asList(0)),
                new ArrayList<String>(),
                false,
                true);

        // Unlike the other builders, this integer list has a single value, 26, rather than three.
        return new MeasurementDeviceConfiguration("BMP280",
                new ArrayList<>(Arrays.asList(preasure, temperature)),
                new ArrayList<>(Arrays.asList(26)));
    }

}
