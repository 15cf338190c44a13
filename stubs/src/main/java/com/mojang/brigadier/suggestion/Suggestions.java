// Stand-in for Brigadier's class com.mojang.brigadier.suggestion.Suggestions: the texts a suggestion provider offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
