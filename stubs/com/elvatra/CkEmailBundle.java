/*
 * Stand-in for the com.elvatra mail library's list of mails.
 */
package com.elvatra;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CkEmailBundle {
    private final List<CkEmail> emails = new ArrayList<>();

    public void AddEmail(CkEmail email) {
        emails.add(email);
    }

    public int get_MessageCount() {
        return emails.size();
    }

    public CkEmail GetEmail(int index) {
        return emails.get(index);
    }

    public void SortByDate(boolean ascending) {
        Comparator<CkEmail> byDate = Comparator.comparingLong(CkEmail::sentTime);
        emails.sort(ascending ? byDate : byDate.reversed());
    }
}
