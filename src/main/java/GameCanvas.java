/*
 * Runs the whole game on one MIDP full-screen canvas. A background thread keeps requesting
 * repaints at a pace set by the speed option, and paint branches on the scene number to draw the
 * current screen or to advance the play logic. Key presses and screen taps are routed by the same
 * scene number. Taps in fixed screen corners become key codes and go through handleKey, so touch
 * and keypad share one path. Options are kept in a 23-byte record that saveOptions rewrites on
 * each change, and heroes are kept in per-slot save records. Picking a slot leads, through the
 * intro or directly, to scene 41, where paint calls loadGame to rebuild the play state before play
 * starts in scene 25.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Frame period the run loop aims for, in milliseconds. It is recomputed on every loop pass from
   * forcedFrameMs or from the speed option.
   */
  private int targetFrameMs = 100;
  /**
   * Override for the frame period. Paint sets it from the world's slowMode at the end of each
   * frame, and zero means "use the speed option".
   */
  private int forcedFrameMs = 0;
  /**
   * Time at which the current frame's wait ended. The run loop measures the next frame's elapsed
   * time from here.
   */
  private long frameStartMs = Engine.now();
  private int frameElapsedMs = 0;
  /**
   * When true, the constructor also loads the bitmap font resource through TextRenderer, in
   * addition to the system font.
   */
  boolean useResourceFont = true;
  PlayerState player = new PlayerState();
  Cursor menu = new Cursor();
  SelectionState selection = new SelectionState();
  short[][] stageTable = { { 10, 11, 9, 5, 85, 8, 100, 12 }, { 5, 8, 7, 15, 85, 10, 70, 80 } };
  Image[] iconImages = new Image[5];
  Image[] buttonImages = new Image[4];
  Image[] digitImages = new Image[5];
  Image[] smallDigitImages = new Image[4];
  private Image backIcon;
  private Image arrowIcon;
  private SpriteSheet slotSprite = new SpriteSheet();
  /**
   * nowMs and prevMs bracket one painted frame. Their difference feeds the one-second accumulator
   * and the play-time counters.
   */
  private long nowMs;
  private long prevMs;
  /**
   * Milliseconds summed across frames. It is reset, together with fpsCounter, once it passes one
   * second.
   */
  private long accumulatedMs;
  private int fpsCounter;
  long tickCount;
  GameData options;
  PartyMember[] slotHeroes;
  /**
   * Current screen number. Paint picks its drawing branch from it and handleKey picks its key
   * handler from it. Scene 41 (loading) ignores keys entirely.
   */
  int scene;
  /**
   * Fixed eight-entry stack used by pushStack and popStack. stackSize counts the used entries and
   * loadGame resets it to zero.
   */
  int[] sceneStack;
  int stackSize;
  Image titleImage;
  Image pressImage;
  boolean keyHeld;
  int auxValue;
  int savedScene;
  int flashTimer;
  private ConfirmDialog popup;
  /**
   * Set to 1 when the canvas is hidden. While it is 1, paint shows only the resume prompt and
   * every key except -5 is ignored.
   */
  private int paused;

  public GameCanvas(Gblade midlet)
  {
    // The options object and the slot array are created first, because the options-record code and
    // initScenes below write into them.
    this.options = new GameData();
    this.slotHeroes = new PartyMember[3];
    this.sceneStack = new int[8];
    this.paused = 0;
    this.popup = new ConfirmDialog(this);
    Engine.midlet = midlet;
    Engine.screen = new ScreenContext();

    SoundManager.loadPlayers(this);
    // All 1600 actor objects are allocated once at startup, so later code can reuse the slots
    // without allocating during play.
    for (int i = 0; i < 1600; ++i) {
      Engine.actors[i] = new Actor();
    }
    // The screen size is fixed at 240x320 rather than taken from the canvas. The pointer hit boxes
    // in pointerPressed assume these exact numbers. The centre then comes out at (120, 160).
    Engine.screenWidth = 240;
    Engine.screenHeight = 320;

    Engine.screen.width = Engine.screenWidth;
    Engine.screen.height = Engine.screenHeight;
    Engine.screen.centerX = (Engine.screenWidth >> 1);
    Engine.screen.centerY = (Engine.screenHeight >> 1);
    // initScenes must run before the options code below, because that code ends by calling into
    // Engine.world.
    initScenes();

    // Options record: shorts at even offsets 0..18, flags at 20..22
    byte[] configData;
    // With no stored record, the defaults are set and written out at once, so the next start takes
    // the else branch and reads them back.
    if ((configData = ConfirmDialog.readRecord("gblade_option.cfg")) == null) {
      this.options.volume = 0;
      this.options.vibration = 0;
      this.options.difficulty = 0;
      this.options.speed = 0;
      this.options.brightness = 0;
      this.options.showTips = 0;
      this.options.language = 0;
      this.options.controlMode = 0;
      this.options.lastSlot = 0;
      this.options.lastMenu = 0;
      this.options.autoSave = false;
      this.options.skipIntro = false;
      this.options.hasSaved = false;
      // This second block of assignments overrides some of the zeros above. The values that
      // finally take effect are volume 2, speed 5 and showTips 1, with everything else zero or
      // false.
      this.options.volume = 2;
      this.options.vibration = 0;
      this.options.difficulty = 0;
      this.options.speed = 5;
      this.options.brightness = 0;
      this.options.showTips = 1;
      this.options.controlMode = 0;
      this.options.language = 0;
      this.options.autoSave = false;
      this.options.skipIntro = false;
      this.options.lastSlot = 0;

      saveOptions();
    }
    else {
      // The fields are read back at the same fixed offsets that saveOptions writes: ten shorts at
      // offsets 0..18, then three one-byte flags at 20, 21 and 22.
      this.options.volume = Engine.readShort(configData, 0);
      this.options.vibration = Engine.readShort(configData, 2);
      this.options.difficulty = Engine.readShort(configData, 4);
      this.options.speed = Engine.readShort(configData, 6);
      this.options.brightness = Engine.readShort(configData, 8);
      this.options.showTips = Engine.readShort(configData, 10);
      this.options.language = Engine.readShort(configData, 12);
      this.options.controlMode = Engine.readShort(configData, 14);
      this.options.lastSlot = Engine.readShort(configData, 16);
      this.options.lastMenu = Engine.readShort(configData, 18);
      this.options.autoSave = Engine.readBoolean(configData, 20);
      this.options.skipIntro = Engine.readBoolean(configData, 21);
      this.options.hasSaved = Engine.readBoolean(configData, 22);
    }
    // Whatever was stored, lastMenu and lastSlot always start at zero in a new session.
    this.options.lastMenu = 0;
    this.options.lastSlot = 0;
    // Volume runs from 0 to 5, and the player level is that value times 19. For example, the
    // default 2 gives 38, and the maximum 5 gives 95.
    SoundManager.setVolume(this.options.volume * 19);
    Engine.initialize();
    Engine.world.init();
    Engine.world.loadSharedResources();

    // The game always starts in scene 8, the sound question drawn by the popup. That question has
    // to be answered before the title screen appears.
    this.scene = 8;
    this.popup.init();
    this.menu.timer = 0;
    this.menu.fadeTick = 0;
    setFullScreenMode(true);

    Engine.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    if (this.useResourceFont) {
      TextRenderer.getInstance().loadFont("/res/ziku");
    }
    // The render thread is started last, so the first repaint finds the world, the options and the
    // fonts already in place.
    new Thread(this).start();
  }

  private void initScenes() {

    // Builds the logic objects that hold a reference back to this canvas, together with the world,
    // and fills the three save-slot heroes. A slot hero whose level is 0 is treated everywhere as
    // an empty slot.
    Engine.monsterLogic = new MonsterLogic(this);
    Engine.actorLogic = new ActorLogic(this);
    Engine.world = new GameWorld(this);
    Engine.keyHandler = new KeyHandler();
    Engine.gameLogic = new GameLogic();

    for (int i = 0; i < 3; ++i)
      this.slotHeroes[i] = new PartyMember();
  }

  protected final void keyPressed(int keyCode)
  {
    handleKey(keyCode);
  }

  protected final void keyReleased(int keyCode)
  {
    // Releasing any key ends a hold. In scenes 25 and 28, a hero in state 4 drops back to state 3,
    // and the map's hold counter and the confirm-held flag set in scene 72 are cleared.
    this.keyHeld = false;
    if (((this.scene == 25) || (this.scene == 28)) && 
      (this.player.state == 4)) {
      this.player.state = 3;
    }
    if (Engine.world.mapInfo.holdTicks > 0) {
      Engine.world.mapInfo.holdTicks = 0;
    }
    Engine.world.control.confirmHeld = false;
  }

  /**
   * Turns taps into the key codes that handleKey understands. Most hit boxes are 40x40 squares in
   * the bottom corners of the 240x320 screen. Because the bounds are strict, a tap exactly on an
   * edge, such as x = 200, misses.
   */
  protected final void pointerPressed(int pointerX, int pointerY) {
    if (this.paused == 1) {
      // While paused, any tap with positive coordinates acts as the confirm code -5, which is the
      // only key that resumes.
      if ((pointerX > 0) && (pointerY > 0)) {
        handleKey(-5);
        return;
      }
    } else {
      switch (this.scene)
      {
      case 1:
      case 2:
      case 4:
      case 14:
      case 15:
      case 32:
      case 57:
        // A tap in the bottom-right square (x 201..239, y 281..319) sends -7, the code these
        // scenes use for back or return.
        if ((pointerX > 200) && (pointerX < 240) && 
          (pointerY > 280) && (pointerY < 320)) {
          handleKey(-7);
        }
        break;
      case 8:
      case 76:
      case 77:
        // The startup and confirm dialogs (scenes 8, 76, 77) use the bottom-left square for -6 and
        // the bottom-right square for -7, matching the two softkeys drawn there.
        if ((pointerX > 0) && (pointerX < 40) && 
          (pointerY > 280) && (pointerY < 320)) {
          handleKey(-6);
          return;
        }
        if ((pointerX > 200) && (pointerX < 240) && 
          (pointerY > 280) && (pointerY < 320)) {
          handleKey(-7);
          return;
        }
        break;
      case 10:
        // On the press-key screen, a tap anywhere is treated as confirm.
        if ((pointerX > 0) && (pointerY > 0)) {
          handleKey(-5);
          return;
        }
        break;
      case 11:
        // The title menu bar at y 281..304 is split into three zones. The left zone (x < 80) sends
        // -3, the right zone (x > 160) sends -4, and the middle zone (90..150) sends -5. Taps in
        // the 80..90 and 150..160 gaps do nothing.
        if ((pointerX > 0) && (pointerX < 80) && 
          (pointerY > 280) && (pointerY < 305)) {
          handleKey(-3);
          return;
        }
        if ((pointerX > 160) && (pointerX < 240) && 
          (pointerY > 280) && (pointerY < 305)) {
          handleKey(-4);
          return;
        }
        if ((pointerX > 90) && (pointerX < 150) && 
          (pointerY > 280) && (pointerY < 305)) {
          handleKey(-5);
          return;
        }
        break;
      case 12:
        if ((pointerX > 200) && (pointerX < 240) && 
          (pointerY > 280) && (pointerY < 320)) {
          // During the intro, the bottom-right square sends KEY_POUND, which handleKey treats as
          // skipping straight to loading.
          handleKey(KEY_POUND);
          return;
        }
        break;
      case 17:
        if ((pointerX > 0) && (pointerX < 40) && 
          (pointerY > 280) && (pointerY < 320)) {
          // On the slot screen, the bottom-left square sends KEY_STAR, which is handled on the
          // slot screen as a per-slot action.
          handleKey(KEY_STAR);
          return;
        }
        if ((pointerX > 200) && (pointerX < 240) && 
          (pointerY > 280) && (pointerY < 320)) {
          handleKey(-7);
          return;
        }
        break;
      case 25:
        if ((pointerX > 200) && (pointerX < 240) && 
          (pointerY > 280) && (pointerY < 320)) {
          handleKey(-7);
          return;
        }
        if ((pointerX > 0) && (pointerX < 40) && 
          (pointerY > 280) && (pointerY < 320)) {
          // In play, the bottom-left square sends KEY_NUM1, which is passed on to the game key
          // handler.
          handleKey(KEY_NUM1);
          return;
        }
        break;
      default:
        break;
      }
    }
  }

  protected final void pointerReleased(int pointerX, int pointerY)
  {
  }

  public final void showNotify()
  {
  }

  /**
   * Leaving the screen pauses the game and stops the music. The loading scene 41 is excluded, so a
   * game load is not left half done.
   */
  public final void hideNotify() {
    if (this.scene != 41) {
      SoundManager.stop();
      this.paused = 1;
    }
  }

  /**
   * Endless render loop. Each pass requests a repaint and then sleeps off whatever is left of the
   * frame period. The loop also checks whether the link request has been armed.
   */
  public final void run()
  {
    while (true)
    {
      if (this.forcedFrameMs > 0) {
        this.targetFrameMs = this.forcedFrameMs;
      }
      else {
        // Example: speed 5 gives a 75 ms period, and speed 0 gives 70 ms. The speed option
        // therefore only shifts the pace by up to 5 ms.
        this.targetFrameMs = (this.options.speed + 70);
      }
      repaint();
      // repaint only queues a paint request. The elapsed time is measured from the end of the
      // previous wait up to this point.
      this.frameElapsedMs = (int)(System.currentTimeMillis() - this.frameStartMs);
      try {
        // Example: with a 75 ms target and 30 ms elapsed, the thread sleeps 45 ms. A negative
        // elapsed time (the clock moved back) or a frame already at or past the target gets a
        // short 10 ms sleep instead.
        if ((this.frameElapsedMs >= 0) && (this.frameElapsedMs < this.targetFrameMs))
        {
          Thread.sleep(this.targetFrameMs - this.frameElapsedMs);
        }
        else {
          Thread.sleep(10L);
        }
        // The next frame is timed from the end of this sleep. If the sleep throws, the start time
        // stays at its older value.
        this.frameStartMs = System.currentTimeMillis();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      // Following the "more games" link closes the game
      ConfirmDialog dialog;
      // linkDone is cleared by title-menu entry 1 or by -6 in scene 76. The next pass then makes
      // the platform request and shuts the midlet down. A failed request is ignored, so the
      // shutdown still happens.
      if (!(dialog = this.popup).linkDone) {
        try {
          Engine.midlet.platformRequest(
              "http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
        }
        catch (Exception ex)
        {
        }
        // The flag is set again before the midlet is destroyed, so the request is made only once.
        dialog.linkDone = true;
        Engine.midlet.destroyApp(true);
        Engine.midlet.notifyDestroyed();
      }
    }
  }

  public final void paint(Graphics g)
  {
    // The Graphics object for this paint is stored in the shared screen context, so every Engine
    // drawing helper and scene routine draws through it.
    Engine.screen.graphics = g;

    // The paused screen replaces everything else. Because it returns here, nothing below runs:
    // timers, cooldowns and play time all stand still until the player resumes.
    if (this.paused == 1) {
      Engine.screen.graphics.setColor(0);
      Engine.screen.graphics.fillRect(0, 0, Engine.screen.width, Engine.screen.height);
      Engine.screen.graphics.setColor(0xFFFFFF);
      Engine.screen.graphics.drawString("确认键继续", Engine.screen.centerX, Engine.screen.centerY, Graphics.HCENTER | Graphics.BOTTOM);
      return;
    }
    try
    {
      Engine.screen.graphics.setFont(Engine.font);

      this.nowMs = Engine.now();

      switch (this.scene)
      {
      case 0:
        Engine.world.drawStatus();

        break;
      case 1:
        Engine.world.drawSystemMenu();

        break;
      case 2:
        Engine.world.drawItems();

        break;
      case 8:
        this.popup.paint(Engine.screen.graphics);

        break;
      case 10:
        Engine.drawImage(this.titleImage, 0, 0, Engine.screen.graphics);
        Engine.setColor(0, 0, 255);

        // The press image is hidden on every frame where tickCount is a multiple of 7, so it
        // blinks off for one frame in seven.
        if (this.tickCount % 7L != 0L) {
          Engine.drawImage(this.pressImage, Engine.screen.centerX - 50, Engine.screenHeight - 40, Engine.screen.graphics);
        }

        break;
      case 11:
      {
        // Six labels, indexed by menu.selection, which handleKey keeps within 0..5. Only the
        // selected label is drawn.
        String[] menuLabels = { "开始游戏", "更多游戏", "设置", "帮助", "关于", "退出" };

        Engine.drawImage(this.titleImage, 0, 0, Engine.screen.graphics);
        Engine.fillRect(0, Engine.screenHeight - 40, Engine.screenWidth, 25, 0, Engine.screen.graphics);

        // Entry 1 (the one that arms the link request) is shown in red, and every other entry in
        // white.
        if (this.menu.selection == 1) {
          Engine.setColor(255, 0, 0);
        }
        else {
          Engine.setColor(255, 255, 255);
        }

        // The label is drawn twice, one pixel apart horizontally, to give a bold look. The same
        // trick is used for the slot-screen text.
        Engine.drawString(menuLabels[this.menu.selection], Engine.screen.centerX + -1, Engine.screenHeight - 40 + 7, 
          2, Engine.screen.graphics);

        Engine.drawString(menuLabels[this.menu.selection], Engine.screen.centerX + 0, Engine.screenHeight - 40 + 7, 
          2, Engine.screen.graphics);

        // blinkTick cycles 0, 1, 2, 3, 4, 0. When passed through >> 2, it gives 1 only at 4, so
        // the arrows switch to their second 11-pixel frame (source x 11) for one frame in five.
        this.menu.blinkTick += 1;

        if (this.menu.blinkTick > 4) {
          this.menu.blinkTick = 0;
        }
        Engine.drawRegion(Engine.screen.centerX - 50, Engine.screenHeight - 36, this.arrowIcon, (this.menu.blinkTick >> 2) * 11, 0, 11, 17, Engine.screen.graphics);

        Engine.drawRegionTransformed(Engine.screen.centerX + 40, Engine.screenHeight - 36, this.arrowIcon, (this.menu.blinkTick >> 2) * 11, 0, 11, 17, 1, 0, 0, 0, Engine.screen.graphics);

        break;
      }
      case 12:
      {
        // Intro text: each line fades in and out over 64 ticks
        int textY = Engine.screen.centerY - 60;
        Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
        Engine.setColor(224, 224, 224);
        int fade;
        // fade is the distance of fadeTick from 32. For example, tick 0 gives 32, tick 32 gives 0,
        // and tick 40 gives 8. It peaks at both ends of each 64-tick line and is 0 in the middle.
        if (this.menu.fadeTick < 32) {
          fade = 32 - this.menu.fadeTick;
        } else {
          fade = this.menu.fadeTick - 32;
        }
        if (this.menu.line == 1) {
          Engine.drawStringFaded("天空之门封印，百年开启一次。", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 2) {
          Engine.drawStringFaded("血炼之魔苏醒，黑暗笼罩大地。", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 3) {
          Engine.drawStringFaded("亡灵天灾将踏出魔域世界……", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 4) {
          Engine.drawStringFaded("面对这惊世浩劫，", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 5) {
          Engine.drawStringFaded("圣光护佑着人类一次次顽强的战胜恶魔。", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 6) {
          Engine.drawStringFaded("就在这光明理所当然战胜黑暗的神话里，", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 7) {
          Engine.drawStringFaded("血炼之年悄无声息的再一次到来。", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 8) {
          Engine.drawStringFaded("在人类不易察觉的角落，", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 9) {
          Engine.drawStringFaded("那陈旧的圣光封印，", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 10) {
          Engine.drawStringFaded("出现了一丝退化的松动……", Engine.screen.centerX, textY, 2, fade, Engine.screen.graphics);
        } else if (this.menu.line == 11) {
          this.menu.reset(0);
          this.scene = 41;
        }
        if (this.menu.fadeTick < 64) {
          this.menu.fadeTick++;
          if ((this.menu.line == 0) && (this.menu.fadeTick == 10)) {
            this.menu.fadeTick = 64;
          }
        } else {
          this.menu.fadeTick = 0;
          this.menu.line++;
        }
        Engine.drawImage(Engine.world.skipSoftkey, Engine.screenWidth - 36, Engine.screenHeight - 15, Engine.screen.graphics);
        break;
      }
      case 14:
        drawHelp(0);

        break;
      case 15:
        drawSettings();

        break;
      case 17:
      {
        GameWorld.drawBackdrop();
        int frameColor = Engine.rgb(200, 200, 200);
        // Three slot frames 180x50, stacked 72 pixels apart from centerY - 103 (y = 57, 129 and
        // 201 on the fixed screen). The selected slot is filled solid, and the others use the
        // translucent fill.
        for (int slot = 0; slot < 3; slot++) {
          if (slot == this.menu.selection) {
            Engine.fillRect(Engine.screen.centerX - 90, Engine.screen.centerY - 103 + slot * 72, 180, 50, frameColor, Engine.screen.graphics);
          } else {
            Engine.fillRectAlpha(Engine.screen.centerX - 90, Engine.screen.centerY - 103 + slot * 72, 180, 50, frameColor, 12, Engine.screen.graphics);
          }
        }
        Engine.drawSprite(this.slotSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 0, this.menu.selection, Engine.screen.graphics);
        for (int slot = 0; slot < 3; slot++) {
          // A slot with level 0 is shown as empty. Otherwise, its level text is drawn, and for
          // heroType 0 its name is drawn as well.
          if (this.slotHeroes[slot].level > 0) {
            Engine.setColor(0, 0, 0);
            String levelText = new StringBuffer(String.valueOf(this.slotHeroes[slot].level)).append(" 级").toString();
            if (this.slotHeroes[slot].heroType == 0) {
              Engine.drawString("罗特", Engine.screen.centerX - 20 - 50, Engine.screen.centerY - 93 + slot * 72, 1, Engine.screen.graphics);
              Engine.drawString("罗特", Engine.screen.centerX - 19 - 50, Engine.screen.centerY - 93 + slot * 72, 1, Engine.screen.graphics);
            }
            Engine.setColor(255, 146, 0);
            Engine.drawString(levelText, Engine.screen.centerX + 44 + 5, Engine.screen.centerY - 93 + slot * 72, 1, Engine.screen.graphics);
            Engine.drawString(levelText, Engine.screen.centerX + 45 + 5, Engine.screen.centerY - 93 + slot * 72, 1, Engine.screen.graphics);
          } else {
            Engine.setColor(0, 0, 0);
            Engine.drawString("[ 空 白 ]", Engine.screen.centerX, Engine.screen.centerY - 83 + slot * 72, 2, Engine.screen.graphics);
            Engine.drawString("[ 空 白 ]", Engine.screen.centerX + 1, Engine.screen.centerY - 83 + slot * 72, 2, Engine.screen.graphics);
          }
        }
        Engine.drawImage(Engine.world.backSoftkey, Engine.screen.width - 37, Engine.screen.height - 15, Engine.screen.graphics);
        Engine.drawImage(this.backIcon, 2, Engine.screenHeight - 15, Engine.screen.graphics);
        break;
      }
      case 25:
        // In play, game logic and drawing both advance from inside paint, so play runs once per
        // painted frame at the run loop's pace.
        Engine.gameLogic.updatePlay();

        break;
      case 26:
        Engine.world.drawShop();

        break;
      case 27:
        Engine.world.drawSkills();

        break;
      case 28:
        GameLogic.runScript();

        break;
      case 31:
        GameLogic.drawMessage();

        break;
      case 32:
        GameLogic.drawGameMenu();

        break;
      case 33:
        Engine.world.drawGameOver();

        break;
      case 41:
        Engine.fillRect(Engine.screen.centerX - 89, Engine.screen.centerY - 68, 178, 136, 0, Engine.screen.graphics);
        Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
        Engine.setColor(80, 80, 80);
        Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
        Engine.setColor(255, 255, 255);
        Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
        // Each frame of the loading screen counts one step. On the 11th frame, loadGame runs
        // inside this paint call and blocks it until the map is loaded. Keys are ignored while
        // scene is 41.
        Engine.world.control.loadStep++;
        if (Engine.world.control.loadStep == 11) {
          loadGame();
          // loadGame itself advances loadStep through drawLoading, so it is cleared again here
          // for the next load.
          Engine.world.control.loadStep = 0;
        }
        break;
      case 57:
      {
        GameWorld.drawBackdrop();

        int aboutY = Engine.screen.centerY - 120;
        // Only page 0 of the about screen draws anything here. Page 1 can be reached through the
        // key handler but shows only the backdrop.
        if (this.menu.page == 0) {
          Engine.fillRect(Engine.screen.centerX - 100, aboutY, 200, 240, 0, Engine.screen.graphics);
          Engine.drawRect(Engine.screen.centerX - 100, aboutY, 200, 240, 255, 255, 255, Engine.screen.graphics);

          Engine.setColor(255, 255, 0);
          Engine.drawString("< 关于 >", Engine.screen.centerX, aboutY + 10, 2, Engine.screen.graphics);
          Engine.drawImage(Engine.world.backSoftkey, Engine.screenWidth - 37, Engine.screenHeight - 15, Engine.screen.graphics);
          Engine.setColor(255, 255, 255);
          Engine.drawString("开发商：示例科技有限公司", Engine.screen.centerX - 90 - 5, aboutY + 10 + 15, 1, Engine.screen.graphics);
          Engine.drawString("网址：www.studio.example", Engine.screen.centerX - 90 - 5, aboutY + 10 + 30, 1, Engine.screen.graphics);
          Engine.drawString("客服邮箱：support@studio.example", Engine.screen.centerX - 90 - 5, aboutY + 10 + 45, 1, Engine.screen.graphics);
          Engine.drawString("客服电话：000-0000-0000", Engine.screen.centerX - 90 - 5, aboutY + 10 + 60, 1, Engine.screen.graphics);
          Engine.drawString("示例科技有限公司为守护者之刃", Engine.screen.centerX - 90 - 5, aboutY + 10 + 75, 1, Engine.screen.graphics);
          Engine.drawString("II-天使之光的软件著作权人。示例", Engine.screen.centerX - 90 - 5, aboutY + 10 + 90, 1, Engine.screen.graphics);
          Engine.drawString("科技有限公司在中国大陆从事本", Engine.screen.centerX - 90 - 5, aboutY + 10 + 105, 1, Engine.screen.graphics);
          Engine.drawString("游戏的商业运营。示例科技有限", Engine.screen.centerX - 90 - 5, aboutY + 10 + 120, 1, Engine.screen.graphics);
          Engine.drawString("公司同时负责处理本游戏运营的相关", Engine.screen.centerX - 90 - 5, aboutY + 10 + 135, 1, Engine.screen.graphics);
          Engine.drawString("客户服务及技术支持。", Engine.screen.centerX - 90 - 5, aboutY + 10 + 150, 1, Engine.screen.graphics);
          Engine.drawString("", Engine.screen.centerX - 90 - 5, aboutY + 10 + 165, 1, Engine.screen.graphics);
        }

        break;
      }
      case 70:
        // Scene 70 is the map change that the game-over screen enters after a respawn.
        GameLogic.mapChangeTick();

        break;
      case 72:
        Engine.world.drawNotice();

        break;
      case 76:
      {
        ConfirmDialog dialog = this.popup;
        Graphics dialogGraphics = Engine.screen.graphics;

        dialogGraphics.setColor(0);
        // The black fill extends 5 pixels past the dialog's width and height on every side.
        dialogGraphics.fillRect(-5, -5, dialog.width + 10, dialog.height + 10);
        dialogGraphics.setColor(0xFFFFFF);

        TextRenderer.getInstance().drawString(dialogGraphics, "确认联网", dialog.width / 2, dialog.height / 2 - 10,
            Graphics.HCENTER | Graphics.TOP);
        // softkeys[1] goes to the bottom-left corner and softkeys[0] to the bottom-right, matching
        // the -6 and -7 hit boxes in pointerPressed.
        dialogGraphics.drawImage(dialog.softkeys[1], 0, dialog.height, Graphics.LEFT | Graphics.BOTTOM);
        dialogGraphics.drawImage(dialog.softkeys[0], dialog.width, dialog.height, Graphics.RIGHT | Graphics.BOTTOM);

        break;
      }
      case 77:
      {
        ConfirmDialog dialog = this.popup;
        Graphics dialogGraphics = Engine.screen.graphics;

        dialogGraphics.setColor(0);
        dialogGraphics.fillRect(-5, -5, dialog.width + 10, dialog.height + 10);
        dialogGraphics.setColor(0xFFFFFF);

        TextRenderer.getInstance().drawString(dialogGraphics, "确认退出", dialog.width / 2, dialog.height / 2 - 10,
            Graphics.HCENTER | Graphics.TOP);
        dialogGraphics.drawImage(dialog.softkeys[1], 0, dialog.height, Graphics.LEFT | Graphics.BOTTOM);
        dialogGraphics.drawImage(dialog.softkeys[0], dialog.width, dialog.height, Graphics.RIGHT | Graphics.BOTTOM);
        break;
      }
      default:
        break;
      }

      // inputCooldown is a frame count. handleKey drops keys while it is positive, and this line
      // lowers it by one per painted frame.
      if (Engine.world.control.inputCooldown > 0) {
        Engine.world.control.inputCooldown -= 1;
      }

      // The quake is neither drawn nor counted down during scenes 28 and 31, so a shake pauses
      // over a script or a message and resumes afterwards.
      if ((Engine.world.quake.remaining > 0) && (this.scene != 28) && (this.scene != 31))
      {
        Engine.world.drawQuake();
        Engine.world.quake.remaining -= 1;
      }

      // Example: with slowMode 2 in play and the lead unit's speedLevel at 3, the forced period is
      // 150 - 2 * 15 = 120 ms. At level 5 it is 150 ms. With slowMode 1 the period is a flat 120
      // ms, and any other mode hands pacing back to the speed option.
      if ((Engine.world.control.slowMode == 2) && (this.scene == 25))
        this.forcedFrameMs = (150 - (5 - Engine.world.units[0].speedLevel) * 15);
      else if (Engine.world.control.slowMode == 1)
        this.forcedFrameMs = 120;
      else {
        this.forcedFrameMs = 0;
      }

      this.nowMs = Engine.now();

      // Adds this frame's duration. When more than a second has been summed, the counter and the
      // sum both start over.
      this.accumulatedMs += this.nowMs - this.prevMs;

      if (this.accumulatedMs > 1000L) {
        this.fpsCounter = 0;
        this.accumulatedMs = 0L;
      } else {
        this.fpsCounter += 1;
      }

      this.tickCount += 1L;

      if ((this.tickCount > 65000L) || (this.tickCount < 0L)) {
        this.fpsCounter = 0;
      }

      // Play time grows only while scene 25 is shown. For example, a 75 ms frame adds 75 to both
      // sceneTime and totalTime, while menus and scripts add nothing.
      if (this.scene == 25) {
        Engine.world.session.sceneTime += (int)(this.nowMs - this.prevMs);
        Engine.world.session.totalTime += (int)(this.nowMs - this.prevMs);
      }

      // prevMs is carried to the next frame here. handleKey also resets it on resume, so the
      // paused stretch is not added to play time.
      this.prevMs = this.nowMs;

      // confirmTimer is set to 4 by each confirm press and counts down one step per frame until it
      // reaches zero.
      if (Engine.world.control.confirmTimer <= 0) {
        return;
      }
      Engine.world.control.confirmTimer--;
    }
    catch (Exception ex) {
      // Any exception from scene code is printed and swallowed, so one bad frame does not stop the
      // render thread.
      ex.printStackTrace();
    }
  }

  /**
   * Single entry point for key codes from both the keypad and pointerPressed. After the pause,
   * loading and cooldown checks, it dispatches on the current scene. It changes scene numbers and
   * menu fields that the next paint then reads.
   */
  private void handleKey(int keyCode)
  {
    if (this.paused == 1) {
      // Only -5 resumes. It also resets prevMs so the paused time is not counted, and it restarts
      // music unless the sound question (scene 8) is still open or the volume is 0.
      if (keyCode == -5) {
        this.paused = 0;
        this.prevMs = Engine.now();
        if ((this.scene != 8) && (this.options.volume > 0)) {
          SoundManager.play(0, true);
        }
      }
      return;
    }
    if (this.scene == 41) return;

    // confirmTimer is set before the cooldown check, so a confirm press still registers even when
    // the cooldown then drops the key.
    if (keyCode == -5) {
      Engine.world.control.confirmTimer = 4;
    }

    if (Engine.world.control.inputCooldown > 0) return;
    switch (this.scene) {
    case 0:
      KeyHandler.handleStatusKey(keyCode);

      return;
    case 1:
      switch (keyCode) {
      case -7:
        // The back key on the system menu climbs one page at a time. Page 0 returns to the game
        // menu (scene 32), pages 1 and 2 go to page 0 with cursor 0 or 1, and page 3 goes to page
        // 2. On page 3 in mode 1, the key is ignored.
        if ((Engine.world.systemMenu.page == 3) && (Engine.world.systemMenu.mode == 1)) {
          break;
        }
        if (Engine.world.systemMenu.page == 0) {
          Engine.world.systemMenu.page = 0;

          Engine.world.systemMenu.cursor = 0;

          this.scene = 32;

          Engine.world.systemMenu.mode = -1;
        }
        else if (Engine.world.systemMenu.page == 1) {
          Engine.world.systemMenu.page = 0;

          Engine.world.systemMenu.cursor = 0;
        }
        else if (Engine.world.systemMenu.page == 2) {
          Engine.world.systemMenu.page = 0;

          Engine.world.systemMenu.cursor = 1;
        }
        else if (Engine.world.systemMenu.page == 3) {
          Engine.world.systemMenu.page = 2;
        }
        break;
      default:
        break;
      }

      return;
    case 2:
      KeyHandler.handleItemsKey(keyCode);

      return;
    case 8:
    {
      // Startup question: left softkey turns sound on, right softkey leaves it off
      ConfirmDialog dialog = this.popup;

      // Keys are taken only once the dialog accepts input. Both answers store the volume, save the
      // options and then advance the dialog in the same order; only the volume differs (2 or 0).
      if (dialog.acceptInput) {
        if (keyCode == -6) {
          this.options.volume = 2;
          this.saveOptions();
          dialog.dismiss();
          dialog.proceed();
          dialog.countdown = 40;
          return;
        }
        if (keyCode == -7) {
          this.options.volume = 0;
          this.saveOptions();
          dialog.dismiss();
          dialog.proceed();
          dialog.countdown = 40;
        }
      }
      return;
    }
    case 10:
      if (keyCode == -5) {
        openTitleMenu();
      }
      return;
    case 11:
      switch (keyCode) {
      case -5:
      case KEY_NUM5:
        // Start game: the title's arrow icon is dropped, and the slot sprite and softkey images
        // are loaded only if they are not already present. The menu then moves to the slot screen
        // with the first slot selected.
        if (this.menu.selection == 0) {
          Engine.drawImage(this.titleImage, 0, 0, Engine.screen.graphics);

          releaseScene(11);
          Engine.world.loadSharedResources();

          if (this.slotSprite.imageCount == 0) {
            Engine.loadSprite(16, this.slotSprite);
          }

          if (Engine.world.backSoftkey == null) {
            Engine.world.backSoftkey = Engine.loadImage("system", 1);
          }

          if (this.backIcon == null) {
            this.backIcon = Engine.loadImage("system", 4);
          }
          this.scene = 17;
          this.menu.selection = 0;
          break;
        }
        if (this.menu.selection == 1)
          this.popup.linkDone = false;
        else if (this.menu.selection == 2) {
          // Settings loads the panel and widget sprites and info images 11 to 14. releaseScene(15)
          // frees exactly these when leaving.
          Engine.loadSprite(8, Engine.world.panelSprite);
          Engine.loadSprite(10, Engine.world.widgetSprite);
          Engine.world.infoImages[11] = Engine.loadImage("info", 11);
          Engine.world.infoImages[12] = Engine.loadImage("info", 12);
          Engine.world.infoImages[13] = Engine.loadImage("info", 13);
          Engine.world.infoImages[14] = Engine.loadImage("info", 14);
          this.menu.tab = 0;
          this.menu.page = 0;
          this.scene = 15;
        }
        else if (this.menu.selection == 3) {
          Engine.loadSprite(8, Engine.world.panelSprite);
          Engine.loadSprite(10, Engine.world.widgetSprite);
          this.menu.tab = 0;
          this.menu.page = 0;
          this.scene = 14;
        }
        else if (this.menu.selection == 4) {
          Engine.loadSprite(10, Engine.world.widgetSprite);
          this.scene = 57;
          this.menu.tab = 0;
          this.menu.page = 0;
        }
        else if (this.menu.selection == 5) {
          // Quit opens confirm scene 77 with a new two-image softkey array. The images are loaded
          // by names built from the index.
          this.scene = 77;
          ConfirmDialog dialog = this.popup;
          dialog.softkeys = new Image[2];
          if (dialog.softkeys[0] == null) {
            for (int idx = 0; idx < 2; ++idx) {
              dialog.softkeys[idx] = ConfirmDialog.loadImage(new StringBuffer().append("0").append(idx)
                .toString());
            }
          }
        }
        break;
      case -3:
      case KEY_NUM4:
        // The title menu wraps around: stepping back from 0 gives 5, and stepping forward from 5
        // gives 0.
        this.menu.selection -= 1;
        if (this.menu.selection < 0) {
          this.menu.selection = 5;
          break;
        }

        return;
      case -4:
      case KEY_NUM6:
        this.menu.selection += 1;
        if (this.menu.selection > 5) {
          this.menu.selection = 0;
          break;
        }
        return;
      default:
        break;
      }
      return;
    case 12:
      switch (keyCode) {
      case KEY_POUND:
        this.menu.reset(0);
        this.scene = 41;
        break;
      default:
        break;
      }

      return;
    case 13:
      return;
    case 14:
      navigateHelp(keyCode, 0);

      return;
    case 15:
      adjustSettings(keyCode, 0);

      return;
    case 16:
      return;
    case 17:
      switch (keyCode)
      {
      case -7:
        // Back from the slot screen frees the slot resources and rebuilds the title menu.
        releaseScene(this.scene);
        openTitleMenu();
        break;
      case -5:
      case KEY_NUM5:
        // loadStep is cleared so that scene 41 counts its frames from zero before calling
        // loadGame.
        Engine.world.control.loadStep = 0;

        // An empty slot (level 0) starts a new game: the hero is set up by initNewGame and then
        // the intro plays. An occupied slot goes directly to loading, where loadGame reads the
        // save.
        if (this.slotHeroes[this.menu.selection].level == 0) {
          Engine.releaseSprite(this.slotSprite);
          Engine.world.session.slot = ((short)this.menu.selection);
          // A new game starts from a new hero and play time, whatever was played before it.
          this.player = new PlayerState();
          Engine.world.session.totalTime = 0;
          this.player.heroType = 0;
          initNewGame();
          releaseScene(this.scene);
          this.scene = 12;
          break;
        }

        releaseScene(this.scene);
        Engine.world.session.slot = ((short)this.menu.selection);
        this.scene = 41;
        break;
      case -2:
      case KEY_NUM8:
        // Slot selection wraps within 0..2 in both directions.
        this.menu.selection += 1;
        if (this.menu.selection > 2) {
          this.menu.selection = 0;
        }
        break;
      case -1:
      case KEY_NUM2:
        this.menu.selection -= 1;
        if (this.menu.selection < 0) {
          this.menu.selection = 2;
        }
        break;
      case KEY_STAR:
        // The chosen slot is kept in selection.slot only when the slot is occupied. An empty slot
        // just gets a different message.
        if (this.slotHeroes[this.menu.selection].level > 0) {
          this.selection.slot = this.menu.selection;
          Engine.world.showMessage(21, true, true);
        }
        else {
          Engine.world.showMessage(22, false, true);
        }
        break;
      default:
        break;
      }

      return;
    case 25:
      Engine.keyHandler.handleGameKey(keyCode);

      return;
    case 26:
      KeyHandler.handleShopKey(keyCode);
      return;
    case 27:
      KeyHandler.handleSkillsKey(keyCode);
      return;
    case 28:
      Engine.keyHandler.handleDialogKey(keyCode);
      return;
    case 32:
      Engine.keyHandler.handleGameMenuKey(keyCode);
      return;
    case 33:
      switch (keyCode) {
      case -5:
      case KEY_NUM5:
        if (this.menu.page == 0)
        {
          if (this.menu.selection == 0)
          {
            // Continuing needs the slot's save record, named "hero" plus the slot number plus
            // ".sav". Without it, message 0 is shown and nothing else changes.
            if (!ConfirmDialog.recordExists(new StringBuffer().append("hero").append(Engine.world.session.slot)
                .append(".sav").toString())) {
              Engine.world.showMessage(0, false, false);
              return;
            }

            // The current map sprite is freed, and the hero is given full hp and mp and put back
            // at the spawn point. Scene 70 then loads the saved map, whose id is copied from the
            // player below.
            Engine.releaseSprite(Engine.world.mapSprite);

            Engine.world.control.eventIndex = 0;
            Engine.screen.fadeCounter = 100;

            this.scene = 70;
            this.player.hp = this.player.maxHp;
            this.player.mp = this.player.maxMp;

            this.respawn();
            Engine.world.applyPlayerData();
            Engine.world.refreshStats();

            Engine.world.control.waitTicks = 10;
            Engine.world.control.loadStep = 0;
            Engine.world.mapInfo.mapId = this.player.mapId;

            return;
          }
          if (this.menu.selection == 1) {
            Engine.world.control.waitTicks = 10;
            this.menu.page = 1;
          }
        }
        break;
      case -4:
      case KEY_NUM6:
        // Left and right do nothing on the game-over screen.
        return;
      case -3:
      case KEY_NUM4:
        return;
      case -2:
      case KEY_NUM8:
        // The game-over menu has two entries, and up and down wrap between them.
        if (this.menu.page == 0) {
          this.menu.selection += 1;
          if (this.menu.selection > 1) {
            this.menu.selection = 0;
            return;
          }
        }
        break;
      case -1:
      case KEY_NUM2:
        if (this.menu.page == 0) {
          this.menu.selection -= 1;
          if (this.menu.selection < 0) {
            this.menu.selection = 1;
            return;
          }
        }
        break;
      default:
        break;
      }
      break;
    case 57:
      switch (keyCode)
      {
      case -7:
        // From page 0, back frees the about resources and returns to the title. From page 1, it
        // returns to page 0.
        if (this.menu.page == 0) {
          releaseScene(this.scene);
          this.scene = 11;
        }
        else if (this.menu.page == 1) {
          this.menu.page = 0;
        }
        break;
      case -5:
      case KEY_NUM5:
        break;
      case -4:
      case KEY_NUM6:
        if (this.menu.page == 1) {
          // On page 1, left and right both toggle the tab between 0 and 1.
          this.menu.tab = (this.menu.tab == 0 ? 1 : 0);
        }
        break;
      case -3:
      case KEY_NUM4:
        if (this.menu.page == 1) {
          this.menu.tab = (this.menu.tab == 0 ? 1 : 0);
        }
        break;
      default:
        break;
      }

      return;
    case 72:
      switch (keyCode) {
      case -5:
      case KEY_NUM5:
        // Confirm in scene 72 only sets the held flag. keyReleased clears it again.
        Engine.world.control.confirmHeld = true;
        break;
      default:
        break;
      }
      return;
    case 76:
    {
      ConfirmDialog dialog = this.popup;
      switch (keyCode) {
      case -7:
        // Back from either confirm dialog drops the softkey images and returns to the title
        // without reloading anything. Confirm (-6) arms the link request in scene 76 and ends the
        // midlet in scene 77.
        dialog.softkeys = null;
        this.scene = 11;
        break;
      case -6:
        dialog.linkDone = false;
        break;
      default:
        break;
      }
      return;
    }
    case 77:
    {
      ConfirmDialog dialog = this.popup;
      switch (keyCode) {
      case -7:
        dialog.softkeys = null;
        this.scene = 11;
        break;
      case -6:
        Engine.midlet.notifyDestroyed();
        break;
      default:
        break;
      }
      return;
    }
    default:
      break;
    }
  }

  /**
   * Moves through the help screens. Page 0 chooses between tabs 0 and 1, and page 1 shows one
   * topic of the chosen tab, scrolled by scrollLine. With screen set to 1, back always leaves to
   * the title. With screen set to 0, back leaves only from page 0 and otherwise returns to the tab
   * list with topic and scroll reset.
   */
  final void navigateHelp(int keyCode, int screen)
  {
    switch (keyCode) {
    case -7:
      if (((this.menu.page == 0) && (screen == 0)) || (screen == 1)) {
        releaseScene(14);
        this.scene = 11;
        return;
      }
      this.menu.page = 0;
      this.menu.topic = 0;
      this.menu.scrollLine = 0;
      break;
    case -5:
    case KEY_NUM5:
      if (this.menu.page == 0) {
        if ((this.menu.tab != 0) && (this.menu.tab != 1) && (this.menu.tab != 2)) {
          break;
        }
        // Confirm on the tab list opens page 1 for tab 0 or tab 1.
        this.menu.page = 1;
        return;
      }
      if ((this.menu.page == 1) && ((this.menu.tab == 3) || (this.menu.tab == 4))) {
        this.menu.page = 0;
        return;
      }
      break;
    case -4:
    case KEY_NUM6:
      // Right and left step the topic and reset the scroll. Tab 0 wraps over topics 0..1 and tab 1
      // over topics 0..2.
      if (this.menu.page <= 1) {
        this.menu.topic++;
        this.menu.scrollLine = 0;
        if ((this.menu.tab == 0) && (this.menu.topic > 1)) {
          this.menu.topic = 0;
          return;
        }
        if ((this.menu.tab == 1) && (this.menu.topic > 2)) {
          this.menu.topic = 0;
          return;
        }
      }
      break;
    case -3:
    case KEY_NUM4:
      if (this.menu.page <= 1) {
        this.menu.topic--;
        this.menu.scrollLine = 0;
        if ((this.menu.tab == 0) && (this.menu.topic < 0)) {
          this.menu.topic = 1;
          return;
        }
        if ((this.menu.tab == 1) && (this.menu.topic < 0)) {
          this.menu.topic = 2;
          return;
        }
      }
      break;
    case -2:
    case KEY_NUM8:
      // On page 0, down wraps the tab between 0 and 1. On page 1, down scrolls one line up to each
      // topic's limit.
      if (this.menu.page == 0) {
        this.menu.tab++;
        if (this.menu.tab > 1) {
          this.menu.tab = 0;
          return;
        }
        break;
      }
      if (this.menu.page == 1) {
        if (this.menu.tab == 0) {
          if ((this.menu.topic == 1) && (this.menu.scrollLine < 3)) {
            this.menu.scrollLine++;
          }
          if ((this.menu.topic == 2) && (this.menu.scrollLine < 2)) {
            this.menu.scrollLine++;
            return;
          }
          break;
        }
        if (this.menu.tab == 1) {
          if ((this.menu.topic == 2) && (this.menu.scrollLine < 8)) {
            this.menu.scrollLine++;
          }
          if ((this.menu.topic == 3) && (this.menu.scrollLine < 8)) {
            this.menu.scrollLine++;
            return;
          }
        }
      }
      break;
    case -1:
    case KEY_NUM2:
      if (this.menu.page == 0) {
        this.menu.tab--;
        if (this.menu.tab < 0) {
          this.menu.tab = 1;
          return;
        }
        break;
      }
      // Up scrolls back one line on page 1 but stops at 0.
      if ((this.menu.page == 1) && (this.menu.tab <= 1) && (this.menu.scrollLine > 0)) {
        this.menu.scrollLine--;
        return;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Changes the two settings (tab 0 is volume, tab 1 is speed) on page 0. Each value runs from 0
   * to 5 and wraps at both ends. Every change is saved at once, and leaving the screen saves
   * again.
   */
  final void adjustSettings(int keyCode, int screen)
  {
    switch (keyCode)
    {
    case -7:
      // Back leaves to the title only from page 0 of the main settings screen, but the options are
      // saved in every case.
      if ((this.menu.page == 0) && (screen == 0)) {
        releaseScene(15);
        this.scene = 11;
      }
      saveOptions();
      break;
    case -5:
    case KEY_NUM5:
      if (this.menu.page == 0) {
        if (this.menu.tab == 0) {
          // Confirm and right both raise the value, so volume 5 followed by confirm gives 0. At 0
          // the music is stopped; at any other value the player level is set to the new value
          // times 19 and track 0 is played.
          if (++this.options.volume > 5)
            this.options.volume = 0;
          SoundManager.setVolume(this.options.volume * 19);
          if (this.options.volume == 0) {
            SoundManager.stop();
          } else {
            SoundManager.play(0, true);
          }
        }
        else if ((this.menu.tab == 1) && (++this.options.speed > 5)) {
          this.options.speed = 0;
        }
        saveOptions();
        return;
      }
      break;
    case -4:
    case KEY_NUM6:
      if (this.menu.page == 0) {
        if (this.menu.tab == 0) {
          if (++this.options.volume > 5)
            this.options.volume = 0;
          SoundManager.setVolume(this.options.volume * 19);
          if (this.options.volume == 0) {
            SoundManager.stop();
          } else {
            SoundManager.play(0, true);
          }
        }
        else if ((this.menu.tab == 1) && (++this.options.speed > 5)) {
          this.options.speed = 0;
        }
        saveOptions();
        return;
      }
      break;
    case -3:
    case KEY_NUM4:
      if (this.menu.page == 0) {
        if (this.menu.tab == 0) {
          if (--this.options.volume < 0)
            this.options.volume = 5;
          SoundManager.setVolume(this.options.volume * 19);
          if (this.options.volume == 0) {
            SoundManager.stop();
          } else {
            SoundManager.play(0, true);
          }
        }
        else if ((this.menu.tab == 1) && (--this.options.speed < 0)) {
          this.options.speed = 5;
        }
        saveOptions();
        return;
      }
      break;
    case -2:
    case KEY_NUM8:
      // Down and up wrap the selected tab between volume and speed.
      if ((this.menu.page == 0) && (++this.menu.tab > 1)) {
        this.menu.tab = 0;
        return;
      }
      break;
    case -1:
    case KEY_NUM2:
      if ((this.menu.page == 0) && (--this.menu.tab < 0)) {
        this.menu.tab = 1;
        return;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Writes the 23-byte options record. Ten shorts go at offsets 0 to 18 and three flags at 20 to
   * 22, which is the layout the constructor reads back.
   */
  final void saveOptions()
  {
    byte[] configData = new byte[23];
    Engine.writeShort(configData, 0, this.options.volume);
    Engine.writeShort(configData, 2, this.options.vibration);
    Engine.writeShort(configData, 4, this.options.difficulty);
    Engine.writeShort(configData, 6, this.options.speed);
    Engine.writeShort(configData, 8, this.options.brightness);
    Engine.writeShort(configData, 10, this.options.showTips);
    Engine.writeShort(configData, 12, this.options.language);
    Engine.writeShort(configData, 14, this.options.controlMode);
    Engine.writeShort(configData, 16, this.options.lastSlot);
    Engine.writeShort(configData, 18, this.options.lastMenu);
    Engine.writeBoolean(configData, 20, this.options.autoSave);
    Engine.writeBoolean(configData, 21, this.options.skipIntro);
    Engine.writeBoolean(configData, 22, this.options.hasSaved);

    try
    {
      RecordStore rs = RecordStore.openRecordStore("gblade_option.cfg", true);
      try
      {
        // The store keeps a single record. Record 1 is overwritten if any record exists; otherwise
        // the first one is added.
        if (rs.getNumRecords() > 0)
        {
          rs.setRecord(1, configData, 0, configData.length);
        } else {
          rs.addRecord(configData, 0, configData.length);
        }
      } finally {
        // The store is closed even when writing fails. Any failure is printed and the options stay
        // only in memory.
        rs.closeRecordStore();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  final void loadHeroSave()
  {
    // Loads the current slot's save into the player, starting at offset 0 of the record's bytes.
    this.player.load(ConfirmDialog.readRecord(new StringBuffer().append("hero").append(Engine.world.session.slot).append(".sav").toString()), 0);
  }

  final void saveHeroSave()
  {
    byte[] saveData = new byte[10240];
    // The current position is copied to the spawn point, so a later load or respawn puts the hero
    // back where the game was saved.
    this.player.spawnX = this.player.posX;
    this.player.spawnY = this.player.posY;

    // The player writes into a 10240-byte buffer. Only the returned length is stored in the slot's
    // record.
    int saveLength = this.player.save(saveData, 0);

    ConfirmDialog.writeRecord(new StringBuffer().append("hero").append(Engine.world.session.slot).append(".sav").toString(), saveData, saveLength);
    // The hasSaved flag is written to the options only on the first save, not on every save.
    if (!this.options.hasSaved) {
      this.options.hasSaved = true;
      saveOptions();
    }
  }

  private void initNewGame() {
    // Sets the starting attributes, quest data and event flag 1904 for a new hero before loadGame
    // runs.
    this.player.level = 40;
    this.player.gold = 22959;
    this.player.exp = 30000;
    this.player.skillPoints = 0;
    this.player.strength = 80;
    this.player.agility = 80;
    this.player.vitality = 80;
    this.player.intelligence = 80;
    this.player.spirit = 80;

    Engine.writeShort(this.player.questData, 0, 12);
    // hp and mp are copied from maxHp and maxMp only after refreshStats has run on the new
    // attributes.
    Engine.world.refreshStats();
    this.player.eventFlags[Engine.world.flagIndex(1904)] = true;

    this.player.statPoints = 0;
    this.player.hp = this.player.maxHp;
    this.player.mp = this.player.maxMp;

    // All seven party members are reset, and then only member 0 is marked as joined, so a new game
    // starts with a one-hero party.
    for (int memberIdx = 0; memberIdx < 7; ++memberIdx) {
      this.player.members[memberIdx].reset(0);
    }
    this.player.members[0].joined = true;
    this.player.memberCount = 1;

    // Starting equipment for the first hero
    if (this.player.heroType == 0) {
      GameLogic.addItem(0, 1);
      GameLogic.addItem(20, 1);
      GameLogic.addItem(50, 1);
      GameLogic.addItem(60, 1);
      this.player.members[0].hasItem[0] = true;
      this.player.members[0].itemSlot[0] = 0;
      this.player.members[0].hasItem[1] = true;
      this.player.members[0].itemSlot[1] = 0;
      this.player.members[0].hasItem[2] = true;
      this.player.members[0].itemSlot[2] = 0;
      this.player.members[0].hasItem[3] = true;
      this.player.members[0].itemSlot[3] = 0;
      // Equipment entries 4, 2, 3 and 5 get item IDs 0, 20, 50 and 60 in slots 0..3. These match
      // the addItem calls above.
      this.player.equipment[4].itemId = 0;
      this.player.equipment[4].slot = 0;
      this.player.equipment[4].level = 0;
      this.player.equipment[4].count = 1;
      this.player.members[0].equipped[0] = true;
      this.player.equipment[2].itemId = 20;
      this.player.equipment[2].level = 0;
      this.player.equipment[2].slot = 1;
      this.player.equipment[2].count = 1;
      this.player.members[0].equipped[1] = true;
      this.player.equipment[3].itemId = 50;
      this.player.equipment[3].level = 0;
      this.player.equipment[3].slot = 2;
      this.player.equipment[3].count = 1;
      this.player.members[0].equipped[2] = true;
      this.player.equipment[5].itemId = 60;
      this.player.equipment[5].level = 0;
      this.player.equipment[5].slot = 3;
      this.player.equipment[5].count = 1;
      this.player.members[0].equipped[3] = true;
      this.player.skillSlots[0].skillId = 1;
      this.player.skillSlots[0].kind = 0;
      this.player.skillSlots[0].exp = 0;
      this.player.skillSlots[0].level = 1;
      this.player.skillSlots[0].enabled = 1;
      this.player.skills[0][1].level = 3;
      this.player.skills[0][1].learned = 1;
    }
  }

  /**
   * Images are loaded only while null and then kept, so returning to the title reloads nothing.
   * The press image of scene 10 is dropped.
   */
  final void openTitleMenu()
  {
    this.pressImage = null;

    if (this.titleImage == null) {
      this.titleImage = Engine.loadImageFile("title.png");
    }

    if (this.arrowIcon == null) {
      this.arrowIcon = Engine.loadImageFile("arrow1.png");
    }

    if (Engine.world.backSoftkey == null) {
      Engine.world.backSoftkey = Engine.loadImage("system", 1);
    }

    if (this.backIcon == null) {
      this.backIcon = Engine.loadImage("system", 4);
    }

    if (Engine.world.skipSoftkey == null) {
      Engine.world.skipSoftkey = Engine.loadImage("system", 0);
    }

    if (Engine.world.confirmSoftkey == null) {
      Engine.world.confirmSoftkey = Engine.loadImage("system", 5);
    }
    this.menu.selection = 0;
    this.menu.tab = 0;
    this.menu.blinkTick = 0;
    this.scene = 11;
  }

  /**
   * Draws the loading text and advances loadStep by one. loadGame calls it between its stages.
   */
  static void drawLoading()
  {
    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);

    Engine.setColor(80, 80, 80);

    Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);

    Engine.setColor(255, 255, 255);

    Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, 
      Engine.screen.graphics);

    Engine.world.control.loadStep += 1;
  }

  /**
   * Runs inside paint during scene 41. It resets the scene stack and rebuilds the whole play
   * state. It ends by switching to scene 25. Each drawLoading call between stages only advances
   * loadStep; nothing is shown until paint returns.
   */
  private void loadGame()
  {
    Engine.world.control.loadStep = 0;
    // A load always starts with an empty scene stack.
    this.stackSize = 0;
    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
    drawLoading();

    // An occupied slot is restored from its save file before the fresh-slot check below reads the
    // slot hero's level.
    if (this.slotHeroes[Engine.world.session.slot].level > 0) {
      drawLoading();
      loadHeroSave();
      Engine.world.applyPlayerData();
    }
    GameWorld world = Engine.world;

    // A fresh slot starts at the first map
    if (this.slotHeroes[world.session.slot].level == 0) {
      // A fresh hero of type 0 starts on map 1002 at (44, 348), at chapter 0, with action 11 and
      // heading 90. A saved hero keeps the map id read from the save.
      world.session.chapter = 0;

      if (this.player.heroType == 0) {
        world.session.mapId = 1002;
        this.player.spawnX = 44;
        this.player.spawnY = 348;
      }

      this.player.mapId = world.session.mapId;
      this.player.direction = -1;

      this.player.action = 11;
      world.control.heroAction = this.player.action;

      this.player.posX = this.player.spawnX;
      this.player.posY = this.player.spawnY;

      this.player.frame = 0;

      this.player.heading = 90;
    }
    else {
      world.session.mapId = this.player.mapId;
    }
    // Script, dialog, target and lock state from any earlier session are cleared, so a load starts
    // with no event running.
    world.session.script = null;
    world.session.dialog = null;
    world.session.targetIndex = -1;
    world.session.targetId = -1;
    world.session.locked = false;
    world.session.sceneTime = 0;

    world.control.heroAction = this.player.action;
    this.player.state = 3;
    // The view and the last-position markers both start on the hero.
    world.session.viewX = world.session.lastX = this.player.posX;
    world.session.viewY = world.session.lastY = this.player.posY;

    world.background = null;
    world.foreground = null;

    world.mapInfo.scrollOffset = 0;

    // All battle and bonus counters are cleared on every load, whether it is a new game or a
    // continued one.
    BattleBonuses p = world.bonusSet;
    p.score = 0;
    p.bonus = 0;
    p.combo = 0;
    for (int ix = 0; ix < 8; ++ix) {
      p.slotValues[ix] = 0;
    }
    for (int ix = 0; ix < 8; ++ix) {
      p.slotCounts[ix] = 0;
    }
    p.hits = 0;
    p.misses = 0;
    p.kills = 0;
    p.damageDealt = 0;
    p.damageTaken = 0;
    p.healed = 0;
    p.potionsUsed = 0;
    p.skillsUsed = 0;
    for (int ix = 0; ix < 6; ++ix) {
      p.skillCounts[ix] = 0;
    }
    for (int ix = 0; ix < 5; ++ix) {
      p.questIds[ix] = 0;
      p.questSteps[ix] = 0;
    }
    p.questCount = 0;
    for (int ix = 0; ix < 5; ++ix) {
      p.eventMarks[ix] = 0;
    }
    p.steps = 0;
    p.chestsOpened = 0;
    p.trapsHit = 0;
    p.deaths = 0;
    p.rescues = 0;
    p.secrets = 0;
    p.bossKills = 0;
    p.rank = 0;
    p.finished = false;
    p.perfectRun = false;
    p.rewarded = false;

    // All 32 ground item slots are emptied.
    for (int ix = 0; ix < 32; ++ix) {
      GroundItem item = world.groundItems[ix];
      item.kind = 0;
      item.itemId = 0;
      item.x = 0;
      item.y = 0;
      item.timer = 0;
    }

    // The tile sprite is loaded before the map, and the 72 monsters are reset before the map
    // objects that fill them are placed.
    Engine.loadSprite(0, Engine.world.tileSprite);
    drawLoading();
    Engine.world.loadMap();
    drawLoading();

    for (int memberIdx = 0; memberIdx < 72; ++memberIdx) {
      Engine.world.monsters[memberIdx].reset(0);
    }

    // Map objects come either from the map data or from the session's saved state, depending on
    // the useSavedMap flag.
    if (!Engine.world.session.useSavedMap) {
      Engine.world.loadMapObjects();
    } else {
      Engine.world.restoreMapObjects();
    }

    drawLoading();

    Engine.world.loadNpcs();

    Engine.loadSprite(900, world.heroSprite);
    drawLoading();
    drawLoading();
    world.cursorImage = Engine.loadImage("ui", 2);
    Engine.loadSprite(903, world.effectSprite);

    drawLoading();
    // digitImages entries 2..4 come from number images 2..4 and smallDigitImages 0..3 from number
    // images 5..8. Entries 0 and 1 of digitImages are not loaded here.
    for (int resIdx = 0; resIdx < 3; ++resIdx)
      this.digitImages[(resIdx + 2)] = Engine.loadImage("number", resIdx + 2);
    for (int resIdx = 0; resIdx < 4; ++resIdx)
      this.smallDigitImages[resIdx] = Engine.loadImage("number", resIdx + 5);

    world.digitStrip = Engine.loadImage("number", 10);
    drawLoading();
    if (this.player.heroType == 0) {
      world.iconPathPrefix = "skillicon_1";
    }
    // For each enabled skill slot, kinds 2 and up use the shared gicon image chosen by the skill's
    // iconIndex. Lower kinds use the hero's icon set chosen by the skill id. Each image is loaded
    // only when absent, and its reference count rises only on that load.
    for (int resIdx = 0; resIdx < 8; ++resIdx)
      if (this.player.skillSlots[resIdx].enabled != 0) {
        if (this.player.skillSlots[resIdx].kind >= 2) {
          if (world.skillIcons[world.skills[this.player.skillSlots[resIdx].skillId].iconIndex] == null)
          {
            world.skillIcons[world.skills[this.player.skillSlots[resIdx].skillId].iconIndex] = Engine.loadImage("gicon", 
              world.skills[this.player.skillSlots[resIdx].skillId].iconIndex);

            world.skillIconRefs[world.skills[this.player.skillSlots[resIdx].skillId].iconIndex] += 1;
          }
        }
        else if (world.slotIcons[this.player.skillSlots[resIdx].skillId] == null)
        {
          world.slotIcons[this.player.skillSlots[resIdx].skillId] = Engine.loadImage(
            world.iconPathPrefix, this.player.skillSlots[resIdx].skillId);

          world.slotIconRefs[this.player.skillSlots[resIdx].skillId] += 1;
        }
      }

    // The scene switches to play before the last loading step and the final stat refresh, so the
    // next paint runs scene 25.
    this.scene = 25;
    drawLoading();

    Engine.world.refreshStats();
  }

  /**
   * Frees what the given scene loaded. It is called with the scene number being left.
   */
  private void releaseScene(int sc)
  {
    switch (sc) {
    case 11:
      this.arrowIcon = null;
      return;
    case 14:
      // Case 14 runs on into case 57, so leaving help frees both the panel and widget sprites,
      // while leaving about frees only the widget sprite. This matches what each scene loaded.
      Engine.releaseSprite(Engine.world.panelSprite);
    case 57:
      Engine.releaseSprite(Engine.world.widgetSprite);
      break;
    case 15:
      Engine.releaseSprite(Engine.world.panelSprite);

      Engine.releaseSprite(Engine.world.widgetSprite);
      Engine.world.infoImages[11] = null;
      Engine.world.infoImages[12] = null;
      Engine.world.infoImages[13] = null;
      Engine.world.infoImages[14] = null;

      return;
    case 17:
      // Leaving the slot screen frees the slot sprite and drops hero image 2.
      Engine.releaseSprite(this.slotSprite);
      Engine.world.heroImages[2] = null;
      return;
    default:
      break;
    }
  }

  /**
   * Draws the help screen from menu.page, tab, topic and scrollLine. Page 0 lists the two tabs
   * with one highlighted. Page 1 shows a title, a 7-line window of the topic text and, for the
   * longer topics, a scroll bar.
   */
  final void drawHelp(int helpScreen) {
    int barHeight = 0;
    int barStep = 0;
    // All 32 entries start as empty strings, so a window reaching past the topic's text draws
    // blanks instead of null entries.
    String[] lines = new String[32];
    String[] tabLabels = { "游戏简介", "游戏帮助" };

    for (int idx = 0; idx < 32; idx++)
    {
      lines[idx] = "";
    }

    if (helpScreen == 0) {
      Engine.drawSprite(Engine.world.panelSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 0, 0, Engine.screen.graphics);

      Engine.drawSprite(Engine.world.panelSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 0, 1, Engine.screen.graphics);
    }

    Engine.drawSprite(Engine.world.widgetSprite, Engine.screen.centerX - 115, Engine.screen.centerY - 93, 2, 0, 1, Engine.screen.graphics);

    if (this.menu.page == 0)
    {
      Engine.setColor(255, 255, 255);
      Engine.drawString("帮 助", Engine.screen.centerX - 113, Engine.screen.centerY - 91, 1, Engine.screen.graphics);

      Engine.setColor(136, 136, 136);
      for (int col = 0; col < 2; col++) {
        Engine.drawString(tabLabels[col], Engine.screen.centerX, Engine.screen.centerY - 66 + col * 26, 2, Engine.screen.graphics);
      }

      // Only the selected tab gets the highlight frame and white text. The loop stops after
      // drawing it.
      for (int idx = 0; idx < 2; idx++) {
        if (idx == this.menu.tab) {
          Engine.drawSprite(Engine.world.panelSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 1, idx, Engine.screen.graphics);

          Engine.setColor(255, 255, 255);
          Engine.drawString(tabLabels[idx], Engine.screen.centerX, Engine.screen.centerY - 66 + idx * 26, 2, 
            Engine.screen.graphics);

          break;
        }
      }
    } else if (this.menu.page == 1)
    {
      if (this.menu.tab < 2) {
        Engine.fillRect(Engine.screen.centerX + 105, Engine.screen.centerY - 31, 3, 90, Engine.rgb(2, 41, 82), Engine.screen.graphics);

        Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX - 107, Engine.screen.centerY - 63, 4, 0, true, Engine.screen.graphics);

        if ((this.menu.tab == 1) && (this.menu.topic == 5)) {
          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX, Engine.screen.centerY - 63, 5, 0, true, Engine.screen.graphics);
        }
        else {
          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX - 30, Engine.screen.centerY - 63, 5, 0, true, Engine.screen.graphics);
        }

        Engine.fillRect(Engine.screen.centerX - 106, Engine.screen.centerY - 46, 208, 1, Engine.rgb(36, 109, 255), Engine.screen.graphics);
      }

      if (this.menu.tab == 0)
      {
        Engine.setColor(255, 255, 255);
        Engine.drawString("游戏简介", Engine.screen.centerX - 113, Engine.screen.centerY - 91, 1, Engine.screen.graphics);

        Engine.setColor(255, 146, 0);
        switch (this.menu.topic)
        {
        case 0:
          Engine.drawString("故事简介", Engine.screen.centerX - 63, Engine.screen.centerY - 65, 2, Engine.screen.graphics);
          lines[0] = "宿命的轮回，血炼之魔百年一次降临";
          lines[1] = "世界。罗特和克里斯蒂作为故事的两";
          lines[2] = "个主人公，虽然是圣光十字军中最年";
          lines[3] = "轻的一代，却不得不去完成历史赋予";
          lines[4] = "他们拯救世界的使命。稚嫩的肩膀真";
          lines[5] = "的能够负担起这重责么……";

          break;
        case 1:
          Engine.drawString("世界观", Engine.screen.centerX - 63, Engine.screen.centerY - 65, 2, Engine.screen.graphics);
          lines[0] = "造物女神帕里诺创造了世界。但世界";
          lines[1] = "的发展却远远超过了女神的想象。就";
          lines[2] = "好比一艘大船装的东西越来越多，那";
          lines[3] = "么后果可想而知……于是女神创造了";
          lines[4] = "她的儿子血炼之魔。由他来负责平衡";
          lines[5] = "这个世界。但血炼魔的毁灭能力远远";
          lines[6] = "超出了想象，于是女神用尤里安之剑";
          lines[7] = "将血炼魔封印在了天空之门。可世界";
          lines[8] = "始终需要平衡。于是……每一百年，";
          lines[9] = "血炼魔将觉醒一次…";
          barStep = 9;
          barHeight = 63;
          break;
        default:
          break;
        }

        Engine.setColor(255, 255, 255);
        // Draws lines scrollLine to scrollLine + 6, at 15-pixel spacing.
        for (int li = 0; li < 7; li++) {
          Engine.drawString(lines[(li + this.menu.scrollLine)], Engine.screen.centerX - 100, 
            Engine.screen.centerY - 33 + li * 15, 1, Engine.screen.graphics);
        }

        // Scroll bar for tab 0 topic 1: a 63-pixel bar moving 9 pixels per line. At the limit of
        // 3, it spans from centerY - 4 to centerY + 59, which is the bottom of the 90-pixel track.
        if ((this.menu.topic > 0) && (this.menu.topic < 3)) {
          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX + 103, Engine.screen.centerY - 44, 6, 0, true, Engine.screen.graphics);
          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX + 103, Engine.screen.centerY + 61, 7, 0, true, Engine.screen.graphics);
          Engine.fillRect(Engine.screen.centerX + 105, Engine.screen.centerY - 31 + barStep * this.menu.scrollLine, 3, barHeight, Engine.rgb(0, 137, 240), Engine.screen.graphics);
          Engine.fillRect(Engine.screen.centerX + 106, Engine.screen.centerY - 31 + barStep * this.menu.scrollLine, 1, barHeight, Engine.rgb(4, 254, 253), Engine.screen.graphics);
        }
      }
      else if (this.menu.tab == 1)
      {
        Engine.setColor(255, 255, 255);
        Engine.drawString("游戏帮助", Engine.screen.centerX - 113, Engine.screen.centerY - 91, 1, Engine.screen.graphics);

        Engine.setColor(255, 146, 0);
        switch (this.menu.topic) {
        case 0:
          Engine.drawString("操作方法", Engine.screen.centerX - 63, Engine.screen.centerY - 65, 2, Engine.screen.graphics);
          lines[0] = "移动： 方向键";
          lines[1] = "确认与攻击： 确认键";
          lines[2] = "使用技能：点击技能图标";
          lines[3] = "主菜单: 点击菜单";
          lines[4] = "返回： 点击返回";
          lines[5] = "";
          lines[6] = "";
          break;
        case 1:
          Engine.drawString("人物成长", Engine.screen.centerX - 63, Engine.screen.centerY - 65, 2, Engine.screen.graphics);
          lines[0] = "人物每提升一个等级，会获得四个属";
          lines[1] = "性点。用来提升人物基础属性值。";
          lines[2] = "";
          lines[3] = "";
          lines[4] = "";
          lines[5] = "";
          lines[6] = "";
          lines[7] = "";
          lines[8] = "";
          lines[9] = "";
          break;
        case 2:
          Engine.drawString("属性说明", Engine.screen.centerX - 63, Engine.screen.centerY - 65, 2, Engine.screen.graphics);
          lines[0] = "<力量>";
          lines[1] = "提升基础攻击力";
          lines[2] = "提高攻击打出上限值的概率";
          lines[3] = "";
          lines[4] = "<敏捷>";
          lines[5] = "增加命中率";
          lines[6] = "提升暴击率";
          lines[7] = "";
          lines[8] = "<体力>";
          lines[9] = "增加生命值上限";
          lines[10] = "提高防御力";
          lines[11] = "";
          lines[12] = "<智力>";
          lines[13] = "增加法术攻击力";
          lines[14] = "提升魔法值上限";
          barStep = 6;
          barHeight = 42;
          break;
        default:
          break;
        }

        Engine.setColor(255, 255, 255);

        for (int li = 0; li < 7; li++) {
          Engine.drawString(lines[(li + this.menu.scrollLine)], Engine.screen.centerX - 100, 
            Engine.screen.centerY - 33 + li * 15, 1, Engine.screen.graphics);
        }

        // Only tab 1 topic 2 gets a scroll bar here: a 42-pixel bar moving 6 pixels per line. At
        // the limit of 8, it spans from centerY + 17 to centerY + 59, again ending at the track
        // bottom.
        if ((this.menu.topic > 1) && 
          (this.menu.topic != 6) && (this.menu.topic != 4)) {
          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX + 103, Engine.screen.centerY - 44, 6, 0, true, 
            Engine.screen.graphics);

          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX + 103, Engine.screen.centerY + 61, 7, 0, true, 
            Engine.screen.graphics);

          Engine.fillRect(Engine.screen.centerX + 105, Engine.screen.centerY - 31 + barStep * this.menu.scrollLine, 3, barHeight, Engine.rgb(0, 137, 240), Engine.screen.graphics);
          Engine.fillRect(Engine.screen.centerX + 106, Engine.screen.centerY - 31 + barStep * this.menu.scrollLine, 1, barHeight, Engine.rgb(4, 254, 253), Engine.screen.graphics);
        }
      }
    }

    Engine.drawImage(Engine.world.backSoftkey, Engine.screenWidth - 37, Engine.screenHeight - 15, Engine.screen.graphics);
  }

  /**
   * Draws the settings panel on page 0: two rows of five 8-pixel pips, the volume and speed
   * levels, and the highlighted tab's icons.
   */
  final void drawSettings() {
    String[] tabLabels = { "音量", "速度" };

    if (this.menu.page == 0) {
      Engine.drawSprite(Engine.world.panelSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 0, 0, Engine.screen.graphics);

      Engine.drawSprite(Engine.world.panelSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 0, 1, Engine.screen.graphics);

      Engine.setColor(136, 136, 136);

      for (int idx = 0; idx < 2; idx++) {
        Engine.drawString(tabLabels[idx], Engine.screen.centerX - 51, Engine.screen.centerY - 66 + idx * 26, 1, 
          Engine.screen.graphics);
      }

      Engine.drawSprite(Engine.world.widgetSprite, Engine.screen.centerX - 115, Engine.screen.centerY - 93, 2, 0, 1, Engine.screen.graphics);

      Engine.setColor(255, 255, 255);
      Engine.drawString("环境设置", Engine.screen.centerX - 113, Engine.screen.centerY - 91, 1, Engine.screen.graphics);

      for (int idx = 0; idx < 2; idx++) {
        if (idx == this.menu.tab) {
          Engine.drawSprite(Engine.world.panelSprite, Engine.screen.centerX, Engine.screen.centerY, 0, 1, idx, Engine.screen.graphics);

          Engine.setColor(255, 255, 255);
          Engine.drawString(tabLabels[idx], Engine.screen.centerX - 51, Engine.screen.centerY - 66 + idx * 26, 1, 
            Engine.screen.graphics);

          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX - 9, Engine.screen.centerY - 63 + idx * 26, 4, 0, true, 
            Engine.screen.graphics);

          Engine.drawPose(Engine.world.widgetSprite, Engine.screen.centerX + 50, Engine.screen.centerY - 63 + idx * 26, 5, 0, true, 
            Engine.screen.graphics);
        }
      }

      for (int idx = 0; idx < 2; idx++) {
        for (int j1 = 0; j1 < 5; j1++) {
          Engine.drawImage(Engine.world.infoImages[14], Engine.screen.centerX + 7 + (j1 << 3), Engine.screen.centerY - 63 + idx * 26, 
            Engine.screen.graphics);
        }
      }

      // The number of pips drawn per row equals the setting, 8 pixels apart.
      for (int j1 = 0; j1 < this.options.volume; j1++) {
        Engine.drawImage(Engine.world.infoImages[14], Engine.screen.centerX + 7 + (j1 << 3), Engine.screen.centerY - 63, Engine.screen.graphics);
      }

      for (int j1 = 0; j1 < this.options.speed; j1++) {
        Engine.drawImage(Engine.world.infoImages[14], Engine.screen.centerX + 7 + (j1 << 3), Engine.screen.centerY - 63 + 26, 
          Engine.screen.graphics);
      }

      // The selected row also gets a bar from info image 12 whose width is value * 8 - 1. For
      // example, volume 3 gives 23 pixels.
      if (this.menu.tab == 0)
        Engine.drawRegion(Engine.screen.centerX + 7, Engine.screen.centerY - 63, Engine.world.infoImages[12], 0, 0, 
          (this.options.volume << 3) - 1, 7, Engine.screen.graphics);
      else if (this.menu.tab == 1) {
        Engine.drawRegion(Engine.screen.centerX + 7, Engine.screen.centerY - 63 + 26, Engine.world.infoImages[12], 0, 0, 
          (this.options.speed << 3) - 1, 7, Engine.screen.graphics);
      }

      // Each row's icon comes from one half of info image 11, at source x 0 or 16. The icon of the
      // selected row is drawn 3 pixels further left.
      Engine.drawRegion(Engine.screen.centerX - 71 - (this.menu.tab == 0 ? 3 : 0), Engine.screen.centerY - 68, 
        Engine.world.infoImages[11], 0, 0, 16, 14, Engine.screen.graphics);

      Engine.drawRegion(Engine.screen.centerX - 71 - (this.menu.tab == 1 ? 3 : 0), Engine.screen.centerY - 42, 
        Engine.world.infoImages[11], 16, 0, 16, 14, Engine.screen.graphics);
    }

    Engine.drawImage(Engine.world.backSoftkey, Engine.screenWidth - 37, Engine.screenHeight - 15, Engine.screen.graphics);
  }

  /**
   * Puts the hero back on the spawn point of the saved map after a game over.
   */
  final void respawn()
  {
    GameWorld world = Engine.world;
    this.player.state = 3;
    this.player.animFrame = 0;
    this.player.frameEnd = 0;
    // The return point is set to the spawn point as well as the position, and the action bar takes
    // the saved map id.
    this.player.posX = this.player.returnX = this.player.spawnX;
    this.player.posY = this.player.returnY = this.player.spawnY;
    world.actionBar.mapId = this.player.mapId;
    world.battle.transitionFrames = 10;
    world.battleInfo.dying = 0;
    world.level.useStart = false;
    world.startTime = 0L;
  }

  final void pushStack(int scene)
  {
    // A push onto a full eight-entry stack is dropped without error.
    if (this.stackSize >= 8)
      return;
    this.sceneStack[this.stackSize++] = scene;
  }

  final int popStack(boolean restoreScene)
  {
    int prevScene;
    // An empty stack returns -1. Otherwise the top scene is returned and removed, whatever
    // restoreScene is.
    if (this.stackSize <= 0) {
      prevScene = -1;
    } else {
      prevScene = this.sceneStack[(this.stackSize - 1)];

      this.stackSize -= 1;
    }

    return prevScene;
  }
}
