/*
 * Has a single value, so every install names internal memory.
 */
package net.quaritor.mobicontrol.appcontrol;

/**
 * Where an application is installed.
 */
public enum StorageType {
    INTERNAL_MEMORY
}
