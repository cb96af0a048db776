/*
 * An immutable holder of the one url that a load fetches.
 */
package app.comic;

/**
 * What an ImageAction loads: an http(s) url or an android.resource url.
 */
final class ImageRequest {
    final String url;

    ImageRequest(String url) {
        this.url = url;
    }
}
