package de.torteria.cermit.commandinterface;

import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;

public class CermitException extends Exception {
    private Exception originalException;
    private final IDeviceDescriptor deviceDescriptor;

    /**
     * Creates a new Exception instance, containing all the necessary information.
     *
     * @param devDesc: Device descriptor of the sensor unit, on which the exception occured. Null if it cannot be specified.
     * @param detailMessage: For the use from a "throw new" statement.
     * @param originalException: If there already was an exception or its still possible that the error source is more specific than this method, another exception can be specified.
     */
    public CermitException(IDeviceDescriptor devDesc, String detailMessage, Exception originalException) {
        super(detailMessage);
        deviceDescriptor = devDesc;
        if (originalException == null) {
            this.originalException = new Exception();
        } else {
            this.originalException = originalException;
        }
    }

    public Exception getOriginalException() {
        return originalException;
    }

    public IDeviceDescriptor getDeviceDescriptor() {
        return deviceDescriptor;
    }

    public String toString() {
        String devDescPart = "";
        if (deviceDescriptor != null) {
            devDescPart = "[" + deviceDescriptor + "]";
        }
        return super.toString() + ": " + devDescPart + originalException.toString();
    }
}
