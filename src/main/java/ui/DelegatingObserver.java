package ui;

import androidx.lifecycle.b0_2;

import m6.i0_2;
import y7.l_2;
import z7.f_2;

/**
 * Forwards every value to observer. All four kinds store, forward, compare and hash alike; kind
 * only picks the branch.
 */
public final class DelegatingObserver implements b0_2, f_2 {
    public final int kind;
    public final l_2 observer;

    public DelegatingObserver(int kind, l_2 function1) {
        this.kind = kind;
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    this.observer = function1;
                } else {
                    this.observer = function1;
                }
            } else {
                this.observer = function1;
            }
        } else {
            this.observer = function1;
        }
    }

    @Override
    public final void a(Object obj) {
        int kind = this.kind;
        l_2 function1 = this.observer;
        switch (kind) {
            case 0:
                function1.k(obj);
                return;
            case 1:
                function1.k(obj);
                return;
            case 2:
                function1.k(obj);
                return;
            default:
                function1.k(obj);
                return;
        }
    }

    /**
     * Two instances are equal when their observer functions are, whatever their kind.
     */
    @Override
    public final boolean equals(Object obj) {
        l_2 function1 = this.observer;
        int kind = this.kind;
        boolean result = false;
        switch (kind) {
            case 0:
                if (!(obj instanceof b0_2) || !(obj instanceof f_2)) {
                    return false;
                }
                return i0_2.b(function1, ((DelegatingObserver) obj).observer);
            case 1:
                if (!(obj instanceof b0_2) || !(obj instanceof f_2)) {
                    return false;
                }
                return i0_2.b(function1, ((DelegatingObserver) obj).observer);
            case 2:
                if (!(obj instanceof b0_2) || !(obj instanceof f_2)) {
                    return false;
                }
                return i0_2.b(function1, ((DelegatingObserver) obj).observer);
            default:
                if ((obj instanceof b0_2) && (obj instanceof f_2)) {
                    result = i0_2.b(function1, ((DelegatingObserver) obj).observer);
                }
                return result;
        }
    }

    @Override
    public final int hashCode() {
        // The hash depends only on observer, matching equals, which ignores kind.
        int kind = this.kind;
        l_2 function1 = this.observer;
        switch (kind) {
            case 0:
                break;
            case 1:
                return function1.hashCode();
            case 2:
                return function1.hashCode();
            default:
                return function1.hashCode();
        }
        return function1.hashCode();
    }
}
