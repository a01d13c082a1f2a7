/*
 * Host part for runs under Robolectric (README.md, "Stand-ins"): a device's SearchManager lists the
 * searchables in global search (none here); Robolectric's answers null.
 */
package stubs.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

@Implements(SearchManager.class)
public class ShadowGlobalSearch extends ShadowSearchManager {
    /**
     * Always an empty list; on a device, SearchManager lists the searchables that take part in
     * global search.
     */
    @Implementation
    protected List<SearchableInfo> getSearchablesInGlobalSearch() {
        return new ArrayList<>();
    }
}
