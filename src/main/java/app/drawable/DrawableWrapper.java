/*
 * A Drawable that forwards drawing, bounds, state, level, tint and visibility to one wrapped
 * Drawable, and registers itself as that drawable's callback. Invalidate and schedule requests
 * from the wrapped drawable are raised again on the wrapper, so whatever hosts the wrapper sees
 * them. Subclasses can change drawing, state, visibility, intrinsic size and hotspot, because
 * those overrides are not final.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Implements a Drawable whose all operations are dispatched to a wrapped Drawable.
 */
public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * May be null after construction, but most overrides call it directly, so it must be set
     * before they run.
     */
    public Drawable wrapped;

    /**
     * Construtor de Drawable Wrapper.
     * @param wrapped o {@link Drawable} envolvido; pode ser {@code null}.
     */
    public DrawableWrapper(Drawable wrapped) {
        // Detaches any drawable already held before taking the new one, so that drawable no longer
        // reports to this wrapper.
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }
        this.wrapped = wrapped;
        if (wrapped != null) {
            // Registering this wrapper as the callback sends the wrapped drawable's invalidate and
            // schedule calls to the three methods below.
            wrapped.setCallback(this);
        }
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        // The request is raised on the wrapper, whose own callback reaches the host; the who
        // argument is ignored.
        this.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        this.scheduleSelf(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        this.unscheduleSelf(what);
    }

    @Override
    public void draw(Canvas canvas) {
        this.wrapped.draw(canvas);
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        // Keeps the wrapped bounds equal to the wrapper's, so it draws into the same rectangle.
        this.wrapped.setBounds(bounds);
    }

    @Override
    public final int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }

    @Override
    public final boolean getPadding(Rect padding) {
        return this.wrapped.getPadding(padding);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return this.wrapped.setState(stateSet);
    }

    @Override
    public final int[] getState() {
        return this.wrapped.getState();
    }

    @Override
    public final Region getTransparentRegion() {
        return this.wrapped.getTransparentRegion();
    }

    @Override
    public final Drawable getCurrent() {
        return this.wrapped.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Because || short-circuits, the wrapped drawable is told only when the wrapper's own
        // visibility did not change. The result is true if either of them changed.
        return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.wrapped.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        this.wrapped.setColorFilter(cf);
    }

    @Override
    public final void setDither(boolean dither) {
        this.wrapped.setDither(dither);
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        this.wrapped.setFilterBitmap(filter);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.wrapped.getIntrinsicHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return this.wrapped.getMinimumWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return this.wrapped.getMinimumHeight();
    }

    @Override
    public final boolean isStateful() {
        return this.wrapped.isStateful();
    }

    @Override
    public final boolean onLevelChange(int level) {
        // A level change is passed on with setLevel, and the result reports whether the wrapped
        // drawable changed.
        return this.wrapped.setLevel(level);
    }

    @Override
    public final void setAutoMirrored(boolean mirrored) {
        // DrawableCompat covers platform versions that lack mirroring, hotspot and tint methods.
        DrawableCompat.setAutoMirrored(this.wrapped, mirrored);
    }

    @Override
    public final boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.wrapped);
    }

    @Override
    public final void jumpToCurrentState() {
        this.wrapped.jumpToCurrentState();
    }

    @Override
    public final void setChangingConfigurations(int configs) {
        this.wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.wrapped, left, top, right, bottom);
    }

    @Override
    public final void setTint(int tintColor) {
        // Tint goes only to the wrapped drawable; the wrapper keeps no tint state of its own.
        DrawableCompat.setTint(this.wrapped, tintColor);
    }

    @Override
    public final void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(this.wrapped, tint);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(this.wrapped, tintMode);
    }

    @Override
    public final int getOpacity() {
        return this.wrapped.getOpacity();
    }
}
