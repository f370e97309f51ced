package com.rennovel.game;

/**
 * A player's score and name, for ranking the results.
 */
public final class ScoreEntry
{

	public int score;
	public String name;

	public ScoreEntry(int seat, int score, String name)
	{
		this.score = score;
		this.name = name;
	}

}
