/*
 * Game loop that picks the first scene, tracks the connections to the game and master servers, and
 * tears them down. At construction it detects whether the numeric keys map to game actions and
 * stores the answer in app.keyPad. It then shows either a trial notice, which uses up one of the
 * stored trial counts, or the login screen. Both GameClient instances post into the app's shared
 * inQueue and mirror their connected flag into this loop. handleError closes both clients and
 * resets the static table and quiz state; quit calls it before the app is destroyed.
 */
package com.rennovel.game;

import java.util.Vector;

import unnamed.AppSettings;
import unnamed.GameClient;
import unnamed.GameLoop;
import unnamed.LoginScreen;
import unnamed.QuizScreen;
import unnamed.TableScreen;
import unnamed.ThreadPool;
import unnamed.TrialNoticeScreen;

public final class PiPoGame extends GameLoop
{
	public PiPoOnline app;
	public ThreadPool threadPool;
	public GameClient gameServerClient;
 	public GameClient masterServerClient;
	public Vector queue;
					
	public PiPoGame(PiPoOnline app)
	{
		this.app = app;
		queue = app.inQueue;
		threadPool = new ThreadPool();

		// keyPad stays false only when all ten digit keys report game action 0. If any digit maps
		// to an action, keyPad is set true.
		if (getGameAction(KEY_NUM0) == 0 &&
		    getGameAction(KEY_NUM1) == 0 &&
		    getGameAction(KEY_NUM2) == 0 &&
		    getGameAction(KEY_NUM3) == 0 &&
		    getGameAction(KEY_NUM4) == 0 &&
		    getGameAction(KEY_NUM5) == 0 &&
		    getGameAction(KEY_NUM6) == 0 &&
		    getGameAction(KEY_NUM7) == 0 && 
		    getGameAction(KEY_NUM8) == 0 && 
		    getGameAction(KEY_NUM9) == 0)			    
		    app.keyPad = false;   //ARROW
		else  
		  	app.keyPad = true;

		// The trial path runs only while firstRunFlag is 0 and the edition is "V_OVI". Any other
		// case shows the login screen and forces the edition to "V_FULL".
		if( app.oviStoreRMS.firstRunFlag == 0 && (AppSettings.edition).equalsIgnoreCase("V_OVI"))
		{
			setScene(new TrialNoticeScreen(this));
			// The pre-decrement changes the field before setCount saves it. For example, a count
			// of 10 is stored as 9.
			app.oviStoreRMS.setCount(--app.oviStoreRMS.count);
		}
		else
		{
			setScene(new LoginScreen(this));
			AppSettings.edition="V_FULL";
		}
		//Reconnect to MasterServer
		if (getScene().state == 1)
		    connectToMaster();
	}

	//connect game server
	public final boolean connectToServer(String ip, String port)
	{
		// A non-numeric port makes parseInt throw, which is caught, so the method returns false. A
		// true result only means the client was constructed; check connected for the link state.
		try
		{
			gameServerClient = new GameClient
			(
				ip,
				Integer.parseInt(port),
				queue,
				this,
				false
			);
			// The game's connected flag mirrors the client's.
			connected = gameServerClient.connected;
			return true;
		} catch (Exception error)
		{
			error.printStackTrace();
		}		
		return false;
	}

	public final boolean connectToMaster()
	{
		try
		{
			System.out.println("Connect master : " );
			masterServerClient = new GameClient
			(
				// The app property "master" names the master server's host; the literal is the default.
				app.getAppProperty("master") != null ? app.getAppProperty("master") : "203.0.113.10",
				8888,
				queue,
				this,
				true
			);
			connected = 
			masterServerClient.connected;	
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();	
		}
		return false;
	}

	public final void quit()
	{
		handleError();
		app.destroyApp(true);
	}

	/**
	 * For each client that exists, a heartbeat is sent before disconnecting and the reference is
	 * nulled. A second call therefore only resets connected and the table and quiz statics.
	 */
	public final void handleError()
	{
		//gameServer
		if(gameServerClient != null)
		{
			gameServerClient.sendHeartbeat();
			gameServerClient.disconnect();
			gameServerClient = null;
		}
		//masterServer
		if(masterServerClient != null)
		{
			masterServerClient.sendHeartbeat();
	 		masterServerClient.disconnect();
			masterServerClient = null;
		}

		connected = false;
		TableScreen.visibleSeats.removeAllElements();

		TableScreen.betAmount = 0;
		TableScreen.tablePassword = "";
		QuizScreen.questionNumber = 0;
	}

}
