package unnamed;

/**
 * Global mutable settings read and written by every class. The static block sets the defaults once
 * at class load, and MainWorker then overwrites useProxy from the stored "_USEPROXY" setting.
 */
public final class Config {
	public static boolean verbose;
	public static boolean useProxy; // route traffic through the proxy
	public static boolean testMode;
	public static int recentPagesSize;
	public static int historySize;

	public static String lineBreak; // line separator used in messages
	public static int errorCount; // number of failed responses
	public static boolean canvasMode;
	public static boolean fullScreen;
	public static boolean offline;

	public static String intranetProxy; // proxy address
	public static String primaryServer; // primary server address
	public static String backupServer; // secondary server address
	/**
	 * Soft and navigation keys use negative codes, so they never collide with the positive
	 * character codes below.
	 */
	public static int keyLeftSoft = -6; // left soft key code
	public static int keyRightSoft = -7; // right soft key code
	public static int keyUp = -1; // navigation up
	public static int keyDown = -2; // navigation down
	public static int keyLeft = -3; // navigation left
	public static int keyRight = -4; // navigation right
	public static int keyFire = -5; // select / center key
	public static int keyClear = -8; // clear key
	/**
	 * Digit, star and pound codes equal the character codes of '0' to '9', '*' and '#' (48 to 57,
	 * 42, 35).
	 */
	public static int key0 = 48; // digit 0 key
	public static int key1 = 49; // digit 1 key
	public static int key2 = 50; // digit 2 key
	public static int key3 = 51; // digit 3 key
	public static int key4 = 52; // digit 4 key
	public static int key5 = 53; // digit 5 key
	public static int key6 = 54; // digit 6 key
	public static int key7 = 55; // digit 7 key
	public static int key8 = 56; // digit 8 key
	public static int key9 = 57; // digit 9 key
	public static int keyStar = 42; // star (*) key
	public static int keyPound = 35; // pound (#) key

	static {
		verbose = false;
		useProxy = true;
		testMode = false;
		recentPagesSize = 20;
		historySize = 30;
		lineBreak = "\n";
		// MainWorker adds one for each response whose status is not HTTP 200.
		errorCount = 0;
		canvasMode = true;
		fullScreen = false;
		offline = false;
		intranetProxy = "10.0.0.172:80";
		primaryServer = "203.0.113.1:8080";
		backupServer = "203.0.113.2:8080";
	}

}
