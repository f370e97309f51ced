package com.rennovel.game;

/**
 * Holder of a notice id and its text.
 */
public final class Notice
{

	public int id;
	public String text;

	public Notice(int code, int id, String text)
	{
		this.id = id;
		this.text = text;
	}

}
