/*
 * Shows one block of text on a form with an OK back command; OK calls goMenu with the stored mode,
 * so the player returns to a newly built menu matching the resumable state.
 */
package unnamed;

import CD.CastleZombies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TextForm extends Form implements CommandListener{
  	public CastleZombies game;public boolean resumeMode;
	public Command okCommand;

   public TextForm(CastleZombies game, String text, boolean m) {
		super("");
        this.game=game;resumeMode=m;
        okCommand=new Command("OK",Command.BACK,1);this.addCommand(okCommand);this.setCommandListener(this);
        this.append(text);
    }

    public final void commandAction(Command c, Displayable d){
        if(c==okCommand){
          game.goMenu(resumeMode);
        }
    }
}
