/*
 * Acts as the MIDlet that owns every game screen and switches the display between them. startApp
 * shows a LoadingCanvas, and its paint calls back into splash, goMenu or iniziaGioco, so most
 * screen changes pass through loadingScreen first. The public screen fields, the soundOn and
 * vibraOn flags, and score are shared with the screens, which read and change them through the
 * game reference they are given. The ending path runs endingScreen, then endingScreen2, then
 * gameOver(true), and close ends the application.
 */
package CD;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

import unnamed.EndingForm;
import unnamed.GameOverCanvas;
import unnamed.GameScreen;
import unnamed.LoadingCanvas;
import unnamed.MainMenu;
import unnamed.SplashCanvas;
import unnamed.ThanksCanvas;

public class CastleZombies extends MIDlet implements CommandListener {
    /**
     * Holds the same object as this; gameOver, showScreen and loadingScreen use it where other
     * methods use this.
     */
    private CastleZombies self; //main game instance
    private Form helloForm;
    private Command exitCommand;
    private Command exitCommand1;
    public SplashCanvas splashCanvas = null;
    public GameScreen gameCanvas = null;
    public LoadingCanvas loadingCanvas = null;
    public GameOverCanvas gameOverCanvas = null;
    public MainMenu menu;
    public EndingForm ending;
    public ThanksCanvas thanks;
    public boolean soundOn=true;public boolean vibraOn=true;  
    public int score;

    public CastleZombies() {
        super();
        self=this;
    }
    
    /**
     * Returns an initialized instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command get_exitCommand() {
        // Created once on first request, so helloForm and commandAction compare against the same
        // instance.
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand;
    }
    
    
    public void startApp() {
        loadingScreen(LoadingCanvas.splashScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Does nothing while sound is off or no game screen exists, so a caller that turns sound off
     * must call this before clearing soundOn.
     */
    public void stopMusic(){if(soundOn&&gameCanvas != null) gameCanvas.stopMusic();}

    public void goMenu(boolean resumable){
        menu = new MainMenu(this, resumable);
		Display.getDisplay(this).setCurrent(menu);
    }

    public void splash(){
        splashCanvas = new SplashCanvas(this);
		Display.getDisplay(this).setCurrent(splashCanvas);
    }

    public void gameOver(boolean victory){
        gameOverCanvas = new GameOverCanvas(self, victory);
        showScreen(gameOverCanvas);
    }

    public void endingScreen(){
        // Releases the game screen, so a later continuaGioco finds nothing to resume.
        gameCanvas = null;
        ending = new EndingForm(this);
		Display.getDisplay(this).setCurrent(ending);
    }

    public void endingScreen2(){
        ending = null;
        thanks = new ThanksCanvas(this);
		Display.getDisplay(this).setCurrent(thanks);
    }

    public void showScreen(Displayable screen){Display.getDisplay(self).setCurrent(screen);}

    public void loadingScreen(byte id){
    	// Drops the splash and menu references before the loading screen runs the next transition
    	// from its paint.
    	splashCanvas=null;menu=null;loadingCanvas=new LoadingCanvas(self,id);
		Display.getDisplay(self).setCurrent(loadingCanvas);
        // Asks for a paint, which is where LoadingCanvas performs the switch selected by id.
        loadingCanvas.repaint();
    }

    public void continuaGioco(){
    	if(gameCanvas!=null){
            // Keeps music stopped when soundOn was cleared before resuming.
            if(!soundOn) gameCanvas.stopMusic();
    		gameCanvas.hudDirty=true;
    		Display.getDisplay(this).setCurrent(gameCanvas);          
    	}
    }

    public void close(){destroyApp(true);notifyDestroyed();}

    public Display getDisplay(){return Display.getDisplay(this);}

    public void exitMIDlet(){
        Display display = getDisplay();
        // Clears the current screen before shutdown; close does the same shutdown without this
        // step.
        display.setCurrent(null);
        destroyApp(true);this.notifyDestroyed();
    }

    public void iniziaGioco() {//gioco nuovo
        loadingCanvas = null;splashCanvas=null;menu=null;
		
		gameCanvas=null;

		// Each new game gets a fresh GameScreen, so nothing from an earlier run is reused.
		gameCanvas = new GameScreen(this);
        showScreen(gameCanvas);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only commands from helloForm are handled here; other screens register their own
        // listeners.
        if (displayable == helloForm) {
            if (command == exitCommand1) {
                // the second command does nothing
            } else if (command == exitCommand) {
                this.exitMIDlet();
            }
        }
    }

    public Form get_helloForm() {
        if (helloForm == null) {
            helloForm = new Form("Castle dracula", new Item[] { });
            helloForm.addCommand(get_exitCommand());
            helloForm.addCommand(get_exitCommand1());
            helloForm.setCommandListener(this);
        }
        return helloForm;
    }

    
  
    
    /**
     * Returns an initialized instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command get_exitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand1;
    }

  
}
