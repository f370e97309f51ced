/*
 * Collects one line of text for a TextInput caller and hands it back before returning to the game
 * canvas. open sets the field's label, starting text and constraints from the caller's
 * passwordMode. Pressing OK sends the text to setPassword or setText on that same caller, then
 * restores full-screen game display. open must run before OK is pressed, because commandAction
 * reads the callback that open stores.
 */
package com.rennovel.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.TextInput;

public final class InputForm extends Form implements CommandListener
{
	private PiPoOnline game;
	public TextField textField;
	private Command okCommand;
	private TextInput callbackForm;

	public InputForm(PiPoOnline game)
	{
		super("nhập dữ liệu");
		this.game = game;
		okCommand = new Command("OK", Command.OK, 0);
		// Input is capped at 30 characters; open later switches the constraints between PASSWORD
		// and ANY.
		textField = new TextField("","", 30, TextField.ANY);
		addCommand(okCommand);
		append(textField);
		setCommandListener(this);
	}

	public final void open(TextInput callbackForm,String title, String expectedText)
	{
		this.callbackForm = callbackForm;
		textField.setLabel(title);
		textField.setString(expectedText);
		if (this.callbackForm.passwordMode)
			textField.setConstraints(TextField.PASSWORD);
		else
			textField.setConstraints(TextField.ANY);

	}
	
	public final void commandAction(Command command, Displayable displayable)
	{
		//Ok Command
		if (command == okCommand)
		{
			// The same passwordMode flag that chose the constraints in open also chooses which
			// setter receives the text.
			if (callbackForm.passwordMode)
				callbackForm.setPassword(textField.getString());
			else
				callbackForm.setText(textField.getString());
			game.pipoGame.setFullScreenMode(true);
			game.setDisplayPiPoGame();		
		}
	}

}
