/*
 * Paints LOADING... and, within that same paint, asks the game to show the screen chosen by mode,
 * so it stays visible only until the replacement takes over. A mode matching none of the four
 * constants leaves it showing.
 */
package unnamed;

import CD.CastleZombies;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {
	public static final byte splashScreen=0,iniziaScreen=1,settingScreen=9,backScreen=10;
	private CastleZombies game;private byte mode;
	
	
        public LoadingCanvas(CastleZombies midlet,byte m){game = midlet;mode=m;}
       
        public final void paint(Graphics g){
		g.setColor(0, 0, 0);g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255,100,100);
		g.drawString("LOADING...",getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.TOP);
		if(mode==splashScreen){
			game.splash();
		}else if(mode==iniziaScreen){
			game.iniziaGioco();
		}else if(mode==settingScreen){
			game.goMenu(false);
		}else if(mode==backScreen){
			game.goMenu(true);
		}
         }      

    
    
}
