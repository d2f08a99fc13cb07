/*
 * Plain mutable holder for a label, an icon and an enabled flag.
 */
package app.listeners;

import androidx.core.graphics.drawable.IconCompat;

public final class ItemState {
    public String label;
    public IconCompat icon;
    public boolean enabled;
}
