/*
 * Shows the title screen with a logo image and the name, offering START, which opens the
 * non-resumable main menu, and EXIT, which closes the application.
 */
package unnamed;

import CD.CastleZombies;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements CommandListener{
	public CastleZombies game;
    public Command startCommand = new Command("START", Command.SCREEN, 1);
    public Command exitCommand = new Command("EXIT", Command.EXIT, 1);
    public Image logo;
       
    public SplashCanvas(CastleZombies m) {game = m;
        this.addCommand(startCommand); this.addCommand(exitCommand);this.setCommandListener(this);
        // If the image cannot be read, the exception is swallowed and logo stays null.
        try{logo=Image.createImage("/minidrac.png");}catch(IOException ex){}
    }
        
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0); g.fillRect(0, 0, getWidth(), getHeight());
        // The logo is centred horizontally at the top edge, and the name is drawn 16 pixels above
        // the bottom.
        g.drawImage(logo,getWidth()/2,0,Graphics.HCENTER | Graphics.TOP);
        g.setColor(100,100,100);
        g.drawString("CASTLEZOMBIES",getWidth()/2,getHeight()-16,Graphics.HCENTER | Graphics.TOP);
    }
    
    public final void commandAction(Command c, Displayable s) {
        if(c == startCommand) {
        	game.goMenu(false);
        }else if(c==exitCommand){
            game.close();
        }
    }
}
