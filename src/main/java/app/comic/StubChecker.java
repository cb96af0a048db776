/*
 * isSupported never returns; throw null raises a NullPointerException on each call.
 */
package app.comic;

public class StubChecker {

    public boolean isSupported() {
        throw null;
    }
}
