/*
 * Carries a count, a name and an ErrorCode reason in final fields, each set once by the
 * constructor.
 */
package uploads;

import codes.ErrorCode;

public final class Payload {
    public final long count;
    public final String name;
    public final ErrorCode reason;

    public Payload(long count, String name, ErrorCode reason) {
        this.count = count;
        this.name = name;
        this.reason = reason;
    }
}
