package de.torteria.cermit.commandinterface;

import de.torteria.cermit.messages.ResponseMessage;

/**
 * A Future which awaits the response from a synchronized call. 
 */
public class ResponseFuture {
	private ResponseMessage responseMsg = null;
	private boolean isFinished = false;
	
	/**
	 * Waits until a ResponseMessage is put with the onResponse method. Returns
	 * the response message.
	 * @return The response message object.
	 */
	public synchronized ResponseMessage waitFor() {
		
		// The flag covers a response that arrived before waitFor was called; without it the caller
		// would wait for a notify that has already happened.
		while(!isFinished) {
			try	{
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		// Null means the call timed out, or the wait was interrupted before any response arrived;
		// an interrupted caller keeps its interrupt flag.
		return responseMsg;
	}
	
	/**
	 * Method for the sychronized call to notify the received ResponseMessage.
	 * A thread waiting in waitFor() will continue.
	 * @param responseMsg The ResponseMessage to be sent.
	 */
	public synchronized void onResponse(ResponseMessage responseMsg) {
        finished(responseMsg);
    }

	/**
	 * Method for the sychronized call to notify that no ResponseMessage was 
	 * received due to a timeout. A thread waiting in waitFor() will 
	 * continue.
	 * @param messageTypeID The remote command type ID.
	 * @param msg Byte array containing the command arguments.
	 */
    public synchronized void onTimeout(byte messageTypeID, byte[] msg)  {
        // The type ID and arguments are not used; a timeout is reported as a null response.
        finished(null);
    }

    /**
     * Internal finished method which will be called during onResponse or 
     * onTimeout.
     * @param responseMsg null if no ResponseMessage was received due to a
     * 					  timeout, the received ResponseMessage otherwise.
     */
    private void finished(ResponseMessage responseMsg) {
		this.responseMsg = responseMsg;
		isFinished = true;
		notify();
	}
}
