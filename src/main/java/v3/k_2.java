/*
 * Unsupported-operation exception that carries the Feature it reports as missing.
 */
package v3;

import com.google.android.gms.common.Feature;

public final class k_2 extends UnsupportedOperationException {

    public final Feature s;

    public k_2(Feature feature) {
        this.s = feature;
    }

    @Override
    public final String getMessage() {
        // Gives "Missing " followed by the feature's string form, or "Missing null" when it is
        // absent.
        return "Missing ".concat(String.valueOf(s));
    }
}
