/*
 * Wraps a Kotlin one-argument function as a lifecycle Observer, so each onChanged value is passed
 * straight to that function. Equality and hashing are delegated to the wrapped function, so two
 * wrappers around the same function compare equal. The kind field selects a branch in each method,
 * but every branch in the shown code does the same thing.
 */
package ui;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class DelegatingObserver implements Observer, FunctionAdapter {
    public final int kind;
    /**
     * The function called on every change and returned as the delegate; it is assigned once in the
     * constructor.
     */
    public final Function1 observer;

    public DelegatingObserver(int kind, Function1 function1) {
        this.kind = kind;
        // Each of the four branches makes the same assignment, so kind is recorded but does not
        // change what is stored.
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
    public final void onChanged(Object obj) {
        int kind = this.kind;
        Function1 function1 = this.observer;
        // All cases, including the default for kind values other than 0 to 2, forward the value
        // unchanged to the wrapped function.
        switch (kind) {
            case 0:
                function1.invoke(obj);
                return;
            case 1:
                function1.invoke(obj);
                return;
            case 2:
                function1.invoke(obj);
                return;
            default:
                function1.invoke(obj);
                return;
        }
    }

    @Override
    public final Function getFunctionDelegate() {
        return observer;
    }

    @Override
    public final boolean equals(Object obj) {
        Function1 function1 = this.observer;
        int kind = this.kind;
        boolean result = false;
        // Every branch returns false unless obj is both an Observer and a FunctionAdapter.
        // Otherwise it compares the wrapped functions with Intrinsics.areEqual, which treats two
        // nulls as equal.
        switch (kind) {
            case 0:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                return Intrinsics.areEqual(function1, ((DelegatingObserver) obj).observer);
            case 1:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                return Intrinsics.areEqual(function1, ((DelegatingObserver) obj).observer);
            case 2:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                return Intrinsics.areEqual(function1, ((DelegatingObserver) obj).observer);
            default:
                if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
                    result = Intrinsics.areEqual(function1, ((DelegatingObserver) obj).observer);
                }
                return result;
        }
    }

    @Override
    public final int hashCode() {
        int kind = this.kind;
        Function1 function1 = this.observer;
        // Case 0 breaks out to the same return as the other cases, so the hash is always the
        // wrapped function's hash, consistent with equals.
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
