package v3;

import android.os.Looper;

import com.google.android.gms.internal.measurement.m4_2;

import z6.d_2;

/**
 * Holds one shared default instance built once when the class loads.
 */
public final class e_2 {

    public static final e_2 b;
    public final d_2 a;

    static {
        // Defaults are filled in only for builder fields that are still null.
        m4_2 builder = new m4_2(28);
        if (((d_2) builder.t) == null) {
            builder.t = new d_2(29, null);
        }
        if (((Looper) builder.u) == null) {
            builder.u = Looper.getMainLooper();
        }
        b = new e_2((d_2) builder.t, (Looper) builder.u);
    }

    /**
     * Only the executor is stored; the looper argument is not kept.
     */
    public e_2(d_2 executorService, Looper looper) {
        this.a = executorService;
    }
}
