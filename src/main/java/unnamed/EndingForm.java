/*
 * Shows the closing story text on an untitled form with one OK command. Pressing OK hands control
 * to endingScreen2, which replaces this form with the thanks screen; no other command is handled.
 */
package unnamed;

import CD.CastleZombies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class EndingForm extends Form implements CommandListener{
	public CastleZombies game;
	private Command okCommand;
	
	public EndingForm(CastleZombies g){
		super("");
        this.game=g;
    	this.setCommandListener(this);
        okCommand = new Command("OK", Command.SCREEN, 1);
		this.addCommand(okCommand);
        this.append("AS LEO HEARD ANNETTE'S VOICE AGAIN,THE CASTLE OF DRACULA DISAPPEARED IN THE DARKNESS... THE REALM OF CHAOS IS FINALLY OVER.");
    }

    public final void commandAction(Command c,Displayable s){
        if(c==okCommand){game.endingScreen2();}
    }
}
