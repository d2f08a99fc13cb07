/*
 * Declares one method, release, which takes an owner object and returns nothing.
 */
package locks;

public interface OwnerLock {
    void release(Object owner);
}
