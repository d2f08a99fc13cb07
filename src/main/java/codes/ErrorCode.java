/*
 * Enumeration holding a single error code constant.
 */
package codes;

public enum ErrorCode {
    INVALID_PAYLOD
}
