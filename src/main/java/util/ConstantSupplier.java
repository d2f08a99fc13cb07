/*
 * Supplier that returns the one value given at construction on every call. Equality compares
 * values with Objects.equals, and the hash is Arrays.hashCode of a one-element array.
 */
package util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public final class ConstantSupplier implements Supplier, Serializable {
    public final Object value;

    public ConstantSupplier(Object obj) {
        this.value = obj;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ConstantSupplier) {
            return Objects.equals(this.value, ((ConstantSupplier) obj).value);
        }
        return false;
    }

    @Override
    public Object get() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 31 + the value's hash, so a value hashing to 5 gives 36 and null
        // gives 31.
        return Arrays.hashCode(new Object[]{this.value});
    }

    @Override
    public String toString() {
        String valueOf = String.valueOf(this.value);
        // 22 is the length of the fixed text around the value, 21 characters before and 1 after.
        StringBuilder sb = new StringBuilder(valueOf.length() + 22);
        sb.append("Suppliers.ofInstance(");
        sb.append(valueOf);
        sb.append(")");
        return sb.toString();
    }

}
