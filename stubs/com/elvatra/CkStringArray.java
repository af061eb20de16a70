/*
 * Stand-in for the com.elvatra mail library's string list (the library's native part can't be
 * had): the members that Imap and Pop call. Files hold one string a line.
 */
package com.elvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CkStringArray {
    private final List<String> strings = new ArrayList<>();

    public void Append(String str) {
        strings.add(str);
    }

    public boolean Contains(String str) {
        return strings.contains(str);
    }

    public int get_Count() {
        return strings.size();
    }

    public String getString(int index) {
        return strings.get(index);
    }

    public boolean LoadFromFile(String path) {
        try {
            strings.addAll(Files.readAllLines(Paths.get(path)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean SaveToFile(String path) {
        try {
            Files.write(Paths.get(path), strings);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
