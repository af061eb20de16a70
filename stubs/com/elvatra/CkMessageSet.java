/*
 * Stand-in for the com.elvatra mail library's message set: message ids, either UIDs or sequence
 * numbers.
 */
package com.elvatra;

import java.util.ArrayList;
import java.util.List;

public class CkMessageSet {
    final List<Integer> ids = new ArrayList<>();
    final boolean hasUids;

    CkMessageSet(boolean hasUids) {
        this.hasUids = hasUids;
    }

    public int get_Count() {
        return ids.size();
    }

    public int GetId(int index) {
        return ids.get(index);
    }
}
