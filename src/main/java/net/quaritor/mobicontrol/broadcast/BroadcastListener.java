/*
 * Implemented by bus listeners; receive runs on the thread that delivers the message.
 */
package net.quaritor.mobicontrol.broadcast;

public interface BroadcastListener {
    void receive(BroadcastMessage message) throws BroadcastException;
}
