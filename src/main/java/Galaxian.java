/*
 * Runs a single-screen arcade shooter as a MIDlet. The MIDlet loads images and localized text,
 * then starts one thread on an inner canvas; that thread shows the logo, loads sounds and then
 * paces frames. Game logic runs inside paint: each frame advances the screen state held in
 * gameState[0] and calls updateEnemies gameState[24] times (2), then draws the scene. Key
 * callbacks only queue moves and fire presses or set static request flags, which the run loop and
 * paint consume, so input, logic and drawing all meet in the canvas's shared arrays. Positions are
 * fixed-point with 16 units per pixel, and a four-record store keeps a flag byte, the high score,
 * the last score and an expiry time.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the settings, images and static request flags shared with the inner canvas; the static set
 * and is methods below store or read the private pause fields, and each setter returns the value
 * it stored.
 */
public class Galaxian extends MIDlet {
	
	/**
	 * Pixels the player's shot line is lifted above its stored y; the shot is drawn from y - 6 to
	 * y (6 px long).
	 */
	public int beamOffset = 6;
	/** 音频文件采用amr格式 **/
	public static boolean useAmrAudio = true;
	/**
	 * When true, and no difficulty toggle is set, startGame starts at startLevel with startLives
	 * lives and 15000 points instead of level 1.
	 */
	public static boolean customStart = false;
	/**
	 * Set by FIRE or the left soft key while paused; the run loop clears it, clears queued input
	 * and resumes play and sound.
	 */
	public static boolean continueRequested = false;
	/**
	 * While true, paint draws the high-score screen over everything and keyPressed only accepts
	 * the two back key codes, which return to the menu.
	 */
	public static boolean highScoreShown = false;
	public int playCount = 0;
	
	/**
	 * Read only by startGame when customStart is true.
	 */
	public int startLives = 10;
	public int startLevel = 40;
	public static boolean showKeyCode = false;
	/** 是否为第一次进入游戏标志 **/
	private static boolean firstLaunch = true;
	public static boolean startRequested = false;
	/** 画面的高度 **/
	public int screenHeight = 220;
	/** 主菜单 **/
	public int menuIndex = 0;
	/**
	 * Menu item k (1 to 5) is drawn at menuTop + menuSpacing * k, so with 30 and 20 the items sit
	 * at y = 50, 70, 90, 110 and 130.
	 */
	public int menuSpacing = 20;
	public int menuTop = 30;
	/** Logo绘制Y坐标 **/
	public int logoY = 15;
	public Image leftArrow;
	public Image rightArrow;
	/**
	 * 运营商LOGO
	 */
	public Image carrierLogo;
	/**
	 * 游戏标题图片
	 */
	public Image titleImage;
	public Image mainMenuImage;
	/** 音乐开关标识 **/
	public Image musicIcon;
	/**
	 * Request flags are consumed in the run loop one per iteration, checked in the order pause,
	 * continue, resume, menu, so a later flag waits while an earlier one is set.
	 */
	public static boolean resumeRequested = false;
	public static boolean pauseRequested = false;
	public static boolean menuRequested = false;

	/** 显示屏幕对象 **/
	public Display display;
	/** 音乐播放控制 **/
	public Controller soundManager;
	/** 本地化文字数据 **/
	public LocalizedText localStrings;
	/**
	 * Created once in startApp; its run method is the only game thread.
	 */
	private GameCanvas gameCanvas;//游戏画布

	public Galaxian instance = this;
	/**
	 * paused is set by hideNotify and cleared by the run loop once shown is true again; shownAt
	 * records when the canvas reappeared.
	 */
	private boolean paused;
	private boolean shown;
	private long shownAt;

	/**
	 * Cleared by destroyApp; the run loop checks it each iteration, leaves, and then calls
	 * notifyDestroyed.
	 */
	private boolean running = true;

	public Command helpCommand;
	public Command backCommand;
	public Command pauseCommand;
	public Command resumeCommand;
	public Command endCommand;
	public Command titleCommand;

	/**
	 * Assigned to selectCommand on FIRE while on the title state; it is never added to a screen.
	 */
	public final Command emptyCommand = new Command("", Command.SCREEN, 2);

	/**
	 * 构造函数，创建各种图像文件对象
	 */
	public Galaxian() {

		// An IOException stops loading at the failing image, so that image and every later one in
		// this block stay null.
		try {
			/** 图像文件对象 **/
			leftArrow = Image.createImage("/left.png");// 箭头图片
			rightArrow = Image.createImage("/right.png");// 箭头图片
			carrierLogo = Image.createImage("/cmcc.png");// 运营商LOGO
			titleImage = Image.createImage("/namco_title.png");// 游戏标题
			mainMenuImage = Image.createImage("/mainmenu.png");
			musicIcon = Image.createImage("/music.png");// 音乐标识
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Passed straight to LocalizedText, which picks its strings from it.
		String s = System.getProperty("microedition.locale");
		// With no locale reported, LocalizedText uses the keys without a locale suffix.
		localStrings = new LocalizedText(s);
	}

	/**
	 * The null check makes later startApp calls, such as after a pause, reuse the existing canvas
	 * instead of starting a second game thread.
	 */
	public void startApp() {
		if (gameCanvas == null) {
			display = Display.getDisplay(this);
			gameCanvas = new GameCanvas();
			display.setCurrent(gameCanvas);
			Thread thread = new Thread(gameCanvas);
			thread.start();
		}
	}


	public void pauseApp() {
	}

	/**
	 * Only ends the run loop; the canvas thread itself calls notifyDestroyed after leaving the
	 * loop.
	 */
	public void destroyApp(boolean arg0) {
		running = false;
	}

	/**
	 * Returning the stored value lets callers set and test in one expression.
	 */
	public static boolean setPaused(Galaxian galaxian, boolean paused) {
		galaxian.paused = paused;
		return paused;
	}

	public static boolean setShown(Galaxian galaxian, boolean shown) {
		galaxian.shown = shown;
		return shown;
	}

	public static long setShownAt(Galaxian galaxian, long shownAt) {
		galaxian.shownAt = shownAt;
		return shownAt;
	}

	public static boolean isRunning(Galaxian galaxian) {
		return galaxian.running;
	}

	public static boolean isPaused(Galaxian galaxian) {
		return galaxian.paused;
	}

	public static boolean isShown(Galaxian galaxian) {
		return galaxian.shown;
	}

	public static GameCanvas getGameCanvas(Galaxian galaxian) {
		return galaxian.gameCanvas;
	}

	/**
	 * Main canvas/game engine
	 * 
	 */
	public class GameCanvas extends Canvas implements Runnable {

		/** 绘制状态 0:空闲 1:等待绘制 2:绘制中 **/
		public int frameState;
		/**
		 * Set to emptyCommand by FIRE on the title state; nothing shown reads it.
		 */
		private Command selectCommand;
		/** 随机数对象 **/
		public Random random;
		/** 错误信息缓存 **/
		public String errorMessage;
		public Image spriteSheets[];
		public Image spriteSheet;// 小图标 galaxian.png
		public Image overlayImage;

		/** 游戏难易度处理标识 **/
		public int easyToggle;
		public int mediumToggle;
		public int hardToggle;
		/** 方向键控制队列 **/
		public int keyQueue[];// 0 || 1 || 2 || -1 || -2
		public int keyQueueHead;
		public int keyQueueTail;
		/**
		 * A single-slot fire queue; actionTail and actionHead never move, so at most one fire
		 * press waits at a time.
		 */
		public int actionQueue[];// 开火键 0 || 1
		public int actionHead;
		/**
		 * Set by applyMoveInput from the queue and read by updateEnemies to move the ship; at most
		 * one of the two is 1.
		 */
		public int moveLeft;
		public int moveRight;
		/**
		 * Set to 1 by applyFireInput and cleared only when a shot is actually launched.
		 */
		public int fireRequested;
		public int actionTail;
		/**
		 * Cleared by keyReleased when the ship is at an edge, which makes further release events
		 * be ignored until applyMoveInput sees a key held again.
		 */
		public boolean moveEnabled;
		/**
		 * Bit 0 means right is held, bit 1 means left is held.
		 */
		public int moveKeys;

		/** 敌机的类型 0-2 普通敌机, 3 旗舰 **/
		public int enemyType[];
		/** 敌机状态 0:无 1:入场 2:编队 3:俯冲 4:转向 5:下落 6:回旋 7:爆炸 **/
		public int enemyState[];
		/**
		 * Per-enemy arrays, one entry for each of the three enemies on screen at once; enemyX and
		 * enemyY are in 1/16 px.
		 */
		public int enemyFrame[];
		public int enemyX[];
		public int enemyY[];
		/**
		 * Counts down in entry, formation, dive and loop states, and counts up from 0 to 6 while
		 * exploding.
		 */
		public int enemyTimer[];
		public int enemyVelocity[];
		public int velocityAccumulator[];
		/**
		 * Whole-pixel centre of the sideways swing used in the drop state; enemyVelocity is the
		 * swing offset shifted left by 8 bits.
		 */
		public int baseX[];
		public int enemyFacing[];
		/** 速度标识 **/
		public int enemySpeed[];
		/**
		 * Formation slot 0 to 6 for a live enemy; 8 marks no slot, which is why slotOwner has 9
		 * entries.
		 */
		public int enemySlot[];
		/**
		 * linkedDiver is 1 when this enemy follows the flagship at leaderIndex on its dive;
		 * followers copy the leader's facing and side.
		 */
		public int linkedDiver[];
		public int leaderIndex[];
		public int prevState[];
		/**
		 * attackCount counts escorts of this flagship shot down during its dive; escortCount is
		 * the number of escorts that joined the dive.
		 */
		public int attackCount[];
		public int escortCount[];
		/**
		 * Bit 0 makes the enemy dive straight from entry and allows the extra loop during its
		 * drop.
		 */
		public int enemyFlags[];
		public int baseFrame[];
		/** 敌机子弹 每颗4项: 有效, X, Y, X速度 **/
		public int bullets[];
		/** 俯冲弧线的X,Y和帧变化 **/
		public int arcDx[];
		public int arcDy[];
		public int arcStep[];
		/**
		 * 16 star colours, picked by the low four bits of a star's x.
		 */
		public int palette[];// 星空颜色
		/** 编队位置[0-8]对应的敌机(序号+1) **/
		public int slotOwner[];
		public int rowIndex[];
		public int waveRow[];
		public int wavePattern[];
		/** 每波各行的开火概率(0-2)及同时俯冲数(3) **/
		public int attackChances[][];
		/** 游戏难度控制 **/
		public int enemyTypes[][];
		/** 帮助面板上下游向上和向下的控制值 **/
		public int bottomSlack;
		public int scrollKeys;
		/**
		 * 游戏状态数组 0 : 游戏画面状态 1 : 关卡 2 : 玩家飞机条数 3 : 分数 27 : 游戏音乐控制
		 * 28 : 字体高度 32 : 最高分数 33 : 暂停标识
		 */
		public int gameState[];
		/** 游戏状态下的字体处理对象 **/
		public Font font;
		/** 游戏记录操作对象 **/
		private RecordStore recordStore;
		/**
		 * fieldHeight is the play area height above the text line; bombLine is 25 px above that
		 * and is the ship's y.
		 */
		public int playBottom;
		public int fieldHeight;
		public int screenWidth;
		public int bombLine;
		/** 运行游戏时间的处理 **/
		public long startTime;
		/**
		 * Whole days since the epoch after adding nine hours to the start time; nothing shown
		 * reads it.
		 */
		public long dayNumber;
		/**
		 * Read from record 4 on every start; on a new store it is set to 30 days after the first
		 * run.
		 */
		public long expiryTime;
		public boolean introDone;
		public long stateStartTime;
		public boolean resetNeeded;
		/** 图像galaxian.png中各小图标的位置和大小 **/
		public int spriteRects[][];
		/**
		 * True while gameState[14] counts down after a flagship bonus; the level and game-over
		 * countdowns in paint pause while it is set.
		 */
		public boolean flashing;
		public Image introImage;// namco150.png
		public int helpRowCount;
		private Vector entityList;
		/** 空闲状态的处理 **/
		public int idleCounter;
		public String[] menuItems;
		public String[] soundFiles;
		public byte recordFlag;
		/**
		 * Scratch buffer for record reads and writes; it is replaced by the array getRecord
		 * returns, so its length then follows the last record read.
		 */
		public byte recordBuffer[];
		/**
		 * Menu starfield scroll, 256 per paint, which moves each star down by one pixel.
		 */
		public int scrollOffset;
		/**
		 * Menu load bar width in px; the menu accepts keys only once it reaches 100.
		 */
		private int loadBarProgress;
		/** 主菜单显示 **/
		private boolean menuReady;
		private String highScoreText;
		private String soundStateText;

		public boolean musicOn;

		/** 帮助文字面板处理对象 **/
		public TextScroller textScreen;
		/** 帮助文字信息 **/
		public String helpText;

		public int animTick;
		/**
		 * Set by drawSprite when the player sprite was pushed back to the left or right edge, so
		 * the shot line is drawn offset to stay on the ship.
		 */
		public boolean shipClampedLeft;
		public boolean shipClampedRight;
		/**
		 * Set when a key skips the logo, intro or title; run checks the first two so it does not
		 * switch back to those screens after the skip.
		 */
		public boolean skipIntro1;
		public boolean skipIntro2;
		public boolean skipIntro3;
		/** 按键值显示文字 **/
		public String lastKeyCode;

		public int keyTimer;
		private final Galaxian outer;

		/**
		 * 构造函数-初始化游戏状态
		 */
		public GameCanvas() {
			// The canvas starts with every gameState slot at zero; the slots this constructor does
			// not set keep that value until play sets them.
			super();
			outer = Galaxian.this;
			this.random = new Random();
			this.spriteSheets = new Image[2];
			this.spriteSheet = null;
			this.overlayImage = null;
			this.keyQueue = new int[16];
			keyQueueHead = 0;
			keyQueueTail = 0;
			actionQueue = new int[1];
			actionHead = 0;
			actionTail = 0;
			moveEnabled = true;
			moveKeys = 0;
			enemyType = new int[3];
			enemyState = new int[3];
			enemyFrame = new int[3];
			enemyX = new int[3];
			enemyY = new int[3];
			enemyTimer = new int[3];
			enemyVelocity = new int[3];
			velocityAccumulator = new int[3];
			baseX = new int[3];
			enemyFacing = new int[3];
			enemySpeed = new int[3];
			enemySlot = new int[3];
			linkedDiver = new int[3];
			leaderIndex = new int[3];
			prevState = new int[3];
			attackCount = new int[3];
			escortCount = new int[3];
			enemyFlags = new int[3];
			baseFrame = new int[3];
			// Nine enemy bullets, four ints each: active flag, x, y and x step, all in 1/16 px.
			bullets = new int[36];
			// arcDx, arcDy and arcStep hold 42 entries each and give per-step x, y and
			// sprite-frame changes for the dive and loop paths; every index into them is taken
			// modulo 42.
			arcDx = new int[] { 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
					1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 0, 0, 0 };
			arcDy = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, 0, 0, -1, 0, 0, 0, 0, 0, 0,
					1, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
			arcStep = new int[] { 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
					0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0 };

			palette = new int[16];
			slotOwner = new int[9];
			// waveRow and wavePattern are built from this table and have 32 entries, one per wave
			// index 0 to 31; waveRow values pick a row of attackChances (0 to 9) and wavePattern
			// values pick a row of enemyTypes (0 to 7).
			rowIndex = new int[] { 0, 0, 1, 2, 3, 4 };
			waveRow = new int[] { rowIndex[1], rowIndex[2], rowIndex[3],
					rowIndex[4], rowIndex[5], rowIndex[2] + 1,
					rowIndex[3] + 1, rowIndex[4] + 1,
					rowIndex[5] + 1, 1,

					rowIndex[2] + 1, rowIndex[3] + 2,
					rowIndex[4] + 2, rowIndex[5] + 2,
					rowIndex[5] + 1,

					rowIndex[2] + 3, rowIndex[3] + 3,
					rowIndex[4] + 3, rowIndex[5] + 3, 5,

					rowIndex[2] + 4, rowIndex[3] + 4,
					rowIndex[4] + 4, rowIndex[5] + 4,

					rowIndex[2] + 4, rowIndex[3] + 4,
					rowIndex[4] + 4, rowIndex[5] + 4,

					rowIndex[2] + 5, rowIndex[4] + 5,
					rowIndex[5] + 5, 9, };
			wavePattern = new int[] { rowIndex[1], rowIndex[3],
					rowIndex[2], rowIndex[4], rowIndex[5],

					rowIndex[2], rowIndex[3], rowIndex[4], rowIndex[5], 5,

					rowIndex[2], rowIndex[3], rowIndex[4], rowIndex[5],
					rowIndex[5],

					rowIndex[2], rowIndex[3], rowIndex[4], rowIndex[5], 6,

					rowIndex[2], rowIndex[3],
					rowIndex[4], rowIndex[5],

					rowIndex[2], rowIndex[3], rowIndex[4],
					rowIndex[5],

					rowIndex[2], rowIndex[4], rowIndex[5], 7, };
			// Columns 0 to 2 are the chance, out of 16, that an enemy at y = 608, 1024 or 1440
			// (38, 64 or 90 px) fires in an update; column 3 is how many enemies may dive at once.
			attackChances = new int[][] { { 0, 0, 0, 1 }, { 8, 0, 0, 1 },
					{ 12, 0, 0, 1 }, { 16, 0, 0, 2 }, { 16, 8, 0, 2 },
					{ 16, 12, 0, 2 }, { 16, 16, 0, 3 }, { 16, 16, 8, 3 },
					{ 16, 16, 12, 3 }, { 16, 16, 16, 3 }, };
			// Column 0 is a bit mask of allowed enemy types with bit 3 meaning the flagship, so 3
			// allows types 0 and 1 and 12 allows type 2 plus flagships; column 1 equal to 1 lets
			// new enemies randomly get the dive flag; column 2 is copied into gameState[44].
			enemyTypes = new int[][] { { 3, 0, 0 }, { 7, 0, 0 }, { 15, 0, 0 },
					{ 14, 0, 0 }, { 7, 1, 0 }, { 12, 0, 1 }, { 12, 0, 2 },
					{ 12, 0, 3 }, };
			// Holds the shared game state by slot; besides the slots listed above, 49 and 50 are
			// the ship's x and y, 51 its status (1 active, 2 exploding, 3 dead), 54 to 56 the
			// player shot, 22 and 23 the formation offset and step, 30 kills, 36 spawns and 39 the
			// wave's kill target.
			gameState = new int[60];
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
			this.recordStore = null;
			startTime = System.currentTimeMillis();
			// Adds nine hours in milliseconds to the start time, then divides by the milliseconds
			// in a day.
			dayNumber = (startTime + 60000 * 60 * 9)
					/ (24 * 60 * 60 * 1000);
			introDone = false;
			resetNeeded = false;

			// Sprite-sheet cells as x, y, width, height; indices 0 to 53 are enemy frames (14 per
			// type), 54 the player ship, 58 to 61 the ship explosion, 62 to 65 bonus scores, 68
			// and 69 level flags, 70 the sound icon, 71 to 80 digits 0 to 9 and 81 the lives icon.
			spriteRects = new int[][] {
					{ 0, 0, 18, 18 }, { 18, 0, 18, 18 }, { 36, 0, 18, 18 }, { 54, 0, 18, 18 }, { 72, 0, 18, 18 },
					{ 90, 0, 18, 18 }, { 108, 0, 18, 18 }, { 126, 0, 18, 18 }, { 144, 0, 18, 18 }, { 162, 0, 18, 18 },
					{ 180, 0, 18, 18 }, { 198, 0, 18, 18 }, { 216, 0, 18, 18 }, { 234, 0, 18, 18 }, { 0, 18, 18, 18 },
					{ 18, 18, 18, 18 }, { 36, 18, 18, 18 }, { 54, 18, 18, 18 }, { 72, 18, 18, 18 }, { 90, 18, 18, 18 },
					{ 108, 18, 18, 18 }, { 126, 18, 18, 18 }, { 144, 18, 18, 18 }, { 162, 18, 18, 18 },
					{ 180, 18, 18, 18 }, { 198, 18, 18, 18 }, { 216, 18, 18, 18 }, { 234, 18, 18, 18 },
					{ 0, 36, 18, 18 }, { 18, 36, 18, 18 }, { 36, 36, 18, 18 }, { 54, 36, 18, 18 }, { 72, 36, 18, 18 },
					{ 90, 36, 18, 18 }, { 108, 36, 18, 18 }, { 126, 36, 18, 18 }, { 144, 36, 18, 18 },
					{ 162, 36, 18, 18 }, { 180, 36, 18, 18 }, { 198, 36, 18, 18 }, { 216, 36, 18, 18 },
					{ 234, 36, 18, 18 }, { 0, 54, 18, 18 }, { 18, 54, 18, 18 }, { 36, 54, 18, 18 },
					{ 54, 54, 18, 18 }, { 72, 54, 18, 18 }, { 90, 54, 18, 18 }, { 108, 54, 18, 18 },
					{ 126, 54, 18, 18 }, { 144, 54, 18, 18 }, { 162, 54, 18, 18 }, { 180, 54, 18, 18 },
					{ 198, 54, 18, 18 },
					{ 198, 72, 20, 26 },// 54 玩家飞机
					{ 144, 72, 18, 18 }, { 162, 72, 18, 18 }, { 180, 72, 18, 18 },
					{ 0, 72, 36, 36 }, { 36, 72, 36, 36 }, { 72, 72, 36, 36 }, { 108, 72, 36, 36 },
					{ 72, 120, 15, 7 }, { 88, 120, 15, 7 }, { 104, 120, 15, 7 }, { 120, 120, 15, 7 },
					{ 0, 112, 32, 16 }, { 32, 112, 40, 8 }, { 32, 120, 8, 8 }, { 40, 120, 16, 8 },
					{ 244, 116, 12, 12 },
					{ 73, 109, 10, 10 }, { 85, 109, 10, 10 }, { 96, 109, 10, 10 }, { 107, 109, 10, 10 },
					{ 119, 109, 10, 10 }, { 130, 109, 10, 10 }, { 142, 109, 10, 10 }, { 153, 109, 10, 10 },
					{ 164, 109, 10, 10 }, { 176, 109, 10, 10 },
					{ 56, 120, 6, 8 }, 	// 81
			};
			flashing = false;
			introImage = null;
			helpRowCount = 0;
			entityList = new Vector(5, 1);
			idleCounter = 0;
			recordBuffer = new byte[9];
			scrollOffset = 0;
			loadBarProgress = 0;
			menuReady = false;
			this.highScoreText = "最高分: " + gameState[32];
			this.soundStateText = "";
			musicOn = false;
			textScreen = new TextScroller(this);
			helpText = "帮助\\"
					+ "【客服邮箱】\\" + "help@support.example" + "\\" + "【客服电话】\\"
					+ "00000000" + "\\" + "【操作】\\" + "用手机方向键控制方向." + "\\"
					+ "左:左方向键或数字4键" + "\\" + "右:右方向键或数字6键" + "\\" + "射击:中间键或数字5键"
					+ "\\" + "暂停游戏:右软键" + "\\" + "【声音控制】\\" + "按*键打开或者关闭声音"
					+ "\\" + "【奖励分数】\\" + "当你消灭一个敌人,可以" + "\\"
					+ "得到一定的分数" + "\\" + "蜂王:60,150,"
					+ " 200,300,800" + "\\" + "红蜂：50或100"
					+ "\\" + "维奥莱特:40或80" + "\\" + "绿蜂：30或60" + "\\" + "\\"
					+ "【游戏结束】\\" + "受到攻击的时候,你的生"
					+ "\\" + "命数会减少,当你的生命"
					+ "\\" + "数为零时,游戏结束." + "\\" + "【特殊奖励】\\"
					+ "当分数达到2000分时," + "\\" + "会奖励第一条生命,"
					+ "\\" + "生命数加一" + "\\";
			animTick = 0;
			shipClampedLeft = false;
			shipClampedRight = false;
			skipIntro1 = false;
			skipIntro2 = false;
			skipIntro3 = false;
			lastKeyCode = "";
			setFullScreenMode(true);
			helpRowCount = this.textScreen.wrapText(helpText, 204);
			// Chooses the sound controller implementation by the audio format flag; the same flag
			// picks .mid or .amr names when run loads the files.
			if (!Galaxian.useAmrAudio) {
				outer.soundManager = new NamedSoundManager(true, true);
			} else {
				outer.soundManager = new SoundManager(true, true);
			}
			// Slot 24 is the number of updateEnemies calls per frame and slot 25 the least number
			// of milliseconds the run loop spends on a frame, so frames come at most about every
			// 63 ms.
			gameState[24] = 2;
			gameState[25] = 63;
			int i = 0;
			/** 游戏 16 color background **/
			palette[i++] = rgb(0, 0, 222);
			palette[i++] = rgb(255, 255, 0);
			palette[i++] = rgb(0, 151, 151);
			palette[i++] = rgb(0, 104, 222);
			palette[i++] = rgb(222, 0, 222);

			palette[i++] = rgb(151, 0, 222);
			palette[i++] = rgb(255, 0, 0);
			palette[i++] = rgb(127, 127, 127);
			palette[i++] = rgb(222, 71, 0);
			palette[i++] = rgb(222, 0, 222);

			palette[i++] = rgb(222, 222, 222);
			palette[i++] = rgb(0, 222, 222);
			palette[i++] = rgb(13, 191, 86);
			palette[i++] = rgb(42, 227, 120);
			palette[i++] = rgb(53, 127, 215);

			palette[i++] = rgb(228, 223, 138);
			gameState[8] = font.charWidth(' ');
			gameState[28] = font.getHeight();
			gameState[6] = 0;
			// fieldHeight has not been set yet here, so this slot holds minus the font height.
			gameState[7] = fieldHeight - gameState[28];
			gameState[10] = rgb(0, 0, 0);// 背景颜色
			gameState[11] = rgb(255, 255, 255);// 错误信息文字颜色
			gameState[12] = rgb(255, 255, 255);// 子弹颜色
			gameState[13] = rgb(255, 255, 0);
			gameState[23] = 4;
			gameState[58] = 0;
			// 从记录中读取最高分等数据
			try {
				// Sound starts on; it is set before the store is opened, so a store failure leaves
				// it on.
				gameState[27] = 1;
				this.recordStore = RecordStore.openRecordStore("GalaxianNew",
						true);
				int size = this.recordStore.getNumRecords();
				// The store must hold exactly four records (flag, high score, last score, expiry);
				// any other count deletes and recreates it so the record ids read below exist.
				if (size != (0) && size != (1 + 1 + 2)) {
					this.recordStore.closeRecordStore();
					RecordStore.deleteRecordStore("GalaxianNew");
					this.recordStore = RecordStore.openRecordStore("GalaxianNew",
							true);
					size = (0);
				}
				// A new store gets three records cut from the zero-filled recordBuffer (1, 4 and 4
				// bytes), so the flag, high score and last score start at 0.
				if (size == (0)) {
					this.recordStore.addRecord(recordBuffer, 0, 1);
					this.recordStore.addRecord(recordBuffer, 1, 4);
					this.recordStore.addRecord(recordBuffer, 5, 4);
					expiryTime = startTime + 30
							* (24 * 60 * 60 * 1000L);
					// Writes expiryTime big-endian: byte 0 holds bits 56 to 63 and byte 7 bits 0
					// to 7.
					for (int bi = 0; bi < 8; ++bi)
						recordBuffer[bi] = (byte) ((expiryTime >> ((8 - 1 - bi) * 8)) & 0xFF);
					this.recordStore.addRecord(recordBuffer, 0, 8);
				}
				// Records are read by id 1 to 4 in the order they were added; each getRecord
				// replaces recordBuffer with the returned array.
				recordBuffer = this.recordStore.getRecord(1);
				recordFlag = recordBuffer[0];
				recordBuffer = this.recordStore.getRecord(2);
				// Rebuilds the big-endian 4-byte high score; masking each byte with 0xFF stops
				// sign extension, so bytes 0, 0, 1, 0 give 256.
				gameState[32] = (((int) recordBuffer[0] & 0xFF) << 24)
						| (((int) recordBuffer[1] & 0xFF) << 16)
						| (((int) recordBuffer[2] & 0xFF) << 8)
						| ((int) recordBuffer[3] & 0xFF);
				recordBuffer = this.recordStore.getRecord(3);
				gameState[59] = (((int) recordBuffer[0] & 0xFF) << 24)
						| (((int) recordBuffer[1] & 0xFF) << 16)
						| (((int) recordBuffer[2] & 0xFF) << 8)
						| ((int) recordBuffer[3] & 0xFF);
				recordBuffer = this.recordStore.getRecord(4);
				this.recordStore.closeRecordStore();
				
				// Record 4 is decoded the same way into a 64-bit value; any RecordStoreException
				// skips the remaining reads and leaves the later fields at their earlier values.
				expiryTime = (((long) recordBuffer[0] & 0xFF) << 56)
						| (((long) recordBuffer[1] & 0xFF) << 48)
						| (((long) recordBuffer[2] & 0xFF) << 40)
						| (((long) recordBuffer[3] & 0xFF) << 32)
						| (((long) recordBuffer[4] & 0xFF) << 24)
						| (((long) recordBuffer[5] & 0xFF) << 16)
						| (((long) recordBuffer[6] & 0xFF) << 8)
						| ((long) recordBuffer[7] & 0xFF);
			} catch (RecordStoreException e) {
			}
		}

		/**
		 * Marks the game paused and hidden; the run loop then idles until showNotify sets shown
		 * again.
		 */
		public synchronized void hideNotify() {
			setPaused(outer, true);
			setShown(outer, false);
		}

		public synchronized void showNotify() {
			setShownAt(outer, System.currentTimeMillis());
			setShown(outer, true);
		}

		/**
		 * Overridden with empty bodies, so commands passed to this canvas are never attached.
		 */
		public void addCommand(Command command) {
		}

		public void removeCommand(Command command) {
		}

		/**
		 * Expects each channel in 0 to 255; larger values would carry into the next channel
		 * because the parts are added.
		 */
		private int rgb(int r, int g, int b) {
			return ((r << 16) + (g << 8) + b);
		}

		/**
		 * Runs once on the game thread: sets the field sizes, plays the logo and intro while
		 * loading sounds and images, then paces frames until running is cleared. Each frame is a
		 * handshake with paint through frameState, and any exception switches to the error screen.
		 */
		public void run() {
			repaint();
			// This Thread has no Runnable, so passing it to callSerially queues a call that does
			// nothing; it is used only to follow the requested repaint in the event queue.
			Thread thread = new Thread();

			try {

				// playBottom and fieldHeight are the screen height less one text line; with a 16
				// px font that is 220 - 17 = 203, putting bombLine at 178.
				playBottom = outer.screenHeight;
				playBottom -= (font.getHeight() + 1);
				fieldHeight = playBottom;
				bombLine = fieldHeight - 25;
				screenWidth = 176;

				// Sets state 1, so the first paints show the carrier logo.
				initMenu();

				if (!introDone) {
					gameState[21] = 0;
					repaint();
					serviceRepaints();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException ignore) {
					}
					// Only indices 0 and 2 to 5 get file names, as the loop skips 1 and stops
					// below 6; the other entries stay null.
					int priorities[] = { 8, 4, 5, 5, 7, 6, 3, 2, 1, };
					int loopCounts[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, };
					String fileList[] = new String[9];
					for (int fi = 8; fi >= 0; --fi) {
						if (fi != 1 && fi < 6) {
							if (!useAmrAudio) {
								fileList[fi] = ("gx" + fi + ".mid");
							} else {
								fileList[fi] = ("gx" + fi + ".amr");
							}
						}
					}
					outer.soundManager.load(fileList, null, priorities, loopCounts);
					int result;
					// Each positive count from loadNext() advances the load bar by 9 per unit.
					while ((result = outer.soundManager.loadNext()) > 0) {
						while (result > 0) {
							--result;
							gameState[21] += 9;
							repaint();
							serviceRepaints();
						}
					}

					// gameState[21] tracks load progress: 9 per unit reported by loadNext, then
					// 90, 95 and 100 after the sprite sheet, intro image and text wrap.
					spriteSheet = Image.createImage("/galaxian.png");
					gameState[21] = 90;
					repaint();
					serviceRepaints();
					introImage = Image.createImage("/namco150.png");
					gameState[21] = 95;
					repaint();
					serviceRepaints();
					outer.localStrings.wrap(font, screenWidth);
					// Number of help lines beyond one screen, with each line taking the font
					// height plus 2 px.
					bottomSlack = outer.localStrings.lines.length
							- (playBottom / (gameState[28] + 2));
					gameState[21] = 100;
					repaint();
					serviceRepaints();
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignore) {
					}
					// A key pressed during the logo sets skipIntro1 and jumps to the menu, so
					// these checks keep the intro and title from replacing it.
					if (!skipIntro1) {
						gameState[0] = 2;
						repaint();
						serviceRepaints();
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ignore) {
					}
					if (!skipIntro2 && !skipIntro1) {
						gameState[0] = 3;
						repaint();
						serviceRepaints();
					}
					// Sounds are stopped before the main loop whether or not the intro was
					// skipped.
					outer.soundManager.stopAll();
					stateStartTime = System.currentTimeMillis();
					introImage = null;
					gameState[39] = 5;
				}
				introDone = true;
				while (isRunning(outer)) {
					long frameStart = System.currentTimeMillis();

					// While hidden, the loop only yields; once shown again it unpauses and, in a
					// playing state not already paused, requests the in-game pause.
					if (isPaused(outer)) {
						if (!Galaxian.isShown(outer)) {
							Thread.yield();
							continue;
						}
						setPaused(outer, false);

						/** 游戏状态过程中来自系统的处理 **/
						if (gameState[0] != -1
								&& gameState[0] != 0
								&& gameState[0] != 1
								&& gameState[0] != 2
								&& gameState[0] != 3
								&& gameState[0] != 10
								&& gameState[33] != 1) {
							pauseRequested = true;
						}

					}

					// flagConsumed is set but not read afterwards.
					boolean flagConsumed = true;
					/** 游戏状态过程中来自系统的控制 **/
					if (pauseRequested) {
						// Pauses the game (gameState[33] = 1) and stops sound, except on the
						// game-over screen.
						pauseRequested = false;
						if (gameState[0] != 5) {
							gameState[33] = 1;
							outer.soundManager.suspend();
						}
					} else if (continueRequested) {
						continueRequested = false;
						resetInput();
						gameState[33] = 0;
						outer.soundManager.resume();
					} else if (resumeRequested) {
						resumeRequested = false;
						gameState[58] = 0;
						gameState[0] = gameState[5];
						if (gameState[0] == 3) {
						}
					} else if (menuRequested) {
						menuRequested = false;
						outer.soundManager.stopAll();
						gameState[0] = 1000;
						moveKeys = 0;
						menuReady = false;
						outer.menuIndex = 0;
						enemyState[0] = 0;
						enemyState[1] = 0;
						enemyState[2] = 0;
						stateStartTime = System.currentTimeMillis();
						resetNeeded = false;
					} else {
						flagConsumed = false;
					}
					// Recomputes the wave only when the level changes and is not 0: levels 1 to 32
					// use wave index level - 1, later levels cycle through 20 to 31, so level 33
					// gives 20 and level 45 gives 20 again.
					if ((gameState[46] != gameState[1])
							&& gameState[1] != 0) {
						if (gameState[1] <= 32) {
							gameState[42] = gameState[1] - 1;
						} else {
							gameState[42] = 20 + ((gameState[1] - 33)) % 12;
						}
						// gameState[44] is column 2 of the wave's enemyTypes row; it picks the
						// kill target in gameState[39] below (5 on level 1, else 10, 9 or 12).
						gameState[44] = enemyTypes[wavePattern[gameState[42]]][2];
						if (gameState[1] == 1) {
							gameState[39] = 5;
						} else if (gameState[44] == 0) {
							gameState[39] = 10;
						} else if (gameState[44] == 1) {
							gameState[39] = 9;
						} else {
							gameState[39] = 12;
						}

						// From level 31 the target grows by 4 per ten levels: level 31 adds 4 *
						// ((31 - 21) / 10) = 4, level 41 adds 8.
						if (gameState[1] > 30) {
							gameState[39] += (4 * ((gameState[1] - 21) / 10));
						}
					}
					gameState[46] = gameState[1];
					// frameState 0 means idle, so a paint is requested and the loop waits; 1 means
					// a requested paint has not run yet, so serviceRepaints forces it.
					if (frameState == 1) {
						repaint();
						serviceRepaints();
					} else if (frameState == 0) {
						frameState = 1;
						repaint();
						outer.display.callSerially(thread);
					}
					// Waits until paint's finally resets frameState to 0 and at least
					// gameState[25] ms have passed since the frame began.
					while (frameState >= 1
							|| (System.currentTimeMillis() - frameStart) < gameState[25]) {
						Thread.yield();
					}
				}

				outer.notifyDestroyed();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// State -1 makes paint print the exception text on a black screen.
				gameState[0] = -1;
				errorMessage = e.toString();
				repaint();
			}
		}

		/**
		 * 初始化游戏菜单
		 */
		public void initMenu() {
			menuItems = null;
			soundFiles = null;
			// Creates the localized commands; nothing shown adds them to the canvas.
			createCommands();
			gameState[0] = 1;// 画面为1 绘制运营商LOGO
		}

		public void createCommands() {
			outer.endCommand = new Command(outer.localStrings.endText, Command.SCREEN, 1);
			outer.backCommand = new Command(outer.localStrings.backText,
					Command.SCREEN, 1);
			outer.pauseCommand = new Command(outer.localStrings.pauseText, Command.SCREEN,
					1);
			outer.resumeCommand = new Command(outer.localStrings.resumeText,
					Command.SCREEN, 1);
			outer.helpCommand = new Command(outer.localStrings.helpText, Command.SCREEN,
					2);
			outer.titleCommand = new Command(outer.localStrings.titleText,
					Command.SCREEN, 2);
		}

		/**
		 * Advances one logic step: enemy spawning, ship motion and explosion, both kinds of shots,
		 * each formation slot's state machine, hit tests, scoring with bonus lives, and the
		 * formation sway. paint calls it gameState[24] times per frame in play states.
		 */
		private void updateEnemies() {
			/** 敌人状态 **/
			int d = 0;
			// d counts enemies that are neither empty nor resting in formation; it limits new
			// dives and keeps a dead ship from respawning while any enemy is active.
			for (int r = 0; r < 3; ++r) {
				if (enemyState[r] != 0 && enemyState[r] != 2)
					++d;
				// Empty enemy entries are filled at once only while the flagship escort sequence
				// (gameState[41] of 1 or 2) is running.
				if (enemyState[r] == 0
						&& (gameState[41] == 1 || gameState[41] == 2)) {
					spawnEnemy(r);
				}
			}
			/** 飞机状态 **/
			switch (gameState[51])// Active = 1,Exploding = 2,Dead = 3
			{
			case 1:
				// moveRight is set by the right-hand keys (queueMove(1)) and increases x. moveLeft
				// does the reverse. Each step moves 54/16 = 3.375 px.
				if (moveRight != 0) {
					// The ship's x stays within 0 and (176 - 20) * 16 = 2496, so it can only stop
					// on an edge after a step.
					if (gameState[49] < ((screenWidth - 20) << 4))
						gameState[49] += 54;
				} else if (moveLeft != 0 && gameState[49] > 0) {
					gameState[49] -= 54;
				}

				// Fire is read only when the ship is active, so a press queued while exploding
				// waits in the slot.
				applyFireInput();

				// 按键事件响应
				if (gameState[0] != 4 && gameState[56] == 0
						&& fireRequested == 1) {
					outer.soundManager.play(1, true);
					gameState[56] = 1;
					// The shot starts 10 px right of the ship's left edge and 5 px above its y.
					gameState[54] = gameState[49] + 160;
					gameState[55] = gameState[50] - 80;
					fireRequested = 0;
				}
				break;
			// Exploding: every third update (timer 6 minus 2 per update) shows the next frame from
			// 58; after frame 61 the ship is dead, hidden off-screen at x = -480, with a 100
			// timer.
			case 2:
				gameState[53] -= 2;
				if (gameState[53] == 0) {
					gameState[52]++;
					if (gameState[52] == 62) {
						gameState[52] = 54;
						gameState[51] = 3;// Dead= 3
						gameState[53] = 100;
						gameState[49] = -480;
					} else {
						gameState[53] = 6;
					}
				}
				break;
			// Dead: after the timer runs out, the ship returns at the centre only when no enemy is
			// out of formation and the game is not ending (states 8 and 5).
			default:
				if (gameState[53] == 0) {
					if (d == 0 && gameState[0] != 8
							&& gameState[0] != 5) {
						gameState[51] = 1;// Active=1
						gameState[49] = (((screenWidth - 20) >> 1) << 4);
					}
				} else {
					gameState[53] -= 2;
				}
				break;
			}

			// An idle shot follows the ship; a launched one rises 130 units (about 8 px) per
			// update and is freed once y is negative.
			if (gameState[56] == 0) {
				gameState[54] = gameState[49] + 160;
				gameState[55] = gameState[50] - 80;
			} else if (gameState[55] < 0) {
				gameState[56] = 0;
			} else {
				gameState[55] -= 130;
			}
			// Each enemy bullet moves sideways twice its x step and down 60 units (3.75 px) per
			// update, and is freed past the bottom of the field.
			for (int i = 0; i < 9; ++i) {
				int b = (i << 2);
				if (bullets[b] != 0) {
					bullets[b + 1] += (bullets[b + 3] * 2);
					bullets[b + 2] += 60;
					// 子弹到达屏幕底部后失效
					if (bullets[b + 2] > (fieldHeight << 4)) {
						bullets[b] = 0;
					}
				}
			}
			// Dive places left this update: the wave's limit minus enemies already active; it goes
			// negative when more are out than allowed.
			int slots = attackChances[waveRow[gameState[42]]][3] - d;
			// spawnEnemy only assigns slots 0 to 6, so this covers every enemy, visiting the
			// flagship slots 5 and 6 before the escort slots so an escort sees its flagship's
			// launch in the same update.
			for (int r = 6; r >= 0; --r) {
				int ei = slotOwner[r];
				if (ei != 0) {
					ei--;
					prevState[ei] = enemyState[ei];

					// A number from 1 to 16, compared with the wave's chance for the three firing
					// heights.
					int aChance = 1 + (Math.abs(random.nextInt()) % 16);
					if (gameState[9] == 0
							&& enemyState[ei] != 7
							&& gameState[51] == 1
							&& (enemyY[ei] == 608 && aChance <= attackChances[waveRow[gameState[42]]][0]
									|| enemyY[ei] == 1024 && aChance <= attackChances[waveRow[gameState[42]]][1]
									|| enemyY[ei] == 1440 && aChance <= attackChances[waveRow[gameState[42]]][2])) {
						// 向玩家发射子弹
						for (int b = 0; b < 9; ++b) {
							// Uses the first free bullet and drops the shot if all nine are busy;
							// the x step aims at the ship but is clamped to ±4, so an enemy 40 px
							// to the right of the ship gets -4.
							int bI = (b << 2);
							if (bullets[bI] == 0) {
								bullets[bI] = 1;
								bullets[bI + 1] = enemyX[ei] + 160;
								bullets[bI + 2] = enemyY[ei] + 160 + 64;
								bullets[bI + 3] = gameState[49] - enemyX[ei];
								if (bullets[bI + 3] < -4) {
									bullets[bI + 3] = -4;
								} else if (bullets[bI + 3] > 4) {
									bullets[bI + 3] = 4;
								}
								break;
							}
						}
					}
					switch (enemyState[ei]) {
					// Entering: the enemy drops 2 px and moves 2 px toward its slot's x each
					// update, turning through frames 6 down to 0 in the last six updates.
					case 1:// 入场
					{
						enemyY[ei] += 32;
						enemyTimer[ei] -= 2;
						// Outside normal play, or when too many are diving, the dive flag and
						// escort links are dropped so the enemy settles into formation.
						if (gameState[51] != 1 || slots < 0
								|| gameState[0] != 7) {
							if (slots < 0) {
								++slots;
							}
							enemyFlags[ei] &= 0xfe;
							escortCount[ei] = 0;
							attackCount[ei] = 0;
							linkedDiver[ei] = 0;
							leaderIndex[ei] = 0;
						}
						if ((enemyFlags[ei] & 1) == 0) {
							if (enemyTimer[ei] <= 12 && enemyTimer[ei] >= 0) {
								enemyFrame[ei] = (enemyTimer[ei] >> 1)
										+ baseFrame[ei];
							}
							if (enemyTimer[ei] == 0) {
								enemyState[ei] = 2;// 编队
								// Formation wait before diving: 120 minus 12 per wave row, so
								// waveRow 3 waits 84 updates.
								enemyTimer[ei] = 120 - waveRow[gameState[42]] * 12;
							}
						} else if (enemyTimer[ei] == 0) {
							enemyState[ei] = 4;
						}
						// Slot x is the formation offset plus 20 + (slot % 4) * 31 px, so slots 0
						// to 3 sit at 20, 51, 82 and 113 px.
						int targetX = gameState[22]
								+ ((20 + enemySlot[ei] % 4 * ((screenWidth - 60 - 6 - 16) / 3)) << 4);

						if (targetX > enemyX[ei]) {
							enemyX[ei] += 32;
						} else if (targetX != 0) {
							enemyX[ei] -= 32;
						}
						break;
					}
					case 2:// 编队
					{
						// Formation enemies move with the sway step, so they stay aligned with
						// gameState[22].
						enemyX[ei] += (gameState[23] * 2);
						if (enemyType[ei] != 3) {
							// Non-flagships flap while their pixel x modulo 12 is 0 to 2 or 6 to
							// 8.
							int animPattern = (enemyX[ei] >> 4) % 12;
							if (animPattern == 0 || animPattern == 1
									|| animPattern == 2) {
								enemyFrame[ei] = 12 + baseFrame[ei];
							} else if (animPattern == 6 || animPattern == 7
									|| animPattern == 8) {
								enemyFrame[ei] = 13 + baseFrame[ei];
							} else {
								enemyFrame[ei] = baseFrame[ei];
							}
						}

						// 0: 无旗舰 1: 旗舰在编队中 2: 旗舰正在俯冲, 跟随
						int leaderState = 0;
						// Type 2 enemies check each flagship that is in formation or began diving
						// this update; a flagship in a listed slot pair only resets this enemy's
						// wait to 45, a flagship still in formation freezes the wait, and a diving
						// one links this enemy as its follower.
						if (enemyType[ei] == 2) {
							for (int j = 0; j < 3; ++j) {
								if (enemyType[j] != 3
										|| enemyState[j] != 1 && enemyState[j] != 2
												&& (enemyState[j] != 3 || prevState[j] != 2)) {
									continue;
								}
								if ((enemySlot[ei] == 0 && (enemySlot[j] == 6 || enemySlot[j] == 7))
										|| (enemySlot[ei] == 1 && enemySlot[j] == 7)
										|| (enemySlot[ei] == 2 && enemySlot[j] == 4)
										|| (enemySlot[ei] == 3 && (enemySlot[j] == 4 || enemySlot[j] == 5))) {
									if (leaderState == 0) {
										enemyTimer[ei] = 45;
									}
									continue;
								}
								if (enemyState[j] != 3) {
									leaderState = 1;
									continue;
								}
								leaderState = 2;
								linkedDiver[ei] = 1;
								leaderIndex[ei] = j;
								break;
							}
							if (leaderState == 0) {
								if (enemyTimer[ei] != 0) {
									--enemyTimer[ei];
								}
							} else if (leaderState == 2) {
								enemyTimer[ei] = 0;
							}
						} else if (enemyTimer[ei] != 0) {
							--enemyTimer[ei];
						}
						// Launches the dive when the wait is over, the ship is active and a dive
						// place is free or a flagship is being followed; only free dives use up a
						// place.
						if (enemyTimer[ei] == 0 && gameState[51] == 1
								&& (linkedDiver[ei] != 0 || slots > 0)
								&& gameState[0] != 4
								&& gameState[0] != 5) {
							outer.soundManager.play(6, true);
							enemyState[ei] = 3;// 俯冲
							enemyTimer[ei] = 84;
							if (linkedDiver[ei] != 0) {
								enemyFacing[ei] = enemyFacing[leaderIndex[ei]];
							} else {
								--slots;
								// Facing is 1 when the enemy starts right of the ship, and selects
								// which way the dive arc bends.
								if (enemyX[ei] > gameState[49]) {
									enemyFacing[ei] = 1;
								} else {
									enemyFacing[ei] = 0;
								}
							}
							enemyFrame[ei] = baseFrame[ei];
						}
						break;
					}
					case 3:// 俯冲
					{
						// At the first dive update a flagship counts the escorts that linked to it
						// in the previous update; scoreHit reads this count.
						if (enemyType[ei] == 3 && enemyTimer[ei] == 84) {
							escortCount[ei] = 0;
							attackCount[ei] = 0;
							for (int k = 0; k < 3; ++k) {
								if (linkedDiver[k] != 0
										&& leaderIndex[k] == ei
										&& enemyState[k] == 3) {
									++escortCount[ei];
								}
							}
						}
						enemyTimer[ei] -= 2;
						// Timer falls 2 per update from 84, so every other update applies two
						// table steps at a = 42 - timer / 2: timer 80 uses entries 0 and 1, timer
						// 0 uses 40 and 41, covering all 42 entries.
						if (enemyTimer[ei] % 4 == 0) {
							int a = 42 - (enemyTimer[ei] >> 1);
							int lr = linkedDiver[ei] != 0 ? leaderIndex[ei]
									: ei;

							// Escorts use their leader's facing so they bend the same way; the
							// left-bending branch steps frames backwards, wrapping below the base
							// frame to base + 11.
							if (enemyFacing[lr] != 0) {
								for (int i = 0; i < 2; ++i) {
									enemyX[ei] += arcDx[(a + i - 2) % 42] << 4;
									enemyY[ei] += arcDy[(a + i - 2) % 42] << 4;
									enemyFrame[ei] += arcStep[(a + i - 2) % 42];
								}
							} else {
								for (int i = 0; i < 2; ++i) {
									enemyX[ei] -= arcDx[(a + i - 2) % 42] << 4;
									enemyY[ei] += arcDy[(a + i - 2) % 42] << 4;
									enemyFrame[ei] -= arcStep[(a + i - 2) % 42];
									if (enemyFrame[ei] < baseFrame[ei]) {
										enemyFrame[ei] = 11 + baseFrame[ei];
									}
								}
							}
						}
						if (enemyTimer[ei] == 0) {
							enemyState[ei] = 4;
						}
						break;
					}
					// Aims the drop: the swing size is the enemy's distance from the ship in units
					// shifted right by 5, plus or minus 8, clamped to 24 to 56 px; an enemy at 120
					// px with the ship at 40 px gets 40 + 8 = 48 and a centre baseX of 72.
					case 4:// 转向玩家
					{
						int lr = linkedDiver[ei] != 0 ? leaderIndex[ei] : ei;
						if (enemyX[lr] >= gameState[49]) {
							enemyVelocity[ei] = ((enemyX[ei] - gameState[49]) >> 5) + 8;
							if (enemyVelocity[ei] < 24) {
								enemyVelocity[ei] = 24;
							} else if (enemyVelocity[ei] > 56) {
								enemyVelocity[ei] = 56;
							}
						} else {
							enemyVelocity[ei] = ((enemyX[ei] - gameState[49]) >> 5) - 8;
							if (enemyVelocity[ei] > -24) {
								enemyVelocity[ei] = -24;
							} else if (enemyVelocity[ei] < -56) {
								enemyVelocity[ei] = -56;
							}
						}
						baseX[ei] = (enemyX[ei] >> 4) - enemyVelocity[ei];
						enemyVelocity[ei] <<= 8;
						velocityAccumulator[ei] = 0;
						// There is no break after this case, so the drop in case 5 starts in this
						// same update.
						enemyState[ei] = 5;
					}
					case 5:// 下落
					{
						enemyY[ei] += 32;
						for (int i = 0; i < 2; ++i) {
							// Two steps of a coupled update per call make velocity and accumulator
							// rotate, so x swings back and forth around baseX, starting at the
							// enemy's current x; enemySpeed sets how fast it swings.
							enemyVelocity[ei] += ((velocityAccumulator[ei] >> 7) * enemySpeed[ei]);
							velocityAccumulator[ei] -= ((enemyVelocity[ei] >> 7) * enemySpeed[ei]);
							enemyX[ei] = ((baseX[ei] + (enemyVelocity[ei] >> 8)) << 4);
						}
						// Above the last 32 px the frame tilts toward the ship: offset 0 to 2 from
						// twice the horizontal gap divided by the height left to the ship's line.
						if (enemyY[ei] < ((fieldHeight - 32) << 4)) {
							int dy = (bombLine << 4) - enemyY[ei];
							int ri = linkedDiver[ei] != 0 ? leaderIndex[ei]
									: ei;
							// When the enemy is exactly at the ship's line, dy is 0; the division
							// throws and the frame keeps its last value.
							try {
								if (enemyX[ri] > gameState[49]) { // 右
									int offset = ((enemyX[ei] - gameState[49]) << 1) / dy;
									if (offset > 2) {
										offset = 2;
									} else if (offset < 0) {
										offset = 0;
									}
									enemyFrame[ei] = 6 + offset + baseFrame[ei];
								} else {// 左
									int offset = ((gameState[49] - enemyX[ei]) << 1) / dy;
									if (offset > 2) {
										offset = 2;
									} else if (offset < 0) {
										offset = 0;
									}
									enemyFrame[ei] = 6 - offset + baseFrame[ei];
								}
							} catch (Exception e) {
							}
						}
						// Once the enemy leaves the field below, left of -20 px or right of the
						// screen, spawnEnemy puts it back into entry.
						if (enemyY[ei] > (fieldHeight << 4)
								|| enemyX[ei] < -320
								|| enemyX[ei] > (screenWidth << 4)) {
							spawnEnemy(ei);
						}

						// Enemies with the dive flag may start a loop at y 98 px while facing
						// straight down, about half the time.
						if ((enemyFlags[ei] & 1) != 0
								&& enemyY[ei] == 1568
								&& enemyFrame[ei] == 6 + baseFrame[ei]
								&& random.nextInt() % 2 == 0) {
							enemyTimer[ei] = 84;
							enemyState[ei] = 6;
						}
						break;
					}
					// Loop: first half walks the tables backward from entry 41 to 0, second half
					// forward from 0 to 41, two entries per update for 42 updates; mirror flips
					// the x direction between halves according to facing.
					case 6:// 回旋
					{
						enemyTimer[ei] -= 2;
						int mirror = 0;
						int ssi = enemyTimer[ei];
						int firstHalf;

						if (ssi >= 42) {
							firstHalf = 1;
							ssi -= 42;
							if (enemyFacing[ei] == 0) {
								mirror = 1;
							}
						} else {
							firstHalf = 0;
							ssi = 42 - ssi - 2;
							if (enemyFacing[ei] != 0) {
								mirror = 1;
							}
						}
						if (firstHalf != 0) {
							for (int i = 1; i >= 0; --i) {
								if (mirror == 0) {
									enemyX[ei] += arcDx[(ssi + i) % 42] << 4;
								} else {
									enemyX[ei] -= arcDx[(ssi + i) % 42] << 4;
								}
								enemyY[ei] += arcDy[(ssi + i) % 42] << 4;
								if (enemyFacing[ei] != 0) {
									enemyFrame[ei] -= arcStep[(ssi + i) % 42];
									if (enemyFrame[ei] < baseFrame[ei]) {
										enemyFrame[ei] = 11 + baseFrame[ei];
									}
								} else {
									enemyFrame[ei] += arcStep[(ssi + i) % 42];
									if (enemyFrame[ei] > baseFrame[ei] + 11) {
										enemyFrame[ei] = baseFrame[ei];
									}
								}
							}
						} else {
							for (int i = 0; i < 2; ++i) {
								if (mirror == 0) {
									enemyX[ei] += arcDx[(ssi + i) % 42] << 4;
								} else {
									enemyX[ei] -= arcDx[(ssi + i) % 42] << 4;
								}
								enemyY[ei] += arcDy[(ssi + i) % 42] << 4;
								if (enemyFacing[ei] != 0) {
									enemyFrame[ei] -= arcStep[(ssi + i) % 42];
									if (enemyFrame[ei] < baseFrame[ei]) {
										enemyFrame[ei] = 11 + baseFrame[ei];
									}
								} else {
									enemyFrame[ei] += arcStep[(ssi + i) % 42];
									if (enemyFrame[ei] > baseFrame[ei] + 11) {
										enemyFrame[ei] = baseFrame[ei];
									}
								}
							}
						}
						if (enemyTimer[ei] == 0) {
							enemyState[ei] = 5;
						}
						break;
					}
					// Explosion frames 55 to 57, each held two updates, then the entry is freed or
					// refilled.
					case 7:// 爆炸
					{
						if (enemyTimer[ei] == 6) {
							spawnEnemy(ei);
						} else {
							enemyFrame[ei] = 55 + (enemyTimer[ei] >> 1);
							++enemyTimer[ei];
						}
						break;
					}
					default:
						break;
					}
				}
			}

			// 子弹击中
			int score = 0;
			// Any hit ends the player shot after all three enemies are checked, so one shot can
			// down two overlapping enemies.
			int flagEnemyHit = 0;
			for (int i = 2; i >= 0; --i) {
				if (enemyState[i] != 0 && enemyState[i] != 7
						&& enemyState[i] < 7 && gameState[0] != 5) {
					if (gameState[56] != 0) {
						// The shot's tip must be within 8 px of the enemy's origin on both axes.
						int dxs = gameState[54] - 160 - enemyX[i];
						int dys = gameState[55] - 160 - enemyY[i];
						if (dxs >= -128 && dxs + 1 <= 128
								&& dys >= -128 && dys <= 128) {
							flagEnemyHit = 1;
							if (enemyType[i] == 3 && enemyState[i] != 2) {
								outer.soundManager.play(3, true);
							} else {
								outer.soundManager.play(2, true);
							}
							score += scoreHit(i);
						}
					}

					// Ship and enemy collide only once the enemy is near the ship's line; the
					// window is 15 px each side and from 12 px above to 9 px below the ship.
					if (gameState[51] == 1
							&& enemyY[i] >= ((bombLine - 15 - 2) << 4)) {
						int dxp = gameState[49] - enemyX[i];
						int dyp = gameState[50] + 6 - enemyY[i];
						if (dxp >= -240 && dxp <= 240
								&& dyp >= -192 && dyp <= 144) {
							outer.soundManager.play(4, true);
							onGameEvent(0);

							if (enemyState[i] != 0 && enemyState[i] != 7) {
								score += scoreHit(i);
							}
							// Starts the ship explosion at frame 58 with the 6-step timer and
							// takes a life; queued input is cleared so stale moves don't apply
							// after respawn.
							gameState[52] = 58;
							gameState[51] = 2;
							gameState[53] = 6;
							--gameState[2];
							resetInput();
						}
					}
				}
			}
			if (flagEnemyHit != 0) {
				gameState[56] = 0;
			}
			if (score != 0) {

				// A life is added when the score passes 2000, or when it crosses a multiple of
				// 5000: from 4950 adding 60, 4950 % 5000 = 4950 is above 5010 % 5000 = 10; a set
				// gameState[47] plays the sound without another life.
				if ((gameState[3] < 2000 && gameState[3] + score >= 2000)
						|| (gameState[3] % 5000) > ((gameState[3] + score) % 5000)
						|| gameState[47] != 0) {
					outer.soundManager.play(5, true);

					// 奖励一条生命
					if (gameState[47] == 0) {
						++gameState[2];
					}
					gameState[47] = 0;
				}
				gameState[3] += score;
			}
			if (gameState[51] == 1) {
				for (int i = 8; i >= 0; --i) {
					int b = (i << 2);
					// Enemy bullets are tested only near the ship's line, within 9 px of the
					// ship's centre on both axes; the first hit ends the check.
					if (bullets[b] != 0 && bullets[b + 2] >= ((bombLine - 9 - 2) << 4)) {
						int dxp = gameState[49] + 160 - bullets[b + 1];
						int dyp = gameState[50] + 6 + 160 - bullets[b + 2];
						if (dxp >= -144 && dxp <= 144
								&& dyp >= -144 && dyp <= 144) {
							outer.soundManager.play(4, true);
							onGameEvent(0);
							gameState[52] = 58;
							gameState[51] = 2;
							gameState[53] = 6;
							--gameState[2];
							resetInput();
							break;
						}
					}
				}
			}
			// 编队左右摆动
			gameState[22] += (gameState[23] * 2);
			// The formation offset bounces between 0 and 480 units (30 px), moving 8 units per
			// update, so each sweep takes 60 updates.
			if (gameState[22] == 0 && gameState[23] < 0
					|| gameState[22] == 480 && gameState[23] > 0) {
				gameState[23] = (-gameState[23]);
			}

			// gameState[14] is set to 50 by a diving flagship kill and counts down here, showing
			// its bonus sprite.
			if (gameState[14] > 0) {
				flashing = true;
				--gameState[14];
				if (gameState[14] == 0) {
					flashing = false;
				}
			}

			// Enemy fire is suppressed while this counter, set to 120 by a flagship kill, is above
			// zero.
			if (gameState[9] > 0) {
				--gameState[9];
			}
		}

		// 战斗过程背景音乐播放处理
		private void updateMusic() {

			// Picks sound 8 when any enemy is out of formation, 7 when all present enemies rest in
			// formation, and otherwise calls stop on 6, 7 and 8.
			int inFormation = 0;
			int attacking = 0;

			// The first enemy found outside formation ends the scan and counts as an attack.
			for (int r = 2; r >= 0; --r) {
				if (enemyState[r] == 2) {
					++inFormation;
				} else if (enemyState[r] != 0) {
					attacking = 1;
					inFormation = 0;
					break;
				}
			}
			if (attacking != 0 && !outer.soundManager.isPlaying(8)) {
				outer.soundManager.play(8, false);
			} else if (inFormation > 0 && !outer.soundManager.isPlaying(7)) {
				outer.soundManager.play(7, false);
			} else if (attacking == 0 && inFormation <= 0) {
				outer.soundManager.stop(6);
				outer.soundManager.stop(7);
				outer.soundManager.stop(8);
			}
		}

		public void onGameEvent(int event) {
			if (gameState[27] != 0) {

			}
		}

		/**
		 * Returns the points for enemy i and marks it exploding. Base points are (type + 3) * 10,
		 * so 30, 40, 50 or 60, doubled when it is not resting in formation; a diving flagship
		 * instead scores 150 with no escort, 200 with one, 800 when two escorts were downed and
		 * 300 otherwise.
		 */
		private int scoreHit(int i) {
			int hitScore = (enemyType[i] + 3) * 10;
			++gameState[30];
			if (enemyState[i] != 2) {
				hitScore <<= 1;
				if (enemyType[i] == 3) {
					if (escortCount[i] == 0) {
						hitScore = 150;
						gameState[15] = 62;
					} else if (escortCount[i] == 1) {
						hitScore = 200;
						gameState[15] = 63;
					} else if (attackCount[i] == 2) {

						hitScore = 800;
						gameState[15] = 65;

						// When the kill count equals the spawn count, these branches count
						// flagship chain kills in gameState[57] and gameState[45] up to a cap of
						// 6, 16 or 32 by gameState[44], adding 3 to the wave's kill target for
						// each step before the cap.
						if (gameState[30] == gameState[36]
								&& ((gameState[44] == 1 && gameState[57] < 3)
										|| (gameState[44] == 2 && gameState[57] < 4) ||

										(gameState[44] == 3 && gameState[57] < 4)

								)) {
							++gameState[57];
							if (gameState[57] == 3) {
								gameState[39] += 3;
							}

						} else {
							if (gameState[30] == gameState[36]
									&& ((gameState[44] == 1
											&& gameState[45] >= 3 && gameState[45] < 6)
											|| (gameState[44] == 2
													&& gameState[45] >= 4 && gameState[45] < 16) ||

											(gameState[44] == 3
													&& gameState[45] >= 4 && gameState[45] < 32)

									)) {
								++gameState[45];
								++gameState[57];
								if (gameState[44] == 1 && gameState[45] != 6) {
									gameState[39] += 3;
								} else if (gameState[44] == 2
										&& gameState[45] != 16) {
									gameState[39] += 3;
								} else if (gameState[44] == 3
										&& gameState[45] != 32) {
									gameState[39] += 3;
								}
							}
						}

						// Reaching the cap adds 5000, 10000 or 100000 points; the largest also
						// adds lives and sets gameState[47] so the score block plays the bonus
						// sound without adding its usual life.
						if (gameState[44] == 1 && gameState[45] == 6) {
							hitScore += (5 * 1000);
						} else if (gameState[44] == 2 && gameState[45] == 16) {
							hitScore += (10 * 1000);
						} else if (gameState[44] == 3 && gameState[45] == 32) {
							hitScore += (100 * 1000);
							if ((gameState[3] + hitScore) % 5000 >= 20000) {
								gameState[2] += 4;
							} else {
								gameState[2] += 3;
							}
							gameState[47] = 1;
						}

					} else {
						hitScore = 300;
						gameState[15] = 64;
					}
					// Shows the bonus sprite from 15 at the enemy's place while the flash timer
					// runs.
					gameState[14] = (100 / 2);
					gameState[16] = enemyX[i] + 1;
					gameState[17] = enemyY[i] + 5;
				}
			}

			// Any flagship kill, diving or not, stops enemy fire for 120 updates.
			if (enemyType[i] == 3) {
				gameState[9] = (2 * 60);
			}
			// A downed follower counts toward its leader's attackCount, which sets the 800 award.
			if (linkedDiver[i] != 0) {
				++attackCount[leaderIndex[i]];
			}
			enemyState[i] = 7;// 爆炸
			enemyTimer[i] = 0;
			return hitScore;
		}

		/**
		 * Refills enemy i. A live enemy re-enters from above keeping type and slot; an empty or
		 * exploded one gets a new type and slot while the wave still has spawns left, and
		 * otherwise stays empty. Also sets the dive flag, entry timer and start position.
		 */
		private void spawnEnemy(int i) {
			// While gameState[44] is nonzero, every entry is treated as exploded and gets a fresh
			// spawn, and a finished escort sequence (3) is reset to 0.
			if (gameState[44] != 0) {
				enemyState[i] = 7;
				if (gameState[41] == 3) {
					gameState[41] = 0;
				}
			}
			// Exploded enemies give their slot back; 8 marks no slot.
			if (enemyState[i] == 7) {
				slotOwner[enemySlot[i]] = 0;
				enemySlot[i] = 8;
			}
			if (enemyState[i] != 7 && enemyState[i] != 0) {
				enemyState[i] = 1;
			} else if (gameState[36] < gameState[39] && gameState[0] != 5
					&& gameState[0] != 8) {
				// 生成新敌人
				int e = enemyTypes[wavePattern[gameState[42]]][0];

				// Level 1 spawns type 0 except the fourth spawn, which is type 1.
				if (gameState[1] == 1) {
					if (gameState[36] == 3) {
						enemyType[i] = 1;
					} else {
						enemyType[i] = 0;
					}
				} else if (e >= 8 && gameState[41] == 0
						&& (gameState[44] != 0 || gameState[36] == 4)) {
					// A flagship spawns only when the three state values add up to 7; otherwise
					// this entry stays empty for now.
					if (enemyState[0] + enemyState[1] + enemyState[2] != 7) {
						enemyState[i] = 0;
						return;
					}
					// gameState[41] becomes 1 and the next two spawns are type 2 escorts, moving
					// it to 3.
					enemyType[i] = 3;
					gameState[41] = 1;
					++gameState[38];
				} else if (gameState[41] != 1 && gameState[41] != 2) {
					// Picks a random type 0 to 2 until its bit is set in the wave mask, so a mask
					// of 12 always yields type 2.
					do {
						enemyType[i] = Math.abs(random.nextInt()) % 3;
					} while ((e & (1 << enemyType[i])) == 0);
				} else {
					enemyType[i] = 2;
					++gameState[41];
				}
				// enemySpeed sets how fast the drop swings: 4 for type 0, 7 for type 1, 5 for type
				// 2 and flagships.
				if (enemyType[i] == 0) {
					enemySpeed[i] = 4;
				} else if (enemyType[i] == 1) {
					enemySpeed[i] = 7;
				} else {
					enemySpeed[i] = 5;
				}

				// Each type owns 14 frames in the sheet: 0 to 11 facing directions, 12 and 13 for
				// flapping.
				baseFrame[i] = (enemyType[i] * 14);

				// 选择编队槽位
				int n;
				boolean nok;
				// Flagships pick slot 5 or 6; type 2 enemies pick near an occupied flagship slot,
				// starting one slot later when slot 6 is taken; the rest pick 0 to 3. Picks repeat
				// until no other enemy holds the slot.
				do {
					int firstSlot = 0;
					int slots;
					if (enemyType[i] == 3) {
						firstSlot = 5;
						slots = 2;
					} else if (enemyType[i] == 2
							&& (slotOwner[5] != 0 || slotOwner[6] != 0)) {
						if (slotOwner[6] != 0) {
							firstSlot = 1;
						}
						if (slotOwner[0] == 0
								&& slotOwner[1] == 0
								&& slotOwner[2] == 0
								&& slotOwner[3] == 0
								&& (random.nextInt() % 4 != 0)) {
							slots = 1;
							++firstSlot;
						} else {
							slots = 3;
						}
					} else {
						slots = 4;
					}
					// Random slot from firstSlot to firstSlot + slots - 1, e.g. 5 or 6 for a
					// flagship.
					n = firstSlot + (Math.abs(random.nextInt()) % slots);
					nok = true;
					for (int j = 0; j < 3; ++j) {
						if (j != i && enemySlot[j] == n) {
							nok = false;
						}
					}
				} while (!nok);
				enemySlot[i] = n;
				slotOwner[enemySlot[i]] = i + 1;
				enemyFlags[i] = 0;
				escortCount[i] = 0;
				attackCount[i] = 0;
				linkedDiver[i] = 0;
				leaderIndex[i] = 0;

				++gameState[36];
				enemyState[i] = 1;// 入场
			} else {
				enemyState[i] = 0;
			}

			// 随机攻击
			if (gameState[30] == (gameState[39] - 1)) {
				// The enemy spawned for the wave's last kill always gets the dive flag, so it
				// leaves entry straight into a dive.
				enemyFlags[i] |= 1;
			} else if (enemyType[i] >= 2
					&& enemyTypes[wavePattern[gameState[42]]][0] >= 8) {
				// Type 2 and flagships lose the flag in waves that include flagships; otherwise
				// waves allowing more than 8 divers, or random draws below the level number when
				// enemyTypes column 1 is 1, set it.
				enemyFlags[i] &= 0xfe;
			} else if (attackChances[waveRow[gameState[42]]][3] > 8
					|| (enemyTypes[wavePattern[gameState[42]]][1] == 1 && (Math
							.abs(random.nextInt()) % 8 < gameState[1]))) {
				enemyFlags[i] |= 1;
			}
			int d;
			// In the ready state enemies start 220 px higher with a 220 longer timer, so they take
			// 127 updates to reach formation instead of 17.
			if (gameState[0] == 4) {
				d = 220;
			} else {
				d = 0;
			}

			enemyTimer[i] = (34 + d);
			enemyX[i] = gameState[22]
					+ ((20 + enemySlot[i] % 4 * ((screenWidth - 60 - 6 - 16) / 3)) << 4);
			if (enemyType[i] == 3) {
				// A flagship starts 20 px higher than others: after 17 entry updates it rests at 6
				// px against 26 px for the rest.
				enemyY[i] = (-44 - d + 16) << 4;
				escortCount[i] = 0;
				attackCount[i] = 0;
			} else {
				enemyY[i] = (-24 - d + 16) << 4;
			}
			// Frame 6 of the type's set; entry counts it down to frame 0.
			enemyFrame[i] = 6 + (enemyType[i] * 14);
			prevState[i] = enemyState[i];
		}

		/**
		 * Draws the intro image centred on a 19 px white band 68 px below the image's top, on
		 * black.
		 */
		private void drawIntro(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, outer.screenHeight);
			int startY = (outer.screenHeight - 150) >> 1;
			g.setColor(0x00FFFFFF);
			g.fillRect(0, startY + 68, screenWidth, 19);
			g.drawImage(introImage, screenWidth >> 1, startY,
					Graphics.HCENTER | Graphics.TOP);
		}

		/**
		 * Draws the menu starfield: up to 50 points limited to the top-left 128 by 128 px.
		 */
		public void drawStarfield(Graphics g) {
			g.setColor(0);
			scrollOffset += 256;
			scrollOffset &= 0xFFFF;
			// Restarting from the same seed each paint gives the same star set, shifted only by
			// the scroll offset.
			int temp = 1234;
			for (int i = 50; i > 0; --i) {
				if ((temp & 1) != 1) {

					temp = (temp >> 1) ^ 0x9c00;

				} else {
					temp = temp >> 1;
				}
				int a = (scrollOffset + temp) & 0xFFFF;
				// Skips values whose bits 0 and 11 are both clear or both set; y is the high byte,
				// x the low byte.
				if ((a & 0x801) != 0 && (a & 0x801) != 2049) {
					int y = a >> 8;
					int x = a & 0xFF;
					if (x < 128 && y < 128) {
						g.setColor(palette[x & 15]);
						g.fillRect(x, y, 1, 1);
					}
				}
			}
		}

		private void drawLoadingBar(Graphics g) {
			// loadBarProgress rises 5 per menu paint, so the bar fills 0..100 px inside the 104 px
			// frame in 20 paints.
			int fontHeight = font.getHeight();

			int startY = outer.screenHeight >> 1;
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, outer.screenHeight);

			g.setColor(0x00FFFFFF);
			g.drawString(outer.localStrings.loadingText, screenWidth >> 1,
					startY - fontHeight, Graphics.HCENTER | Graphics.TOP);
			int x = (screenWidth - 104) >> 1;
			g.drawRect(x, startY, 104, 12);

			g.setColor(0x00FF0000);
			startY += 2;
			x += 2;
			g.fillRect(x, startY, loadBarProgress, 9);
		}

		/**
		 * Fills the screen black, prints the high-score line at mid height and draws the right
		 * arrow in the bottom-right corner.
		 */
		public void drawHighScore(Graphics g) {
			g.setClip(0, 0, screenWidth, outer.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, outer.screenHeight);

			g.setColor(0x00FFFFFF);
			g.drawString(highScoreText, screenWidth >> 1, outer.screenHeight >> 1,
					Graphics.HCENTER | Graphics.TOP);

			g.drawImage(outer.rightArrow, screenWidth, outer.screenHeight,
                    Graphics.RIGHT | Graphics.BOTTOM);
		}

		/**
		 * Shows the load bar until loadBarProgress passes 95, then the menu. menuReady set here lets
		 * keyPressed act on menu keys.
		 */
		public void drawMenu(Graphics g) {
			if (gameState[27] != 0) {
				this.musicOn = true;
			} else {
				this.musicOn = false;
			}
			// Rebuilt each paint so the menu shows a high score updated after a game.
			this.highScoreText = "最高分: " + gameState[32];
			if (loadBarProgress <= 95) {
				loadBarProgress += 5;
				drawLoadingBar(g);
			} else {
				loadBarProgress = 100;
				g.setClip(0, 0, screenWidth, outer.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, outer.screenHeight);
				g.setFont(font);
				int spacing = font.getHeight() + 2;

				g.setColor(0x00FFFFFF);
				g.drawImage(outer.mainMenuImage, screenWidth >> 1, outer.logoY, Graphics.HCENTER | Graphics.TOP);
				// Each branch draws the five items, filling a white bar behind the selected one
				// and writing it in red.
				if (outer.menuIndex == 0) {
					g.setColor(0x00FFFFFF);
					g.fillRect(0, outer.menuTop + outer.menuSpacing * 1 - 1, screenWidth, spacing);
					g.setColor(255, 0, 0);
					g.drawString("新游戏", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 1,
							Graphics.HCENTER | Graphics.TOP);
					g.setColor(0x00FFFFFF);
					g.drawString("帮助", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 2,
							Graphics.HCENTER | Graphics.TOP);
					g.drawString("最高分", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 3,
							Graphics.HCENTER | Graphics.TOP);
					g.drawString("声音" + this.soundStateText, screenWidth >> 1, outer.menuTop + outer.menuSpacing * 4,
							Graphics.HCENTER | Graphics.TOP);
					if (this.musicOn) {
						// 此处处理音乐标识显示
						g.drawImage(outer.musicIcon, (screenWidth >> 1) + 30, outer.menuTop + outer.menuSpacing * 4,
								Graphics.HCENTER | Graphics.TOP);
					}
					g.drawString("退出", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 5, Graphics.HCENTER
							| Graphics.TOP);

				} else if (outer.menuIndex == 1) {
					g.drawString("新游戏", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 1, Graphics.HCENTER
							| Graphics.TOP);
					g.setColor(0x00FFFFFF);
					g.fillRect(0, outer.menuTop + outer.menuSpacing * 2 - 1, screenWidth, spacing);
					g.setColor(255, 0, 0);
					g.drawString("帮助", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 2,
							Graphics.HCENTER | Graphics.TOP);
					g.setColor(0x00FFFFFF);
					g.drawString("最高分", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 3,
							Graphics.HCENTER | Graphics.TOP);
					g.drawString("声音" + this.soundStateText, screenWidth >> 1, outer.menuTop + outer.menuSpacing * 4,
							Graphics.HCENTER | Graphics.TOP);
					if (this.musicOn) {
						// 此处处理音乐标识显示
						g.drawImage(outer.musicIcon, (screenWidth >> 1) + 30, outer.menuTop + outer.menuSpacing * 4,
								Graphics.HCENTER | Graphics.TOP);
					}
					g.drawString("退出", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 5, Graphics.HCENTER
							| Graphics.TOP);

				} else if (outer.menuIndex == 2) {
					g.drawString("新游戏", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 1, Graphics.HCENTER
							| Graphics.TOP);

					g.drawString("帮助", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 2, Graphics.HCENTER
							| Graphics.TOP);
					g.setColor(0x00FFFFFF);
					g.fillRect(0, outer.menuTop + outer.menuSpacing * 3 - 1, screenWidth, spacing);
					g.setColor(255, 0, 0);
					g.drawString("最高分", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 3,
							Graphics.HCENTER | Graphics.TOP);

					g.setColor(0x00FFFFFF);
					g.drawString("声音" + this.soundStateText, screenWidth >> 1, outer.menuTop + outer.menuSpacing * 4,
							Graphics.HCENTER | Graphics.TOP);
					if (this.musicOn) {
						// 此处处理音乐标识显示
						g.drawImage(outer.musicIcon, (screenWidth >> 1) + 30, outer.menuTop + outer.menuSpacing * 4,
								Graphics.HCENTER | Graphics.TOP);
					}
					g.drawString("退出", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 5, Graphics.HCENTER
							| Graphics.TOP);

				} else if (outer.menuIndex == 3) {
					g.drawString("新游戏", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 1, Graphics.HCENTER
							| Graphics.TOP);

					g.drawString("帮助", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 2, Graphics.HCENTER
							| Graphics.TOP);

					g.drawString("最高分", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 3,
							Graphics.HCENTER | Graphics.TOP);
					g.setColor(0x00FFFFFF);
					g.fillRect(0, outer.menuTop + outer.menuSpacing * 4 - 1, screenWidth, spacing);
					g.setColor(255, 0, 0);
					g.drawString("声音" + this.soundStateText, screenWidth >> 1, outer.menuTop + outer.menuSpacing * 4,
							Graphics.HCENTER | Graphics.TOP);
					if (this.musicOn) {
						// 此处处理音乐标识显示
						g.drawImage(outer.musicIcon, (screenWidth >> 1) + 30, outer.menuTop + outer.menuSpacing * 4,
								Graphics.HCENTER | Graphics.TOP);
					}
					g.setColor(0x00FFFFFF);
					g.drawString("退出", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 5, Graphics.HCENTER
							| Graphics.TOP);

				} else if (outer.menuIndex == 4) {
					g.drawString("新游戏", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 1, Graphics.HCENTER
							| Graphics.TOP);

					g.drawString("帮助", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 2, Graphics.HCENTER
							| Graphics.TOP);

					g.drawString("最高分", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 3,
							Graphics.HCENTER | Graphics.TOP);
					g.drawString("声音" + this.soundStateText, screenWidth >> 1, outer.menuTop + outer.menuSpacing * 4,
							Graphics.HCENTER | Graphics.TOP);
					if (this.musicOn) {
						// 此处处理音乐标识显示
						g.drawImage(outer.musicIcon, (screenWidth >> 1) + 30, outer.menuTop + outer.menuSpacing * 4,
								Graphics.HCENTER | Graphics.TOP);
					}
					g.setColor(0x00FFFFFF);
					g.fillRect(0, outer.menuTop + outer.menuSpacing * 5 - 1, screenWidth, spacing);
					g.setColor(255, 0, 0);
					g.drawString("退出", screenWidth >> 1, outer.menuTop + outer.menuSpacing * 5, Graphics.HCENTER
							| Graphics.TOP);
				}

				// Stars are drawn after the menu so they appear over it.
				drawStarfield(g);
				menuReady = true;
			}
		}

		/**
		 * Draws the bottom soft-key hints for the current screen; paint calls it after its main
		 * drawing, so the hints sit on top.
		 */
		private void drawSoftKeys(Graphics g) {
			int keysY = outer.screenHeight;
			switch (gameState[0]) {

			case 4:// 游戏开始提示
				g.setClip(0, keysY - 10, screenWidth, 10);
				g.setColor(0);
				g.fillRect(0, keysY - 10, screenWidth, 10);
					// The ready message is drawn at half the screen width down, 20 px higher;
					// while paused the continue and menu labels appear with both arrows.
					g.setClip(0, 10, screenWidth, keysY);
					g.setColor(0x00FFFFFF);
					g.drawString("准备开始", screenWidth >> 1, (screenWidth >> 1)
							- 20, Graphics.HCENTER | Graphics.TOP);
					if(gameState[33] == 1){
						g.setClip(0, keysY - 20, screenWidth, 20);
						g.drawImage(outer.rightArrow, screenWidth - 2, keysY,
	                            Graphics.RIGHT | Graphics.BOTTOM);
						g.drawImage(outer.leftArrow, 0, keysY,
	                            Graphics.LEFT | Graphics.BOTTOM);
						g.setColor(0x00FFFFFF);
						g.drawString("继续", 20, keysY, Graphics.LEFT | Graphics.BOTTOM);
						g.drawString("菜单", screenWidth - 17, keysY, Graphics.RIGHT | Graphics.BOTTOM);
					}else{
						g.drawImage(outer.rightArrow, screenWidth - 2, keysY,
	                            Graphics.RIGHT | Graphics.BOTTOM);
					}
				break;
			case 10:// 游戏帮助信息
				if (!TextScroller.flagExit) {
					g.setClip(0, keysY - 10, screenWidth, 10);
					g.setColor(0);
					g.drawImage(outer.rightArrow, screenWidth, keysY, Graphics.RIGHT
	                        | Graphics.BOTTOM);
				}
				break;

			case 5:// 游戏结束提示
				g.setColor((255 << 16) | (255 << 8) | 255);
				g.drawString("游戏结束", screenWidth >> 1, (keysY) >> 1, Graphics.HCENTER
						| Graphics.TOP);
				break;
			case 6:
			case 7:
			case 9:
				// 游戏过程中软键显示
				g.setClip(0, keysY - 10, screenWidth, 10);
				g.setColor(0);
				g.fillRect(0, keysY - 10, screenWidth, 10);
				
				if(gameState[33] == 1){
					g.setClip(0, keysY - 20, screenWidth, 20);
					g.drawImage(outer.rightArrow, screenWidth - 2, keysY,
                            Graphics.RIGHT | Graphics.BOTTOM);
					g.drawImage(outer.leftArrow, 0, keysY,
                            Graphics.LEFT | Graphics.BOTTOM);
					g.setColor(0x00FFFFFF);
					g.drawString("继续", 20, keysY, Graphics.LEFT | Graphics.BOTTOM);
					g.drawString("菜单", screenWidth - 17, keysY, Graphics.RIGHT | Graphics.BOTTOM);
				}else{
					g.drawImage(outer.rightArrow, screenWidth, keysY,
                            Graphics.RIGHT | Graphics.BOTTOM);
				}

				break;
			// The menu shows the left arrow only once the load bar is done.
			case 1000:// 主菜单类显示
				if (loadBarProgress >= 100) {
					g.setClip(0, keysY - 10, screenWidth, 10);
					g.setColor(0);
					g.fillRect(0, keysY - 10, screenWidth, 10);
					g.drawImage(outer.leftArrow, 0, keysY,
                            Graphics.LEFT | Graphics.BOTTOM);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 绘制运营商LOGO
		 */
		public void drawCmccLogo(Graphics g) {
			// Centres the carrier logo on a white 176 px wide screen.
			int width = 176;
			int height = outer.screenHeight;
			int dx = (width - outer.carrierLogo.getWidth()) / 2;
			int dy = (height - outer.carrierLogo.getHeight()) / 2;
			g.setColor((255 << 16) | (255 << 8) | 255);
			g.fillRect(0, 0, width, height);
			g.drawImage(outer.carrierLogo, dx, dy, Graphics.LEFT | Graphics.TOP);
		}

		/**
		 * 绘制游戏标题
		 * 
		 * @param g
		 */
		public void drawTitle(Graphics g) {
			int width = 176;
			int height = outer.screenHeight;
			int dx = (width - outer.titleImage.getWidth()) / 2;
			int dy = (height - outer.titleImage.getHeight()) / 2;
			g.setClip(0, 0, 176, outer.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.drawImage(outer.titleImage, dx, dy, Graphics.LEFT | Graphics.TOP);
		}

		/**
		 * Draws one frame and, in play states, runs that frame's game logic before drawing. The
		 * try keeps frameState at 2 while painting; the finally resets it to 0, which releases the
		 * run loop's wait.
		 */
		public synchronized void paint(Graphics g) {
			++animTick;
			// animTick cycles 0 to 9, one step per paint.
			if (animTick == 10) {
				animTick = 0;
			}

			try {
				frameState = 2;
				g.setFont(font);
				if (gameState[0] != 0) {
					// Error screen: prints the message 16 characters per line, so a 40-character
					// message takes lines of 16, 16 and 8.
					if (gameState[0] == -1) {
						g.setColor(gameState[10]);// 背景色 黑色
						g.fillRect(0, 0, screenWidth, outer.screenHeight);
						g.setColor(gameState[11]);// 文字颜色 白色
						int x = 0;
						int y = 15;
						int newlineAt = 0;
						int charsAt = 0;
						int charsToDraw = errorMessage.length();
						char fullString[] = new char[charsToDraw];
						errorMessage.getChars(0, charsToDraw, fullString, 0);
						// 每行最多16个字符
						while (charsToDraw > 0) {
							newlineAt = charsAt + Math.min(16, charsToDraw);
							g.drawChars(fullString, charsAt, newlineAt
									- charsAt, x, y, Graphics.TOP
									| Graphics.LEFT);
							charsToDraw -= (newlineAt - charsAt);
							charsAt = newlineAt;
							y += gameState[28] + 1;
						}
					} else if (gameState[0] == 1) {
						drawCmccLogo(g);
					} else if (gameState[0] == 2) {
						drawIntro(g);
					} else if (gameState[0] == 1000) {
						/** Menu */
						drawMenu(g);
					} else if (gameState[0] == 10) {
						/** 游戏说明 **/
						textScreen.paint(g, 0, 0, 176, outer.screenHeight,
								10);
					} else {
						// Title state: for 40 frames the level stays 0, then the menu takes over;
						// drawTitle paints the title image over this frame.
						if (gameState[0] == 3) {
							if (idleCounter < 40) {
								gameState[1] = 0;
								gameState[47] = 0;
								++idleCounter;
							} else {
								idleCounter = 4100;
								gameState[0] = 1000;// Menu
								menuReady = false;
								outer.menuIndex = 0;
							}

						} else if (gameState[33] == 0
								&& gameState[0] == 4) {
							// 游戏开始准备
							if (gameState[34] == 6) {
								// At countdown 6 of the ready state the ship is placed at the
								// centre on bombLine, wave counters are cleared and all three
								// enemies spawned high above the formation.
								gameState[51] = 0;
								gameState[49] = ((screenWidth - 20) / 2) << 4;
								gameState[50] = bombLine << 4;
								gameState[52] = 54;
								gameState[54] = gameState[49] + 160;
								gameState[55] = gameState[50] - 80;
								gameState[56] = 0;
								gameState[45] = 0;
								gameState[30] = 0;
								gameState[36] = 0;
								gameState[41] = 0;
								for (int r = 0; r < 8; ++r) {
									slotOwner[r] = 0;
								}
								for (int r = 0; r < 3; ++r) {
									enemyState[r] = 0;
									enemySlot[r] = 8;
									spawnEnemy(r);
								}
								for (int b = 0; b < 9; ++b) {
									bullets[b << 2] = 0;
								}
							}
							// The ready state lasts until enemy 0 reaches formation; then a life
							// is taken for the ship now in play, the ship becomes active and state
							// 9 runs with countdown 29.
							if (enemyState[0] != 2) {
								/** 游戏过程的常规更新 **/
								for (int i = gameState[24]; i > 0; --i) {
									updateEnemies();
								}
								updateMusic();

							} else {
								--gameState[2];
								resetInput();
								gameState[51] = 1;
								gameState[0] = 9;
								gameState[34] = 29;
							}
							--gameState[34];
						} else if (gameState[33] == 0
								&& gameState[0] != 10) {
							// 游戏进行状态中
							applyMoveInput();
							// States 7 (play) and 8 (out of lives) both run enemy logic; 7 ends
							// when lives reach -1 or the wave's target is met with every enemy
							// entry empty.
							if (gameState[0] == 7
									|| gameState[0] == 8) {
								for (int i = gameState[24]; i > 0; --i) {
									updateEnemies();
								}
								updateMusic();
								boolean flag = true;

								if (gameState[0] == 7) {
									if (gameState[2] == -1) {
										gameState[0] = 8;
										gameState[34] = 0;
									} else if ((gameState[44] == 0 && gameState[30] >= gameState[39])
											|| (gameState[44] != 0 && gameState[38] >= gameState[45])) {
										for (int r = 0; r < 3; ++r) {
											if (enemyState[r] != 0) {
												flag = false;
											}
										}
										if (flag) {
											gameState[0] = 6;
											gameState[34] = 40;
										}
									}
								} else if (gameState[0] == 8) {
									// State 8 waits at least four unflashed frames, then for all
									// enemies to be empty or in formation and all bullets gone,
									// before game over (state 5) with countdown 30.
									if (!flashing) {
										++gameState[34];
									}
									if (gameState[34] < 4) {
										flag = false;
									}
									for (int r = 0; r < 3; ++r) {
										if (enemyState[r] != 0
												&& enemyState[r] != 2) {
											flag = false;
										}
									}
									for (int b = 0; b < 9; ++b) {
										if (bullets[b << 2] != 0) {
											flag = false;
										}
									}
									if (flag) {
										gameState[0] = 5;
										gameState[34] = 30;
									}
								}
							} else if (gameState[0] == 6
									|| gameState[0] == 9) {
								// States 6 (between levels) and 9 (respawn) count down; state 6
								// starts at 40, so it alone passes 30 and raises the level, while
								// 9 starts at 29.
								if (gameState[2] == -1) {
									gameState[0] = 8;
									gameState[34] = 0;
								}
								for (int i = gameState[24]; i > 0; --i) {
									updateEnemies();
								}
								updateMusic();
								if (!flashing) {
									--gameState[34];
								}
								// At zero, state 6 clears the wave counters and spawns a new wave;
								// both then play state 7 with gameState[45] set to 3, 4 or 0 by
								// gameState[44].
								if (gameState[34] == 0) {
									if (gameState[0] == 6) {
										gameState[30] = 0;
										gameState[36] = 0;
										gameState[41] = 0;
										gameState[38] = 0;
										for (int r = 0; r < 3; ++r) {
											spawnEnemy(r);
										}
									}
									gameState[0] = 7;
									if (gameState[44] != 0) {
										if (gameState[44] == 1) {
											gameState[45] = 3;
											gameState[57] = 0;
										} else {
											gameState[45] = 4;
											gameState[57] = 0;
										}
									} else {
										gameState[45] = 0;
									}
								} else if (gameState[34] == 30) {
									/** 进入下一关 **/
									gameState[1]++;
								}
							} else if (gameState[0] == 5) {
								// 游戏结束
								for (int i = gameState[24]; i > 0; --i) {
									updateEnemies();
								}
								updateMusic();
								// The game-over countdown starts at 30: that first frame saves the
								// score to record 3, and to record 2 when it beats the high score;
								// at zero the menu returns.
								if (gameState[34] == 0) {
									outer.soundManager.stopAll();
									gameState[0] = 1000;
									menuReady = false;
									outer.menuIndex = 0;
									moveKeys = 0;
									enemyState[0] = 0;
									enemyState[1] = 0;
									enemyState[2] = 0;
									resetNeeded = false;
								} else if (gameState[34] == 30) {
									gameState[59] = gameState[3];
									try {
										recordStore = RecordStore.openRecordStore(
												"GalaxianNew", true);
										// Big-endian 4-byte encoding matching the constructor's
										// decoding; store errors are ignored and the in-memory
										// values stay.
										recordBuffer[0] = (byte) ((gameState[59] & 0xFF000000) >> 24);
										recordBuffer[1] = (byte) ((gameState[59] & 0x00FF0000) >> 16);
										recordBuffer[2] = (byte) ((gameState[59] & 0x0000FF00) >> 8);
										recordBuffer[3] = (byte) (gameState[59] & 0x000000FF);
										recordStore.setRecord(3, recordBuffer,
												0, 4);
										recordStore.closeRecordStore();
									} catch (RecordStoreException e) {
									}
									if (gameState[32] < gameState[3]) {
										gameState[32] = gameState[3];
										try {
											recordStore = RecordStore
													.openRecordStore(
															"GalaxianNew", true);
											recordBuffer[0] = (byte) ((gameState[32] & 0xFF000000) >> 24);
											recordBuffer[1] = (byte) ((gameState[32] & 0x00FF0000) >> 16);
											recordBuffer[2] = (byte) ((gameState[32] & 0x0000FF00) >> 8);
											recordBuffer[3] = (byte) (gameState[32] & 0x000000FF);
											recordStore.setRecord(2,
													recordBuffer, 0, 4);
											recordStore.closeRecordStore();
										} catch (RecordStoreException e) {
										}
										// Set when a new high score was saved; nothing shown reads
										// it.
										gameState[40] = 1;
									}
								}
								--gameState[34];
							}
						}
						g.setColor(gameState[10]);
						/** 游戏背景 **/
						g.fillRect(0, 0, screenWidth, outer.screenHeight);
						// 背景星星
						gameState[18] += 256;
						// The game field uses its own scroll slot and up to 100 stars, limited to
						// the screen width and field height.
						gameState[18] &= 0xFFFF;
						int temp = 1234;
						for (int i = 100; i > 0; --i) {
							if ((temp & 1) != 1) {
								temp = (temp >> 1) ^ 0x9c00;
							} else {
								temp = temp >> 1;
							}
							int a = (gameState[18] + temp) & 0xFFFF;
							if ((a & 0x801) != 0 && (a & 0x801) != 2049) {
								int y = a >> 8;
								int x = a & 0xFF;
								if (x < screenWidth && y < fieldHeight) {
									g.setColor(palette[x & 15]);
									g.drawLine(x, y, x, y);
								}
							}
						}
						// The title state draws no sprites, since drawTitle covers the frame.
						if (gameState[0] != 3) {
							for (int r = 2; r >= 0; --r) {
								if (enemyState[r] != 0) {
									drawSprite(g, enemyFrame[r],
											enemyX[r] >> 4, enemyY[r] >> 4);
								}
							}
							// Game over and ready states draw cells 66 and 67, which drawSprite
							// skips; bullets and ship appear once the ready countdown drops below
							// 0.
							if (gameState[0] == 5) {
								drawSprite(g, 66, (screenWidth - 32) >> 1,
										fieldHeight / 2 - 8);
							} else if (gameState[0] != 4 || gameState[34] < 0) {
								// 敌机的子弹
								for (int i = 8; i >= 0; --i) {
									int b = (i << 2);
									if (bullets[b] != 0) {
										/** 画子弹 **/
										g.setColor(gameState[12]);
										g.drawLine(bullets[b + 1] >> 4,
												bullets[b + 2] >> 4,
												bullets[b + 1] >> 4,
												(bullets[b + 2] >> 4) + 5);
									}
								}
								// 绘制玩家飞机
								if (gameState[51] != 0) {
									// Explosion frames 58 and up are 36 px cells, so they are
									// drawn 8 px up and left to stay centred on the ship.
									if (gameState[52] < 58) {
										drawSprite(g, gameState[52],
												gameState[49] >> 4,
												gameState[50] >> 4);
									} else {
										drawSprite(g, gameState[52],
												(gameState[49] >> 4) - 8,
												(gameState[50] >> 4) - 8);
									}
									// The shot line is drawn right after the ship sprite, so the
									// clamp flags set by that drawSprite call are still current.
									if (gameState[52] < 58
											|| gameState[56] != 0) {
										// 玩家子弹
										g.setColor(gameState[13]);
										if (shipClampedLeft) {
											g.drawLine((gameState[54] >> 4) + 3,
													(gameState[55] >> 4) - outer.beamOffset,
													(gameState[54] >> 4) + 3,
													(gameState[55] >> 4) - outer.beamOffset + 6);
											g.drawLine((gameState[54] >> 4) + 3 - 1,
													(gameState[55] >> 4) - outer.beamOffset,
													(gameState[54] >> 4) + 3 - 1,
													(gameState[55] >> 4) - outer.beamOffset + 6);
										} else if (shipClampedRight) {
											g.drawLine((gameState[54] >> 4) - 3,
													(gameState[55] >> 4) - outer.beamOffset,
													(gameState[54] >> 4) - 3,
													(gameState[55] >> 4) - outer.beamOffset + 6);
											g.drawLine((gameState[54] >> 4) - 1 - 3,
													(gameState[55] >> 4) - outer.beamOffset,
													(gameState[54] >> 4) - 1 - 3,
													(gameState[55] >> 4) - outer.beamOffset + 6);
										} else {
											g.drawLine(gameState[54] >> 4,
													(gameState[55] >> 4) - outer.beamOffset,
													gameState[54] >> 4,
													(gameState[55] >> 4) - outer.beamOffset + 6);
											g.drawLine((gameState[54] >> 4) - 1,
													(gameState[55] >> 4) - outer.beamOffset,
													(gameState[54] >> 4) - 1,
													(gameState[55] >> 4) - outer.beamOffset + 6);
										}
									}
								}

								// The bonus sprite shows while the flash timer is between 1 and
								// 43.
								if (gameState[14] < 44
										&& gameState[14] > 0) {
									drawSprite(g, gameState[15],
											gameState[16] >> 4,
											gameState[17] >> 4);
								}
							} else {
								drawSprite(g, 67, (screenWidth - 40) >> 1,
										fieldHeight / 2 - 8);
							}
							g.setColor(gameState[13]);

							if ((gameState[0] == 6 || gameState[0] == 9)
									&& gameState[34] < 30) {
								// The level label shows only in the last 29 frames of the
								// between-levels and respawn countdowns.
								String s = "关卡 " + gameState[1];
								g.drawString(
										s,
										(screenWidth - font.charsWidth(s
												.toCharArray(), 0, s.length())) >> 1,
										fieldHeight / 2 - 8, Graphics.TOP
												| Graphics.LEFT);
							}

							// 玩家尚余的飞机数
							int planeCount = gameState[2];
							// Adds one icon when the ship is not in play (exploding, dead or
							// before respawn) in states other than ready and game over.
							if (gameState[0] != 4 && gameState[0] != 8
									&& gameState[0] != 5
									&& gameState[51] != 1) {
								++planeCount;
							}
							for (int i = 0; i < planeCount; ++i) {
								drawSprite(g, 81, i * 7, fieldHeight - 8);
							}

							// Score panel
							int dx = screenWidth - 10 - 2;
							// The last 0 is always drawn, then the digits of score / 10 leftwards:
							// 1230 draws 0, then 3, 2 and 1.
							drawSprite(g, 71, dx, 2);
							for (int i = gameState[3] / 10; i != 0; i /= 10) {
								int digit = i % 10;
								dx -= 11;
								drawSprite(g, 71 + digit, dx, 2);
							}

							// 根据关卡显示旗帜
							int flagX = screenWidth;
							// One small flag per unit of the level and one large flag per ten, so
							// level 23 shows 3 small and 2 large; above 48 the counts stay at 8
							// and 4.
							int flagCount = gameState[1] % 10;
							if (gameState[1] > 48) {
								flagCount = 8;
							}
							for (int i = 0; i < flagCount; ++i) {
								flagX -= 6;
								drawSprite(g, 68, flagX, fieldHeight - 8);
							}
							flagCount = (gameState[1] / 10);
							if (gameState[1] > 48) {
								flagCount = 4;
							}

							for (int i = 0; i < flagCount; ++i) {
								flagX -= 11;
								drawSprite(g, 69, flagX, fieldHeight - 8);
							}

							// 暂停时弹出框的处理
							if (gameState[33] != 0) {
								// Draws a blue box with white border 4 px wider than the pause
								// text and centred, with the text inside.
								String pauseTitle = outer.localStrings.pauseText;
								g.setColor(0, 0, 255);
								g.fillRect(
										(screenWidth - (font.charsWidth(pauseTitle.toCharArray(), 0, pauseTitle.length()) + 4)) / 2,
										outer.screenHeight / 2 - 1 + 3,
										font.charsWidth(pauseTitle.toCharArray(), 0, pauseTitle.length()) + 4, font.getHeight() + 4);
								g.setColor(255, 255, 255);
								g.drawRect(
										(screenWidth - (font.charsWidth(pauseTitle.toCharArray(), 0, pauseTitle.length()) + 4)) / 2,
										outer.screenHeight / 2 - 1 + 3,
										font.charsWidth(pauseTitle.toCharArray(), 0, pauseTitle.length()) + 4, font.getHeight() + 4);
								g.setColor(gameState[13]);
								g.drawString(pauseTitle,
										(screenWidth - font.charsWidth(pauseTitle
												.toCharArray(), 0, pauseTitle.length())) / 2 + 1,
										outer.screenHeight / 2 + 2 + 3,
										Graphics.TOP | Graphics.LEFT);
							}
						}
						// 声音图标显示
						if (gameState[27] != 0) {
							drawSprite(g, 70, 1, 1);
						}
					}
				}

				// Frame counter; nothing shown reads it.
				++gameState[37];
			} catch (Exception e) {
				errorMessage = e.toString();
				gameState[0] = -1;
				repaint();
			} finally {
				frameState = 0;
			}
			// Soft keys, the high-score screen, the title and the key-code line are drawn after
			// the game frame, in that order, so each covers what came before.
			drawSoftKeys(g);
			// 显示最高分
			if (highScoreShown) {
				drawHighScore(g);
			}

			if (gameState[0] == 3)
				drawTitle(g);

			if (showKeyCode) {
				g.setClip(0, 0, 176, outer.screenHeight);
				g.setColor(0x00000000);
				g.fillRect(0,190,176,20);
				g.setColor(0x00FFFFFF);
				g.drawString("key = " + lastKeyCode, 0, 190, Graphics.TOP | Graphics.LEFT);
			}
		}

		/**
		 * Draws sheet cell i with its top-left at dx, dy by clipping to the cell's size and
		 * drawing the whole sheet shifted back by the cell's offset, then restores the clip to the
		 * play field.
		 */
		public void drawSprite(Graphics g, int i, int dx, int dy) {
			// The clamp flags describe only the latest call, so they are reset on every draw.
			shipClampedLeft = false;
			shipClampedRight = false;
			// 66和67不绘制
			if (i != 66 && i != 67) {
				if (i != 68 && i != 69 && i != 81) {
					// The ship is drawn 3 px higher and pushed back on screen when x is between -4
					// and -1 or beyond 156.
					if (i == 54) { // 玩家飞机
						dy -= 3;
						if (dx < 0 && dx > -5) {
							shipClampedLeft = true;
							dx = 0;
						}
						if (dx > 156) {
							shipClampedRight = true;
							dx = 156;
						}
						g.setClip(dx, dy, spriteRects[i][2], spriteRects[i][3]);
						g.drawImage(spriteSheet, dx - spriteRects[i][0], dy
								- spriteRects[i][1], Graphics.LEFT
								| Graphics.TOP);
						g.setClip(0, 0, screenWidth, fieldHeight);
					} else {
						g.setClip(dx, dy, spriteRects[i][2], spriteRects[i][3]);
						g.drawImage(spriteSheet, dx - spriteRects[i][0], dy
								- spriteRects[i][1], Graphics.LEFT
								| Graphics.TOP);
						g.setClip(0, 0, screenWidth, fieldHeight);
					}
				} else {
					// Flags and lives icons are hidden while paused and drawn 6 px lower than
					// asked.
					if (gameState[33] == 1) {
						return;
					}
					// 旗帜和剩余飞机
					dy += 6;
					g.setClip(dx, dy, spriteRects[i][2], spriteRects[i][3]);
					g.drawImage(spriteSheet, dx - spriteRects[i][0], dy
							- spriteRects[i][1], Graphics.LEFT
							| Graphics.TOP);
					g.setClip(0, 0, screenWidth, fieldHeight);
				}
			}
		}

		/**
		 * Routes a key by screen: help keys go to the text scroller, the high-score screen waits
		 * for a back key, logo, intro and title jump to the menu, the ready menu navigates and
		 * selects, and play queues moves, fire, pause and sound toggles.
		 */
		public synchronized void keyPressed(int keyCode) {
			lastKeyCode = " " + keyCode;
			if (gameState[0] == 10) {
				textScreen.handleKey(keyCode);
				return;
			}
			if (highScoreShown) {
				switch (keyCode) {
				case -11:
				case -7:
					lastKeyCode = "RIGTH_KEY or SONY_BACK";
					highScoreShown = false;
					gameState[0] = 1000;
					repaint();
					break;
				default:
					break;
				}
				return;
			}
			// Skipping to the menu leaves menuReady false, so this same press does not also select
			// a menu item.
			if (gameState[0] == 1) {
				skipIntro1 = true;
				gameState[0] = 1000;
			} else if (gameState[0] == 2) {
				skipIntro2 = true;
				gameState[0] = 1000;
			} else if (gameState[0] == 3) {
				skipIntro3 = true;
				gameState[0] = 1000;
			}

			// getGameAction throws IllegalArgumentException for an invalid key code; the action
			// then stays 0.
			int action = 0;
			try {
				action = getGameAction(keyCode);
			} catch (IllegalArgumentException e) {
			}

			// Menu keys act only after drawMenu has shown the menu and the load bar is full.
			if (gameState[0] == 1000 && menuReady
					&& loadBarProgress >= 100) {

				lastKeyCode = "main menu= " + keyCode;
				switch (keyCode) {
				// The left soft key selects the highlighted item, the same as FIRE below.
				case -6:
					lastKeyCode = "LEFTKEY";
					switch (outer.menuIndex) {
					case 0: { // 开始新游戏
						startGame();
						outer.soundManager.resume();
						break;
					}
					case 1: {
						// 游戏说明
						if (gameState[0] != 5 &&
								gameState[0] >= 3) {
							if (gameState[0] > 3) {
								gameState[33] = 1;
							}
							gameState[5] = gameState[0];
							gameState[0] = 10;
							TextScroller.flagExit = false;
						}
						break;
					}
					case 2: {
						highScoreShown = true;
						break;
					}
					case 3: {
						// 声音控制
						gameState[27] ^= 1;
						if (gameState[27] == 0)
							outer.soundManager.disable();
						else
							outer.soundManager.enable();
						break;
					}
					case 4: {
						/** 游戏退出 **/
						outer.destroyApp(true);
						break;
					}
					default:
						break;
					}
					break;
				// The star key toggles sound in the menu and, below, in any later state.
				case KEY_STAR:
					gameState[27] ^= 1;
					if (gameState[27] == 0)
						outer.soundManager.disable();
					else
						outer.soundManager.enable();
					break;
				default:
					break;
				}
				// UP and DOWN move through items 0 to 4 and wrap at both ends.
				switch (action) {
				case UP:
					if (outer.menuIndex > 0) {
						--outer.menuIndex;
					} else if (outer.menuIndex == 0) {
						outer.menuIndex = 4;
					}
					break;
				case DOWN:
					if (outer.menuIndex < 4) {
						++outer.menuIndex;
					} else if (outer.menuIndex >= 4) {
						outer.menuIndex = 0;
					}
					break;
				case FIRE:
					switch (outer.menuIndex) {
					case 0: { // 开始新游戏
						startGame();
						outer.soundManager.resume();
						break;
					}
					case 1: {
						// 游戏说明
						if (gameState[0] != 5 &&
								gameState[0] >= 3) {
							if (gameState[0] > 3) {
								gameState[33] = 1;
							}
							gameState[5] = gameState[0];
							gameState[0] = 10;
							TextScroller.flagExit = false;
						}
						break;
					}
					case 2: {
						highScoreShown = true;
						break;
					}
					case 3: {
						// 声音控制
						gameState[27] ^= 1;
						if (gameState[27] == 0)
							outer.soundManager.disable();
						else
							outer.soundManager.enable();
						break;
					}
					case 4: {
						/** 游戏退出 **/
						outer.destroyApp(true);
						break;
					}
					default:
						break;
					}
					break;
				default:
					break;
				}
			} else {
				// A back key in any playing state that is not already paused requests the pause.
				if (gameState[0] != -1
						&& gameState[0] != 0
						&& gameState[0] != 1
						&& gameState[0] != 2
						&& gameState[0] != 3
						&& gameState[0] != 10
						&& gameState[33] != 1
						&& (keyCode == -7 || keyCode == -11)) {
					pauseRequested = true;
				}

				if (gameState[0] == 3) {
					startRequested = true;
					gameState[0] = 1000;
					menuReady = false;
					outer.menuIndex = 0;
				}
				// While the app is marked paused no other key takes effect.
				if (isPaused(outer)) {
					return;
				}
				super.keyPressed(keyCode);
				action = 0;
				try {
					action = getGameAction(keyCode);
				} catch (IllegalArgumentException e) {
				}
				if (gameState[0] != 10) {
					if (keyCode == KEY_STAR && gameState[0] >= 3) {
						gameState[27] ^= 1;
						if (gameState[27] == 0) {
							outer.soundManager.disable();
						} else {
							outer.soundManager.enable();
						}
					}

					// Movement and fire keys work only in states 6, 7 and 9 with the ship active
					// and the game not paused; LEFT and RIGHT also accept number keys.
					if ((gameState[0] == 7
							|| gameState[0] == 9
							|| gameState[0] == 6)
							&& gameState[33] == 0
							&& gameState[51] == 1) {
						if ((action == LEFT || keyCode == KEY_NUM1 || keyCode == KEY_NUM4)
								&& gameState[49] > 0) {
							queueMove(2);
						}
						if ((action == RIGHT || keyCode == KEY_NUM2 || keyCode == KEY_NUM3
								|| keyCode == KEY_NUM6)
								&& gameState[49] < ((screenWidth - 20) << 4)) {
							queueMove(1);
						}

						if (action == FIRE || keyCode == KEY_NUM0
								|| keyCode == KEY_NUM8 || keyCode == KEY_NUM9
								|| keyCode == KEY_POUND) {
							queueAction(1);
						}
					}
					if (gameState[0] == 3) {
						if (action == FIRE) {
							selectCommand = outer.emptyCommand;
						}
						if (keyCode == KEY_NUM1) {
							easyToggle ^= 1;
							mediumToggle = 0;
							hardToggle = 0;
						} else if (keyCode == KEY_NUM2) {
							mediumToggle ^= 1;
							easyToggle = 0;
							hardToggle = 0;
						} else if (keyCode == KEY_NUM3) {
							hardToggle ^= 1;
							easyToggle = 0;
							mediumToggle = 0;
						}
					}

					/** 暂停状态下的按键处理 **/
					if (gameState[33] == 1) {
						// While paused, FIRE or the left soft key continues and the back keys
						// return to the menu.
						if (action == FIRE) {
							continueRequested = true;
						}
						if (keyCode == -6) {
							continueRequested = true;
						}
						if (keyCode == -7 || keyCode == -11) {
							menuRequested = true;
						}
					}
				} else {
					if (keyCode == -7 || keyCode == -11) {
						resumeRequested = true;
					}
					if (action == UP) {
						scrollKeys |= 1;
						keyTimer = 0;
					}
					if (action == DOWN) {
						scrollKeys |= 2;
						keyTimer = 0;
					}
				}
			}
		}

		public synchronized void keyRepeated(int keyCode) {
			if (Galaxian.isPaused(outer)) {
				return;
			}
			super.keyRepeated(keyCode);
		}

		/**
		 * Queues the release of a direction held in play, and while the ship sits at that edge
		 * turns off further releases; in help, releasing UP or DOWN stops scrolling.
		 */
		public synchronized void keyReleased(int keyCode) {
			if (Galaxian.isPaused(outer)) {
				return;
			}
			super.keyReleased(keyCode);
			int action = 0;
			try {
				action = getGameAction(keyCode);
			} catch (IllegalArgumentException ignore) {
			}

			if ((gameState[0] == 7
					|| gameState[0] == 9
					|| gameState[0] == 6)
					&& gameState[33] == 0
					&& gameState[51] == 1) {
				if ((action == LEFT || keyCode == KEY_NUM1 || keyCode == KEY_NUM4)
						&& moveEnabled) {
					queueMove(-2);
					if (gameState[49] <= 0) {
						moveEnabled = false;
					}
				}
				if ((action == RIGHT || keyCode == KEY_NUM2 || keyCode == KEY_NUM3
						|| keyCode == KEY_NUM6)
						&& moveEnabled) {
					queueMove(-1);
					if (gameState[49] >= ((screenWidth - 20) << 4)) {
						moveEnabled = false;
					}
				}
			} else if (gameState[0] == 10
					&& (action == UP || action == DOWN)) {
				scrollKeys = 0;
			}
		}

		/**
		 * Writes only into a free tail slot, so when 16 events wait unread the new one is dropped;
		 * the tail wraps from 15 to 0.
		 */
		public void queueMove(int dir) {
			if (keyQueue[keyQueueTail] == 0) {
				keyQueue[keyQueueTail] = dir;
				keyQueueTail = (keyQueueTail + 1) & 0xf;
			}
		}

		/**
		 * Accepts a fire press only while no shot is in flight and the slot is free.
		 */
		public void queueAction(int action) {
			if (actionQueue[actionTail] == 0
					&& gameState[56] == 0) {
				actionQueue[actionTail] = action;
			}
		}

		/** 处理方向键队列 **/
		public void applyMoveInput() {
			// Applies one queued event per frame; a release clears both directions, and a press
			// sets one direction and clears the other.
			if (keyQueue[keyQueueHead] != 0) {
				switch (keyQueue[keyQueueHead]) {
				case -2:
					moveKeys &= ~2;
					moveLeft = 0;
					moveRight = 0;
					break;
				case -1:
					moveKeys &= ~1;
					moveRight = 0;
					moveLeft = 0;
					break;
				case 1:
					moveKeys |= 1;
					moveRight = 1;
					moveLeft = 0;
					break;
				case 2:
					moveKeys |= 2;
					moveLeft = 1;
					moveRight = 0;
					break;
				default:
					break;
				}
				keyQueue[keyQueueHead] = 0;
				keyQueueHead = (keyQueueHead + 1) & 0xf;
			}

			// Holding exactly one direction turns moveEnabled back on.
			switch (moveKeys) {
			case 1:
				if (!moveEnabled) {
					moveEnabled = true;
				}
				break;
			case 2:
				if (!moveEnabled) {
					moveEnabled = true;
				}
				break;
			default:
				break;
			}
		}

		/** 处理开火键队列 **/
		public void applyFireInput() {
			// Moves a queued press into fireRequested and frees the slot for the next press.
			if (actionQueue[actionHead] != 0) {
				switch (actionQueue[actionHead]) {
				case 1:
					fireRequested = 1;
					break;
				default:
					break;
				}
				actionQueue[actionHead] = 0;
			}
		}

		/**
		 * Difficulty toggles pick the start: easy level 11 with 5000 points, medium level 21 with
		 * 10000, hard level 31 with 15000, each with 4 lives; otherwise level 1 with no points and
		 * 3 lives, or the custom level and lives.
		 */
		public void startGame() {
			if (easyToggle != 0) {
				gameState[1] = 11;
				gameState[3] = 5000;
				gameState[2] = 4;
			} else if (mediumToggle != 0) {
				gameState[1] = 21;
				gameState[3] = 10000;
				gameState[2] = 4;
			} else if (hardToggle != 0) {
				gameState[1] = 31;
				gameState[3] = 15000;
				gameState[2] = 4;
			} else if (!customStart) {
				gameState[1] = 1;
				gameState[3] = 0;
				gameState[2] = 3;
			} else {
				gameState[1] = outer.startLevel;
				gameState[3] = 15000;
				gameState[2] = outer.startLives;
			}

			gameState[33] = 0;
			// Ready state with countdown 12; paint resets the wave at 6 and gives control once
			// enemy 0 reaches formation.
			gameState[34] = 12;
			gameState[0] = 4;
			outer.soundManager.play(0, true);
		}

		/**
		 * Clears both queues, their positions and held directions, so the ship stops until a new
		 * key press.
		 */
		public void resetInput() {
			for (int i = 0; i < 16; ++i) {
				keyQueue[i] = 0;
			}
			for (int i = 0; i < 1; ++i) {
				actionQueue[i] = 0;
			}
			keyQueueHead = 0;
			keyQueueTail = 0;
			actionHead = 0;
			actionTail = 0;
			moveKeys = 0;
			moveRight = 0;
			moveLeft = 0;
		}
	}
}
