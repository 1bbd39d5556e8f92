/*
 * Runs the game state of a point-and-click adventure. ParseGameData splits a delimited game
 * definition into the integer table gameDef and three string tables, and ParseGameDataX then
 * either restores a saved state string or enters the start location. update(tickSize) advances
 * time: it steps the running scripted action, walks the hero along waypoint paths, advances hero
 * and location animations, and counts down timers. UserTouch turns a tap, with or without an
 * inventory item, into the hero's facing and a chosen action, and UserAction interprets that
 * action's opcode list, changing flags in gameDef[6][0], the inventory, texts, hero placement and
 * location. Getters return fixed-layout int arrays describing what to draw, several one-shot
 * getters clear their flag as they report it, and ExportState and ImportState turn the mutable
 * fields into a comma-separated string and back.
 */
package com.seltanix.gs1825;

import java.util.Arrays;
import java.util.Locale;

public class GameWorld {
	
	//Location and text data
	int gameroom;
	/**
	 * Same 11-slot layout that GetGameHeroObject returns; UserTouch and HeroNextStep refresh it to
	 * hit-test taps against the hero's box.
	 */
	int[] heroitem = new int[11];
	/**
	 * Translated game texts and UI texts, each a DIVIDER3-split list set by SetLanguage and
	 * SetUILanguage. In alltxts, item use texts start at numaatexts, item names follow after one
	 * entry per item, and combination texts follow after those.
	 */
	String[] alltxts, alluitxts;
	
	//Internal data
	static final int LOC_DATA_OBJS = 1;
	static final int LOC_DATA_PATHP = 28;
	static final int LOC_DATA_PATHW = 34;
	static final int LOC_DATA_ANMS = 10;
	static final int LOC_DATA_ANMS2 = 26;
	static final int LOC_DATA_ACTA = 39;
	
	static final float TICK_DECREMENT = 0.05f;
	static final float TICK_INITIAL = 0.5f;
	/**
	 * Each location uses this many consecutive rows of section 5, so location n starts at row
	 * (n-1)*49.
	 */
	static final int LOC_DATA_ROWS = 49;
	/**
	 * Characters per wrapped text line in PrepareText for every language except "zh", which uses
	 * 17.
	 */
	static final int ROW_LENGTH = 34;
	static final int ITEMSDTSTR = 2;
	/**
	 * Capacity of the items array; AddItem drops anything beyond it.
	 */
	static final int MAX_ITEMS = 55;
		
	/**
	 * Indexed [section][row][column]. Section 0 holds start settings, hero facing anims and
	 * language data; 2 and 3 static sprite ids and sizes; 4 animated sprite frames; 5 the
	 * per-location blocks; 6 row 0 the game flags (1-based flag numbers in the data); 7 items; 8
	 * hero animation frames; 9 item combinations.
	 */
	int [][][] gameDef;
	/**
	 * Action steps indexed [location][field][action][step]: field 0 is the opcode, 1 and 2 its
	 * arguments, 3 the default-language text.
	 */
	String[][][][] gameDefStr;
	/**
	 * Row 0 holds each item's use text and row 1 its name, both indexed by item id minus 1.
	 */
	String [][] gameDefStr2;
	String [] gameDefStr3;
	
	/**
	 * DIVIDER2 splits a section into rows, DIVIDER3 a row into cells and the translated text
	 * lists, DIVIDER4 an action cell into steps.
	 */
	String DIVIDER1, DIVIDER2, DIVIDER3, DIVIDER4;
	
	/**
	 * Set by ImportState so that AnimNextStep does not reapply flag changes of restored animation
	 * steps; NewLocationX clears it again.
	 */
	boolean justloaded = false;
	
	/**
	 * gnumanimspr counts hero frame entries in section 8; gnumanims is the highest hero animation
	 * number among them.
	 */
	int gnumanims, gnumanimspr;
	String deflang, deflangnm, langnow, remstate;
	String[] langs;
	/**
	 * Offset in alltxts where the item use texts begin; read from the language row of section 0.
	 */
	int numaatexts;
	boolean[] animback;
	int numpaths, numpathp, numobjects, numanims, numanimspr;
	/**
	 * Per-location animation state indexed by animation number minus 1: current step (1-based, 0
	 * hides the animation), highest step, a flag number to set on the next step, and the repeat
	 * count; ganimmax holds the highest step of each hero animation.
	 */
	int[] animsteps, animmax, animspset, animrep, ganimmax, wplength;
	/**
	 * Countdown to each animation's next step; 100000 means waiting for a condition and is retried
	 * every update, 99999 means stopped.
	 */
	float[] animticks;
	/**
	 * Scratch arrays for GoToPoint's shortest-path search, one slot per waypoint: visited mark,
	 * distance and the predecessor point and edge.
	 */
	boolean[] wpwasthere;
	int[] wplastp, wplastw;
	/**
	 * tapdelay is time since the last handled tap, ykoef the x/y slope of the current walk segment
	 * (10000 for a horizontal one), inactiveuser the idle time and ganimtick the hero frame
	 * countdown.
	 */
	float tapdelay = 0, ykoef, inactiveuser, ganimtick;
	/**
	 * waitnextaction is 0 when the action may run on, 1 while waiting for a walk, 2 for a flag
	 * condition, 3 for a hero animation and 4 for a text to be dismissed. nextpoint is the
	 * waypoint being walked to (0 when standing), targetpoint the walk's goal, wnextpoint a goal
	 * queued during a walk, and doaction the running action index or -1.
	 */
	int xtap, ytap, 
	            difx, dify, rowlength,
	            heroz, herosize, heropoint, nextpoint, wnextpoint, targetpoint,
	            herodirect, herodirect2, numactions, doaction, lenaction, stepaction,
	            waitnextaction, intrem, heroanim, herostep;
	/**
	 * Pending facing toward the last tap: 0 left, 1 right, 2 above, 3 below, -1 none; update
	 * applies it as an index into gameDef[0][1].
	 */
	int herosee = -1;
	/**
	 * Slot 0 is the text kind (-1 none, 1-4 from action opcodes 31-34, 100 for a language change)
	 * and slot 1 the number of lines in printtext.
	 */
	int[] showtext = new int[2];	
	String[] printtext = new String[10];
	float herox, heroy;
	/**
	 * Inventory as item ids in pickup order; only the first numitems slots are valid.
	 */
	int[] items = new int[MAX_ITEMS];
	int lastnewitem = -1;
	boolean itemjusttaken = false;
	int numitems = 0;
	/**
	 * Inventory index, not item id, of the item applied by the last tap; -1 when none.
	 */
	int useditem = -1;
	boolean gheroaction = false;
	int musicnow = 0;
	/**
	 * Pending sound ids for two channels; GetMusic hands each out once and resets it to 0.
	 */
	int[] newsound = new int[2];
	boolean firstsnd = true;
	boolean heroanimate, heroXanimate, herohidden, dopause, newroom, loadsaved = true, restart = false, fadein = false;
	public boolean uninter=false;
	//defaultact is set while the location's default action is running
	//inaction tells if the actions are just executing; if true, user input is irrelevant
	boolean newloc = false, defaultact, inaction = false;
	
	float tickTime = 0f, tick = TICK_INITIAL;

	/**
	 * ParseGameData has to run before the other methods, as they all index gameDef.
	 */
	public GameWorld(String div1, String div2, String div3, String div4){
		DIVIDER1 = div1;
		DIVIDER2 = div2;
		DIVIDER3 = div3;
		DIVIDER4 = div4;
	}
	
	public int GetGameRoomPS(){
		// Room number offset by 100, so room 3 gives 103.
		return gameroom+100;
	}

	public void ParseGameData(String[] gdat, boolean keeplanguage){
		// Only the first ten entries of gdat are read, each one a section; split with a limit of
		// -1 keeps trailing empty rows and cells, so column positions line up across rows.
		gameDef = new int [10][][];
		langs = null;
		for (int i = 0; i < 10; i++) {
			String[] gdat2 = gdat[i].split(DIVIDER2, -1);
			int len = gdat2.length;
			gameDef[i] = new int[gdat2.length][];
			// One string block per full 49-row location; with 98 rows in section 5 there are two
			// locations.
			if (i == 5) gameDefStr = new String [len / LOC_DATA_ROWS][][][];
			for (int j = 0; j < len; j++) {
				// jr is the row inside a location and jr2 the location index; j=93 gives jr 44,
				// the first action-string row, in location index 1.
				int jr = j % LOC_DATA_ROWS;
				int jr2 = j / LOC_DATA_ROWS;
				String[] gdat3 = gdat2[j].split(DIVIDER3, -1);
				gameDef[i][j] = new int [gdat3.length];
				// The string tables are sized from the first row that feeds them: section 7 row 3
				// sizes both item text rows, and each location's row 44 sets the number of actions
				// in all four action fields.
				if (i==7 && j==3) gameDefStr2 = new String [2][gdat3.length];
				else if (i==9 && j==5) gameDefStr3 = new String [gdat3.length];
				else if (i==5 && jr==LOC_DATA_ACTA+5) gameDefStr[jr2] = new String [4][gdat3.length][];
				for (int k = 0; k < gdat3.length; k++) {
					// Section 0 row 2 is the language row: default code, its display name, the
					// numaatexts offset, then the other language codes.
					if (i==0 && j==2){
						if (k==0) deflang = gdat3[k];
						else if (k==1) deflangnm = gdat3[k];
						else if (k==2){
							numaatexts = Integer.parseInt(gdat3[k]);
							// With only three cells there are no other languages and langs stays
							// null, which ChangeLanguage reports with UI text 10.
							if (gdat3.length > 3){
								langs = new String [gdat3.length-3];
							}
						}
						else langs [k-3] = gdat3[k]; 
					}
					else if (i==5 && jr >= LOC_DATA_ACTA+5 && jr <= LOC_DATA_ACTA+8){
						//Action data is split once more and stored in a string array
						gameDefStr[jr2][jr-(LOC_DATA_ACTA+5)][k] = gdat3[k].split(DIVIDER4, -1);
					}
					else if (i==7 && j>=3 && j<=4){
						gameDefStr2[j-3][k] = gdat3[k];
					}
					else if (i==9 && j==5){
						gameDefStr3[k] = gdat3[k];
					}
					else if (!gdat3[k].equals("")){
						gameDef[i][j][k] = Integer.parseInt(gdat3[k]);
					}else{
						gameDef[i][j][k] = 0;
					}
				}
			}
		}
		// A zero background in the first location's row 0 raises the restart flag, which the next
		// SystemRestart(false) reports once.
		if (gameDef[5][0][0]==0){
			SystemRestart(true);
		}
		// The device language wins if it is the default or is listed; otherwise "en" if listed,
		// else the default. With default "cs", langs {"en","fr"} and device "de", the loop only
		// sets "en"; with device "fr" it sets "en" and then breaks on "fr".
		if (!keeplanguage){
			String loc = Locale.getDefault().getLanguage();
			if (loc.equals(deflang)){
				langnow = deflang;
			}else{
				langnow = "";
				if (langs != null){
					for (int i=0; i<langs.length; i++){
						if (langs[i].equals(loc)){
							langnow = loc;
							break;
						}
						if (langs[i].equals("en")){
							langnow = "en";
						}
					}
				}
				if (langnow.equals("")){
					langnow = deflang;
				}
			}
		}
		// An empty section splits into one empty cell parsed as 0, so a single 0 means no hero
		// frames.
		gnumanimspr = gameDef[8][1].length;
		if (gnumanimspr==1 && gameDef[8][1][0]==0) gnumanimspr = 0;
		gnumanims = 0;
		for (int i=0; i<gnumanimspr; i++){
			if (gameDef[8][5][i]>gnumanims) gnumanims=gameDef[8][5][i];
		}
		ganimmax = new int [gnumanims];
		Arrays.fill(ganimmax, 0);
		// ganimmax[n-1] becomes the highest step of hero animation n; frames of anim 2 at steps 1,
		// 2 and 3 give ganimmax[1] = 3.
		for (int i=0; i<gnumanimspr; i++){
			if (ganimmax[gameDef[8][5][i]-1]<gameDef[8][6][i]) ganimmax[gameDef[8][5][i]-1]=gameDef[8][6][i];
		}
		newsound[0] = 0;
		newsound[1] = 0;
		// Start point is gameDef[0][0][1] and the start animation is the facing entry selected by
		// the 1-based index in gameDef[0][0][2].
		heropoint = gameDef[0][0][1];
		heroanim = gameDef[0][1][gameDef[0][0][2]-1];
		herostep = 1;
		heroanimate = false;
		heroXanimate = false;
		herohidden = false;			
		dopause = false;
		numitems = 0;
	}
	
	/**
	 * Restores a non-empty save unless DontLoadSaved was called, otherwise enters start location
	 * gameDef[0][0][0]. Returns ImportState's result, which is true when the save's language
	 * differed and nothing but langnow was changed.
	 */
	public boolean ParseGameDataX(String stdat){
		boolean nostd = false;
		if (!stdat.equals("") && loadsaved){
			nostd = ImportState(stdat);
		}else{
			NewLocation(gameDef[0][0][0], true);
		}
		// DontLoadSaved only suppresses one load; the flag is re-armed here.
		loadsaved = true;
		return nostd;
	}
	
	/**
	 * With true it raises the restart flag and returns false; with false it returns the flag and
	 * clears it, so each raise is reported once.
	 */
	public boolean SystemRestart(boolean yesno){
		if (yesno){
			restart=true;
			return false;
		}
		boolean tr = restart;
		restart = false;
		return tr;
	}
	
	public String GetUIText(int i){
		// Before SetUILanguage has stored any texts a fixed error string is returned; an index
		// past the list gives "---".
		if (alluitxts == null) return "Error GD.";
		if (alluitxts.length>i) return alluitxts[i];
		else return "---";
	}
	
	/**
	 * A non-empty argument sets langnow directly ("--" selects the default) and is returned
	 * unchanged. An empty one cycles default, langs[0], langs[1] and so on back to the default,
	 * and returns the new language's name.
	 */
	public String ChangeLanguage(String lang){
		if (!lang.equals("")){
			if (lang.equals("--")){
				langnow = deflang;
				return lang;
			}
			langnow = lang;
			return lang;
		}
		if (langs == null) return GetUIText(10);
		// Switching dismisses a text the action is waiting on and marks the text slot with kind
		// 100.
		if (waitnextaction==4) waitnextaction=0;
		showtext[0] = 100;
		// If langnow is neither the default nor in langs, the loop finds nothing and langnow stays
		// as it was.
		if (!langnow.equals(deflang)){
			for(int i=0; i<langs.length; i++){
				if (langs[i].equals(langnow)) {
					if (i+1<langs.length) langnow = langs[i+1];
					else langnow = deflang;
					break;
				}
			}
		}else{
			langnow = langs[0] ;
		}
		// The default language shows its configured name when one is given; any other language is
		// named in itself through Locale.getDisplayLanguage.
		if (langnow.equals(deflang) && !deflangnm.equals("")){
			return deflangnm;
		}else{
			Locale loc = new Locale(langnow);
			return loc.getDisplayLanguage(loc);
		}
	}
	
	public String SetLanguage(int op, String txts){
		// "--" tells the caller that the default language needs no text file; op 0 asks for the
		// language code to load, any other op stores the texts.
		if (langnow.equals(deflang)){
			return "--";
		}
		if (op == 0){
			return langnow;
		}
		alltxts = txts.split(DIVIDER3, -1);
		return "ok";
	}
	
	public String SetUILanguage(int op, String txts){
		if (op == 0){
			return langnow;
		}
		alluitxts = txts.split(DIVIDER3, -1);
		return "ok";
	}
	
	public void DontLoadSaved(){
		loadsaved = false;
	}
	
	public int GetBackground(){
		// Row 0 of the current location's block; gameroom is 1-based.
		return gameDef [5] [ (gameroom - 1) * (LOC_DATA_ROWS) ][ 0 ];
	}
		
	public boolean MenuInterrupt(){
		// Returns false only when it dismissed a text the action was waiting on; during an
		// uninterruptible part it returns true and leaves the state untouched.
		if (uninter) return true;
		if (waitnextaction==4){
			showtext[0] = -1;
			waitnextaction=0;
			return false;
		}
		return true;
	}
	
	public void UserTouch(int xt, int yt, int usitem){
		//use items on various things on screen by touching - check if possible
		inactiveuser = 0;
		// While an action text is shown the tap is first used to dismiss it. An item tap right
		// after an item was taken only clears itemjusttaken, taps within 0.6 of the last handled
		// one are ignored, and after dismissing, a plain tap or any tap during a running action
		// goes no further.
		if (waitnextaction==4){
			if ((usitem != -1) && itemjusttaken){
				itemjusttaken = false;
				tapdelay = 0;
				return;
			}//check taps only if text not shown
			if (tapdelay<0.6) return;
			tapdelay = 0;
			showtext[0] = -1;
			waitnextaction=0;
			if ((usitem == -1) || (doaction != -1)) return;
		}
		if (uninter) return;
		if (herohidden) return;
		// heroitem is refreshed with full sizes so the box test below uses the hero's current
		// frame.
		useditem = usitem;
		heroitem = GetGameHeroObject(true);
		// The hero's box spans heroitem[3] to heroitem[3] plus width scaled by herosize percent;
		// width 80 at size 50 gives 40. An item dropped on the hero is matched against opcode 2
		// steps of the location's default action.
		if ((usitem != -1) && (heroitem[0] != -1) && (xt>=heroitem[3]) && 
		    (xt<=heroitem[3]+heroitem[7]*herosize/100) && (yt>=heroitem[4]) && 
		    (yt<=heroitem[4]+heroitem[8]*herosize/100)){
			// The default action is the last one, with id 10000, and a first opcode of "0"
			// disables it. On a match it resumes just after that step, and gheroaction makes
			// UserAction consume the item.
			if (numactions>0 && gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA][numactions-1]==10000 && 
					!gameDefStr[gameroom-1][0][numactions-1][0].equals("0")){
				int len = gameDefStr[gameroom-1][0][numactions-1].length;
				for (int i=0; i<len; i++){
					if (Integer.parseInt(gameDefStr[gameroom-1][0][numactions-1][i])==2 &&
							items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][numactions-1][i]) ){
						doaction=numactions-1;
						stepaction=i+1;
						waitnextaction=0;
						lenaction=len;
						gheroaction=true;
						return;
					}
				}
			}
		}
		xtap = xt;
		ytap = yt;
		// Facing goes toward the larger gap. With the hero box at x 100-140, y 200-300, a tap at
		// (90,150) is 10 to the left and 50 above, so herosee becomes 2.
		if (xtap < heroitem[3]){
				//to the left of hero
				herosee = 0;
				if (ytap < heroitem[4]){
					//above hero
					if (heroitem[3]-xtap <heroitem[4]-ytap) herosee = 2;
				}else if (ytap > heroitem[4]+heroitem[8]*herosize/100){
					//below hero
					if (heroitem[3]-xtap <ytap-(heroitem[4]+heroitem[8]*herosize/100)) herosee = 3;
				}
		}else if (xtap > heroitem[3]+heroitem[7]*herosize/100){
				//to the right of hero
				herosee = 1;
				if (ytap < heroitem[4]){
					//above hero
					if (xtap-(heroitem[3]+heroitem[7]*herosize/100)<heroitem[4]-ytap) herosee = 2;
				}else if (ytap > heroitem[4]+heroitem[8]*herosize/100){
					//below hero
					if (xtap-(heroitem[3]+heroitem[7]*herosize/100)<ytap-(heroitem[4]+heroitem[8]*herosize/100)) herosee = 3;
				}
		}else {
			if (ytap < heroitem[4]){
				//above hero
				herosee = 2;
			}else if (ytap > heroitem[4]+heroitem[8]*herosize/100){
				//below hero
				herosee = 3;
			}else{
				herosee = -1;				
			}
		}
		// Hit test against each action's rectangle (rows 40-43), skipping the default action and
		// disabled ones; several matching rectangles are checked in order.
		for (int j=0; j<numactions; j++){
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA][j]!=10000 && 
					xtap>=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA+1][j] && 
					xtap<=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA+1][j]+gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA+3][j] && 
					ytap>=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA+2][j] && 
					ytap<=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA+2][j]+gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA+4][j] &&
					!gameDefStr[gameroom-1][0][j][0].equals("0")
					) {
				// Tapping the running action again without an item does not restart it.
				if (doaction==j && usitem==-1) return;
				doaction=j;
				stepaction=0;
				// A tap interrupts a waiting hero animation by switching to facing anim 3 and
				// restarting its timing.
				if (waitnextaction==3){
					heroanim = gameDef[0][1][3];
					herostep = 1;
					heroanimate = true;
					ganimtick = 0;
				}
				// During a walk the point being walked to becomes the target, so the hero stops
				// there before the new action acts.
				if (waitnextaction==1){
					targetpoint = nextpoint;
				}
				waitnextaction=0;
				gheroaction=false;
				lenaction = gameDefStr[gameroom-1][0][j].length;
				// The search ends at the first rectangle whose action has something to do;
				// otherwise later matches may replace doaction, and the last matched one stays
				// selected.
				if (UserActionCheck(false)) return;
			}
		}
	}
	
	/**
	 * Slot 0 is -1 when hidden or no frame matches, else 0. Slots 1-2 are sprite id and step (0
	 * for a static sprite), 3-4 the top-left corner, 5-8 the frame's sprite data with width and
	 * height in 7-8, 9 the z order and 10 the size percent.
	 */
	public int[] GetGameHeroObject(boolean full){
		int[] heroo = new int[11];
		if (herohidden){
			heroo[0]=-1;
			return heroo;
		}else{
			heroo[0]=0;
		}
		for (int i=0; i<gnumanimspr; i++){
			if (gameDef[8][5][i]==heroanim){
				if (gameDef[8][6][i]==herostep){
					heroo[1] = gameDef[8][1][i];
					heroo[2] = gameDef[8][2][i];
					// The anchor is scaled by herosize; herox 300 with anchor 40 at size 50 gives
					// a left edge of 280.
					heroo[3] = Math.round(herox)-gameDef[8][7][i]*herosize/100;
					heroo[4] = Math.round(heroy)-gameDef[8][8][i]*herosize/100;
					heroo[9] = heroz;
					heroo[10] = herosize;
					if (gameDef[8][2][i]!=0){
						for (int j=0; j<gameDef[4][0].length; j++){
							//find by ID in animations array
							if (gameDef[4][0][j]==heroo[1] && gameDef[4][1][j]==heroo[2]) {
								heroo[5]=gameDef[4][2][j];
								heroo[6]=gameDef[4][3][j];
								heroo[7]=gameDef[4][4][j];
								heroo[8]=gameDef[4][5][j];
								return heroo;
							}
						}
					}
					else if (herosize<100||full){			
						for (int j=0; j<gameDef[2][0].length; j++){
							//find by ID in objects array
							if (gameDef[2][0][j]==heroo[1]) {
								heroo[5]=0;
								heroo[6]=0;
								heroo[7]=gameDef[3][0][j];
								heroo[8]=gameDef[3][1][j];
								return heroo;
							}
						}	
					}
					return heroo;
				}
			}
		}
		heroo[0]=-1;
		return heroo;
	}
	
	/**
	 * Returns the draw data of object i or of the next visible one after it; slot 0 holds the
	 * index to ask for next, 0 when this was the last, or -1 when nothing visible remains.
	 */
	public int[] GetGameObject(int i){
		int[] obj = new int[11];
		if (numobjects==0){
			obj[0]=-1;
			return obj;
		}		
		boolean cond;
		cond = false;
		do{
			if (numobjects>i+1) obj[0]=i+1;	
			else obj[0]=0;
			// Row 7 names a flag and row 6 a value. Positive flag n with value above 10000
			// requires flag n to equal value minus 11000 (11002 needs 2); with a smaller value
			// flag n must be greater; negative -n requires flag n at most the value; 0 always
			// shows.
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+7][i]!=0) {
				if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+7][i]>0) {
					if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+6][i]>10000){
						if (gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+7][i]-1]==gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+6][i]-11000){
							cond=true;
						}else{
							cond=false;
						}
					}else{
						if (gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+7][i]-1]>gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+6][i]){
							cond=true;
						}else{
							cond=false;
						}
					}
				}else{
					if (gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+7][i]*-1-1] <= gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+6][i]){
						cond=true;
					}else{
						cond=false;
					}					
				}
			}else cond=true;
			if (cond==false) i = obj[0];
		}while (cond==false && obj[0]!=0);
		if (cond==false){		
			obj[0]=-1;
			return obj;
		}
		obj[1] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+2][i];
		// A sprite id of 0 hides the object; rows 2-5 give id, step and position, rows 8-9 z order
		// and size.
		if (obj[1]==0){		
			obj[0]=-1;
			return obj;
		}
		obj[2] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+3][i];
		obj[3] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+4][i];
		obj[4] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+5][i];
		obj[9] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+8][i];
		obj[10] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+9][i];
		if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+3][i]!=0){
			for (int j=0; j<gameDef[4][0].length; j++){
				if (gameDef[4][0][j]==obj[1] && gameDef[4][1][j]==obj[2]) {
					obj[5]=gameDef[4][2][j];
					obj[6]=gameDef[4][3][j];
					obj[7]=gameDef[4][4][j];
					obj[8]=gameDef[4][5][j];
					return obj;
				}
			}
		}	
		else{			
			for (int j=0; j<gameDef[2][0].length; j++){
				if (gameDef[2][0][j]==obj[1]) {
					obj[5]=0;
					obj[6]=0;
					obj[7]=gameDef[3][0][j];
					obj[8]=gameDef[3][1][j];
					return obj;
				}
			}	
		}
		return obj;
	}
	
	public int GetMusic(int ch){
		// Channel 0 reports the current music; channels 1 and 2 hand out the pending sound once.
		if (ch==0) return musicnow;
		else{
			int i=newsound[ch-1];
			newsound[ch-1]=0;
			return i;
		} 
	}
	
	public void SetMusic(int no){
		musicnow=no;
	}
	
	public int[] GetItemObj(int no){
		int[] iobj = new int[8];
		// -1 also acknowledges a fresh pickup and then reports slot 0.
		if (no == -1){
			itemjusttaken = false;
			no = 0;
		}
		// Slot 7 always carries the item count; slot 0 is the item id, or -1 past the end or when
		// the item's data is missing.
		iobj[7] = numitems;
		try{
			if(no<iobj[7]){
				iobj[0] = items[no];
				iobj[1]=gameDef[7][1][items[no]-1];
				iobj[2]=gameDef[7][2][items[no]-1];
				if (iobj[2]==0){			
					for (int j=0; j<gameDef[2][0].length; j++){
						if (gameDef[2][0][j]==iobj[1]) {
							iobj[3]=0;
							iobj[4]=0;
							iobj[5]=gameDef[3][0][j];
							iobj[6]=gameDef[3][1][j];
							return iobj;
						}
					}	
				}
				else{
					for (int j=0; j<gameDef[4][0].length; j++){
						if (gameDef[4][0][j]==iobj[1] && gameDef[4][1][j]==iobj[2]) {
							iobj[3]=gameDef[4][2][j];
							iobj[4]=gameDef[4][3][j];
							iobj[5]=gameDef[4][4][j];
							iobj[6]=gameDef[4][5][j];
							return iobj;
						}
					}			
				}
			}else {
				iobj[0] = -1;
			}
		}catch(ArrayIndexOutOfBoundsException e){
			iobj[0] = -1;
		}
		return iobj;
	}
	
	
	/**
	 * Works like GetGameObject but for animation sprites: an entry is shown only when its step
	 * (row 16) equals the current step of its animation (row 15), so step 0 hides the whole
	 * animation.
	 */
	public int[] GetGameAnimObj(int i){
		int[] obj = new int[11];
		if (animsteps.length==0){
			obj[0]=-1;
			return obj;
		}		
		boolean cond;
		cond = false;
		do{
			if (numanimspr>i+1) obj[0]=i+1;	
			else obj[0]=0;
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+16][i]!=animsteps[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+15][i]-1]){
				cond = false;	
			}else{
				cond = true;
			}
			if (cond==false) i = obj[0];
		}while (cond==false && obj[0]!=0);
		if (cond==false){		
			obj[0]=-1;
			return obj;
		}
		// Rows 11-14 give sprite id, step and position, rows 24-25 z order and size.
		obj[1] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+11][i];
		if (obj[1]==0){		
			obj[0]=-1;
			return obj;
		}
		obj[2] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+12][i];
		obj[3] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+13][i];
		obj[4] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+14][i];
		obj[9] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+24][i];
		obj[10] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+25][i];
		if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+12][i]!=0){
			for (int j=0; j<gameDef[4][0].length; j++){
				if (gameDef[4][0][j]==obj[1] && gameDef[4][1][j]==obj[2]) {
					obj[5]=gameDef[4][2][j];
					obj[6]=gameDef[4][3][j];
					obj[7]=gameDef[4][4][j];
					obj[8]=gameDef[4][5][j];
					return obj;
				}
			}
		}	
		else{			
			for (int j=0; j<gameDef[2][0].length; j++){
				if (gameDef[2][0][j]==obj[1]) {
					obj[5]=0;
					obj[6]=0;
					obj[7]=gameDef[3][0][j];
					obj[8]=gameDef[3][1][j];
					return obj;
				}
			}	
		}
		return obj;
	}
	
	/**
	 * it1 and it2 are inventory indices; recipes in section 9 match in either order. Row 4 selects
	 * deletion: 1 the first ingredient, 2 the second, 3 both; rows 2 and 3 give up to two results.
	 * Returns "" when no recipe matches.
	 */
	public String CombineItems(int it1, int it2){
		for (int i=0; i<gameDef[9][1].length; i++){
			if ( (gameDef[9][0][i]==items[it1] && gameDef[9][1][i]==items[it2])
					|| (gameDef[9][0][i]==items[it2] && gameDef[9][1][i]==items[it1]) ){
				if (gameDef[9][4][i]==1) DeleteItem(gameDef[9][0][i]);
				else if (gameDef[9][4][i]==2) DeleteItem(gameDef[9][1][i]);
				else if (gameDef[9][4][i]==3) {
					DeleteItem(gameDef[9][0][i]);
					DeleteItem(gameDef[9][1][i]);					
				}
				if (gameDef[9][2][i]!=0) AddItem(gameDef[9][2][i]);
				if (gameDef[9][3][i]!=0) AddItem(gameDef[9][3][i]);
				if (langnow.equals(deflang)){
					return gameDefStr3[i];
				}
				else 
					try{
						// Combination texts sit after the numaatexts entries and the item use-text
						// and name blocks, one entry per item each.
						return alltxts[numaatexts+gameDefStr2[1].length*2+i];
					}catch(ArrayIndexOutOfBoundsException e){
						return "--";
					}
			}
		}
		return "";
	}
	
	public String GetItemText(int ii){
		if (langnow.equals(deflang)){
			return gameDefStr2[1][items[ii]-1];
		}
		else 
			try{
				return alltxts[numaatexts+gameDefStr2[1].length+items[ii]-1];
			}catch(ArrayIndexOutOfBoundsException e){
				return "--";
			}
	}

	public String GetItemAcText(int ii){
		// An empty use text falls back to UI text 11. Texts starting with "#@#" are markers, so
		// they are returned untranslated for MaybeDeleteItem and update to act on.
		if (gameDefStr2[0][items[ii]-1].equals("")) return GetUIText(11);
		if (langnow.equals(deflang)){
			return gameDefStr2[0][items[ii]-1];
		}
		else{
			if (gameDefStr2[0][items[ii]-1].length() > 2 && gameDefStr2[0][items[ii]-1].substring(0,3).equals("#@#")) return gameDefStr2[0][items[ii]-1];
			else
				try{
					return alltxts[numaatexts+items[ii]-1];
				}catch(Throwable e){
					return "--";
				}
		}
	}
	
	public void MaybeDeleteItem(int ii){
		// "#@#12" sets flag 12 to 1 and removes the item; a non-numeric or out-of-range number
		// only removes it.
		if (GetItemAcText(ii).length() > 2 && GetItemAcText(ii).substring(0,3).equals("#@#")) {
			try{
					int flg = Integer.parseInt(GetItemAcText(ii).substring(3));
					if (flg>0 && gameDef[6][0].length > flg-1) gameDef[6][0][flg-1]=1;
			}catch(NumberFormatException e){
			}
			DeleteItem(items[ii]);
		}	
	}
	
	/**
	 * Removes the first entry with this id and shifts the rest left; [5,7,9] without 7 becomes
	 * [5,9] with a stale 9 left past numitems. Id 0 and unknown ids change nothing.
	 */
	public void DeleteItem(int itemid){
		if (itemid == 0) return;
		boolean result = false;
		for (int i=0; i<numitems; i++){
			if (result){
				items[i-1] = items[i];
			}else if (items[i]==itemid){
				result = true;
			}
		}
		
		if (result) numitems--;
	}
	
	public void AddItem(int itemid){
		// At capacity the new item is lost, the count is capped at MAX_ITEMS and lastnewitem keeps
		// its old value.
		if (numitems<MAX_ITEMS) items[numitems] = itemid;
		numitems++;
		if (numitems>MAX_ITEMS){
			numitems = MAX_ITEMS;
		}else {
			lastnewitem = numitems-1;
		}
	}
	
	public int ItemTaken(){
		// Reports the newest item's index once; itemjusttaken then lets the next item tap or
		// update handle the fresh pickup.
		int res = lastnewitem;
		lastnewitem = -1;
		if (res!=-1) itemjusttaken = true;
		return res;
	}
	
	public int[] DtShowText(){
		// Both getters return the live arrays, so later texts overwrite what a caller holds.
		return showtext;
	}
	
	public String[] GetShowText(){
		return printtext;
	}
	
	private void NewLocation(int loc, boolean full){
		gameroom = loc;
		// A single 0 in the object id row means the location has no objects; the same applies to
		// animation sprites and actions below.
		numobjects = gameDef[5][(loc-1)*(LOC_DATA_ROWS)+LOC_DATA_OBJS+1].length;
		if (numobjects==1 && gameDef[5][(loc-1)*(LOC_DATA_ROWS)+LOC_DATA_OBJS+1][0]==0) numobjects = 0;
		numanimspr = gameDef[5][(loc-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS+1].length;
		if (numanimspr==1 && gameDef[5][(loc-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS+1][0]==0) numanimspr = 0;
		numanims = 0;
		for (int i=0; i<numanimspr; i++){
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+15][i]>numanims) 
				numanims=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+15][i];
		}
		// Each animation starts at step 1 in the waiting state, so NewLocationX's
		// AnimNextStep(i,0) decides when it runs.
		animsteps = new int[numanims];
		Arrays.fill(animsteps, 1);
		animmax = new int[numanims];
		animspset = new int[numanims];
		Arrays.fill(animmax, 0);
		Arrays.fill(animspset, 0);
		animback = new boolean[numanims];
		Arrays.fill(animback, false);
		animrep = new int[numanims];
		Arrays.fill(animrep, 1);
		animticks = new float[numanims];
		Arrays.fill(animticks, 100000);
		for (int i=0; i<numanimspr; i++){
			if (animmax[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+15][i]-1]<gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+16][i] )
				animmax[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+15][i]-1]=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+16][i];
		}
		numactions = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA].length;
		doaction = -1;
		defaultact = false;
		if (numactions==1 && gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA][0]==0) numactions = 0;
		// A default action that isn't disabled starts immediately, without a tap.
		if (numactions>0 && gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA][numactions-1]==10000 && 
				!gameDefStr[gameroom-1][0][numactions-1][0].equals("0")){
			doaction=numactions-1;
			stepaction=0;
			waitnextaction=0;
			lenaction=gameDefStr[gameroom-1][0][numactions-1].length;
			defaultact = true;
		}
		//init paths
		numpaths = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW].length;
		numpathp = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP].length;	
		if (numpathp != 0){
			wplength = new int[numpathp];
			wpwasthere = new boolean[numpathp];
			wplastp = new int [numpathp];	
			wplastw = new int [numpathp];
		}
		nextpoint = 0;
		wnextpoint = 0;
		// heropoint carries over from the previous location; if that point doesn't exist here the
		// hero falls back to point 1.
		try{
			herox = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1];
		}catch (ArrayIndexOutOfBoundsException e){
			heropoint = 1;
			herox = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][1-1];
		}
		heroy = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1];
		herosize = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+5][heropoint-1];
		heroz = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+4][heropoint-1];
		// A point with its own animation (row 31) plays it on arrival; heroXanimate keeps update
		// from overriding it with a facing.
		if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+3][heropoint-1]!=0){
			heroanim = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+3][heropoint-1];
			heroanimate = true;
			heroXanimate = true;
			ganimtick = 0;
		}
		uninter = false;
		showtext[0] = -1;
		// ImportState passes false so it can overwrite the animation state before NewLocationX
		// runs.
		if (full) NewLocationX();
	}
	
	private void NewLocationX(){
		// Runs the first batch of the default action, then starts every animation; newloc is
		// reported once by WasNewLocation.
		if (doaction != -1) UserAction();
		for (int i=0; i<numanims; i++){
			//List of animation sprites in new location		
			AnimNextStep(i,0);		
		}
		justloaded=false;
		useditem = -1;
		inactiveuser = 0;
		newloc=true;
	}
	
	public boolean WasNewLocation(){
		boolean tr = newloc;
		newloc=false;
		return tr;
	}
	
	/**
	 * plus 1 advances animation a by one step, plus 0 only re-evaluates the current step. Bits of
	 * row 26 for the animation: 8 back and forth, 4 repeat, 16 restart at step 2, 32 leave out the
	 * last step, 2 stay past the end when finished, 1 hide while waiting at step 1. Row 27 limits
	 * repeats, 0 meaning endless.
	 */
	private void AnimNextStep(int a, int plus){
		// A flag queued by the previous step is set to 1 when the step changes.
		if (animspset[a]!=0){
			gameDef[6][0][animspset[a]-1]=1;
			animspset[a]=0;
		}
		if (plus==1 && animmax[a]>1){
			if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 8) == 8){
				//forward and backward
				if (animback[a]){
					//backward
					animsteps[a]--;
					// Going backward, the animation turns forward at its restart step, step 1 or 2
					// with bit 16, and counts one repeat.
					if (animsteps[a] < ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&16)/16)+2){
						if ( gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2+1][a]==0||gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2+1][a]>animrep[a]){
							animsteps[a]=((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&16)/16)+1;
							if (animsteps[a] > animmax[a]) animsteps[a]=1;
							animback[a]=false;
							animrep[a]++;	
						}else if (animsteps[a] < 1){
							if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 2) != 2){
								animsteps[a]++;
							}
							animticks[a]=99999;
							plus = 0;
						}
					}
				}else{
					//forward
					animsteps[a]++;
					// Going forward, it turns back one step before the end; with 5 steps the
					// sequence is 1,2,3,4,5,4,3,2,1, and with bit 32 it becomes 1,2,3,4,3,2.
					if (animsteps[a] > animmax[a]-((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&32)/32)){
						if ( gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2+1][a]==0||gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2+1][a]>animrep[a]){
							animsteps[a]= animmax[a]-1-((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&32)/32);
							if (animsteps[a] < 1) animsteps[a]=1;
							animback[a]=true;
							animrep[a]++;	
						}else if (animsteps[a] > animmax[a]){
							if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 2) != 2){
								animsteps[a]--;
							}
							animticks[a]=99999;
							plus = 0;
						}
					}
				}
			}else{
				//forward only
				animsteps[a]++;
				// Forward-only: with bit 4 it restarts while repeats remain, otherwise a step past
				// the end stops it.
				if (animsteps[a] > animmax[a]-((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&32)/32)){
					if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&4)==4){
						//repeat								
						if ( gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2+1][a]==0||gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2+1][a]>animrep[a]){
							animsteps[a]=((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a]&16)/16)+1;
							if (animsteps[a] > animmax[a]) animsteps[a]=1;
							animrep[a]++;
						}else if (animsteps[a] > animmax[a]){
							if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 2) != 2){
								animsteps[a]=animsteps[a]-1;
							}
							animticks[a]=99999;
							plus = 0;
						}
					}else if(animsteps[a] > animmax[a]){
						//no repeat
						if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 2) != 2){
							animsteps[a]=animsteps[a]-1;
						}
						animticks[a]=99999;
						plus = 0;
					}
				}
			}
		}
		// A hidden step 0 becomes 1 again before the lookup.
		if (animsteps[a]==0) animsteps[a]=1;
		// Finds the sprite entry for the current step and checks its start condition: row 20 names
		// flag n, which must exceed row 19 when positive, or be at most row 19 when negative (-n).
		// The condition is checked only moving forward.
		for (int i=0; i<numanimspr; i++){
			//find anim numbers in location
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+15][i]==a+1){
				//if the right step
				if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+16][i]==animsteps[a]){
					//find condition for next anim step
					if (!animback[a] && gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+20][i]!=0){
						boolean cond = false;
						int cv;
						//flag must be greater (n)
						if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+20][i]>0){
							cv = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+20][i]-1;
							if (gameDef[6][0][cv]>gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+19][i]) cond = true;
						}else{
							//flag must be lower or equal (-n)
							cv = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+20][i]*-1-1;
							if (gameDef[6][0][cv]<=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+19][i]) cond = true;
						}
						if (cond==false){
							//stop here: need additional input from user
							animticks[a]=100000;
							// A failing condition at step 1 jumps to the last step and stops once
							// the flag is -100 or lower; bit 1 instead hides the animation until
							// the condition holds.
							if (animsteps[a]==1){
								//flag at -100 or below: jump to the last step
								if (gameDef[6][0][cv] <= -100){
									animsteps [a]=animmax[a];
									if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 2) == 2)
										animsteps [a]++;
									animticks[a]=99999;
									plus = 0;
									i = 0;
									continue;
								}
								else if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ANMS2][a] & 1) == 1){
									animsteps [a]=0;
								}
							}
						}else if (animticks[a]==100000||plus==1){
							// Step time is row 23 divided by 100, so 150 gives 1.5 in tickSize
							// units.
							animticks[a]=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+23][i]/100f;
						}
					}else if (animticks[a]==100000||plus==1){
						animticks[a]=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+23][i]/100f;
					}
					// Flag effects only apply on a live step and not while restoring a save. Row
					// 22 names a flag (positive going forward, negative going backward); row 21 is
					// added to it, or when row 21 is 0 the flag is set to 1 on the next step.
					if (justloaded==false && animticks[a]!=100000 && animticks[a]!=99999){
						if (!animback[a] && gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]>0){
							if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+21][i]!=0){
								//add to the flag
								gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]-1]=gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]-1]+
									gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+21][i];
							}else{
								//set the flag on the next step
								animspset[a]=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i];
							}
						}else if (animback[a] && gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]<0){
							if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+21][i]!=0){
								//add to the flag - use index*-1 to get flag id
								gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]*-1-1]=gameDef[6][0][gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]*-1-1]+
								gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+21][i];
							}else{
								//set the flag on the next step
								animspset[a]=gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+22][i]*-1;
							}
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Plans a walk from heropoint to waypoint gop with a shortest-path search over the location's
	 * path edges, then starts the first segment.
	 */
	private void GoToPoint(int gop){
		//find shortest route from hero position to given position in imaginary map
		if (nextpoint!=0){
			//set next point
			if (targetpoint!=gop){
				// While walking, a new goal is only queued; HeroNextStep re-plans on reaching the
				// next point. Asking again for the current target clears the queue.
				wnextpoint=gop;
			}else{
				wnextpoint=0;
			}
			return;
		}
		// Already at gop: a waiting walk step is released at once.
		if (heropoint==gop) {
			//already there
			if (waitnextaction == 1) waitnextaction = 0;
			return;
		}
		// Distances start at 50000 as unreachable. Each round relaxes every edge touching cp in
		// either direction with its row 38 cost, then moves to the nearest unvisited point.
		Arrays.fill(wpwasthere, false);
		wpwasthere[heropoint-1]=true;
		Arrays.fill(wplength, 50000);
		wplength [heropoint-1]=0;
		int cp = heropoint;
		for (int i=0; i<numpathp; i++){
			for (int j=0; j<numpaths; j++){
				if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW][j]==cp) {
					if (wplength[cp-1] + gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+38][j] < wplength [gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+35][j]-1]){
						wplength[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+35][j]-1] = wplength[cp-1] + gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+38][j];
						wplastp[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+35][j]-1] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW][j];
						wplastw[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+35][j]-1] = j;
					}
				}else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW+1][j]==cp) {
					if (wplength[cp-1] + gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+38][j] < wplength [gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW][j]-1]){
						wplength[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW][j]-1] = wplength[cp-1] + gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+38][j];
						wplastp[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW][j]-1] = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+35][j];
						wplastw[gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW][j]-1] = j;
					}
				}
			}
			//choose next point
			wpwasthere[cp-1]=true;
			// With edges 1-2 cost 5, 2-3 cost 5 and 1-3 cost 20, starting at 1 gives point 3
			// distance 20 at first, then 10 via point 2, so wplastp for point 3 becomes 2.
			int mpl = 50000;
			for (int j=0; j<numpathp; j++){
				if (mpl > wplength[j] && wpwasthere[j]==false){
					mpl=wplength[j];
					cp=j+1;
				}
			}
		}
		// Unreachable goal: no walk starts and a waiting walk step is released.
		if (wplength[gop-1]==50000) {
			//if there no way to get to this point
			nextpoint = 0;
			targetpoint = 0;
			if (waitnextaction == 1) waitnextaction = 0;
			return;
		}
		targetpoint = gop;
		// Follows predecessors back from the goal until the point next to the hero; for the route
		// 1, 2, 3 from point 1 that is point 2.
		while (true){
			nextpoint = gop;
			// if there is a way to get there	
			if (wplastp[gop-1]==heropoint) {
				// herodirect 2 picks the edge's walk anim in row 36 when moving toward larger x,
				// or larger y at equal x; otherwise 3 picks row 37.
				if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][gop-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
					herodirect = 2;
				}else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][gop-1] < gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
					herodirect = 3;
				}else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][gop-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
					herodirect = 2;
				}else {
					herodirect = 3;
				}
				heroanim = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW+herodirect][wplastw[gop-1]];
				herostep = 0;
				// ykoef is dx/dy of the segment; (100,100) to (200,150) gives 2.0. A horizontal
				// segment is marked 10000 instead of dividing by zero.
				if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][gop-1]-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1])==0){  
					ykoef = 10000;
				}else{
					ykoef = (float) (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][gop-1]-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1])/
						 (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][gop-1]-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]);
				}
				// herodirect2 is the facing used when the walk ends: right 1 or left 0 for mostly
				// horizontal segments, 3 or 2 by the y direction otherwise.
				if (Math.abs(ykoef)>=1){
					if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
						herodirect2 = 1;				
					}else{
						herodirect2 = 0;				
					}
				}else{
					if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
						herodirect2 = 3;				
					}else{
						herodirect2 = 2;				
					}				
				}
				// The first step is taken at once, not after the first frame countdown.
				HeroNextStep();
				return;
			}else{			
				gop = wplastp[gop-1];
			}
		}
	}

	private void HeroNextAnimStep(){
		// Animation numbers beyond the hero's frame data are ignored.
		if (ganimmax.length<heroanim) return;
		herostep++;
		// Reaching the last step releases an action waiting on this animation; passing it wraps to
		// step 1.
		if (herostep>=ganimmax[heroanim-1]){
			if (waitnextaction == 3) waitnextaction = 0;
			if (herostep>ganimmax[heroanim-1]) herostep=1;
		}
		//find stop time in ticks
		for (int i=0; i<gnumanimspr; i++){
			//get next anim step time
			if (gameDef[8][5][i]==heroanim &&
			    gameDef[8][6][i]==herostep) {
				// The frame can also set a flag: row 12 names it and row 11 gives the value.
				ganimtick=gameDef[8][13][i]/100f;
				if (gameDef[8][12][i]!=0){
					gameDef[6][0][gameDef[8][12][i]-1]=gameDef[8][11][i];
				}
			}
		}
	}
	
	private void HeroNextStep(){
		int i;
		// A single-frame walk anim moves 20 units per step along the main axis and proportionally
		// less on the other; with ykoef 2, x moves 20 and y 10.
		if (ganimmax[heroanim-1]==1){
			//Single-step animation
			herostep = 1;
			//move towards the next point horizontally
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
				if (Math.abs(ykoef)<1) herox = herox+20*(Math.abs(ykoef));
				else herox = herox+20;
			} else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] < gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
				if (Math.abs(ykoef)<1) herox = herox-20*(Math.abs(ykoef));
				else herox = herox-20;
			}
			//move towards the next point vertically
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
				if (Math.abs(ykoef)<1) heroy = heroy+20;
				else heroy = heroy+20/(Math.abs(ykoef));
			} else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] < gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
				if (Math.abs(ykoef)<1) heroy = heroy-20;
				else heroy = heroy-20/(Math.abs(ykoef));
			}
			for (i=0; i<gnumanimspr; i++){
				//get next anim step time
				if (gameDef[8][5][i]==heroanim &&
				    gameDef[8][6][i]==herostep) {
					ganimtick=gameDef[8][13][i]/100f;
				}
			}
		}else{
			//Walking animation
			herostep++;
			// Multi-frame walks cycle from step 2 upward, so step 1 is left out after the first
			// step.
			if (herostep>ganimmax[heroanim-1]) herostep=2;
			for (i=0; i<gnumanimspr; i++){
				//find proper displacement step for this hero
				if (gameDef[8][5][i]==heroanim&&
				    gameDef[8][6][i]==herostep) {
					ganimtick=gameDef[8][13][i]/100f;
					// The step is how far the frame's anchor plus offset moved from the previous
					// frame entry of section 8.
					if (herostep>1&&i>0){
						difx = gameDef[8][7][i]+gameDef[8][3][i]-gameDef[8][7][i-1]-gameDef[8][3][i-1];
						dify = gameDef[8][8][i]+gameDef[8][4][i]-gameDef[8][8][i-1]-gameDef[8][4][i-1];
						//scale the step for smaller hero sizes
						if (herosize<=25){
							// Small heroes take shorter steps: 40, 60 or 80 percent for sizes up
							// to 25, 50 or 75, unless that rounds the x step to 0; difx 10 at size
							// 40 gives 6.
							if (Math.abs(difx*40/100)>0){
								difx=difx*40/100;
								dify=dify*40/100;
							}
						}else if (herosize<=50){
							if (Math.abs(difx*60/100)>0){
								difx=difx*60/100;
								dify=dify*60/100;
							}
						}else if (herosize<=75){
							if (Math.abs(difx*80/100)>0){
								difx=difx*80/100;
								dify=dify*80/100;
							}
						}
						// The frame's step is projected onto the segment so the hero stays on the
						// line between the two waypoints.
						if (Math.abs(difx)>Math.abs(dify)){
							if (ykoef<10000){
								// normal case
								if (Math.abs(ykoef)>1){
									//horizontal displacement>vertical
									heroy = heroy+difx/ykoef;
									herox = herox+difx;
								}else{
									double difxy = Math.sqrt((difx*difx)+(dify*dify));
									if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] < gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
										difxy=difxy*-1;
									}
									heroy = (float) (heroy + difxy);
									herox = (float) (herox + difxy*ykoef);
								}
							}else{
								// horizontal move
								herox = herox+difx;
							}
						} else {
							//not normal cases
							if (Math.abs(ykoef)<1){
								//vertical displacement>horizontal
								herox = herox+dify*ykoef;
								heroy = heroy+dify;	
							}else{
								double difxy = Math.sqrt((difx*difx)+(dify*dify));
								if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] < gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
									difxy=difxy*-1;
								}	
								herox = (float) (herox + difxy);
								heroy = (float) (heroy + difxy/ykoef);
							}
						}
					}
					break;
				}
			}
		}
		//check whether the next point has been reached
		float f;
		boolean reached;
		// Arrival is checked on the main axis. f is the whole segment divided by the part still
		// left, used to blend z order and size.
		if (Math.abs(ykoef)>=1){
			f = (float) (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1]
					-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1])
					/(gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1]-herox);
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] >=
			    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
				reached = herox >= gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1];
			} else {
				reached = herox <= gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1];
			}	
		}else{
			f = (float) (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1]
					-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1])
					/(gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1]-heroy);
			if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] >=
		    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
				reached = heroy >= gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1];
			} else {
				reached = heroy <= gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1];
			}	
		}
		// A zero f would divide by zero in the blending below.
		if (f == 0) f=0.0001f;
		// On x 100 to 200 with herox 150, f is 2, so a size going from 50 to 100 becomes 100 -
		// 50/2 = 75.
		heroz = Math.round(gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+4][nextpoint-1]
				-(gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+4][nextpoint-1]
			    -gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+4][heropoint-1])
				/f);
		herosize = Math.round(gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+5][nextpoint-1]
				-(gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+5][nextpoint-1]
					    -gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+5][heropoint-1])
						/f);
		// On arrival the hero snaps exactly to the waypoint before anything else is decided.
		if (reached){
			while (true){
				herox = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1];
				heroy = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1];
				herosize = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+5][nextpoint-1];
				heroz = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+4][nextpoint-1];
				heropoint = nextpoint;
				// A queued goal equal to this point becomes the target; any other queued goal is
				// re-planned from here.
				if (wnextpoint != 0){
					if (wnextpoint == nextpoint) targetpoint=nextpoint;
					else{
						int gop = wnextpoint;
						nextpoint = 0;
						wnextpoint = 0;
						GoToPoint(gop);
						return;
					}
				}
				heroanimate = false;
				heroXanimate = false;
				// At the target the walk ends: the point's own animation plays, or the hero takes
				// the walk's final facing and then turns toward the last tap if no action is
				// running.
				if (nextpoint == targetpoint){
					int lastpoint = nextpoint;
					nextpoint = 0;
					targetpoint = 0;
					if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+3][lastpoint-1]!=0){
						heroanim = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+3][lastpoint-1];
						heroanimate = true;
						heroXanimate = true;
						ganimtick = 0;
					}else{
						heroanim = gameDef[0][1][herodirect2];
						herostep = 1;
						heroitem = GetGameHeroObject(true);
						if ((xtap < heroitem[3])){
								//to the left of hero
								herosee = 0;
								if (ytap < heroitem[4]){
									//above hero
									if (heroitem[3]-xtap <heroitem[4]-ytap) herosee = 2;
								}else if (ytap > heroitem[4]+heroitem[8]*herosize/100){
									//below hero
									if (heroitem[3]-xtap <ytap-(heroitem[4]+heroitem[8]*herosize/100)) herosee = 3;
								}
						}else if (xtap > heroitem[3]+heroitem[7]*herosize/100){
								//to the right of hero
								herosee = 1;
								if (ytap < heroitem[4]){
									//above hero
									if (xtap-(heroitem[3]+heroitem[7]*herosize/100)<heroitem[4]-ytap) herosee = 2;
								}else if (ytap > heroitem[4]+heroitem[8]*herosize/100){
									//below hero
									if (xtap-(heroitem[3]+heroitem[7]*herosize/100)<ytap-(heroitem[4]+heroitem[8]*herosize/100)) herosee = 3;
								}
						}else {
							if (ytap < heroitem[4]){
								//above hero
								herosee = 2;
							}else if (ytap > heroitem[4]+heroitem[8]*herosize/100){
								//below hero
								herosee = 3;
							}else{
								herosee = -1;				
							}
						}
						if (herosee!=-1 && doaction == -1) {
							heroanim = gameDef[0][1][herosee];
							heroanimate = false;
							herosee = -1;
						}
					}
					herostep = 1;
					if (waitnextaction == 1) waitnextaction=0;
					return;
				}
				//find the next point on the way to the target
				int j = targetpoint;
				// Otherwise the next leg is found by walking predecessors back from the target to
				// the point just reached.
				while (true) {
					nextpoint = j;
					if (wplastp[j-1]==heropoint){
						break;
					}	
					j = wplastp[j-1];
				}
				// A waypoint at the same position is passed over at once and the loop snaps to it.
				if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] ==
				    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1] &&
				    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] ==
				    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]) {
					//same position: go on to the following point
					heropoint = nextpoint;
				}else{
					if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] >
				    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
						herodirect = 2;				
					}else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] <
						    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){	
						herodirect = 3;				
					}else if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] >
				    gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
						herodirect = 2;				
					}else {
						herodirect = 3;				
					}
					heroanim = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHW+herodirect][wplastw[nextpoint-1]];
					// The walk step is kept within the new leg's animation range.
					if (herostep>ganimmax[heroanim-1]){
						if (ganimmax[heroanim-1]>1){
							herostep = 2;
						}else{
							herostep = 1;
						}
					}
					if ((gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1]-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1])==0){
						ykoef = 10000;
					}else{
						ykoef = (float) (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1]-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1])/
							 (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1]-gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]);
					}
					if (Math.abs(ykoef)>=1){
						if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][nextpoint-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1]){
							herodirect2 = 1;				
						}else{
							herodirect2 = 0;				
						}
					}else{
						if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][nextpoint-1] > gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1]){
							herodirect2 = 3;				
						}else{
							herodirect2 = 2;				
						}				
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Scans the running action's steps without executing them, to decide whether a tap has
	 * something to do. Flag tests 3-6 skip their block when false, and opcode 41 follows a jump.
	 * With isitem false it returns true on the first other step it reaches; with isitem true only
	 * an item step naming the used item counts.
	 */
	private boolean UserActionCheck(boolean isitem){
		int i = 0;
		while (i<lenaction){
			//checking if the "user-visible" actions have not been already done
			int op = Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i]);
			// Jump target is an action id, with negatives meaning the default action 10000; it is
			// checked in the same mode and doaction and lenaction are restored afterwards.
			if (op==41){
				//go to an action
				int doactx=doaction;
				doaction=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i]);
				if (doaction<0) doaction=10000;
				for (int j=0; j<numactions; j++){
					if ( gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA][j] == doaction){
						doaction = j;
						break;
					}
				}
				boolean r = false;
				if (doactx!=doaction && doaction<10000){
					lenaction = gameDefStr[gameroom-1][0][doaction].length;					
					r = UserActionCheck(isitem);
				}
				doaction=doactx;
				lenaction = gameDefStr[gameroom-1][0][doaction].length;
				return r;
			}
			// Steps leave skip true unless a condition holds, so a failing test passes over its
			// whole block.
			boolean skip = true;
			switch(op){
			    // An item step naming the used item accepts the tap at once.
			    case 2: case 1:{
					//select item
					if (useditem != -1 && items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])) {
						return true;
					}
					break;
			    }
			    case 3:{
			    	//if equal to condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]==Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i])) skip = false;
					break;
			    }
			    case 4:{
			    	//if greater than condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]>Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i])) skip = false;
					break;
			    }
			    case 5:{
			    	//if less than condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]<Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i])) skip = false;
					break;
			    }
			    case 6:{
			    	//if different than condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]!=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i])) skip = false;
					break;
			    }	    
				// Opcode 7 closes a block; with argument 1 it acts like an else reached after a
				// true branch and jumps past the matching close.
				case 7:{
			    	//end of "if"
			    	//until next end of "if", break
					if (Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])==1){
						int whrdep;
						whrdep = 1;
						do{
							i++;
							if (lenaction>i){
								if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])==7){
									if (whrdep==1&&Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])==1){
									}else{
										whrdep--;
									} 
								}else if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])<7){
									whrdep++;
								}
							}
							if (lenaction<=i||whrdep<=0){
								if (whrdep != 0) return false;
								break;
							}
						}while(true);
					}
					break;
			    }
				default:
					if (isitem==false) {
						return true;
					}
					skip = false;
			}
			// Opcodes below 7 open a block and 7 closes one, so in [4,3,21,7,7] a failing step 0
			// moves past both closes.
			if (skip){
				//skip to the matching end of "if"
				int whrdep = 1;
				do{
					i++;
					if (lenaction<=i) break;
					if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])==7){
						whrdep--;
					}else if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])<7){
						whrdep++;
					}
				}while(lenaction>i && whrdep>0);
			}
			i++;
		}
		return false;
	}
	
	/**
	 * Executes steps of doaction from stepaction until one sets a wait, a fade-in is requested or
	 * the steps run out; update calls it again to resume.
	 */
	private void UserAction(){
		//check what to do next in the array of user actions
		boolean itemused, resetsee;
		// Walks and hero animations release the action themselves from HeroNextStep and
		// HeroNextAnimStep.
		if (waitnextaction==1 || waitnextaction==3) return;
		if (lenaction <= stepaction) {
			doaction=-1;
			herohidden = false;
			return;
		}
		// With an item in use, the action runs only if some step accepts that item; otherwise it
		// is dropped and update shows the item's own text.
		if ((useditem != -1) && (!UserActionCheck(true))) {
			doaction=-1;
			return;
		}
		// A shown text blocks until dismissed; an item tap proceeds anyway.
		if (waitnextaction == 4 && useditem == -1){
			//Return in case text is displayed and no OK clicked
			return;
		}
		newroom = false;
		itemused = false;
		resetsee = false;
		try{
			// Takes a snapshot before changing anything; ExportState keeps the old one while
			// inaction or uninter is set.
			RememberState(false);
			inaction = true;
			do{
				boolean skip = false;
				switch(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])){
			    case 41:{
					//to an action
					int doactx=doaction;
					doaction=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
					if (doaction<0) doaction=10000;
					for (int j=0; j<numactions; j++){
						if ( gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_ACTA][j] == doaction){
							doaction = j;
							break;
						}
					}
					// The jump restarts at step 0 and returns so the next update runs the target;
					// a jump to itself or to a negative id ends the action.
					if (doactx!=doaction && doaction<10000){
						stepaction=0;
						lenaction = gameDefStr[gameroom-1][0][doaction].length;
						inaction = false;
						return;
					}
					else stepaction=lenaction; //loop error
			    }
			    	break;
				// Flag numbers in steps are 1-based.
				case 21:{
					//set flag
					gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]=
						Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);
					break;
				}
				case 22:{
					//increase flag
					gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]=
						gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]+
						Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);
					break;
				}
				case 23:{
					//decrease flag
					gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]=
						gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]-
						Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);
					break;
				}
				case 24:{
					//add item
					AddItem(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]));
					break;
				}
				// The action waits on 1 until the walk ends; if GoToPoint finds no route or the
				// hero is already there, it clears the wait and the next steps run now.
				case 25:{
					//go to point
					waitnextaction=1;
					wnextpoint=0;
					GoToPoint(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]));
					if (newroom) {
						//if in new room - no checks
						inaction = false;
						return;
					}
					if (waitnextaction==1) {
						resetsee = true;
					}
					break;
				}
				// stepaction is stepped back so that the same test runs again on the next update.
				case 26:{
					//wait for condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]!=
						Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])) {
						waitnextaction=2;
						stepaction--;
					}else{
						waitnextaction=0;
					}
					break;
				}
				// A walk in progress must finish first. -1 keeps the current anim; otherwise the
				// action waits until the new one reaches its last step.
				case 27:{
					//set hero animation
					if (nextpoint != 0){
						waitnextaction=1;
						inaction = false;
						return;
					}
					intrem = heroanim;
					heroanim = Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
					if (heroanim==-1) {
						heroanim = intrem;
						break;
					}
					herostep = 1;
					heroanimate = true;
					ganimtick = 0;
					waitnextaction=3;
					resetsee = true;
					break;
				}
				case 28:{
					//hide hero
					herohidden = true;
					resetsee = true;
					break;
				}
				// Argument 1 is the point, 0 meaning only to unhide the hero; argument 2 is a
				// 1-based facing index, used when the point has no anim of its own.
				case 29:{
					//set hero position
					if (nextpoint != 0){
						waitnextaction=1;
						inaction = false;
						return;
					}
					if (Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])!=0){
						heropoint=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
						try{
							herox = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][heropoint-1];
						}catch (ArrayIndexOutOfBoundsException e){
							heropoint = 1;
							herox = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+1][1-1];
						}
						heroy = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+2][heropoint-1];
						herosize = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+5][heropoint-1];
						heroz = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+4][heropoint-1];
						if (gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+3][heropoint-1]!=0){
							heroanim = gameDef[5][(gameroom-1)*(LOC_DATA_ROWS)+LOC_DATA_PATHP+3][heropoint-1];
							heroanimate = true;
							heroXanimate = true;
							ganimtick = 0;
						}else{
							heroanim = gameDef[0][1][Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])-1];
						}
					}
					herohidden = false;
					resetsee = true;
					break;
				}
				// Argument 2 is the point and argument 3 a 1-based facing index, either -1 ending
				// the step without change. Argument 1 is the location, -1 staying here. Entering a
				// location may start its default action, so this action is abandoned.
				case 30:{
					//set hero properties
					intrem=heropoint;
					heropoint=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);	
					if (heropoint==-1) {
						heropoint = intrem;
						break;
					}
					intrem=heroanim;
					heroanim = Integer.parseInt(gameDefStr[gameroom-1][3][doaction][stepaction]);
					if (heroanim!=-1) heroanim = gameDef[0][1][heroanim-1];
					if (heroanim==-1) {
						heroanim = intrem;
						break;
					}
					herostep = 1;
					heroanimate = false;
					heroXanimate = false;
					herohidden = false;
					intrem = Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
					if (intrem==-1) break;
					NewLocation(intrem,true);
					newroom = true;
					herosee = -1;
					inaction = false;
					RememberState(true);
					return;
				}
				// Opcodes 31-34 show text kinds 1-4: field 3 in the default language, otherwise
				// the alltxts entry indexed by argument 1. PrepareText sets waitnextaction to 4,
				// which ends this batch.
				case 31:{
					if (langnow.equals(deflang)){
						PrepareText(1, gameDefStr[gameroom-1][3][doaction][stepaction]);
					}
					else 
						try{
							PrepareText(1,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);
						}catch(ArrayIndexOutOfBoundsException e){
							PrepareText(1, "--");
						}
					break;
				}
				case 32:{
					if (langnow.equals(deflang)){
						PrepareText(2,gameDefStr[gameroom-1][3][doaction][stepaction]);
					}
					else 
						try{
							PrepareText(2,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);
						}catch(ArrayIndexOutOfBoundsException e){
							PrepareText(2, "--");
						}
					break;
				}
				case 33:{
					if (langnow.equals(deflang)){
						PrepareText(3,gameDefStr[gameroom-1][3][doaction][stepaction]);
					}
					else 
						try{
							PrepareText(3,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);
						}catch(ArrayIndexOutOfBoundsException e){
							PrepareText(3, "--");
						}
					break;
				}
				case 34:{
					if (langnow.equals(deflang)){
						PrepareText(4,gameDefStr[gameroom-1][3][doaction][stepaction]);
					}
					else 
						try{
							PrepareText(4,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);
						}catch(ArrayIndexOutOfBoundsException e){
							PrepareText(4, "--");
						}
					break;
				}
				case 35:{
					//Save state and pause
					RememberState(true);
					dopause = true;
					break;
				}
				case 36:{
					//delete item with given ID
					DeleteItem(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]));
					break;
				}
				case 37:{
					//change music track
					musicnow=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]); 
					break;
				}
				// Sounds alternate between the two channels, so two sounds in one batch both reach
				// GetMusic.
				case 38:{
					//play sound
					if (firstsnd){
						newsound[0]=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
						firstsnd=false;
					}else{
						newsound[1]=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
						firstsnd=true;
					}
					break;
				}
				// Entering the uninterruptible part saves first, so a save taken during it
				// restores the state before it; leaving it also ends defaultact.
				case 39:{
					//switch between interruptible and uninterruptible actions
					if (uninter){
						uninter = false;
						defaultact = false;
					}else{
						RememberState(false);
						uninter = true;
					}
					break;
				}
				case 40:{
					//fade in
					fadein = true;
					break;
				}
				// Tests the inventory; when the used item is the one named, the action counts as
				// having used it.
				case 1:{
					//check if the item is in the inventory
					boolean ift = false;
					for (int j=0; j<numitems; j++){
						if ( items[j]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])) {
							if (useditem!=-1&&items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])) {
								itemused = true;
							}
							ift = true;
							break;
						}
					}
					if (!ift) skip = true;
					break;
				}
				case 2:{	
					//check if user used given item
					if (useditem!=-1&&items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])) {
						itemused = true;
					}else{
						skip = true;
					}
					break;
				}
				case 3:{
					//if equal to condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]!=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])) skip = true;
					break;
				}
				case 4:{
					//if greater than condition
					if (!(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]>Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]))) skip = true;
					break;
				}
				case 5:{
					//if less than condition
					if (!(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]<Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]))) skip = true;
					break;
				}
				case 6:{
					//if different than condition
					if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]==Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])) skip = true;
					break;
				}	
				// Argument 1 makes this an else: after a true branch, execution jumps past the
				// matching close; an unmatched one ends the action.
				case 7:{
					//end of "if"
					//until next end of "if", break
					if (Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])==1){
						int whrdep = 1;
						do{
							stepaction++;
							if (lenaction>stepaction){
								if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])==7){
									if (whrdep==1&&Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])==1){
										//do nothing; condition already fulfilled
									}else{
										whrdep--;
									} 
								}else if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])<7){
									whrdep++;
								}
							}
							if (lenaction<=stepaction||whrdep<=0){
								if(whrdep != 0) stepaction=lenaction;
								break;
							}
						}while(true);
					}
					break;
				}
				default:
					break;
				}
				// Opcodes below 7 open a block and 7 closes one, so nested blocks are skipped
				// whole.
				if (skip){
					//condition not met: skip to the matching end of "if"
					int whrdep = 1;
					do{
						stepaction++;
						if (lenaction<=stepaction) break;
						if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])==7){
							whrdep--;
						}else if (Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])<7){
							whrdep++;
						}
					}while(lenaction>stepaction && whrdep>0);
				}
				stepaction++;
			}while (lenaction > stepaction && waitnextaction == 0 && !fadein);
		}catch(NumberFormatException e){
			stepaction=lenaction;
		}catch(ArrayIndexOutOfBoundsException e){
			stepaction=lenaction;
		}
		// Actions reached by dropping an item on the hero always use it up; otherwise it counts as
		// used only if a step 1 or 2 named it, so update won't show the item's own text.
		if (useditem != -1 && gheroaction) useditem = -1;
		if (useditem != -1 && itemused){
			//used item and working action: don't display the item's own text
			useditem = -1;
		}
		inaction = false;
		// A finished action also unhides the hero.
		if (lenaction <= stepaction) {
			doaction=-1;
			herohidden = false;
			defaultact = false;
		}
		if (resetsee){
			herosee = -1;	
		}
	}
	
	public boolean UnInterruptible(){
		return uninter;		
	}
	
	public boolean FadeIn(){
		if (fadein==false) return false;
		fadein = false;
		return true;
	}
	
	public boolean PauseNow(){
		boolean tr = dopause;
		dopause = false;
		return tr;
	}
	
	public void RememberState(boolean force){
		remstate = ExportState(force);
	}
	
	/**
	 * Format: language, room, point, music, item count and ids, flag count and flags, four values
	 * per animation (step, backward 0/1, repeats, countdown), then 1 if the default action runs.
	 * One item 7, flags 0 and 5 and one waiting animation give
	 * "en,3,2,0,1,7,2,0,5,1,0,1,100000.0,0".
	 */
	public String ExportState(boolean force){
		// During an action or uninterruptible part the last snapshot is returned unless force is
		// set.
		if ((uninter||inaction)&&!force) return remstate;
		String res;
		res=langnow+",";
		res=res+gameroom+",";
		res=res+heropoint+",";
		res=res+musicnow+",";
		res=res+numitems+",";
		for (int i=0; i<numitems; i++){
			res=res+items[i]+",";
		}
		try{
			int l=gameDef[6][0].length;
			res=res+l+",";
			for (int i=0; i<l; i++){
				res=res+gameDef[6][0][i]+",";
			}
			int ab;
			for (int i=0; i<numanims; i++){
				if (animback[i]) ab = 1;
				else ab = 0;
				res=res+animsteps[i]+","+ab+","+animrep[i]+","+animticks[i]+",";
			}
			if (defaultact) res=res+"1";
			else res=res+"0";
			return res;
		}catch (NullPointerException e){
			// A fixed fallback string when the game data or animation arrays aren't built yet.
			return "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
		}
		
	}
	
	/**
	 * Reads ExportState's format back and rebuilds the location. Returns true without restoring
	 * anything else when the save's language differs, after switching langnow to it.
	 */
	public boolean ImportState(String stdat){
		String[] impstr = stdat.split(",", -1);
		int l,i,r;
		if (!langnow.equals(impstr[0])){
			langnow = impstr[0];
			return true;
		}
		r=0;
		gameroom = Integer.parseInt(impstr[1]);
		heropoint = Integer.parseInt(impstr[2]);
		musicnow = Integer.parseInt(impstr[3]);
		numitems = Integer.parseInt(impstr[4]);
		for (i=0; i<numitems; i++){
			items[i]=Integer.parseInt(impstr[5+i]);
		}
		r=r+5+numitems;
		l= Integer.parseInt(impstr[r]);
		// More saved flags than the game defines resets play to location 1.
		if (gameDef[6][0].length < l) {
			//if too many flags defined to restore - wrong re-encoding
			gameroom = 1; //reset
			heropoint = 1;
			numitems = 0;
			NewLocation(1, true);
			return false;
		}
		for (i=0; i<l; i++){
			gameDef[6][0][i]=Integer.parseInt(impstr[r+i+1]);
		}
		// r now points at the last flag, so animation i's four values start at r+i*4+1 and the
		// default-action bit follows them.
		r=r+l;
		// NewLocation first sizes the animation arrays for this location, then the saved values
		// replace the fresh ones.
		NewLocation(gameroom,false);
		for (i=0; i<numanims; i++){
			animsteps[i]=Integer.parseInt(impstr[r+i*4+1]);
			if (Integer.parseInt(impstr[r+i*4+1+1])==0) animback[i]=false;
			else animback[i]=true;
			animrep[i]=Integer.parseInt(impstr[r+i*4+1+2]);
			animticks[i]=Float.parseFloat(impstr[r+i*4+1+3]);
		}
		r=r+numanims*4;
		// A default action that wasn't running when saved is cancelled; NewLocationX resumes one
		// that was.
		if (Integer.parseInt(impstr[r+1])==0) {
			doaction=-1;
			defaultact=false;
		}
		justloaded=true;
		NewLocationX();
		return false;
	}
	
	/**
	 * Wraps txt into at most 10 lines of printtext, 17 characters per line for "zh" and 34
	 * otherwise, and records kind no and the line count in showtext. Kinds below 99 make the
	 * running action wait on the text; kind 100 releases it.
	 */
	public void PrepareText(int no, String txt){
		String[] txtsp = txt.split(" ");
		printtext[0]="";
		String sep = "";
		int line = 0;
		int a = 0;
		for (int i=0; i<txtsp.length; i++){
			int cut = 2;
			// One-character words other than punctuation are glued to the next word so they never
			// end a line alone.
			if (txtsp[i].length()<2 && i+1<txtsp.length &&
					!txtsp[i].equals(".") && 
					!txtsp[i].equals(",") && 
					!txtsp[i].equals(";") && 
					!txtsp[i].equals(":") &&
					!txtsp[i].equals("?") && 
					!txtsp[i].equals("!") && 
					!txtsp[i].equals("%") && 
					!txtsp[i+1].equals("@$@")){
				//join a one-letter word with the next one
				txtsp[i+1]=txtsp[i]+" "+txtsp[i+1];
			}else{
				if (langnow.equals("zh")){
					rowlength=17;
				}else{
					rowlength=ROW_LENGTH;
				}
				// "@$@" forces a new line; a word that no longer fits also starts one.
				if ((txtsp[i].length()+a>=rowlength && a!=0) || txtsp[i].equals("@$@")){
					line++;
					if (line>9){
						//too many lines
						break;
					}
					if (txtsp[i].equals("@$@")){
						//Forced new line
						if (i+1 < txtsp.length){
							i++;
							printtext[line]=txtsp[i];
							a=txtsp[i].length();
						}else{
							printtext[line]="";
							a=0;					
						}
					}else{
						printtext[line]=txtsp[i];
						a=txtsp[i].length();
					}
				}else{
					a=a+txtsp[i].length();
					printtext[line]=printtext[line]+sep+txtsp[i];
					sep=" ";
				}
				// A line longer than the limit by more than 2 is cut at the limit, or 2 further
				// when that position is a space, and the rest is handled again. A 40-character
				// word on an empty 34-character line keeps 34 and sends 6 to the next line.
				if (a>rowlength+2){
					//line too long: cut it and process the rest again
					if (!printtext[line].substring(rowlength+1,rowlength+2).equals(" ")){
						cut = 0;
					}
					txtsp[i]=printtext[line].substring(rowlength+cut);
					printtext[line]=printtext[line].substring(0,rowlength+cut);
					i--;
					line++;
					if (line>9){
						//too many lines
						break;
					}
					printtext[line]="";
					sep="";
					a=0;
				}
			}
		}
		showtext[0] = no;
		// line is the last index used, so the count is one more, capped at 10.
		if (line<10) line++;		
		showtext[1] = line;
		if (no<99){
			waitnextaction=4;
		}else if(no==100){
			if (waitnextaction==4) waitnextaction=0;
		}
	}
	
	public void update(float tickSize) {
		// Any running action resumes first, so this update's walking and animation see its
		// effects.
		if (doaction != -1) {
			UserAction();
			inactiveuser = 0;
		}
		// Walking and point animations cancel a pending facing.
		if (nextpoint != 0) {
			herosee = -1;
		}
		if (heroXanimate) {
			herosee = -1;
		}
		// Facing down shows a still frame; other facings animate from the first frame.
		if (herosee != -1) {
			heroanim = gameDef[0][1][herosee];
			herostep = 1;
			if (herosee == 3) {
				heroanimate = false;
			} else {
				heroanimate = true;
				ganimtick = 0;
			}
			herosee = -1;
		}
		// An item used with no action taking it shows its use text unless it is a marker.
		if ((useditem != -1) && (doaction == -1) && (!itemjusttaken)) {
			if (GetItemAcText(useditem).length() < 3 || !GetItemAcText(useditem).substring(0, 3).equals("#@#")) {
				PrepareText(1, GetItemAcText(useditem));
			}
			useditem = -1;
		} else if ((useditem != -1) && (doaction == -1) && (itemjusttaken)) {
			// A fresh pickup whose text is a marker sets the flag it names and is removed at once.
			itemjusttaken = false;
			if (GetItemAcText(useditem).length() > 2 && GetItemAcText(useditem).substring(0, 3).equals("#@#")) {
				int flg;
				try {
					flg = Integer.parseInt(GetItemAcText(useditem).substring(3));
					if (flg > 0 && gameDef[6][0].length > flg - 1) {
						gameDef[6][0][flg - 1] = 1;
					}
				} catch (NumberFormatException e) {
				}
				DeleteItem(items[useditem]);
			}
			useditem = -1;
		}
		// A hero still at (0,0) has not been placed, so no animation runs.
		if (herox == 0 && heroy == 0) {
			heroanimate = false;
		}
		// Walking steps are timed by ganimtick; HeroNextStep loads the next frame's time.
		if (nextpoint != 0) {
			inactiveuser = 0;
			ganimtick = ganimtick - tickSize;
			if (ganimtick <= 0) {
				HeroNextStep();
			}
		} else if (heroanimate) {
			// A frame time of 15000 or more ends the animation instead of counting down.
			if (ganimtick >= 15000) {
				heroanimate = false;
				heroXanimate = false;
			} else {
				ganimtick = ganimtick - tickSize;
			}
			if (ganimtick <= 0) {
				HeroNextAnimStep();
			}
		} else if ((gameDef[0][0][3]!=0)&&(inactiveuser = inactiveuser + tickSize) > (gameDef[0][0][3])) {
			// Idle time grows only while idle animation is configured (gameDef[0][0][3] nonzero)
			// and nothing else runs; past that delay facing anim 3 starts.
			heroanim = gameDef[0][1][3];
			herostep = 1;
			heroanimate = true;
			ganimtick = 0;
		}
		// Due animations advance first; the second loop then retries every waiting animation,
		// including one just stopped by a failing condition.
		for (int i = 0; i < numanims; i++) {
			if (animticks[i] != 100000 && animticks[i] != 99999) {
				animticks[i] = animticks[i] - tickSize;
				if (animticks[i] <= 0) {
					AnimNextStep(i, 1);
				}
			}
		}
		for (int i = 0; i < numanims; i++) {
			if (animticks[i] == 100000) {
				AnimNextStep(i, 0);
			}
		}
		tickTime += tickSize;
		// UserTouch ignores taps within 0.6 of this counter while a text is shown.
		tapdelay += tickSize;
	}
}
