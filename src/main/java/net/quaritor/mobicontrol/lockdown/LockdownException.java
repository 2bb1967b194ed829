/*
 * Checked failure raised when the lockdown state cannot be stored.
 */
package net.quaritor.mobicontrol.lockdown;

public class LockdownException extends Exception {
    public LockdownException(String message) {
        super(message);
    }
}
