package com.seltanix.gs1825;

public final class R {
    private R() {}

    public static final class drawable {
		private drawable() {}
        public static int ic_launcher = 0x7f010000;
    }
    public static final class layout {
        private layout() {}
        public static int main = 0x7f020000;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f030000;
    }
}
