/*
 * Stand-in for the com.elvatra mail library's mailbox list: the folder names an IMAP server
 * listed.
 */
package com.elvatra;

import java.util.ArrayList;
import java.util.List;

public class CkMailboxes {
    final List<String> names = new ArrayList<>();

    public int get_Count() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }
}
