package util;

/**
 * Optional that always holds a value, so isPresent is always true and get returns it.
 */
public final class PresentOptional extends Optional {
    public final Object value;

    public PresentOptional(Object obj) {
        this.value = obj;
    }

    @Override
    public Object get() {
        return this.value;
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PresentOptional) {
            PresentOptional other = (PresentOptional) obj;
            // Equal only to another PresentOptional whose value is equal by its own equals method.
            return this.value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The value's hash is shifted by a fixed constant.
        return this.value.hashCode() + 1502476572;
    }

    @Override
    public String toString() {
        String valueOf = String.valueOf(this.value);
        // 13 is the length of the fixed text: "Optional.of(" plus ")".
        StringBuilder sb = new StringBuilder(valueOf.length() + 13);
        sb.append("Optional.of(");
        sb.append(valueOf);
        sb.append(")");
        return sb.toString();
    }
}
