// Stand-in for RxHttp's rxhttp.wrapper.cahce.CacheMode (library not served here; the package name is
// spelled as the library spells it). Only the mode this project sets.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Ask the network first; when it fails, answer with the last good response of the same request. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
