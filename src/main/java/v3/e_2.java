package v3;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

/**
 * Holds one shared default instance built once when the class loads.
 */
public final class e_2 {

    public static final e_2 b;
    public final StatusExceptionMapper a;

    static {
        // Defaults are filled in only for builder fields that are still null.
        GoogleApi.Settings settings = new GoogleApi.Settings.Builder().build();
        b = new e_2(settings.zaa, settings.zab);
    }

    /**
     * Only the mapper is stored; the looper argument is not kept.
     */
    public e_2(StatusExceptionMapper mapper, Looper looper) {
        this.a = mapper;
    }
}
