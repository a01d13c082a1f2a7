/*
 * Wraps one public, mutable Vector of strings, which starts empty.
 */
package app.request.params;

import java.util.Vector;

public class StringList {
    public Vector<String> values = new Vector<String>();
}
