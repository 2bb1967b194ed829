package net.quaritor.mobicontrol.migration;

/**
 * Bound by MigrationModule; nothing here calls it yet.
 */
public class MigrationManager {
}
