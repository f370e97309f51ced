/*
 * MIDlet entry point that builds the whole game once and holds the shared objects that other
 * classes reach through it. startApp creates the input form, display and config, then loads the
 * user and Ovi record stores before building sprites, the local player and PiPoGame. This order
 * matters because PiPoGame's constructor reads oviStoreRMS.firstRunFlag and inQueue. Each
 * record-store load has its own try, so a storage failure still lets startup continue. destroyApp
 * shuts down the connections through PiPoGame.handleError before notifying the platform.
 */
package com.rennovel.game;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PiPoOnline extends MIDlet {

	public PiPoGame pipoGame;
	public InputForm inputForm;
	public SpriteLoader gameDesign;
	public AppConfig smsManger;
	public static boolean keyPad = false; //true=KeyPad, false=qwerty
	//RMS
	public SaveData userInfoRMS;
	public OviStoreRms oviStoreRMS;
	/**
	 * Shared inbound queue that PiPoGame passes to both GameClient connections.
	 */
	public Vector inQueue;
	// Model
	public Player myPlayer;	
	public Display display;

	public PiPoOnline() {
		inQueue = new Vector();
	}

	public void startApp() {
		// A resume after pauseApp shows again what was shown, the game already built (with its
		// connections and state) or its input form.
		if (pipoGame != null) {
			display.setCurrent(display.getCurrent());
			return;
		}

		try {
			inputForm = new InputForm(this);
			smsManger = new AppConfig(this);
			display = Display.getDisplay(this);
			userInfoRMS = new SaveData("PiPoOnlineUser");
try
{
			userInfoRMS.open();
			userInfoRMS.loadData();
			if (userInfoRMS.getRecordStore() != null)
				userInfoRMS.close();
			     
	} catch (Exception error) {
		error.printStackTrace();
	}
			oviStoreRMS = new OviStoreRms("PiPoOnlineOvi");
try{			
		        oviStoreRMS.open(); 
			oviStoreRMS.loadData();
			if (oviStoreRMS.getRecordStore() != null)
				oviStoreRMS.close();
	} catch (Exception error) {
		error.printStackTrace();
	}
		
			gameDesign = new SpriteLoader();               
			myPlayer = new Player();
			pipoGame = new PiPoGame(this);
			display.setCurrent(pipoGame);
		} catch (Exception error) {
			error.printStackTrace();
		}

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		pipoGame.handleError();
		notifyDestroyed();
	}

	public void setDisplayInputForm() {
		// setCurrentItem makes the Displayable holding textField current, which here is inputForm.
		display.setCurrentItem(inputForm.textField);
	}

	public void setDisplayPiPoGame() {
		display.setCurrent(pipoGame);
		pipoGame.setFullScreenMode(true);
	}
}
