/*
 * Draws a black screen with a win or loss heading and the score, which is read from the game at
 * paint time, and offers one END command. END calls close, so this screen is the last step before
 * the application exits.
 */
package unnamed;

import CD.CastleZombies;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameOverCanvas extends Canvas implements CommandListener {
    public CastleZombies game;
    public boolean won;
    private Command endCommand;
    
    public GameOverCanvas(CastleZombies g, boolean v) {
        this.game = g;this.won = v;
        this.setCommandListener(this);
        endCommand = new Command("END", Command.SCREEN, 1);
        this.addCommand(endCommand);
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0); g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(200,200,200);
        // won picks the heading: true, as passed from the thanks screen, gives CONGRATULATIONS!,
        // and false gives GAME OVER.
        g.drawString(won?"CONGRATULATIONS!":"GAME OVER",getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.TOP);
        g.drawString("YOUR SCORE IS: "+game.score,getWidth()/2,getHeight()/2+20,Graphics.HCENTER | Graphics.TOP);
    }

    public final void commandAction(Command c, Displayable s) {
        if(c==endCommand){
            game.close();
        }
    }

}
