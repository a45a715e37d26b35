package com.valvirel.watasiha.timereporter2;

/**
 * A pattern's name and id. toString gives the name, which is what spinners and dialogs show.
 */
public class PatternData {
    private final String name;
    private final int id;

    public PatternData(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
