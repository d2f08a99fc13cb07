/*
 * Serializable memoizing Supplier that keeps its delegate for good and caches the first result
 * under double-checked locking. Because the cache fields are transient, a deserialized copy starts
 * uninitialized and calls the delegate again.
 */
package util;

import java.io.Serializable;

public final class MemoizingSupplier implements Supplier, Serializable {
    public final Supplier delegate;
    public transient volatile boolean initialized;
    public transient Object value;

    public MemoizingSupplier(Supplier delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    // If the delegate throws, nothing is cached and a later call retries.
                    Object obj = this.delegate.get();
                    this.value = obj;
                    // Set after value is stored, so other threads that read true also see the
                    // value.
                    this.initialized = true;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public String toString() {
        Object obj;
        // toString decides by the initialized flag, since delegate is never cleared here.
        if (this.initialized) {
            String valueText = String.valueOf(this.value);
            StringBuilder sb = new StringBuilder(valueText.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueText);
            sb.append(">");
            obj = sb.toString();
        } else {
            obj = this.delegate;
        }
        String description = String.valueOf(obj);
        StringBuilder sb = new StringBuilder(description.length() + 19);
        sb.append("Suppliers.memoize(");
        sb.append(description);
        sb.append(")");
        return sb.toString();
    }

}
