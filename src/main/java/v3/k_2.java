package v3;

import u3.d_2;

/**
 * Unchecked, so it can leave methods that declare no exceptions.
 */
public final class k_2 extends UnsupportedOperationException {

    public final d_2 s;

    public k_2(d_2 feature) {
        this.s = feature;
    }

    /**
     * A null feature yields the text "Missing null".
     */
    @Override
    public final String getMessage() {
        return "Missing ".concat(String.valueOf(s));
    }
}
