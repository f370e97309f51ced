package com.rennovel.game;

import javax.microedition.lcdui.game.TiledLayer;

import unnamed.AppContext;

/**
 * Plain holder. The constructor does not set layer, so it stays null until assigned.
 */
public final class SlotCell
{
public TiledLayer layer;

public AppContext target;
public String text = "";
public int kind = 0;
public int column;
public int row;
public int count;

public SlotCell(AppContext target, String text, int kind, int column, int row, int count, int freq)
{
    this.target = target;
    this.text = text;
    this.kind = kind;
    this.column = column;
    this.row = row;
    this.count = count;
}

}
