package v3;

import java.util.Set;

import com.google.android.gms.common.internal.IAccountAccessor;

/**
 * Implementations receive an account accessor together with a scope set in h.
 */
public interface c_2 {

    Set b();

    void c(String principalName);

    int d();

    void e();

    boolean f();

    void h(IAccountAccessor accountAccessor, Set scopes);
}
