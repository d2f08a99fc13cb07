/*
 * Lazily calls a delegate Supplier once and caches its result, using double-checked locking on
 * volatile fields. After the first successful call the delegate is dropped and only the cached
 * value remains, which toString then reports.
 */
package util;

import java.util.Objects;

public final class MemoizedSupplier implements Supplier {
    /**
     * Must be set before the first get; a null delegate there throws NullPointerException.
     */
    public volatile Supplier delegate;
    public volatile boolean initialized;
    public Object value;

    @Override
    public Object get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    Supplier supplier = this.delegate;
                    Objects.requireNonNull(supplier);
                    // If the delegate throws, initialized stays false, so the next get tries
                    // again.
                    Object obj = supplier.get();
                    this.value = obj;
                    // The volatile write comes after value is stored, so a thread that sees true
                    // also sees the value.
                    this.initialized = true;
                    // Releasing the delegate lets it be collected and tells toString to describe
                    // the cached value.
                    this.delegate = null;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public String toString() {
        Object obj = this.delegate;
        if (obj == null) {
            String valueOf = String.valueOf(this.value);
            StringBuilder sb = new StringBuilder(valueOf.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueOf);
            sb.append(">");
            obj = sb.toString();
        }
        String description = String.valueOf(obj);
        StringBuilder sb = new StringBuilder(description.length() + 19);
        sb.append("Suppliers.memoize(");
        sb.append(description);
        sb.append(")");
        return sb.toString();
    }

}
