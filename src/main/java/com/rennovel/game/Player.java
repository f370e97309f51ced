package com.rennovel.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BitmapFont;
import unnamed.QuizScreen;

/**
 * Holds one seat's player data and draws it each frame. getRank turns money into a rank from 0 to
 * 9, and that rank picks the avatar images. lastTier detects a rank change so the avatar frame can
 * reset. paint, paintScoreChange and updateCardFlicker advance their timers by PiPoGame.frameDelay
 * on each call, so they are meant to run once per frame. setSize must come before setLocation,
 * because placement uses width. updateScoreView resets the rising score text before
 * paintScoreChange animates it.
 */
public final class Player
{
	public Player()
	{
		frame = 1;
		rank = -1;
		lastTier = -1;
		// Ten answer slots, each set to 2 in the loop below. rank and lastTier start at -1 as "not
		// yet set"; money starts at 0, so the first avatar uses rank 0.
		answers = new int[10];
		chatText = "";

		cardTickSprite = SpriteLoader.tickReadySprite();
		emotionSprite = SpriteLoader.emotionSprite();
		sprite =
			SpriteLoader.avatarSprite(
				getRank(money),
				group,
				0);

		scoreSprite = SpriteLoader.tickViewSprite();

		for (int i = 0; i < answers.length; i++)
			 answers[i] = 2;

	}

	/**
	 * The avatar image is fetched three times with the same arguments, for the image, its width
	 * and its height. This makes each frame the size of the whole image.
	 */
	public final void setFrame(int frameNo)
	{
		frame = frameNo;
		sprite.setImage(
			SpriteLoader.avatarImage(
				getRank(money),
				group,
				frameNo),
			SpriteLoader
				.avatarImage(
					getRank(money),
					group,
					frameNo)
				.getWidth(),
			SpriteLoader
				.avatarImage(getRank(money), group, frameNo)
				.getHeight());
	}

	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * The first call only records the rank. Later, a change such as money going from 950 to 1200
	 * (rank 1 to 2) resets the avatar to frame 0.
	 */
	public final void updateCharacterGraphicsifLevelChanges()
	{
		if (lastTier < 0)
			lastTier = getRank(money);
		if (lastTier != getRank(money))
		{
			this.setFrame(0);
		}
		lastTier = getRank(money);
	}

	public final void setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;

		// The avatar is centred in the seat width, 2 px below the top; for example, width 60 with
		// a 32 px sprite gives x+14. The tick and score sprites are right-aligned 2 px inside the
		// right edge.
		sprite.setPosition(x + width / 2 - sprite.getWidth() / 2, y + 2);

		//Card label location
		cardTickSprite.setPosition(
			(x + width) - 2 - cardTickSprite.getWidth(),
			y + 2);
		scoreSprite.setPosition((x + width) - 2 - scoreSprite.getWidth(), y + 2);
	}

	public final void setSeat(int seat)
	{
		this.seat = seat;
	}

	public final void setState(int state)
	{
		this.state = state;
	}

	public final int getTier()
	{
		return getRank(money);
	}

	public final void paint(Graphics g)
	{
		//Draw character
		sprite.paint(g);

		String temp = null;
//draw name or card value
		if (QuizScreen.questionNumber == 0)
			lbl = null;
		// A name of 11 or more characters is cut to its first 10 characters plus "...".
		if (name.length() < 11)
			temp = name;
		else
			temp = name.substring(0, 10) + "...";

		if (state == 2)
		{
			BitmapFont.drawCentered
			(
				g,
				temp,
				0xFFFFffff,
				0,
				x + width / 2,
				sprite.getY() + sprite.getHeight()
			);
		} 
		else
		{
			// card flips every 2000 ms in updateCardFlicker, so this slot alternates between the
			// card letter with its label and the name. A cardValue of 0 to 3 maps to A to D; any
			// other value draws an empty string.
			if (card && (lbl != null))
			{
				String cValue = "";
				if (cardValue == 0)
					cValue = "A";
				else if (cardValue == 1)
					cValue = "B";
				else if (cardValue == 2)
					cValue = "C";
				else if (cardValue == 3)
					cValue = "D";
				BitmapFont.drawText
				(
					g,
					cValue,
					0xFFFFFF00,
					0,
					x + 2,
					sprite.getY() + sprite.getHeight()
				);
				BitmapFont.drawText
				(
					g, 
					lbl,
					0xFFFFFF00,
					0,
					 (x + width) - BitmapFont.textWidth(lbl),
					sprite.getY() + sprite.getHeight()
				);
			} 
			else
				BitmapFont.drawCentered
				(
					g, 
					temp,
					0xFFffFFff,
					0,
					x + width / 2,
					sprite.getY() + sprite.getHeight()
				);
		}
//draw Margin
		if (state == 1)
		{
				//Margin label
				cardTickSprite.paint(g);
		}

		if (state == 2)
			scoreSprite.paint(g);


//draw chat text
		// The clip spans 58 px from y-45, covering the 48 px box plus the 8 px tail below it.
		if (chatText.length() > 0)
		{
			// Only the clip size is saved. After the bubble, the clip is reset to that size at
			// origin 0,0.
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			// 58 px from y-45 covers the 48 px bubble plus the 8 px tail that starts at y+3.
			g.setClip
			(
				x + 5,
				y - 45,
				width,
				58 
			);
			g.setColor(0xffffff);
			g.fillRoundRect 
			(
				x + 5,
				y - 45,
				width,
				48,
				7,
				7
			);
			g.fillTriangle
			(
				(x + 5) + 5,
				  y + 3,
				((x + 5) + 5) + 8,
				  y + 3,
				(x + 5) + 5,
				(y + 3) + 8
			);
			drawWrappedText //  x , y
			(
				g,
				(x + 5) + 2,
				y - 45,
				chatText,
				width,
				48
			);
			g.setClip
			(
				0, 
				0,
				clipWidth,
				clipHeight
			);
			// The chat text is cleared once 8000 ms of frame delay has built up; for example, 100
			// ms per frame clears it after 80 frames.
			chatAge = 
			chatAge + PiPoGame.frameDelay;
			if (chatAge >= 8000)
			{
				chatText = "";
				chatAge = 0;
			}
		}
	} // end paint

	/**
	 * The score text rises 1 px per call for 25 calls, then stays hidden. A zero scoreDelta draws
	 * nothing.
	 */
	public final void paintScoreChange(Graphics g)
	{
		// In state 2 the rise is skipped and counter stays where it was.
		if (state != 2)
		{
			if (counter < 25)
			{
				if (scoreDelta > 0)
					DrawPoint(
						g,
						"+"
							+ String.valueOf(scoreDelta)
							+ "$",
						XPoint,
						YPoint - counter);
				else if (scoreDelta < 0)
					DrawPoint(
						g,
						""
							+ String.valueOf(scoreDelta)
							+ "$",
						XPoint,
						YPoint - counter);
				counter++;
			}
		}
	}

	/**
	 * One shared timer flips card each time 2000 ms of frame delay has built up, whichever way it
	 * is currently set.
	 */
	public final void updateCardFlicker()
	{
		if (card)
		{
			countTimer += PiPoGame.frameDelay;
			if (countTimer >= 2000)
			{
				countTimer = 0;
				card = false;
			}
		} 
		else
		{
			countTimer += PiPoGame.frameDelay;
			if (countTimer >= 2000)
			{
				countTimer = 0;
				card = true;
			}
		}
	}

	/**
	 * Centres the "+N$" text over the sprite. For example, scoreDelta=50 gives "+50$", 4 cells; with 8
	 * px cells XPoint is the centre minus 16.
	 */
	public final void updateScoreView()
	{
		// The rise starts at the sprite's top, and counter 0 restarts the 25-step animation.
		YPoint = sprite.getY()
		;
		counter = 0;
		int scoreWidth =
			SpriteLoader.noScoreImage().getWidth() / 13;
		XPoint =
			sprite.getX()
				+ (sprite.getWidth() / 2)
				- (scoreWidth
					* String
						.valueOf(
							"+"
								+ String
									.valueOf(scoreDelta)
								+ "$")
						.length()
				/ 2);
	}

	/**
	 * Draws the chat text as alternating text runs and emoticon frames inside the bubble. Each
	 * pass finds the earliest emoticon, draws the text before it, then the emoticon, and continues
	 * with the rest of the string.
	 */
	private void drawWrappedText(
		Graphics g,
		int x,
		int y,
		String s,
		int width,
		int height)
	{
		int startX = x , lineY = y;
		int ems = -1;
		// 1000 is the "no emoticon found" sentinel; it is reset at the end of each pass.
		int nearSmy = 1000;
		int DISTANCE_Y = 17;
		String str = "";
		if (s.length() > 0)
		{
			// Matching runs on the uppercased copy ss while drawing uses cu, so ":p" matches ":P".
			// Both are trimmed by the same amount each pass.
			String 	cu = s,
				ss = s.toUpperCase();
			while (true)
			{
				//Find emoticon (:( :) ;)...
				for (int i = 59; i >= 0; i--)
				{
					int pos = ss.indexOf(smiley[i]);
					if (pos != -1 && nearSmy > pos)
					{
						ems = i;
						nearSmy = pos;
					}
				}
				//If emoticon's not found
				if (nearSmy == 1000)
				{
					// With no emoticon left, the rest of the string is drawn and the method
					// returns. A single character uses drawText instead of the wrapping call.
					if (cu.length() == 1)
						BitmapFont.drawText
						(
							g,
							cu,
							0xFF000000,
							0x00000000,
							startX,
							y
						);
					else
						BitmapFont.drawTextWrapped
						(
							g,
							cu,
							0xFF000000,
							0x00000000,
							startX,
							y,
							width
						);
					return;
				}

				//If emoticon's found
				if (nearSmy >= 0 && nearSmy < cu.length())
					str = cu.substring(0, nearSmy);
				//Draw normal text
				int nu = BitmapFont.drawTextWrapped
				(
					g,
					str,
					0xFF000000,
					0xFF000000,
					startX,
					y,
					width
				);
				// Once BitmapFont's line position passes 17 px, lineY follows it, so the emoticon
				// lands on the line where the wrapped text ended.
				if (BitmapFont.lineY > DISTANCE_Y)
					lineY = BitmapFont.lineY;
				startX += nu;
				//Draw emoticon
				if (emotionSprite != null)
				{
					// The sprite frame index equals the smiley index, so the emoticon frames must
					// follow the smiley array's order. The frame is centred vertically in a 16 px
					// line.
					emotionSprite.setFrame(ems);
					emotionSprite.setPosition(
						startX,
						lineY + 1
							+ (16
								- emotionSprite
									.getHeight())
								/ 2);
					emotionSprite.paint(g);
				}
				y = lineY;
				startX += emotionSprite.getWidth();
				// An emoticon at the very end of the text ends drawing.
				if ((nearSmy + smiley[ems].length() ) ==
					cu.length())
					return;
				cu 
				=
				cu.substring
				(
					nearSmy + smiley[ems].length()
				);
				ss =
				ss.substring
				(
					nearSmy + smiley[ems].length()
				);
				if 
				(
					BitmapFont.textWidth(cu)
					> width - nu - emotionSprite.getWidth()
				)
				{
					startX = x;
					y = lineY + DISTANCE_Y;
				}

				nearSmy = 1000;
			}
		}
	}

	/**
	 * Glyph strip of 13 cells: '-' is 0, '+' is 1, digits are 2-11, '$' is 12. A space only
	 * advances. Each glyph is followed by a 1 px gap.
	 */
	private static void DrawPoint(
		Graphics g,
		String s,
		int dx,
		int dy)
	{
		char ch 
		= 
		' ';
		Image img = 
		SpriteLoader.noScoreImage();
		int cHW = img.getWidth() / 13;

		for (int f 
		= 
		0;
		f < s.length();
		f++)
		{
			ch = s.charAt(f);
			if (ch == ' ')
				dx += cHW;
			else
			{
				int sx;
				if (ch == '-')
					sx = 0;
				else if (ch == '+')
					sx = cHW;
				else if (ch == '$')
					sx = cHW * 12;
				else
					sx = cHW * ((ch - '0') + 2);
				g.drawRegion(
					img,
					sx,
					0,
					cHW,
					img.getHeight(),
					0,
					dx,
					dy,
					Graphics.TOP | Graphics.LEFT);
				dx += cHW + 1;
			}
		}
	}

	/**
	 * Maps money to a rank by fixed thresholds. For example, 250000 falls in [100000, 500000) and
	 * gives 4; negative values give 0.
	 */
	public static int getRank(int type)
	{
		int rank = -1;
		if (type < 100)
			rank = 0;
		else if (type < 1000)
			rank = 1;
		else if (type < 10000)
			rank = 2;
		else if (type < 100000)
			rank = 3;
		else if (type < 500000)
			rank = 4;
		else if (type < 1000000)
			rank = 5;
		else if (type < 2000000)
			rank = 6;
		else if (type < 3000000)
			rank = 7;
		else if (type < 5000000)
			rank = 8;
		else rank = 9;

		return rank;
	}
	/**
	 * Rank 9, and any value outside 0 to 8, gets the last name.
	 */
	public static String getTierName(int rank)
	{
		String tierName = null;
		if (rank == 0)
			tierName = "BABY";
		else if (rank == 1)
			tierName = "M\u1EAAU GI\u00C1O";
		else if (rank == 2)
			tierName = "TI\u1EC2U H\u1eccC";
		else if (rank == 3)
			tierName = "HS C\u1EA4P 2";
		else if (rank == 4)
			tierName = "HS C\u1EA4P 3";
		else if (rank == 5)
			tierName = "SINH VI\u00CAN";
		else if (rank == 6)
			tierName = "K\u0128 S\u01AF";
		else if (rank == 7)
			tierName = "TH\u1EA0C S\u0128";
		else if (rank == 8)
			tierName = "TI\u1EBEN S\u0128";
		else tierName = "GI\u00C1O S\u01AF";
		return tierName;
	}

	/**
	 * 60 patterns, indexed 0 to 59 as drawWrappedText searches them. They are uppercase so they
	 * match the uppercased chat text, and their order matches emotionSprite's frames.
	 */
	public static String[] smiley =
	{
		":)",
		":(",
		";)",
		":D",
		";;)",
		">:D<",
		":-/",
		":X",
		":\">",
		":P",
		":*",
		"=((",
		":O",
		"X-(",
		":->",
		"B-)",
		":S",
		"#:-S",
		">:)",
		":((",
		":))",
		":|",
		"/:)",
		"=))",
		"O:-)",
		":-B",
		"=;",
		"I-)",
		"8-|",
		"L-)",
		":-&",
		":-$",
		"[-(",
		":O)",
		"8-}",
		"<:-P",
		"(:|",
		"=P~",
		":-?",
		"#-O",
		"=D>",
		":-SS",
		"@-)",
		":^O",
		":-W",
		":-<",
		">:P",
		"<):)",
		":)]",
		":-C",
		"~X(",
		":-H",
		":-T",
		"8->",
		"X_X",
		":!!",
		"\\M/",
		":-BD",
		":-Q",
		"^#(^",
	};

	public String name,
		info,
		lbl, //card label
		chatText;
	public int[] answers;
	public int index,
		status,
		score,
		money,
		frame, //frame of sprite
		group, //group of user
		slot,
		seatId,
		blinkTimer,
		seat,
		state,
		type,
		chatAge,
		chatTimer,
		scoreDelta,
		cardValue,
		rank;
	private Sprite sprite,
		emotionSprite,
		cardTickSprite,
		scoreSprite;
	/**
	 * Holds -1 until updateCharacterGraphicsifLevelChanges records the first rank.
	 */
	private int lastTier;
	/**
	 * YPoint, XPoint and counter drive the rising score text; countTimer drives the card flicker.
	 */
	private int x, //location x
		y, //location y
		width, height,
		YPoint, XPoint, counter,
		countTimer;
	public 
	boolean
	 card;
	// 0: table host, 1: guest
	public int role;
	public int id;
	public String password;
	public int level;
	public int monthSubscriber;
	public int subscriberDays;
	public int activated;
	// 0 while a monthly gift offered by the server (76, HomeScreen) awaits the lobby's prompt.
	public int giftClaimed = 1;
	public int correctCount;
	public int roomNo;
	public int tableNo;

	public void setMonthSubscriber(int monthSubscriber) {
		this.monthSubscriber = monthSubscriber;
	}
}
