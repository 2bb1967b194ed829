/*
 * Checked failure a bus listener may throw; BroadcastRegistry logs it and goes on.
 */
package net.quaritor.mobicontrol.broadcast;

public class BroadcastException extends Exception {
}
