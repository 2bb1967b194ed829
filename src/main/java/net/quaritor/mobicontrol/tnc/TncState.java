/*
 * Enumerates the T&C states. NONE is what TncStorage falls back to when nothing has been stored.
 */
package net.quaritor.mobicontrol.tnc;

/**
 * Where the device stands on the server's terms and conditions (T&C).
 */
public enum TncState {
    NONE,
    FIRST_ENROLLMENT_TC_REJECTED
}
