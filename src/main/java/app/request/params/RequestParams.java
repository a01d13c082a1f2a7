/*
 * Public mutable holder: a hash map from each key to a vector of its values, plus vectors of keys,
 * names and files.
 */
package app.request.params;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RequestParams {
    public Map<String, Vector<String>> valuesByKey = new HashMap<>();
    public Vector<String> keys = new Vector<>();
    public Vector<String> names = new Vector<>();
    public Vector<String> files = new Vector<>();
}
