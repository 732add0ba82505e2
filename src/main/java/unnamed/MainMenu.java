/*
 * Presents the main menu as an implicit list whose labels depend on resumable and on the game's
 * sound and vibra flags. Selections are dispatched by comparing the chosen label text, so the
 * labels built in buildItems must match the strings tested in commandAction exactly. Setting
 * toggles change the shared flag and rebuild the whole menu through a loading screen, keeping the
 * resumable mode.
 */
package unnamed;

import CD.CastleZombies;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {
    /**
     * 100 marks the top-level list; the text pages set 120.
     */
    private int screenState;
    private CastleZombies game;
    /**
     * True when a game is in progress, which swaps NEW GAME for RESUME and makes EXIT go back to
     * the splash screen instead of closing.
     */
    public boolean resumable;
    
    public Command backCommand=null;

    public MainMenu(CastleZombies midlet, boolean r) {
        super("", List.IMPLICIT);
        screenState = 100;
        resumable = r;
        game = midlet;
        buildItems();
        this.setCommandListener(this);
    }

    private void buildItems() {
        Vector v = new Vector();
        // The order is fixed: game entry, sound, vibra, then STORY, HELP, ABOUT and EXIT, giving
        // seven entries in either mode.
        if(!resumable) v.addElement("NEW GAME");
        else v.addElement("RESUME");

        if(game.soundOn) v.addElement("SOUND: ON");
        else v.addElement("SOUND: OFF");
        if(game.vibraOn) v.addElement("VIBRA: ON");
        else v.addElement("VIBRA: OFF");
        
        v.addElement("STORY");
        v.addElement("HELP");
        v.addElement("ABOUT");
        v.addElement("EXIT");
        String s[] = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            s[i] = (String) v.elementAt(i);
        }
        // The constructor sets screenState to 100 before this runs, so a new menu always gets its
        // items.
        if (screenState == 100) {
            setItems("Main Menu", s, "EXIT");
        }
    }

    private void showHelp() {
        screenState = 120;
        // Show the help text in a form.
  		TextForm page = new TextForm(game,
        "Defeat monsters untill the TOGO indicator reaches 0. At night monsters are stronger so be careful. If you complete all 4 levels, you will face Dracula.\nControls:\nARROWS: move hero\nUP: jump\nDOWN: jump forward\nFIRE: whip\nAXE OPTION: throw axe", resumable);
 		page.setTitle("HELP:");
    	game.showScreen(page);
    }

    private void showStory(){
        screenState = 120;
    	TextForm page = new TextForm(game, "Your girlfriend Annette has been kidnapped and is held in Dracula's Castle, a mysterious palace which appears every 100 years. You have 4 days to fight against zombies, skeletons, bats, and at the end Dracula himself!", resumable);
 		page.setTitle("STORY:");
    	game.showScreen(page);
    }

    private void showAbout() {
        screenState = 120;
    	TextForm about = new TextForm(game, "Castlezombies\nNightowl Games 2005", resumable);
 		about.setTitle("ABOUT:");
    	game.showScreen(about);
    }

    private void setItems(String title, String[] s, String back) {
        this.setTitle(title);
        int size = this.size();
        // Deleting index 0 size times empties the list, since each delete shifts the rest up.
        for (int i = 0; i < size; i++) {
            this.delete(0);
        }
        // Removing the old back command first keeps a rebuild from leaving two on screen.
        if (backCommand != null) {
            this.removeCommand(backCommand);
        }
        for (int i = 0; i < s.length; i++) {
            this.append(s[i], null);
        }
        if (back != null) {
            backCommand = new Command(back, Command.BACK, 1);
            this.addCommand(backCommand);
        }
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            if (screenState == 100) {
                // Back on the top level closes when no game runs; with a game in progress it
                // returns to the splash screen.
                if(!resumable) game.close();
                else{
                    game.splash();
                    game.stopMusic();
                }
            } else {
                screenState = 100;
            }
        }
        if (c == List.SELECT_COMMAND) {
            String item = getString(getSelectedIndex());
            if(item.equals("NEW GAME")){
                game.loadingScreen(LoadingCanvas.iniziaScreen);
            }else if (item.equals("RESUME")) {
                game.continuaGioco();
            }else if (item.equals("VIBRA: ON")) {//da setting
                game.vibraOn=false;
                if(resumable) game.loadingScreen(LoadingCanvas.backScreen);
                else game.loadingScreen(LoadingCanvas.settingScreen);
            }else if (item.equals("VIBRA: OFF")) {
        		game.vibraOn=true;
                if(resumable) game.loadingScreen(LoadingCanvas.backScreen);
                else game.loadingScreen(LoadingCanvas.settingScreen);
            }else if (item.equals("SOUND: ON")) {//da settings
        		// stopMusic only acts while soundOn is true, so it runs before the flag is
        		// cleared.
        		game.stopMusic();game.soundOn=false;
                if(resumable) game.loadingScreen(LoadingCanvas.backScreen);
                else game.loadingScreen(LoadingCanvas.settingScreen);
            } else if (item.equals("SOUND: OFF")) {
        		game.soundOn=true;
                if(resumable) game.loadingScreen(LoadingCanvas.backScreen);
                else game.loadingScreen(LoadingCanvas.settingScreen);
            }else if (item.equals("HELP")) {
                showHelp();
            }else if (item.equals("STORY")){
            	showStory();
            } else if (item.equals("ABOUT")) {
                showAbout();
            } else if (item.equals("EXIT")) {
            	if(resumable){
                    game.splash();
                    game.stopMusic();
                }else{game.close();}
            }
        }
    }
}
