/*
 * Stand-in for the outside charset detector reached under the obfuscated name org.a.a.c: feed it
 * bytes, end the data, read the detected charset's name. Hands on to juniversalchardet.
 */
package org.a.a;

import org.mozilla.universalchardet.UniversalDetector;

public final class c {
    private final UniversalDetector detector = new UniversalDetector();

    /** Feeds the first length bytes. */
    public void a(byte[] data, int length) {
        detector.handleData(data, 0, length);
    }

    /** Ends the data. */
    public void b() {
        detector.dataEnd();
    }

    /** The detected charset's name, or null when none was found. */
    public String a() {
        return detector.getDetectedCharset();
    }
}
