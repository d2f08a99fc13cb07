package app.listeners;

import c0.f_2;

/**
 * Mutable holder with public fields that default to null, null and false.
 */
public final class ItemState {
    public String label;
    public f_2 icon;
    public boolean enabled;
}
