/*
 * A one-method interface for work that begins when start is called.
 */
package app.comic;

/**
 * Something that loads in the background once started.
 */
public interface Loader {
    void start();
}
