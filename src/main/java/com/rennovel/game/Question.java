/*
 * Parses an '&'-separated record into a Question and accepts two field layouts.
 */
package com.rennovel.game;

import unnamed.BitmapFont;

public final class Question {
    public static int questionIndex;
    public String label;
    public String region;
    public String key;
    public String server;
    public String value;
    public int priority;

    private Question(String label, String server, String region, String key, String value, int priority) {
        this.label = label;
        this.server = server;
        this.region = region;
        this.key = key;
        this.value = value;
        this.priority = priority;
    }

    /**
     * With old, fields 0-4 are label, server, region, key and value, and field 5 is the priority.
     * Otherwise field 0 goes to the static questionIndex, fields 1-5 are the strings in that
     * order, and priority is 0. split drops empty fields, so an empty one shifts the rest, and
     * fewer than six fields throw.
     */
    public static Question parse(String data, boolean old) {
        String[] fields = BitmapFont.split(data, '&');
        String v[] = fields;
        int i = (old ? Integer.parseInt(v[5]) : 0);
        // the newer layout carries a leading number before the five strings
        if (!old) {
            questionIndex = Integer.parseInt(v[0]);
        }
        return old ? new Question(v[0], v[1], v[2], v[3], v[4], i) : new Question(v[1], v[2], v[3], v[4], v[5], i);
    }
}
