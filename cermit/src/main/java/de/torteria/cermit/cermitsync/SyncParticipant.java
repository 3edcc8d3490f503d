/*
 * Joins a multicast group and runs two threads. A notify thread multicasts a heartbeat of the form
 * NOTIFY_MASTER#id or NOTIFY_SLAVE#id every 2000 ms and expires silent peers. A receive thread
 * parses incoming packets. Heartbeats refresh the masters and slaves maps of last-seen times and
 * fire join notifications; every other message goes to the subclass's onDataMessage. Sending,
 * parsing and map access are synchronized on the instance. Both threads start in the constructor,
 * and shutdown stops them.
 */
package de.torteria.cermit.cermitsync;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class SyncParticipant {
    protected MulticastSocket socket = null;
    /**
     * Volatile so that both loops see the false written by shutdown.
     */
    protected volatile boolean isRunning = true;
    protected final InetAddress bcaddress;
    final public static String MSG_NOTIFY_MASTER = "NOTIFY_MASTER";
    public final static String MSG_NOTIFY_SLAVE = "NOTIFY_SLAVE";
    public final static String MSG_EVENT_START = "EVENT_START";
    public final static String MSG_EVENT_STOP = "EVENT_STOP";
    private ISyncParticipantNotification syncParticipantNotification;
    /**
     * Used as a String.split regex; "#" has no special meaning there, so it splits literally.
     */
    protected final static String SEPARATOR_CHAR = "#";
    final public static int NOTIFY_INTERVAL_MS = 2000;
    final protected Thread notifyThread;

    protected boolean isMaster;
    final private Thread receiveThread;

    /**
     * Maps a peer id from a heartbeat to the time that heartbeat was last received.
     */
    protected Map<String, Calendar> masters = new HashMap<String, Calendar>();
    protected Map<String, Calendar> slaves = new HashMap<String, Calendar>();
    final private int port;

    /**
     * oldParticipant lets a role switch keep the peers already known: its maps are copied, and it
     * is not shut down here.
     */
    public SyncParticipant(boolean isMaster, String broadcastAddress, final int broadcastPort, SyncParticipant oldParticipant) throws IOException {
        // A fresh random id for each instance, so a rebuilt participant appears to the others as a
        // new peer.
        final String id = UUID.randomUUID().toString();

        bcaddress = InetAddress.getByName(broadcastAddress);

        socket = new MulticastSocket(broadcastPort);

        socket.joinGroup(bcaddress);
        port = broadcastPort;

        this.isMaster = isMaster;

        if(oldParticipant != null) {
            masters.putAll(oldParticipant.masters);
            slaves.putAll(oldParticipant.slaves);
        }

        final String name = isMaster
                ? "master"
                : "slave" + id;

        notifyThread = new Thread(name +"_notify") {
            @Override
            public void run() {
                // When shutdown interrupts the sleep, the exception is swallowed and the loop then
                // sees isRunning false and exits.
                while (isRunning) {
                    try {
                        String message = isMaster
                                ? MSG_NOTIFY_MASTER
                                : MSG_NOTIFY_SLAVE;
                        message += SEPARATOR_CHAR + id;

                        sendMessage(message);

                        // The check runs once per cycle, so a peer is dropped at the first check
                        // more than 4000 ms after its last heartbeat, i.e. within about 6000 ms.
                        checkParticipantStates();

                        Thread.sleep(SyncParticipant.NOTIFY_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        };

        receiveThread = new Thread(name+"_recv") {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        // A new 256-byte buffer for each packet; longer datagrams are truncated to
                        // it.
                        byte[] buf = new byte[256];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        handlePacket(packet);
                    } catch (IOException ex) {
                        // Closing the socket in shutdown makes receive throw SocketException,
                        // which is silenced; other I/O errors are printed and the loop continues.
                        if(!(ex instanceof SocketException))
                            ex.printStackTrace();
                    }
                }
            }
        };

        // receive thread start
        receiveThread.start();
        notifyThread.start();
    }

    protected synchronized void checkParticipantStates() {
        final long now = Calendar.getInstance().getTimeInMillis();
        final long maxTimeout = 2 * NOTIFY_INTERVAL_MS;

        // Expired ids are collected first so the maps are not modified while being iterated; the
        // value records which map the id came from.
        Map<String, Boolean> participantsToRemove = new HashMap<String, Boolean>();

        for(String key : masters.keySet()) {
            if(now - masters.get(key).getTimeInMillis() > maxTimeout) {
                participantsToRemove.put(key, true);
            }
        }

        for(String key : slaves.keySet()) {
            if(now - slaves.get(key).getTimeInMillis() > maxTimeout) {
                participantsToRemove.put(key, false);
            }
        }

        for(String key : participantsToRemove.keySet()) {
            boolean master = participantsToRemove.get(key);
            if(master)
                masters.remove(key);
            else
                slaves.remove(key);

            // Leave callbacks run while the instance lock is held.
            if(syncParticipantNotification != null)
                syncParticipantNotification.onSyncParticipantLeave(key, master);
        }
    }

    protected synchronized void sendMessage(String message) {
        // Encoded with the platform default charset.
        byte[] buf = message.getBytes();
        DatagramPacket packet = new DatagramPacket(buf, buf.length, bcaddress, port);
        try {
            socket.send(packet);
        } catch (IOException ex) {
           ex.printStackTrace();
        }
    }

    public synchronized int getNrOfSlaves() {
        return slaves.size();
    }

    public synchronized int getNrOfMasters() {
        return masters.size();
    }

    private synchronized void handlePacket(DatagramPacket packet) {
        byte[] data = packet.getData();
        // The whole buffer is decoded, not just getLength bytes; trim strips the trailing zero
        // bytes because they are below ' '.
        String message = new String(data).trim();
        // Example: "NOTIFY_SLAVE#abc" splits into ["NOTIFY_SLAVE", "abc"], which refreshes
        // slaves["abc"].
        String split[] = message.split(SEPARATOR_CHAR);
        String messageType = split[0].trim();
        if(messageType.equals(MSG_NOTIFY_MASTER) || messageType.equals(MSG_NOTIFY_SLAVE)) {
            String id = split[1];
            boolean isMaster = messageType.equals(MSG_NOTIFY_MASTER);

            Calendar oldValue = null;
            if(isMaster)
                oldValue = masters.put(id, Calendar.getInstance());
            else
                oldValue = slaves.put(id, Calendar.getInstance());

            // put returns null only for an id not yet present, so the join callback fires once per
            // peer until it expires; ids copied from oldParticipant do not fire again.
            if(oldValue == null && syncParticipantNotification != null)
                syncParticipantNotification.onNewSyncParticipant(id, isMaster);
        } else {
            // The subclass gets the full trimmed message, type included, and is called under the
            // lock.
            onDataMessage(message);
        }
    }

    protected abstract void onDataMessage(String message);

    /**
     * isRunning is cleared before the interrupts so that woken loops exit instead of iterating
     * again.
     */
    public synchronized void shutdown() throws IOException {
        isRunning = false;
        receiveThread.interrupt();
        notifyThread.interrupt();
        socket.leaveGroup(bcaddress);
        socket.close();
    }

    /**
     * Replays every currently known peer to the new listener so it starts with the full state; the
     * argument must not be null because the replay calls it directly.
     */
    public synchronized void setSyncParticipantNotification(ISyncParticipantNotification syncParticipantNotification) {
        this.syncParticipantNotification = syncParticipantNotification;
        for(String key : masters.keySet()) {
            syncParticipantNotification.onNewSyncParticipant(key, true);
        }

        for(String key : slaves.keySet()) {
            syncParticipantNotification.onNewSyncParticipant(key, false);
        }
    }
}
