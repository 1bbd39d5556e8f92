package com.seltanix.gs1825;

import static com.seltanix.gs1825.Assets.*;

/** Game definitions in GameWorld's format, written short: rows '|', cells ','. */
final class Defs {
	// start: location 1, point 1, hero anim 1; facing anims 11-14 (left, right, up, down); object 5
	// is 10x20; five flags; items 1-5 ('#@#2' consumable). Hero sprites: anim 1 stands, anim 2 has
	// steps 1-3 (step 2 sets flag 3 to 7), anim 3 walks 20 units a step.
	static final String[] BASE = {"1,1,5,0|11,12,13,14,1|en,Eng,0,de,fr", "", "5", "10|20", "|||||", "",
		"0,0,0,0,0", "|5,5,5,5,5|,,,,|#@#2,Hm,,,|Key,Box,Rope,Kit,Hook",
		"|5,5,5,5,5|,,,,|,,,,|,,,,|1,2,2,2,3|1,1,2,3,1|,,,,|,,,,|||,,7,,|,,3,,|10,10,10,10,10", "|||||"};

	/** "n=rows" replaces section n; any other argument is a location of "row:cells" parts, where
	 *  "A:" gives the actions (rows 44-47): actions ',', steps ';', op and parameters '/'. */
	static String[] secs(String... a) {
		String[] s = BASE.clone();
		String l = null;
		for (String x : a)
			if (x.charAt(1) == '=') s[x.charAt(0) - '0'] = x.substring(2);
			else l = (l == null ? "" : l + "|") + loc(x);
		for (int i = 0; i < 10; i++) s[i] = s[i].replace("|", DIVIDER2).replace(",", DIVIDER3);
		s[5] = (l == null ? loc("0:1") : l).replace("|", DIVIDER2);
		return s;
	}

	static String loc(String x) {
		String[] r = new String[49];
		java.util.Arrays.fill(r, "");
		r[0] = "1";
		for (String p : x.split("\\|")) {
			String k = p.substring(0, p.indexOf(':')), v = p.substring(p.indexOf(':') + 1);
			if (!k.equals("A")) { r[Integer.parseInt(k)] = v.replace(",", DIVIDER3); continue; }
			String[] ac = v.split(",");
			for (int q = 0; q < 4; q++) {
				String[] o = new String[ac.length];
				for (int i = 0; i < ac.length; i++) {
					String[] st = ac[i].split(";");
					for (int j = 0; j < st.length; j++) {
						String[] c = st[j].split("/", -1);
						st[j] = q < c.length ? c[q] : "";
					}
					o[i] = String.join(DIVIDER4, st);
				}
				r[44 + q] = String.join(DIVIDER3, o);
			}
		}
		return String.join("|", r);
	}

	static GameWorld world(String... a) {
		GameWorld g = new GameWorld(DIVIDER1, DIVIDER2, DIVIDER3, DIVIDER4);
		g.ParseGameData(secs(a), false);
		g.ParseGameDataX("");
		return g;
	}
}
