/*
 * Static guards that throw IllegalStateException or IllegalArgumentException with the given
 * message when a condition is false, and do nothing when it holds.
 */
package net.quaritor.mobicontrol.util;

public final class Preconditions {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Preconditions() {
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
