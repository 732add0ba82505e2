/*
 * Draws a centred image and THANKS! on a black screen after the ending text. OK calls
 * gameOver(true), which moves on to the congratulations screen.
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

public final class ThanksCanvas extends Canvas implements CommandListener{
	public CastleZombies game;
    private Command okCommand;
        public Image image;
        public byte state=0;
       
    public ThanksCanvas(CastleZombies m) {
            // A missing image is ignored here, and image stays null.
            try{image=Image.createImage("/camilla.png");}catch(IOException ex){}
        game = m;
        this.setCommandListener(this);
        okCommand = new Command("OK", Command.SCREEN, 1);
        this.addCommand(okCommand);
    }
        
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0); g.fillRect(0, 0, getWidth(), getHeight());
        // The image is centred on both axes, while the text sits at the top left, 2 pixels in and
        // 16 down.
        g.drawImage(image,getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(200,200,200);
        g.drawString("THANKS!",2,16,Graphics.LEFT | Graphics.TOP);
    }
    
    public final void commandAction(Command c, Displayable s){
        if(c==okCommand){
            game.gameOver(true);
        }
    }
}
