package com.rennovel.game;

import javax.microedition.lcdui.game.TiledLayer;

import unnamed.AppContext;

/**
 * A player's details from the INFO reply, shown on a card. The constructor does not set card, so
 * it stays null until assigned.
 */
public final class PlayerInfo
{
public TiledLayer card;

public AppContext owner;
public String name = "";
public int level = 0;
public int coins;
public int exp;
public int gender;

public PlayerInfo(AppContext owner, String name, int level, int coins, int exp, int gender, int freq)
{
    this.owner = owner;
    this.name = name;
    this.level = level;
    this.coins = coins;
    this.exp = exp;
    this.gender = gender;
}

}
