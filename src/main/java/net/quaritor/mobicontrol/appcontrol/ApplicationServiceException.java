/*
 * Checked wrapper for a failure of the enterprise API, with that failure as its cause.
 */
package net.quaritor.mobicontrol.appcontrol;

public class ApplicationServiceException extends Exception {
    public ApplicationServiceException(Throwable cause) {
        super(cause);
    }
}
