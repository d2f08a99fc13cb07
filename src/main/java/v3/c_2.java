package v3;

import java.util.Set;

import x3.k_2;

/**
 * Implementations report a missing feature to h as a k_2 together with a feature set.
 */
public interface c_2 {

    Set b();

    void c(String principalName);

    int d();

    void e();

    boolean f();

    void h(k_2 ex, Set features);
}
