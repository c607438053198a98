/*
 * Runs the application as a numbered state machine on top of GameCanvas. handleEvent reacts to
 * lifecycle events. update runs once per frame: it turns queued pointer events into per-button key
 * sets, then advances the current gameState, and draw paints whatever that state shows. setState
 * is where a new state registers its touch button groups, soft keys, dialogs and loading-bar
 * range, and many states are stored under a shared number such as 102 or 108. The map methods fill
 * MapData and WorldMap according to MapData.mode and subMode, and static fields carry screen
 * layout, sound and save state between all of these.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends GameCanvas {
  /**
   * Created by handleEvent(0). update rebuilds its key sets every frame, and setState empties its
   * button groups on every state change so only the new state's panels are hit-tested.
   */
  public static InputState touchInput;
  private static ButtonGroup softKeyGroup;
  private static Panel leftSoftKeyButton;
  private static Panel rightSoftKeyButton;
  private static Sprite2[] softKeySprites;
  private static Frame softKeyFrame;
  /**
   * Chosen by setSoftKeys from softKeyFrame; drawSoftKeys only draws them while the matching
   * leftSoftKey or rightSoftKey index is nonzero.
   */
  private static Sprite leftSoftKeySprite;
  private static Sprite rightSoftKeySprite;
  private static Sprite2[] arrowSprites;
  private static Frame arrowFrame;
  /**
   * While their timeLeft is positive these press animations are drawn in place of the idle loops;
   * updateArrows advances all four together.
   */
  static AnimPlayer leftArrowPress;
  static AnimPlayer rightArrowPress;
  private static AnimPlayer leftArrowIdle;
  private static AnimPlayer rightArrowIdle;
  /**
   * Set in boot step 0 from the canvas size. unitWidth is a tenth of the width and unitHeight a
   * fifth of the height, so a 240x320 canvas gives centerX 120, unitWidth 24, centerY 160 and
   * unitHeight 64.
   */
  public static short screenWidth = 0;
  public static short centerX = 0;
  public static short unitWidth = 0;
  public static short screenHeight = 0;
  public static short centerY = 0;
  public static short unitHeight = 0;
  /**
   * Written at the end of setState and restored by sizeChanged; update and draw both switch on it.
   */
  public static short gameState;
  /**
   * Sub-step counter for the multi-frame states (101, 110, 135, 136, 138, 139). update increments
   * it after each step, and a step that must repeat decrements it first so the net change is zero.
   */
  public static short stateStep;
  private static Sprite2[] loadingBarSprites;
  private static Sprite2[] textFont;
  private static Image bootLogo;
  private static Image splashImage;
  static boolean soundOn;
  /**
   * Indices last passed to setSoftKeys; 0 hides that soft key in drawSoftKeys.
   */
  static short leftSoftKey;
  static short rightSoftKey;
  static short cursorPreset;
  /**
   * saveCorrupt is set when the stored record fails the header or range checks, saveFailed when
   * saveData cannot write; boot steps 19 and 20 read and clear both to choose the next state.
   */
  private static boolean saveCorrupt;
  private static boolean saveFailed;
  /**
   * A valid save record starts with a length byte equal to this array's length (8), followed by
   * these bytes in order. Options.reset also receives it, so freshly reset data carries the same
   * header.
   */
  private static byte[] expectedHeader = {
     1, 1, 5, 5, 16, 1, 1, 2
  };
  private static Sprite2[] splashSprites;
  private static AnimPlayer splashAnim;
  private static Frame splashFrame;
  /**
   * Accumulates frame time in states 114 and 161 and is set back to 0 whenever either of them
   * moves on.
   */
  private static short idleTime;
  /**
   * Track last asked for through playMusic. -1 means no music and is set while loading states run,
   * which also stops event 5 from scheduling a restart.
   */
  static int currentTrack = 0;
  static int savedTrack = 0;
  private static SoundManager soundPlayer;
  /**
   * Resource ids for loadLanguage, indexed by the language option Options.values[5][0]; the
   * entries evaluate to 9216, 9221 and 9220. The array length also bounds that option during save
   * validation.
   */
  static short[] languageFiles = {
     (short)(18 << 9), (short)(18 << 9) + 4 + 1, (short)(18 << 9) + 4
  };
  public static GameCanvas2 instance;
  public static short fontHeight;
  public static short softKeyHeight;
  /**
   * Scratch array for Frame.getBounds; boot step 3 reads element 3 as softKeyHeight.
   */
  private static int[] tmpBuffer = new int[5];
  public static MIDlet midlet;
  public static boolean demoEnabled = false;
  /**
   * Loading-bar position and the two text rows above it, all computed during boot.
   */
  private static short loadingBarX;
  private static short loadingBarY;
  private static short levelNameY;
  private static short modeNameY;
  /**
   * Time summed since the current loading state began; boot step 18 and unloadStep step 8 hold
   * until it reaches 2000.
   */
  static short elapsedTime;
  /**
   * True while the canvas size differs from the size recorded in the constructor; state 162 only
   * draws its message while this is set.
   */
  private static boolean resized;
  private static short lastState;
  private int initialWidth;
  private int initialHeight;
  /**
   * Countdown until playMusic(currentTrack) at the end of update; -1 means no restart is pending.
   */
  private static int musicDelay;
  static {
    resized = false;
    musicDelay = -1;
  }
  /**
   * Compares the new size with the construction-time size. On a mismatch it hides the canvas,
   * remembers the state, pauses a running game and shows state 162. When the original size returns
   * it writes the remembered state into gameState before calling setState, so that state's touch
   * groups and soft keys are registered again.
   */
  public final void sizeChanged(int w, int h) {
    if(initialWidth == w && initialHeight == h) {
      // device has been turned back to correct position
      resized = false;
      gameState = lastState;
      showNotify();
      setState(gameState);
      return;
    }
    // device has been rotated
    resized = true;
    hideNotify();
    // lastState is assigned before the comparison, so the state is remembered even when it is not
    // the in-game state 103.
    if((lastState = gameState) == 103) {
      GameFlow.setPaused(true);
    }
    setState((short) 162);
  }
  /**
   * The display size at construction becomes the reference orientation that sizeChanged compares
   * against; display comes from GameCanvas.
   */
  public GameCanvas2(MIDlet midlet) {
    super(midlet);
    initialWidth = display.getWidth();
    initialHeight = display.getHeight();
    GameCanvas2.midlet = midlet;
  }
  /**
   * Event 0 runs first-time setup, while events 1, 2, 3 and 5 pause, reset, silence or schedule
   * music as the branches show. Every event is then passed on to GameCanvas.handleEvent.
   */
  public final void handleEvent(int event) {
    if(event == 0) {
      instance = this;
      // A fresh InputState starts with its pad covering its whole area, awaitingTouch set and
      // every key set empty, so the first pointer event in update counts as a touch start.
      InputState input = (touchInput = new InputState(this));
      input.pad.setEnabled(true);
      input.pad.setArea(0, 0, input.pad.getWidth(), input.pad.getHeight());
      input.active = true;
      input.awaitingTouch = true;
      input.touchEndPending = false;
      input.touchBegan = false;
      input.currentKeys.clear();
      input.pressedKeys.clear();
      input.releasedKeys.clear();
      input.curX = 0;
      input.curY = 0;
      input.prevX = 0;
      input.prevY = 0;
      input.curType = 0;
      input.prevType = 0;
      // loadSounds fills track slots 0 to 6 of this manager.
      soundPlayer = new SoundManager(this, 7);
      String enabled;
      // demoEnabled only changes when the application property exists; the comparison ignores
      // case, so "TRUE" also enables it.
      if((enabled = midlet.getAppProperty("Glu-Demo-Enabled")) != null) {
        demoEnabled = enabled.toLowerCase().equals("true");
      }
      setState((short) 101);
    } else if(event == 1) {
      // Only state 103 runs GameFlow.tick, so only a running game is paused before the music
      // stops.
      if(gameState == 103) {
        GameFlow.setPaused(true);
      }
      stopMusic();
    } else if(event == 2) {
      resetCanvas();
    } else if(event == 5) {
      // Rather than playing at once, music restarts 500 time units later through the countdown at
      // the end of update, and only if sound is on, the game is not paused and a track is
      // selected.
      if(soundOn && !GameFlow.paused && currentTrack != -1) {
        musicDelay = 500;
      }
      // State 142 is otherwise left on its next update; here it returns to the menu state 102
      // directly.
      if(gameState == 142) {
        setState((short) 102);
      }
    } else if(event == 3) {
      // soundPlayer is null until event 0 has run, hence the check.
      if(soundPlayer != null) {
        soundPlayer.setEnabled(false);
        soundPlayer.setCurrent(-1);
      }
    }
    super.handleEvent(event);
  }
  public final void update() {
    // Checks the taps found in the previous frame, because touchInput is only rebuilt further down
    // in this method.
    if(GameFlow.cheatsEnabled) {
      if(touchInput.wasTapped((byte) 10)) {
        winCheat = true;
      }
      if(touchInput.wasTapped((byte) 3)) {
        loseCheat = true;
      }
    }
    short frameTime = (short) getFrameTime();
    pollInput();
    InputState input;
    // collect the pointer events of this frame and map them to the touch buttons
    if((input = touchInput).active) {
      // Per-frame flags start cleared. A touch end seen last frame turns into awaitingTouch now,
      // so the next press starts with prev equal to cur instead of dragging from the old point.
      input.hasEvent = false;
      input.looping = true;
      input.touchEnded = false;
      input.touchBegan = false;
      if(input.touchEndPending) {
        input.touchEndPending = false;
        input.awaitingTouch = true;
      }
      // Loops while pad.hasNext() returns true, keeping the last two event types in curType and
      // prevType; hasEvent stays true once any event was seen this frame, and with none the loop
      // ends after one pass.
      while(input.looping) {
        if(input.hasEvent) {
          input.looping = input.pad.hasNext();
        } else {
          input.hasEvent = input.pad.hasNext();
          if(!input.hasEvent) {
            input.looping = input.hasEvent;
          }
        }
        if(input.looping && input.hasEvent) {
          input.prevType = input.curType;
          input.curType = input.pad.getType();
          // touchEnded requires a type 3 event that follows a nonzero event type, so a type 3
          // after a reset to 0 does not count.
          if(input.curType == 3 && input.prevType != 0) {
            input.touchEnded = true;
          }
        }
      }
      // Coordinates are read once after the loop, so only the final event's position counts for
      // this frame. prev keeps last frame's point for movement, except at a touch start where prev
      // is set to cur so the first movement is zero.
      if(input.hasEvent) {
        input.prevX = input.curX;
        input.prevY = input.curY;
        input.curX = input.pad.getX();
        input.curY = input.pad.getY();
        if(input.awaitingTouch) {
          input.prevX = input.curX;
          input.prevY = input.curY;
          input.awaitingTouch = false;
          input.touchBegan = true;
        }
        // The end is applied one frame later: this frame still hit-tests the release point, and
        // the next frame sets awaitingTouch.
        input.touchEndPending = input.touchEnded;
      } else {
        // With no events, prev equals cur so there is no movement, and when waiting for a touch
        // both types return to 0 so the hit test below is skipped.
        input.prevX = input.curX;
        input.prevY = input.curY;
        if(input.awaitingTouch) {
          input.curType = 0;
          input.prevType = 0;
        }
      }
      // previousKeys becomes a copy of last frame's currentKeys, while releasedKeys and tappedKeys
      // only ever hold keys from this frame.
      input.previousKeys.clear();
      input.releasedKeys.clear();
      input.tappedKeys.clear();
      if(!input.currentKeys.isEmpty()) {
        ByteList previous = input.previousKeys;
        ByteList current = input.currentKeys;
        // Grows until the combined size fits with at least one slot spare: with 4 current keys and
        // an empty previous list of capacity 4, 4 >= 4 forces one grow.
        while(current.size + previous.size >= previous.data.length) {
          previous.grow();
        }
        System.arraycopy(current.data, 0, previous.data, previous.size, current.size);
        previous.size += current.size;
        input.currentKeys.clear();
      }
      if(!input.pressedKeys.isEmpty()) {
        input.pressedKeys.clear();
      }
      // Hit testing runs only while the last event type is 1 or 2 or a touch ended this frame.
      // Bounds are inclusive on both sides, so a panel at x 0 with width 70 accepts x 0 to 70, and
      // overlapping panels can all match.
      if(input.curType == 2 || input.curType == 1 || input.touchEnded) {
        for(int i = 0; i < input.count; i++) {
          ButtonGroup group = input.groups[i];
          for(int index = 0; index < group.size; index++) {
            Panel panel = group.panels[index];
            byte keyCode = panel.key;
            int px = input.curX;
            int py = input.curY;
            boolean inside = px >= panel.x && px <= panel.x + panel.width && py >= panel.y && py <= panel.y + panel.height;
            if(inside) {
              input.currentKeys.add(keyCode);
              // pressedKeys holds keys entered this frame. startKeys keeps the keys touched when
              // the touch began and survives across frames until the touch ends.
              if(!input.previousKeys.contains(keyCode)) {
                input.pressedKeys.add(keyCode);
                if(input.curType != 0 && input.touchBegan && !input.startKeys.contains(keyCode)) {
                  input.startKeys.add(keyCode);
                }
              }
              if(input.touchEnded) {
                if(!input.releasedKeys.contains(keyCode) && (input.previousKeys.contains(keyCode) || input.currentKeys.contains(keyCode))) {
                  input.releasedKeys.add(keyCode);
                }
                // A tap needs the touch to start and end inside the same panel: pressing outside
                // key 27, sliding onto it and releasing gives a release of 27 but no tap.
                if(!input.tappedKeys.contains(keyCode) && input.startKeys.contains(keyCode)) {
                  input.tappedKeys.add(keyCode);
                }
              }
            }
          }
        }
      }
      // Cleared at the end of a touch so the next tap must begin anew.
      if(!input.startKeys.isEmpty() && input.touchEnded) {
        input.startKeys.clear();
      }
    }
    switch(gameState) {
    case 101:
      switch(stateStep) {
      // Boot step 0 computes screen metrics, loads the splash and loading-bar assets, validates or
      // resets the save record and loads the chosen language.
      case 0: {
        centerX = (short)((screenWidth = (short) canvasWidth()) >> 1);
        unitWidth = (short)(screenWidth / 10);
        centerY = (short)((screenHeight = (short) canvasHeight()) >> 1);
        unitHeight = (short)(screenHeight / 5);
        elapsedTime = 0;
        splashSprites = ResourcePack.loadSprites(1028);
        splashAnim = new AnimPlayer();
        (splashFrame = ResourcePack.loadFrame(1024)).bind(splashSprites);
        splashAnim.frame = splashFrame;
        splashAnim.setAnimation(0);
        loadingBarSprites = ResourcePack.loadSprites(1029);
        textFont = ResourcePack.loadSprites(1027);
        setFont(fontFor((byte) 0));
        fontHeight = (short) getFontHeight();
        // The loading bar strip takes its height from the first sprite and spans the screen minus
        // 40, so a 240-wide screen gives width 200 and loadingBarX 20; its range of 0 to 18
        // matches the boot steps.
        SpriteStrip.sprites = loadingBarSprites;
        if(SpriteStrip.sprites != null) {
          SpriteStrip.height = SpriteStrip.sprites[0].height;
        }
        SpriteStrip.reset();
        SpriteStrip.width = (short)(screenWidth - 40);
        SpriteStrip.reset();
        SpriteStrip.setRange((short) 0, (short) 18);
        // Subtraction binds tighter than the shift, so this is (screenWidth - width) / 2, which
        // centers the bar.
        loadingBarX = (short)(screenWidth - SpriteStrip.width >> 1);
        loadingBarY = (short)(screenHeight - unitHeight);
        saveCorrupt = false;
        saveFailed = false;
        byte[] record;
        if((record = readSaveData(0)) != null) {
          // the stored record must start with the expected header
          boolean ok = true;
          // Header byte i of expectedHeader is compared with record byte i + 1, after record byte
          // 0 has been checked against the header length.
          if(record.length < 1 || expectedHeader.length != record[0]) {
            ok = false;
          }
          for(int i = 0; ok && i < expectedHeader.length && i + 1 < record.length; i++) {
            if(expectedHeader[i] != record[i + 1]) {
              ok = false;
            }
          }
          if(ok) {
            // Only rows 0, 1 and 5 are range-checked. Row 0 needs a value between emptyValue and
            // LevelData.lastLevel with one of the three named modes, row 1 a kind below modeCount,
            // and row 5 a language that is empty or indexes languageFiles.
            Options.restore(record);
            boolean valid = true;
            for(int row = 0; row < Options.values.length && valid; row++) {
              for(int col = 0; col < Options.values[row].length && valid; col++) {
                switch(row) {
                case 0:
                  if(!(Options.values[row][col] >= Options.emptyValue && Options.values[row][col] <= LevelData.lastLevel && (Options.kinds[row][col] == Options.modeNovice || Options.kinds[row][col] == Options.modeExpert || Options.kinds[row][col] == Options.modeMaster))) {
                    valid = false;
                  }
                  break;
                case 1:
                  if(Options.kinds[row][col] >= Options.modeCount) {
                    valid = false;
                  }
                  break;
                case 5:
                  if((Options.values[row][col] < 0 && Options.values[row][col] != Options.emptyValue) || Options.values[row][col] >= languageFiles.length) {
                    valid = false;
                  }
                  break;
                default:
                  break;
                }
              }
            }
            // Any failed check flags saveCorrupt and overwrites the data with defaults; with no
            // record at all the defaults are written without the flag.
            if(!valid) {
              saveCorrupt = true;
              resetData();
            }
          } else {
            saveCorrupt = true;
            resetData();
          }
        } else {
          resetData();
        }
        byte language;
        // An unset language falls back to entry 0 of languageFiles.
        if((language = (byte) Options.values[5][0]) == Options.emptyValue) {
          language = 0;
        }
        loadLanguage(languageFiles[language]);
        bootLogo = ResourcePack.loadImage(1038);
        try {
          // If loading fails the trace is printed and splashImage stays null. The break in both
          // paths ends step 0 instead of falling into step 1.
          splashImage = Image.createImage("/RP45");
          break;
        } catch(IOException e) {
          e.printStackTrace();
          break;
        }
      }
      case 1:
        // Soft-key touch areas are built once: two 70-high halves along the bottom edge. On a
        // 240x320 screen both start at y 250, the left at x 0 and the right at x 120, reporting
        // key codes 27 and 29.
        if(softKeyGroup == null) {
          softKeyGroup = new ButtonGroup();
          int panelTop = screenHeight - 70;
          short half = centerX;
          leftSoftKeyButton = new Panel(0, panelTop, half, 70, (byte) 27);
          softKeyGroup.add(leftSoftKeyButton);
          rightSoftKeyButton = new Panel(screenWidth - half, panelTop, half, 70, (byte) 29);
          softKeyGroup.add(rightSoftKeyButton);
        }
        break;
      case 2:
        // All four arrow animations share one frame; animations 0 and 1 are the presses and 3 and
        // 4 the idle loops.
        arrowSprites = ResourcePack.loadSprites(1030);
        (arrowFrame = ResourcePack.loadFrame(1025)).bind(arrowSprites);
        leftArrowPress = new AnimPlayer();
        leftArrowPress.frame = arrowFrame;
        leftArrowPress.setAnimation(0);
        rightArrowPress = new AnimPlayer();
        rightArrowPress.frame = arrowFrame;
        rightArrowPress.setAnimation(1);
        leftArrowIdle = new AnimPlayer();
        leftArrowIdle.frame = arrowFrame;
        leftArrowIdle.setAnimation(3);
        rightArrowIdle = new AnimPlayer();
        rightArrowIdle.frame = arrowFrame;
        rightArrowIdle.setAnimation(4);
        break;
      case 3: {
        softKeySprites = ResourcePack.loadSprites(1031);
        (softKeyFrame = ResourcePack.loadFrame(1026)).bind(softKeySprites);
        Sprite frameSprite = softKeyFrame.get(0);
        frameSprite.frame.getBounds(frameSprite.frameIndex, 0, tmpBuffer);
        softKeyHeight = (short) tmpBuffer[3];
        break;
      }
      case 5:
        cursorPreset = (short) Options.values[6][0];
        break;
      case 6:
        MessageBox.reset();
        break;
      case 7:
        SlotScreen.loadFont();
        break;
      case 8:
        GameMenu.loadResources();
        // modeNameY sits one font height above the bar and levelNameY a further lineHeight + 3
        // above it: with loadingBarY 256, fontHeight 16 and lineHeight 20 they are 240 and 217.
        levelNameY = (short)((modeNameY = (short)(loadingBarY - fontHeight)) - GameMenu.lineHeight - 3);
        break;
      case 9:
        TextMenu.open();
        break;
      case 10:
        HudText.loadLabels();
        // Labels end half a column gap left of center and values start half a gap right of it.
        // titleY is 3/8 of a row, modeY adds 5/4 of a menu line and rowsY another 1/8: with
        // rowHeight 16 and lineHeight 20 that gives 6, 31 and 33.
        HudText.columnGap = (short)(screenWidth / 10);
        HudText.valueX = (short)((HudText.labelX = (short)(centerX - (HudText.columnGap >> 1))) + HudText.columnGap);
        HudText.rowHeight = fontHeight;
        HudText.rowsY = (short)((HudText.modeY = (short)((HudText.titleY = (short)(3 * HudText.rowHeight >> 3)) + 5 * (GameMenu.lineHeight >> 2)))
            + (GameMenu.lineHeight >> 3));
        HudText.fullHeight = fontHeight;
        break;
      case 11:
        GameMenu.createMenus();
        break;
      case 12:
        MapData.init();
        break;
      case 13:
        MapData.load();
        break;
      case 14:
        Constants.load();
        break;
      case 16:
        // Step 16 falls through into step 17, so both load the menu sounds' frame settings and
        // step 17 applies the frame timing again on its own.
        loadSounds(true);
      case 17:
        setFramePeriod(30);
        setMaxFrameTime(250);
        break;
      case 18:
        // Cancels the increment at the end of the step, so step 18 repeats until the boot screen
        // has stayed up for 2000.
        if(elapsedTime < 2000) {
          stateStep--;
        }
        break;
      case 19:
        // Steps without a case, such as 4 and 15, only advance the progress bar. Steps 19 and 20
        // route the same way: a corrupt save goes to dialog 155, a failed write to the 156 dialog,
        // and otherwise the splash state 114.
        if(saveCorrupt) {
          saveCorrupt = false;
          saveFailed = false;
          setState((short) 155);
        } else if(saveFailed) {
          saveCorrupt = false;
          saveFailed = false;
          MessageBox.showDialog(getText(260), (byte) 1, getText(261), (byte) 0, (short) 114, (short) -1);
          setState((short) 156);
        } else {
          setState((short) 114);
        }
        break;
      case 20:
        if(saveCorrupt) {
          saveCorrupt = false;
          saveFailed = false;
          setState((short) 155);
        } else if(saveFailed) {
          saveCorrupt = false;
          saveFailed = false;
          MessageBox.showDialog(getText(260), (byte) 1, getText(261), (byte) 0, (short) 114, (short) -1);
          setState((short) 156);
        } else {
          setState((short) 114);
        }
        break;
      default:
        break;
      }
      // Runs after every step, including one that has just left state 101 through setState.
      elapsedTime += frameTime;
      SpriteStrip.setProgress(++stateStep);
      // Key 4 pressed at any boot step calls shutdown(3).
      if(isKeyPressed((byte) 4)) {
        shutdown(3);
      }
      break;
    // State 127 checks key 4 and then falls through to share the menu handling of state 102.
    case 127:
      if(isKeyPressed((byte) 4)) {
        shutdown(3);
      }
    case 102:
      GameMenu.handleInput();
      GameMenu.updateTitle(frameTime);
      GameMenu.update(frameTime);
      break;
    case 103:
      // The cheat panels are built once and added to the touch groups every frame while cheats are
      // enabled; their taps are read at the top of the next update.
      if(GameFlow.cheatsEnabled) {
        if(super.cheatGroup == null) {
          super.cheatGroup = new ButtonGroup();
          super.winCheatButton = new Panel(0, 0, 60, 60, (byte) 10);
          super.loseCheatButton = new Panel(screenWidth - 30, 0, screenWidth, 30, (byte) 3);
          super.cheatGroup.add(super.winCheatButton);
          super.cheatGroup.add(super.loseCheatButton);
        }
        touchInput.addGroup(super.cheatGroup);
      }
      GameFlow.handleInput();
      GameFlow.tick(frameTime);
      break;
    case 108:
    case 128:
    case 130:
    case 131:
    case 133:
    case 134:
    case 145:
      MessageBox.handleInput();
      MessageBox.update(frameTime);
      break;
    // Input is ignored until the reveal reaches 600. Then a tap on 27 or 8 goes to
    // HudText.nextState, while a tap on 29 or key 4 or 15 shows the main menu and the quit
    // confirmation 144. Meanwhile clipHeight grows linearly, for example fullHeight 16 at
    // revealTime 300 gives 8.
    case 109: {
      if(HudText.revealTime >= 600) {
        if(!touchInput.wasTapped((byte) 27) && !touchInput.wasTapped((byte) 8)) {
          if(touchInput.wasTapped((byte) 29) || instance.isKeyPressed((byte) 4) || instance.isKeyPressed((byte) 15)) {
            GameMenu.showMainMenu();
            instance.setState((short) 144);
          }
        } else {
          instance.setState(HudText.nextState);
        }
      }
      if(HudText.revealTime < 600) {
        HudText.revealTime = (short) Math.min(600, HudText.revealTime + frameTime);
        HudText.clipHeight = (short)(HudText.fullHeight * HudText.revealTime / 600);
      }
      break;
    }
    // These states each run one loading or unloading step per frame, indexed by stateStep, and
    // then advance the loading bar.
    case 110:
    case 135:
    case 136:
    case 138:
    case 139:
      switch(gameState) {
      case 110:
        GameFlow.loadLevelStep(stateStep);
        break;
      case 135:
        unloadStep(stateStep, (short) 119);
        break;
      case 136:
        unloadStep(stateStep, (short) 137);
        break;
      // Steps 0 to 5 release the same resources as unloadStep, step 6 loads the grey font and menu
      // sounds, and steps 7 to 29 run level-loading steps 0 to 22.
      case 138: {
        switch(stateStep) {
        case 0:
          WorldMap.reset();
          break;
        case 1:
          MenuData.release();
          break;
        case 2:
          GameFlow.clearLevel();
          break;
        case 3:
          ScrollMenu.unloadTileSheet();
          break;
        case 4:
          SlotScreen.unloadFont();
          break;
        case 5:
          Dialog.reset();
          break;
        case 6:
          GameMenu.greyFont = ResourcePack.loadSprites(2052, ResourcePack.readBytes(2061));
          loadSounds(true);
          break;
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
          GameFlow.loadLevelStep(stateStep - 7);
          break;
        default:
          break;
        }
        break;
      }
      case 139:
        GameFlow.startPlayStep(stateStep);
        break;
      default:
        break;
      }
      SpriteStrip.setProgress(++stateStep);
      elapsedTime += frameTime;
      break;
    case 111:
    // Key 15, key 4 or a tap on 15 or 29 leaves the records screen. Leaving 137 goes to the unlock
    // dialog 148 or 149 when the novice or expert run unlocked a mode, and everything else goes to
    // 147.
    case 137: {
      if(!touchInput.wasTapped((byte) 15) && !instance.isKeyPressed((byte) 4) && !instance.isKeyPressed((byte) 15) && !touchInput.wasTapped((byte) 29)) {
        // Tapping 5 while not on the last tab, or 2 while not on the first, starts the collapse
        // phase before GameMenu.handleInput handles the same input.
        if(!GameMenu.recordsMenu.isLast() && touchInput.wasTapped((byte) 5) || !GameMenu.recordsMenu.isFirst() && touchInput.wasTapped((byte) 2)) {
          MenuList.setPhase((short) 1);
        }
        GameMenu.handleInput();
      } else if(gameState == 137 && GameFlow.mode == Options.modeNovice && GameFlow.modeUnlocked) {
        instance.setState((short) 148);
      } else if(gameState == 137 && GameFlow.mode == Options.modeExpert && GameFlow.modeUnlocked) {
        instance.setState((short) 149);
      } else {
        instance.setState((short) 147);
      }
      GameMenu.update(frameTime);
      // Phase 1 collapses the list over 120: with fullHeight 100 at phaseTime 60, clipHeight is 50
      // and clipY 50. As soon as the shown tab differs from the current one, phase 2 expands over
      // 240, phase 3 uses 600, and a finished expansion returns to phase 0.
      switch(MenuList.phase) {
      case 1:
        if(MenuList.shownTab != GameMenu.recordsMenu.current()) {
          MenuList.shownTab = GameMenu.recordsMenu.current();
          MenuList.setPhase((short) 2);
          break;
        }
        if(MenuList.phaseTime < 120) {
          MenuList.phaseTime = (short) Math.min(120, MenuList.phaseTime + frameTime);
          MenuList.clipHeight = (short)(MenuList.fullHeight * (120 - MenuList.phaseTime) / 120);
          MenuList.clipY = (short)(MenuList.fullHeight - MenuList.clipHeight);
        }
        break;
      case 2:
      case 3: {
        short limit = (short)(MenuList.phase == 3 ? 600 : 240);
        if(MenuList.phaseTime < limit) {
          MenuList.phaseTime = (short) Math.min(limit, MenuList.phaseTime + frameTime);
          MenuList.clipHeight = (short)(MenuList.fullHeight * MenuList.phaseTime / limit);
          break;
        }
        MenuList.setPhase((short) 0);
        break;
      }
      default:
        break;
      }
      break;
    }
    case 113:
      shutdown(3);
      break;
    // The animated splash waits 2000 or until any press, then turns sound off and moves to the
    // still splash 161.
    case 114:
      if(isKeyPressed((byte) 4)) {
        shutdown(3);
      }
      splashAnim.update(frameTime);
      if((idleTime += frameTime) < 2000 && !anyPressed()) {
        break;
      }
      idleTime = 0;
      soundOn = false;
      soundPlayer.setEnabled(soundOn);
      setState((short) 161);
      break;
    case 115:
      if(isKeyPressed((byte) 4)) {
        shutdown(3);
      }
      MessageBox.handleInput();
      break;
    // Reached from the choice dialog that setState(115) opens with targets 116 and 119; this one
    // turns sound on before the main menu.
    case 116:
      soundOn = true;
      soundPlayer.setEnabled(soundOn);
      setState((short) 119);
      break;
    case 118:
      TextMenu.handleInput();
      TextMenu.update(frameTime);
      break;
    case 121:
      resetData();
      setState((short) 157);
      break;
    // Starts a new game. The level is 0 when the mode is novice and option bit (7,0) is unset, or
    // the mode is 0 and bit (7,1) is unset; otherwise it is LevelData.firstMainLevel. Row 1 gets
    // the mode and a zero value, and the data is saved before the demo dialog 130 or loading state
    // 110.
    case 125: {
      byte type = GameMenu.selectedMode;
      if(type == Options.modeNovice && !Options.isSet(7, 0) || type == 0 && !Options.isSet(7, 1)) {
        Options.values[0][0] = 0;
      } else {
        Options.values[0][0] = LevelData.firstMainLevel;
      }
      Options.kinds[1][0] = type;
      Options.values[1][0] = 0;
      saveData();
      if(demoEnabled) {
        setState((short) 130);
        break;
      }
      GameFlow.timer = 0;
      setState((short) 110);
      break;
    }
    case 129: {
      String url;
      // Opens the link only when the property exists; either way state 142 returns to the menu on
      // the next update.
      if((url = midlet.getAppProperty("Glu-Upsell-URL")) != null) {
        openUrl(url);
      }
      setState((short) 142);
      break;
    }
    case 132: {
      String url;
      if((url = midlet.getAppProperty("Glu-Demo-URL")) != null) {
        openUrl(url);
      }
      setState((short) 142);
      break;
    }
    case 142:
      setState((short) 102);
      break;
    // After 2000 or a press the splash assets are dropped. With no language chosen yet the
    // language menu 127 comes next, otherwise the sound question 115.
    case 161:
      if(isKeyPressed((byte) 4)) {
        shutdown(3);
      }
      if((idleTime += frameTime) < 2000 && !anyPressed()) {
        break;
      }
      idleTime = 0;
      soundOn = false;
      soundPlayer.setEnabled(soundOn);
      bootLogo = null;
      splashSprites = null;
      splashAnim = null;
      splashFrame = null;
      if(Options.values[5][0] == Options.emptyValue) {
        setState((short) 127);
        break;
      }
      setState((short) 115);
      break;
    default:
      break;
    }
    // Counts down the delay set by event 5; it reaches playMusic once and then rests at -1.
    if(musicDelay >= 0) {
      musicDelay -= frameTime;
      if(musicDelay <= 0) {
        musicDelay = -1;
        playMusic(currentTrack);
      }
    }
  }
  /**
   * Advances all four arrow animations by the same step, whether or not each is being drawn.
   */
  public static void updateArrows(short dt) {
    leftArrowIdle.update(dt);
    rightArrowIdle.update(dt);
    leftArrowPress.update(dt);
    rightArrowPress.update(dt);
  }
  /**
   * Draws the press animation while it has time left, otherwise the idle loop.
   */
  public static void drawLeftArrow(Graphics graphics, short x, short y) {
    AnimPlayer player;
    if(leftArrowPress.timeLeft() > 0) {
      player = leftArrowPress;
    } else {
      player = leftArrowIdle;
    }
    player.draw(graphics, 20, y, 0);
  }
  public static void drawRightArrow(Graphics graphics, short x, short y) {
    AnimPlayer player;
    if(rightArrowPress.timeLeft() > 0) {
      player = rightArrowPress;
    } else {
      player = rightArrowIdle;
    }
    player.draw(graphics, x, y, 0);
  }
  /**
   * Every call first removes all touch groups, so the new state must register its own panels. Most
   * cases leave the labelled block early and store state as is, or remapped to 108 for dialogs.
   * Cases 102, 119, 146 and 147 only leave the switch and run the main-menu tail instead: track 0,
   * menu shown, upper bar registered. That tail also turns 119, 146 and 147 into 102.
   */
  private void setState(short state) {
    InputState input = touchInput;
    for(int i = 0; i < input.count; i++) {
      input.groups[i] = null;
    }
    input.count = 0;
    applyState: {
      switch(state) {
      case 101:
        stateStep = 0;
        break applyState;
      case 102:
        break;
      case 103:
        // Entering the game while paused shows the pause menu, unless the help menu is open, which
        // is shown without the transition flag and with its lower bar.
        if(GameFlow.paused) {
          if(GameMenu.currentMenu != GameMenu.helpMenu) {
            GameMenu.showPauseMenu();
          } else {
            GameMenu.setTransition((short) 5);
            GameMenu.showMenu(false);
            touchInput.addGroup(GameMenu.lowerBar);
          }
        }
        touchInput.addGroup(softKeyGroup);
        touchInput.addGroup(MapCursor.buttons);
        resetCanvas();
        break applyState;
      case 108:
        setSoftKeys((short) 0, (short) 3);
        touchInput.addGroup(null);
        break applyState;
      case 109:
        setSoftKeys((short) 1, (short) 3);
        break applyState;
      case 110:
      case 135:
      case 136:
      case 138:
      case 139:
        // Loading states stop sound and clear currentTrack. Their bar ranges are 20 steps for 110,
        // 8 for 135 and 136, 27 for 138 and 6 for 139, and 110 and 138 take level and mode from
        // save rows 0 and 1. The frame-time cap is raised to 10000, and unloadStep step 9 or boot
        // step 17 sets it back to 250.
        soundPlayer.stop();
        currentTrack = -1;
        switch(state) {
        case 110:
          SpriteStrip.setRange((short) 0, (short) 20);
          GameFlow.level = (byte) Options.values[0][0];
          GameFlow.mode = Options.kinds[1][0];
          break;
        case 135:
        case 136:
          SpriteStrip.setRange((short) 0, (short) 8);
          break;
        case 138:
          SpriteStrip.setRange((short) 0, (short) 27);
          GameFlow.level = (byte) Options.values[0][0];
          GameFlow.mode = Options.kinds[1][0];
          break;
        case 139:
          SpriteStrip.setRange((short) 0, (short) 6);
          break;
        default:
          break;
        }
        setMaxFrameTime(10000);
        elapsedTime = 0;
        stateStep = 0;
        SpriteStrip.setProgress((short) 0);
        break applyState;
      case 111:
      case 137:
        switch(state) {
        case 111:
          MenuList.setup(true, (short) -1);
          break;
        case 137:
          MenuList.setup(GameFlow.isHardMode(), GameFlow.rank);
          break;
        default:
          break;
        }
        setSoftKeys((short) 0, (short) 3);
        // Built once: 70x70 arrows centered on menuY, the left at x -15 and the right at
        // screenWidth - 55, plus a 110-high full-width pad. With width 240 and menuY 150 they sit
        // at y 115, the right arrow at x 185.
        if(MenuList.buttons == null) {
          MenuList.buttons = new ButtonGroup();
          int x = screenWidth - 20 - 35;
          int y = MenuList.menuY - 35;
          MenuList.leftButton = new Panel(-15, y, 70, 70, (byte) 2);
          MenuList.buttons.add(MenuList.leftButton);
          MenuList.rightButton = new Panel(x, y, 70, 70, (byte) 5);
          MenuList.buttons.add(MenuList.rightButton);
          int centerTop = MenuList.menuY - 55;
          MenuList.touchPad = new Panel(0, centerTop, screenWidth, 110, (byte) -51);
          MenuList.buttons.add(MenuList.touchPad);
        }
        touchInput.addGroup(MenuList.buttons);
        break applyState;
      case 115:
        // showChoice takes the two states to enter for the two answers, here 116 and 119.
        MessageBox.showChoice(null, (byte) -1, getText(73), (byte) 0, (short) 116, (short) 119);
        setSoftKeys((short) 1, (short) 2);
        break applyState;
      case 118:
        setSoftKeys((short) 1, (short) 3);
        touchInput.addGroup(TextMenu.buttons);
        break applyState;
      case 119:
      case 146:
      case 147:
        GameMenu.showMainMenu();
        // State 147 selects menu item 17; otherwise item 2 when a save exists, else item 1.
        if(state == 147) {
          GameMenu.currentMenu.selectItem((short) 17);
        } else if(hasSaveGame()) {
          GameMenu.currentMenu.selectItem((short) 2);
        } else {
          GameMenu.currentMenu.selectItem((short) 1);
        }
        GameMenu.setTransition((short) 5);
        if(state != 119 && state != 147) {
          break;
        }
        state = 102;
        break;
      case 120:
        MessageBox.showChoice(null, (byte) -1, getText(74), (byte) 0, (short) 138, (short) 135);
        setSoftKeys((short) 1, (short) 2);
        // Dialog states are stored as 108 so update and draw treat them as a generic message box,
        // and the dialog itself carries the states to move to.
        state = 108;
        break applyState;
      case 122:
        MessageBox.showChoice(getText(269), (byte) 1, getText(244), (byte) 0, (short) 125, (short) 102);
        setSoftKeys((short) 1, (short) 2);
        state = 108;
        break applyState;
      case 123:
        GameMenu.showMainMenu();
        touchInput.addGroup(GameMenu.upperBar);
        state = 102;
        break applyState;
      case 127:
        GameMenu.showLanguageMenu();
        touchInput.addGroup(GameMenu.upperBar);
        break applyState;
      case 128:
        MessageBox.showChoice(getText(31), (byte) 1, getText(245), (byte) 0, (short) 129, (short) 102);
        setSoftKeys((short) 1, (short) 2);
        break applyState;
      case 130:
        MessageBox.showChoice(getText(274), (byte) 1, getText(272), (byte) 0, (short) 110, (short) 102);
        setSoftKeys((short) 1, (short) 2);
        break applyState;
      case 131:
        // demo over: unload the level as 135/136 do, both exits lead to the main menu
        for(short step = 0; step < 8; step++) {
          // Only steps 0 to 7 run here; steps 8 and 9, which wait and change state, are never
          // reached in this loop.
          unloadStep(step, state);
        }
        GameMenu.showMainMenu();
        MessageBox.showDialog(getText(275), (byte) 1, getText(273), (byte) 0, (short) 132, (short) 102);
        setSoftKeys((short) 1, (short) 2);
        break applyState;
      case 133:
        MessageBox.showDialog(getText(45), (byte) 1, getText(46), (byte) 0, (short) 118, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        break applyState;
      case 134:
        MessageBox.showDialog(getText(47), (byte) 1, getText(48), (byte) 0, (short) 118, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        break applyState;
      case 144: {
        short previous = gameState;
        // The second answer returns to whatever state was active when the confirmation opened.
        MessageBox.showChoice(getText(22), (byte) 1, getText(72), (byte) 0, (short) 135, previous);
        setSoftKeys((short) 1, (short) 2);
        state = 108;
        break applyState;
      }
      case 145:
        // Any mode other than the three named ones goes either to a confirm dialog, when the mode
        // is 0, or straight to the text menu 118.
        if(GameFlow.mode != Options.modeNovice && GameFlow.mode != Options.modeExpert && GameFlow.mode != Options.modeMaster) {
          if(GameFlow.mode == 0) {
            MessageBox.showConfirm(getText(25), (byte) 1, getText(50), (byte) 0, (short) 134, (short) -1);
            TextMenu.setup();
            setSoftKeys((short) 1, (short) 0);
            state = 108;
            break applyState;
          }
          TextMenu.setup();
          setState((short) 118);
          break applyState;
        }
        MessageBox.showConfirm(getText(24), (byte) 1, getText(49), (byte) 0, (short) 133, (short) -1);
        TextMenu.setup();
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      case 148:
      case 149: {
        int textId = 0;
        switch(state) {
        case 148:
          textId = 27;
          break;
        case 149:
          textId = 28;
          break;
        default:
          break;
        }
        StringBuffer buffer;
        // {LEVEL} becomes text 27 for state 148 or text 28 for state 149.
        WrappedText.replaceAll(buffer = new StringBuffer(getText(301)), "{LEVEL}", getText(textId));
        MessageBox.showDialog(getText(302), (byte) 1, buffer.toString(), (byte) 0, (short) 147, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      }
      case 150: {
        short previous = gameState;
        MessageBox.showDialog(getText(16), (byte) 1,
            new StringBuffer().append(replaceKeys(instance.getText(6))).append("\n\n").append(replaceKeys(getText(5)))
            .toString(), (byte) 0, (short) -1, previous);
        setSoftKeys((short) 0, (short) 3);
        state = 108;
        break applyState;
      }
      case 151: {
        short previous = gameState;
        MessageBox.showDialog(getText(17), (byte) 1, getText(7), (byte) 0, (short) -1, previous);
        setSoftKeys((short) 0, (short) 3);
        state = 108;
        break applyState;
      }
      case 152: {
        short previous = gameState;
        StringBuffer aboutText;
        // {VERSION} comes from the MIDlet-Version property and {CVSTAG} from the fixed tag string.
        WrappedText.replaceAll(aboutText = new StringBuffer(getText(8)), "{VERSION}", getMidlet().getAppProperty("MIDlet-Version"));
        WrappedText.replaceAll(aboutText, "{CVSTAG}", "$Name: TWENTY12_20090922-1117_J $");
        MessageBox.showDialog(getText(14), (byte) 1, aboutText.toString(), (byte) 0, (short) -1, previous);
        setSoftKeys((short) 0, (short) 3);
        state = 108;
        break applyState;
      }
      case 153:
        MessageBox.showChoice(getText(30), (byte) 1, getText(243), (byte) 0, (short) 121, (short) 123);
        setSoftKeys((short) 1, (short) 2);
        state = 108;
        break applyState;
      case 155:
        MessageBox.showDialog(getText(258), (byte) 1, getText(259), (byte) 0, (short) 114, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      case 156:
        MessageBox.showDialog(getText(260), (byte) 1, getText(261), (byte) 0, (short) 114, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      case 157:
        MessageBox.showDialog(getText(291), (byte) 1, getText(290), (byte) 0, (short) 102, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      case 158: {
        short previous = gameState;
        MessageBox.showChoice(getText(18), (byte) 1, getText(71), (byte) 0, (short) 113, previous);
        setSoftKeys((short) 1, (short) 2);
        state = 108;
        break applyState;
      }
      case 159: {
        int textId;
        // The message text is 67 when GameFlow.phase is 3, otherwise 69.
        if(GameFlow.phase == 3) {
          textId = 67;
        } else {
          textId = 69;
        }
        MessageBox.showConfirm(getText(64), (byte) 1, getText(textId), (byte) 0, (short) 109, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      }
      case 160: {
        int textId;
        if(GameFlow.isHardMode()) {
          textId = 67;
        } else {
          textId = 69;
        }
        MessageBox.showConfirm(getText(65), (byte) 1, getText(textId), (byte) 0, (short) 120, (short) -1);
        setSoftKeys((short) 1, (short) 0);
        state = 108;
        break applyState;
      }
      default:
        break applyState;
      }
      // states that return to the main menu
      playMusic(0);
      if(state == 146) {
        state = 102;
        GameMenu.showMenu(false);
      } else {
        GameMenu.showMenu(true);
      }
      touchInput.addGroup(GameMenu.upperBar);
    }
    // The only place in the class that stores a new state apart from sizeChanged, so gameState
    // still holds the old state while a case runs.
    gameState = state;
  }
  /**
   * Gives package code access to the private setState.
   */
  final void changeState(short state) {
    setState(state);
  }
  public final void draw(Graphics graphics) {
    switch(gameState) {
    case 101:
      // The full background and logo are painted only at step 0 or on a full redraw; other frames
      // repaint just the bar. The logo is centered in the area above the bar row: screen height
      // 320 with unitHeight 64 gives y 128.
      if(stateStep == 0 || isFullRedraw()) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bootLogo, centerX, screenHeight - unitHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      }
      SpriteStrip.draw(graphics, loadingBarX, loadingBarY);
      break;
    case 102:
    case 127:
      GameMenu.drawTitle(graphics);
      if(demoEnabled) {
        setFont(fontFor((byte) 2));
        graphics.setColor(textColor((byte) 2));
        drawText(graphics, getText(275), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
      }
      GameMenu.drawMenuBar(graphics, GameMenu.menuY);
      drawSoftKeys(graphics);
      break;
    case 103:
      GameFlow.paint(graphics);
      break;
    case 108:
    case 128:
    case 130:
    case 131:
    case 133:
    case 134:
    case 145:
      clearScreen(graphics);
      MessageBox.draw(graphics);
      drawSoftKeys(graphics);
      break;
    // The results screen adds one row per nonzero total, puts 1.5 rows before score and level
    // score and 1.25 before the total, and inserts a pressure bonus row in hard mode. The clip is
    // saved before the rows and restored after them.
    case 109: {
      clearScreen(graphics);
      instance.setFont(fontFor((byte) 1));
      graphics.setColor(textColor((byte) 1));
      instance.drawText(graphics, HudText.levelText, centerX, HudText.titleY, Graphics.HCENTER | Graphics.TOP);
      instance.setFont(fontFor((byte) 0));
      graphics.setColor(textColor((byte) 0));
      instance.drawText(graphics, instance.getText(Constants.modeNames[GameFlow.mode]), centerX, HudText.modeY, Graphics.HCENTER | Graphics.TOP);
      short rowY = HudText.rowsY;
      GameMenu.savedClip[0] = graphics.getClipX();
      GameMenu.savedClip[1] = graphics.getClipY();
      GameMenu.savedClip[2] = graphics.getClipWidth();
      GameMenu.savedClip[3] = graphics.getClipHeight();
      if(ScoreTracker.gemsTotal > 0) {
        rowY += HudText.rowHeight;
        HudText.drawRow(graphics, "\u2190", HudText.gemsText, rowY);
      }
      if(ScoreTracker.crystalsTotal > 0) {
        rowY += HudText.rowHeight;
        HudText.drawRow(graphics, instance.getText(280), HudText.crystalsText, rowY);
      }
      if(ScoreTracker.chestsTotal > 0) {
        rowY += HudText.rowHeight;
        HudText.drawRow(graphics, instance.getText(262), HudText.chestsText, rowY);
      }
      if(ScoreTracker.totemsTotal > 0) {
        rowY += HudText.rowHeight;
        HudText.drawRow(graphics, instance.getText(263), HudText.totemsText, rowY);
      }
      if(ScoreTracker.relicsFound > 0) {
        rowY += HudText.rowHeight;
        HudText.drawRow(graphics, instance.getText(241), HudText.relicsText, rowY);
      }
      rowY += HudText.rowHeight + (HudText.rowHeight >> 1);
      HudText.drawRow(graphics, HudText.scoreLabel, HudText.scoreText, rowY);
      if(GameFlow.isHardMode()) {
        rowY += HudText.rowHeight;
        HudText.drawRow(graphics, HudText.pressureBonusLabel, HudText.pressureBonusText, rowY);
      }
      rowY += HudText.rowHeight;
      HudText.drawRow(graphics, HudText.timeBonusLabel, HudText.timeBonusText, rowY);
      rowY += HudText.rowHeight + (HudText.rowHeight >> 1);
      HudText.drawRow(graphics, HudText.levelScoreLabel, HudText.levelScoreText, rowY);
      rowY += HudText.rowHeight + (HudText.rowHeight >> 2);
      HudText.drawRow(graphics, HudText.totalLabel, HudText.totalText, rowY);
      graphics.setClip(GameMenu.savedClip[0], GameMenu.savedClip[1], GameMenu.savedClip[2], GameMenu.savedClip[3]);
      drawSoftKeys(graphics);
      break;
    }
    case 110:
    case 138:
      // Mode and level names are drawn once per loading state, unless a full redraw is requested.
      if(stateStep == 0 || isFullRedraw()) {
        clearScreen(graphics);
        setFont(fontFor((byte) 0));
        graphics.setColor(textColor((byte) 0));
        drawText(graphics, getText(Constants.modeNames[GameFlow.mode]), centerX, modeNameY, Graphics.HCENTER | Graphics.TOP);
        setFont(fontFor((byte) 1));
        graphics.setColor(textColor((byte) 1));
        drawText(graphics, getText(Constants.levelNames[GameFlow.level]), centerX, levelNameY, Graphics.HCENTER | Graphics.TOP);
      }
      SpriteStrip.draw(graphics, loadingBarX, loadingBarY);
      break;
    case 111:
    case 137:
      MenuList.drawList(graphics);
      drawSoftKeys(graphics);
      break;
    case 114:
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      splashAnim.draw(graphics, centerX, centerY, 0);
      break;
    case 115:
    case 116:
      clearScreen(graphics);
      drawSoftKeys(graphics);
      MessageBox.draw(graphics);
      break;
    case 118:
      TextMenu.draw(graphics);
      drawSoftKeys(graphics);
      break;
    case 135:
    case 136:
    case 139:
      if(stateStep == 0 || isFullRedraw()) {
        clearScreen(graphics);
        setFont(fontFor((byte) 1));
        graphics.setColor(textColor((byte) 1));
        // The label sits one and a half menu lines above the bar.
        drawText(graphics, getText(300), centerX, loadingBarY - (3 * GameMenu.lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
      }
      SpriteStrip.draw(graphics, loadingBarX, loadingBarY);
      break;
    case 161:
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.drawImage(splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
      break;
    case 162:
      // shown while the device is rotated, in the selected language
      if(resized) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Each language index picks one fixed message; with no language chosen all three are
        // stacked at y 30, 40 and 50.
        if(Options.values[5][0] == 0) {
          graphics.setColor(0xffffff);
          graphics.drawString("Turn the device to restart", 20, 40, 0);
        }
        if(Options.values[5][0] == 1) {
          graphics.setColor(0xffffff);
          graphics.drawString("Vire su celular para reiniciar.", 20, 40, 0);
        }
        if(Options.values[5][0] == 2) {
          graphics.setColor(0xffffff);
          graphics.drawString("Vire o celular para reiniciar.", 20, 40, 0);
        }
        if(Options.values[5][0] == Options.emptyValue) {
          graphics.setColor(0xffffff);
          graphics.drawString("Turn the device to restart", 20, 30, 0);
          graphics.drawString("Vire su celular para reiniciar.", 20, 40, 0);
          graphics.drawString("Vire o celular para reiniciar.", 20, 50, 0);
        }
      }
      break;
    default:
      break;
    }
  }
  /**
   * The soft-key group is removed and re-added, so it is registered once even when the keys are
   * unchanged. A change resets the canvas and picks sprites from softKeyFrame: left indices 1 to 4
   * map to sprites 2, 4, 0 and 6, right indices to 3, 5, 1 and 7, and any other index keeps the
   * previous sprite.
   */
  public static void setSoftKeys(short leftIndex, short rightIndex) {
    touchInput.removeGroup(softKeyGroup);
    touchInput.addGroup(softKeyGroup);
    if(leftSoftKey == leftIndex && rightSoftKey == rightIndex) {
      return;
    }
    instance.resetCanvas();
    leftSoftKey = leftIndex;
    rightSoftKey = rightIndex;
    switch(leftSoftKey) {
    case 1:
      leftSoftKeySprite = softKeyFrame.get(2);
      break;
    case 2:
      leftSoftKeySprite = softKeyFrame.get(4);
      break;
    case 3:
      leftSoftKeySprite = softKeyFrame.get(0);
      break;
    case 4:
      leftSoftKeySprite = softKeyFrame.get(6);
      break;
    default:
      break;
    }
    switch(rightSoftKey) {
    case 1:
      rightSoftKeySprite = softKeyFrame.get(3);
      break;
    case 2:
      rightSoftKeySprite = softKeyFrame.get(5);
      break;
    case 3:
      rightSoftKeySprite = softKeyFrame.get(1);
      break;
    case 4:
      rightSoftKeySprite = softKeyFrame.get(7);
      break;
    default:
      break;
    }
  }
  /**
   * The left key is anchored at the bottom-left corner and the right key at the bottom-right.
   */
  public static void drawSoftKeys(Graphics graphics) {
    if(leftSoftKey != 0) {
      leftSoftKeySprite.draw(graphics, 0, screenHeight, 0);
    }
    if(rightSoftKey != 0) {
      rightSoftKeySprite.draw(graphics, screenWidth, screenHeight, 0);
    }
  }
  /**
   * Steps 0 to 5 release level resources, step 6 loads the menu sounds and step 7 reloads menu
   * resources before unloading the pack. Step 8 repeats through stateStep until elapsedTime
   * reaches 2000, and step 9 restores the frame-time cap and enters nextState.
   */
  private void unloadStep(short step, short nextState) {
    switch(step) {
    case 0:
      WorldMap.reset();
      return;
    case 1:
      MenuData.release();
      return;
    case 2:
      GameFlow.clearLevel();
      return;
    case 3:
      ScrollMenu.unloadTileSheet();
      return;
    case 4:
      SlotScreen.unloadFont();
      return;
    case 5:
      Dialog.reset();
      return;
    case 6:
      loadSounds(true);
      return;
    case 7:
      GameMenu.loadResources();
      ResourcePack.unload();
      return;
    case 8:
      if(elapsedTime < 2000) {
        stateStep--;
        return;
      }
      break;
    case 9:
      setMaxFrameTime(250);
      setState(nextState);
      break;
    default:
      break;
    }
  }
  /**
   * A save exists whenever row 0 holds a level rather than emptyValue.
   */
  public static boolean hasSaveGame() {
    return Options.values[0][0] != Options.emptyValue;
  }
  /**
   * Clears the selected track, then loads slot 0 for the menu or slots 1 to 6 otherwise.
   */
  public static void loadSounds(boolean forMenu) {
    soundPlayer.setCurrent(-1);
    if(forMenu) {
      soundPlayer.setTrack(0, 7171, 1, 0);
      return;
    }
    soundPlayer.setTrack(1, 7173, 1, 0);
    soundPlayer.setTrack(2, 7170, 1, 0);
    soundPlayer.setTrack(5, 7168, 1, 0);
    soundPlayer.setTrack(3, 7172, 1, 0);
    soundPlayer.setTrack(4, 7169, 1, 0);
    soundPlayer.setTrack(6, 7174, 1, 0);
  }
  /**
   * Reapplies currentTrack after toggling, so turning sound back on resumes the last requested
   * music.
   */
  public static void toggleSound() {
    soundOn = !soundOn;
    soundPlayer.setEnabled(soundOn);
    playMusic(currentTrack);
  }
  /**
   * The track is stored even when nothing plays, so a later toggle or resume can use it. Playback
   * needs sound on and no paused game in state 103. A loaded track replaces the queued one only
   * with at least the queued one's priority, and replaces one already started only with at least
   * the playing one's priority; for example a track of priority 1 never replaces a queued track of
   * priority 2.
   */
  public static void playMusic(int track) {
    currentTrack = track;
    if(track == -1) {
      return;
    }
    if(soundOn && (!GameFlow.paused || gameState != 103)) {
      soundPlayer.stop();
      if(!soundPlayer.isActive(track)) {
        SoundManager player = soundPlayer;
        // only replace the queued track with one of at least equal priority
        if(player.isEnabled() && player.hasTrack(track) && (player.current < 0 || player.priorities[player.current] <= player.priorities[track])) {
          Player active = player.player;
          if(player.playing < 0 || active == null || active.getState() != Player.STARTED || player.priorities[track] >= player.priorities[player.playing]) {
            player.setCurrent(track);
          }
        }
      }
    }
  }
  public static void stopMusic() {
    soundPlayer.stop();
  }
  /**
   * With a save present outside demo mode, the overwrite choice 122 comes first, leading to 125 or
   * back to 102.
   */
  public final void chooseStart() {
    int state;
    if(!demoEnabled && hasSaveGame()) {
      state = 122;
    } else {
      state = 125;
    }
    setState((short) state);
  }
  /**
   * Writes default options immediately; a failed write sets saveFailed, which boot steps 19 and 20
   * report.
   */
  private void resetData() {
    Options.reset(expectedHeader);
    Options.values[1][0] = 0;
    Options.kinds[0][0] = Options.modeNovice;
    Options.values[6][0] = 0;
    saveData();
  }
  /**
   * Only changes memory; nothing is written until saveData runs.
   */
  public static void clearSaveGame() {
    Options.values[0][0] = Options.emptyValue;
    Options.values[1][0] = 0;
    Options.kinds[1][0] = Options.emptyValue;
  }
  public final void saveData() {
    if(!writeSaveData(0, Options.save())) {
      saveFailed = true;
    }
  }
  public static void clearScreen(Graphics graphics) {
    graphics.setColor(1054753);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
  }
  /**
   * Scales by value/total in 7-bit fixed point, with the ratio clamped to 0..128. For value 30,
   * total 120 and scale 200: 3840 / 120 = 32, and 200 * 32 >> 7 = 50. A total of 0 gives the full
   * scale for a positive value and 0 otherwise.
   */
  public static int scaleValue(int value, int scale, int total) {
    int result;
    if(total == 0) {
      if(value <= 0) {
        result = 0;
      } else {
        result = scale;
      }
    } else {
      if((result = Math.min(128, (value << 7) / total)) < 0) {
        result = 0;
      }
      result = scale * result >> 7;
    }
    return result;
  }
  /**
   * Modes 2 and 3 load tile or object groups. Under modes 4 and 5, subMode 4 keeps the first
   * nonzero room tile size, and subMode 5 loads the tile sheet once and keeps the first world cell
   * size with its halves and squares, for example width 16 giving halfCellWidth 8 and a square of
   * 64.
   */
  public final void setTileset(int index, int resId, int width, int height) {
    switch(MapData.mode) {
    case 2:
      Constants.loadTileGroup(index);
      return;
    case 3:
      Constants.loadObjectGroup(index);
      return;
    case 4:
    case 5:
      switch(MapData.subMode) {
      case 4:
        if(MapData.tileWidth != 0 && MapData.tileHeight != 0) {
          return;
        }
        MapData.tileWidth = (byte) width;
        MapData.tileHeight = (byte) height;
        return;
      case 5:
        if(ScrollMenu.tileSheet == null) {
          ScrollMenu.tileSheet = ResourcePack.loadImage(resId);
        }
        if(WorldMap.cellWidth != 0 && WorldMap.cellHeight != 0) {
          return;
        }
        WorldMap.cellWidth = width;
        WorldMap.halfCellWidthSq = (WorldMap.halfCellWidth = width >> 1) * WorldMap.halfCellWidth;
        WorldMap.cellHeight = height;
        WorldMap.halfCellHeightSq = (WorldMap.halfCellHeight = height >> 1) * WorldMap.halfCellHeight;
        return;
      default:
        return;
      }
    default:
      break;
    }
  }
  public final void setGroupSize(int kind, int count) {
    switch(MapData.mode) {
    case 2:
      switch(kind) {
      case 1:
        // The received count is reduced by one before it is passed on; kind and mode must match
        // for anything to happen.
        Constants.setTileGroupSize(count - 1);
        break;
      default:
        break;
      }
      return;
    case 3:
      switch(kind) {
      case 2:
        Constants.setObjectGroupSize(count - 1);
        return;
      default:
        return;
      }
    default:
      break;
    }
  }
  public final void setLayerSize(int width, int height) {
    switch(MapData.mode) {
    // Mode 4 first sets a single-room layout and then falls through to the same subMode handling
    // as mode 5.
    case 4:
      MapData.columns = 1;
      MapData.rows = 1;
      MapData.count = 1;
      MapData.tiles = new byte[1];
      WorldMap.gemCounts = new byte[MapData.count * 3];
      WorldMap.lockedChestCells = new int[MapData.count * 3];
    case 5:
      switch(MapData.subMode) {
      case 4:
        // Room grid: each room gets three gem slots and three chest slots, so a 3x2 grid has count
        // 6 and 18 entries. Bonus cells start at -1 and hidden flags at false.
        MapData.columns = (byte) width;
        MapData.rows = (byte) height;
        MapData.tiles = new byte[MapData.count = (byte)(width * height)];
        WorldMap.gemCounts = new byte[MapData.count * 3];
        WorldMap.lockedChestCells = new int[MapData.count * 3];
        WorldMap.roomVisited = new boolean[MapData.count];
        WorldMap.roomTimeBonus = new int[MapData.count];
        WorldMap.roomHasHidden = new boolean[MapData.count];
        WorldMap.roomBonusCells = new int[MapData.count];
        for(int room = 0; room < WorldMap.roomVisited.length; room++) {
          WorldMap.roomHasHidden[room] = false;
          WorldMap.roomBonusCells[room] = -1;
        }
        return;
      case 5:
        // Runs only for the first layer. World size is room size times room grid, so 10x8 rooms in
        // a 3x2 grid give 30x16 = 480 cells. Cell state -5 marks a cell nothing has claimed, and
        // applyMapCell checks for it before placing anything.
        if(!WorldMap.loaded) {
          MapData.roomWidth = (byte) width;
          MapData.roomHeight = (byte) height;
          WorldMap.columns = width * MapData.columns;
          WorldMap.rows = height * MapData.rows;
          int size = WorldMap.cellCount = WorldMap.columns * WorldMap.rows;
          WorldMap.loaded = true;
          WorldMap.tiles = new short[size];
          WorldMap.objectData = new short[size];
          WorldMap.objectCount = 0;
          WorldMap.objectTypes = new byte[size];
          WorldMap.objectStates = new byte[size];
          WorldMap.actions = new byte[size];
          WorldMap.cellStates = new short[size];
          WorldMap.blocked = new boolean[size];
          for(int cell = 0; cell < WorldMap.cellStates.length; cell++) {
            WorldMap.objectTypes[cell] = -2;
            WorldMap.objectStates[cell] = 0;
            WorldMap.actions[cell] = -2;
            WorldMap.cellStates[cell] = -5;
            WorldMap.blocked[cell] = false;
          }
          WorldMap.goalNoteReady = true;
          // Note flags come from option row 4 bits, and the hard and normal variants of the alert
          // use bits 13 and 14.
          WorldMap.orbNoteShown = Options.isSet(4, 1);
          WorldMap.hourglassNoteShown = Options.isSet(4, 7);
          WorldMap.relicNoteShown = Options.isSet(4, 2);
          WorldMap.lockedChestNoteShown = Options.isSet(4, 4);
          WorldMap.totemNoteShown = Options.isSet(4, 5);
          WorldMap.wellNoteShown = Options.isSet(4, 8);
          WorldMap.blastNoteShown = Options.isSet(4, 0);
          WorldMap.sparkNoteShown = Options.isSet(4, 9);
          WorldMap.roomTimeNoteShown = Options.isSet(4, 12);
          WorldMap.tooWeakNoteShown = Options.isSet(4, 10);
          WorldMap.canBreakNoteShown = Options.isSet(4, 11);
          WorldMap.blastCostNoteShown = Options.isSet(4, 15);
          ScoreTracker.alertSent = GameFlow.isHardMode() ? Options.isSet(4, 13) : Options.isSet(4, 14);
          WorldMap.breakTimer = 0;
          WorldMap.mapPixelWidth = WorldMap.columns * WorldMap.cellWidth;
          WorldMap.mapPixelHeight = WorldMap.rows * WorldMap.cellHeight;
        }
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }
  /**
   * In the room grid the value is stored minus one. In the world map it lands at the world index
   * of cell (x, y) inside the room at MapData.roomX and roomY.
   */
  public final void writeCell(int x, int y, int value) {
    switch(MapData.mode) {
    case 4:
    case 5:
      switch(MapData.subMode) {
      case 4:
        MapData.tiles[MapData.toIndex(x, y, MapData.columns)] = (byte)(value - 1);
        return;
      case 5: {
        int cellIndex = MapData.toWorldIndex((byte) x, (byte) y, MapData.roomX, MapData.roomY);
        WorldMap.tiles[cellIndex] = (short) value;
        return;
      }
      default:
        return;
      }
    default:
      break;
    }
  }
  /**
   * x and y are pixel positions, turned into cells with the current tile or cell size. Extra
   * fields are read with readBits and readFlag, in the order each type expects.
   */
  public final void applyMapCell(int type, int x, int y) {
    mapMode:
    switch(MapData.mode) {
    case 4:
    case 5:
      switch(MapData.subMode) {
      case 4:
        switch(type) {
        case 5: {
          byte id = (byte) readBits(3);
          MapData.goalSpot[0] = (byte) MapData.toIndex(MapData.toCell(x, MapData.tileWidth), MapData.toCell(y, MapData.tileHeight), MapData.columns);
          MapData.goalSpot[1] = id;
          break mapMode;
        }
        // Case 9 falls through into case 6, so the spawn spot also becomes a marker; markers past
        // the array's length are dropped.
        case 9: {
          byte id = (byte) readBits(3);
          MapData.spawnSpot[0] = (byte) MapData.toIndex(MapData.toCell(x, MapData.tileWidth), MapData.toCell(y, MapData.tileHeight), MapData.columns);
          MapData.spawnSpot[1] = id;
        }
        // the spawn spot is recorded as a marker as well
        case 6:
          if(MapData.markerCount < MapData.markers.length) {
            MapData.markers[MapData.markerCount] = (byte) MapData.toIndex(MapData.toCell(x, MapData.tileWidth), MapData.toCell(y, MapData.tileHeight), MapData.columns);
            MapData.markerCount++;
          }
          break;
        default:
          break;
        }
        return;
      case 5: {
        // Converts the pixel position to a cell within the current room, then to a world index;
        // room is that room's index in the room grid.
        byte cx = (byte) MapData.toCell(x, WorldMap.cellWidth);
        byte cy = (byte) MapData.toCell(y, WorldMap.cellHeight);
        short cellIndex = (short) MapData.toWorldIndex(cx, cy, MapData.roomX, MapData.roomY);
        byte room = (byte) MapData.toIndex(MapData.roomX, MapData.roomY, MapData.columns);
        switch(type) {
        case 0: {
          // Four 8-bit lengths and a flag. Up and left mark cells beyond the origin, while down
          // and right start at the origin: up 2 blocks cy-1 and cy-2, down 2 blocks cy and cy+1.
          int up = readBits(8);
          int down = readBits(8);
          int left = readBits(8);
          int right = readBits(8);
          readFlag();
          for(byte step = 1; step < up + 1; step++) {
            WorldMap.blocked[MapData.toWorldIndex(cx, (byte)(cy - step), MapData.roomX, MapData.roomY)] = true;
          }
          for(byte step = 0; step < down; step++) {
            WorldMap.blocked[MapData.toWorldIndex(cx, (byte)(cy + step), MapData.roomX, MapData.roomY)] = true;
          }
          for(byte step = 1; step < left + 1; step++) {
            WorldMap.blocked[MapData.toWorldIndex((byte)(cx - step), cy, MapData.roomX, MapData.roomY)] = true;
          }
          for(byte step = 0; step < right; step++) {
            WorldMap.blocked[MapData.toWorldIndex((byte)(cx + step), cy, MapData.roomX, MapData.roomY)] = true;
          }
          return;
        }
        case 3: {
          // The kind is reduced modulo 21. The origin cell gets state -2, and the rest of the
          // footprint gets -3 with the same type; a 2x2 object at index i covers i+1, i+columns
          // and i+columns+1.
          byte kind = (byte)(readBits(5) % 21);
          if(WorldMap.cellStates[cellIndex] == -5) {
            WorldMap.cellStates[cellIndex] = -2;
            WorldMap.objectTypes[cellIndex] = kind;
            WorldMap.objectData[cellIndex] = Constants.objectFrames[WorldMap.objectTypes[cellIndex]];
            MapData.objectScoreTotal += Constants.objectScores[kind];
            // mark the other cells covered by the object
            for(int dy = 0; dy < Constants.objectSizes[(WorldMap.objectTypes[cellIndex] << 1) + 1]; dy++) {
              for(int dx = 0; dx < Constants.objectSizes[WorldMap.objectTypes[cellIndex] << 1]; dx++) {
                if(dy > 0 || dx > 0) {
                  int covered = cellIndex + (dx + dy * WorldMap.columns);
                  if(WorldMap.cellStates[covered] == -5) {
                    WorldMap.cellStates[covered] = -3;
                    WorldMap.objectTypes[covered] = WorldMap.objectTypes[cellIndex];
                  }
                }
              }
            }
            WorldMap.objectCount++;
            return;
          }
          break;
        }
        case 5: {
          int id = readBits(3);
          if(GameFlow.isHardMode()) {
            // In hard mode the goal cell gets action 25, surrounded by 31, 29 and 32 on the row
            // above, 27 and 28 at its sides and 33, 30 and 34 on the row below, each written only
            // while its index stays inside the array.
            if(room == MapData.goalSpot[0] && id == MapData.goalSpot[1]) {
              WorldMap.actions[cellIndex] = 25;
              int above;
              if((above = cellIndex - WorldMap.columns - 1) >= 0) {
                WorldMap.actions[above++] = 31;
                WorldMap.actions[above++] = 29;
                WorldMap.actions[above] = 32;
              }
              int leftCell;
              if((leftCell = cellIndex - 1) >= 0) {
                WorldMap.actions[leftCell] = 27;
              }
              int rightCell;
              if((rightCell = cellIndex + 1) < WorldMap.actions.length) {
                WorldMap.actions[rightCell] = 28;
              }
              int below;
              if((below = cellIndex + WorldMap.columns - 1) < WorldMap.actions.length) {
                WorldMap.actions[below++] = 33;
              }
              if(below < WorldMap.actions.length) {
                WorldMap.actions[below++] = 30;
              }
              if(below < WorldMap.actions.length) {
                WorldMap.actions[below] = 34;
              }
            }
            if(WorldMap.cellStates[cellIndex] == -5 && WorldMap.actions[cellIndex] != -2) {
              return;
            }
          }
          break;
        }
        case 6:
          // A hidden relic is placed only when the level has one and the cell is still free; it
          // counts toward relicsTotal.
          if(MapData.hasHidden && WorldMap.cellStates[cellIndex] == -5) {
            WorldMap.actions[cellIndex] = MapData.hiddenAction;
            WorldMap.objectData[cellIndex] = (short) MapData.hiddenLoreIndex;
            WorldMap.cellStates[cellIndex] = -4;
            WorldMap.roomHasHidden[room] = true;
            ScoreTracker.relicsTotal++;
            WorldMap.objectCount++;
          }
          break;
        case 7: {
          byte action = (byte) readBits(5);
          byte id = (byte) readBits(3);
          boolean hardFlag = readFlag();
          boolean normalFlag = readFlag();
          // Skipped at the spawn or goal spot, on a claimed cell, or when the flag for the current
          // difficulty is unset: hard mode needs hardFlag, otherwise normalFlag.
          if(room == MapData.spawnSpot[0] && id == MapData.spawnSpot[1] || room == MapData.goalSpot[0] && id == MapData.goalSpot[1]
              || (!GameFlow.isHardMode() || !hardFlag) && (GameFlow.isHardMode() || !normalFlag) || WorldMap.cellStates[cellIndex] != -5) {
            break;
          }
          // Novice allows only novice actions whose minimum level has been reached, and expert
          // excludes master actions; a disallowed action becomes action 4.
          if(GameFlow.mode == Options.modeNovice && (TurnExecutor.actionTypes[action] != Options.modeNovice || TurnExecutor.actionMinLevels[action] > GameFlow.level)
              || GameFlow.mode == Options.modeExpert && TurnExecutor.actionTypes[action] == Options.modeMaster) {
            action = 4;
          } else {
            short slot = 0;
            switch(action) {
            // Gem slots: action 5 uses slot 0, 6 slot 1, and 7 falls through to reach slot 2.
            // objectData keeps room*3 + slot, so action 7 in room 2 stores 8.
            case 5:
              WorldMap.gemCounts[room * 3 + slot]++;
              WorldMap.objectData[cellIndex] = (short)(room * 3 + slot);
              break;
            case 7:
              slot = 1;
            case 6:
              slot++;
              WorldMap.gemCounts[room * 3 + slot]++;
              WorldMap.objectData[cellIndex] = (short)(room * 3 + slot);
              break;
            // Chest variants are normalised to actions 12, 13 and 14, each recording its cell in
            // the room's chest slot.
            case 9:
            case 12:
              WorldMap.lockedChestCells[room * 3] = cellIndex;
              WorldMap.objectData[cellIndex] = (short)(room * 3);
              action = 12;
              break;
            case 10:
            case 13:
              WorldMap.lockedChestCells[room * 3 + 1] = cellIndex;
              WorldMap.objectData[cellIndex] = (short)(room * 3 + 1);
              action = 13;
              break;
            case 11:
            case 14:
              WorldMap.lockedChestCells[room * 3 + 2] = cellIndex;
              WorldMap.objectData[cellIndex] = (short)(room * 3 + 2);
              action = 14;
              break;
            case 15:
              WorldMap.objectData[cellIndex] = 1000;
              break;
            default:
              break;
            }
          }
          WorldMap.cellStates[cellIndex] = -4;
          WorldMap.objectCount++;
          // The final action's category decides which total grows, and ScoreTracker then reads
          // those totals for the results rows.
          switch(TurnExecutor.categories[action]) {
          case 1:
            ScoreTracker.gemsTotal++;
            break;
          case 2:
            ScoreTracker.crystalsTotal++;
            break;
          case 3:
            ScoreTracker.chestsTotal++;
            break;
          case 4:
            ScoreTracker.totemsTotal++;
            break;
          default:
            break;
          }
          WorldMap.actions[cellIndex] = action;
          return;
        }
        case 9: {
          int id = readBits(3);
          if(room == MapData.spawnSpot[0] && id == MapData.spawnSpot[1]) {
            // The spawn is the pixel center of the cell: index 45 with 30 columns and 16x16 cells
            // gives x 15*16+8 = 248 and y 1*16+8 = 24.
            MapCursor.spawnX = cellIndex % WorldMap.columns * WorldMap.cellWidth + WorldMap.halfCellWidth;
            MapCursor.spawnY = cellIndex / WorldMap.columns * WorldMap.cellHeight + WorldMap.halfCellHeight;
            return;
          }
          break;
        }
        default:
          break;
        }
        break;
      }
      default:
        break;
      }
      break;
    default:
      break;
    }
  }
  /**
   * Fills key placeholders with fixed keypad labels for the help text.
   */
  private static String replaceKeys(String text) {
    StringBuffer buffer;
    WrappedText.replaceAll(buffer = new StringBuffer(text), "{KEY_LEFT}", "4");
    WrappedText.replaceAll(buffer, "{KEY_RIGHT}", "6");
    WrappedText.replaceAll(buffer, "{KEY_UP}", "2");
    WrappedText.replaceAll(buffer, "{KEY_DOWN}", "8");
    WrappedText.replaceAll(buffer, "{KEY_OK}", "Center key or 5");
    return new String(buffer);
  }
  /**
   * Restarts the player's current animation from frame 0 at time 0.
   */
  public static void resetAnim(AnimPlayer player) {
    player.setFrame(0);
    player.setTime(0);
    player.setAnimation(player.index);
  }
  /**
   * Loops an animation: once no time is left it restarts instead of advancing.
   */
  public static void updateAnim(AnimPlayer player, int step) {
    if(player.timeLeft() == 0) {
      resetAnim(player);
      return;
    }
    player.update(step);
  }
  /**
   * Ids are checked one by one and unknown ids do nothing; id 7 sets sound mode 0 instead of
   * glyphs, and id 6 is only handled after fontFor maps it to 0.
   */
  public final void setFont(byte fontId) {
    if(fontId == 5) {
      setGlyphs(GameMenu.subtitleFont);
    }
    if(fontId == 4) {
      setGlyphs(SlotScreen.font);
    }
    if(fontId == 1) {
      setGlyphs(GameMenu.menuFont);
    }
    if(fontId == 2) {
      setGlyphs(GameMenu.greyFont);
    }
    if(fontId == 3) {
      setGlyphs(GameFlow.hudFont);
    }
    if(fontId == 0) {
      setGlyphs(textFont);
    }
    if(fontId == 7) {
      setSoundMode(0);
    }
  }
  public static byte fontFor(byte fontId) {
    if(fontId == 6) {
      fontId = 0;
    }
    return fontId;
  }
  /**
   * Id 2 has its own color and every other id shares one color.
   */
  public static int textColor(byte fontId) {
    int color;
    if(fontId == 2) {
      color = 10329501;
    } else {
      color = 16777215;
    }
    return color;
  }
}
