package com.rennovel.game;

/**
 * Keeps the three strings as passed, nulls included.
 */
public final class TextEntry
{
public String label;
public String hint;
public String detail;

public TextEntry(int type, String label, String hint, String detail, int boxWidth, int boxHeight)
{
    this.label = label;
    this.hint = hint;
    this.detail = detail;
}

}
