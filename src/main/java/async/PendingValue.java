/*
 * Contract for something that reports its completed value as an Object.
 */
package async;

public interface PendingValue {
    Object completedValue();
}
