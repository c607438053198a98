/*
 * Drives one level of the game from loading through to its result screen. The staged loaders
 * loadLevelStep and startPlayStep each do one numbered step per call, move GameCanvas2.stateStep
 * back when a step must repeat, and end by switching the canvas state. During play, handleInput
 * and tick send work to the pause menu, an active Dialog, or the cursor, actors and world, while
 * paint draws the world with shake and flash effects under the HUD. All state is static and
 * shared. Once outcome is set, tick keeps calling advanceResults, whose phase steps update
 * progress, scores and mode unlocks in Options.
 */
import javax.microedition.lcdui.Graphics;

public final class GameFlow {
       static short viewWidth;
       static short viewHeight;
       static short centerX;
       static short centerY;
       static short topBarHeight;
       static short tilesX;
       static short tilesY;
       static Sprite2[] hudFont;
       static short busyFlag;
       /**
        * 0 while the level is undecided; tick passes outcome == 1 to advanceResults as a win and
        * any other non-zero value as a loss, and the lose flag sets 2.
        */
       static short outcome;
       static byte level;
       static byte mode;
       static boolean paused;
       /**
        * Set when the result sequence starts showing; from then on tick stops calling World.update
        * and Particles.update.
        */
       private static boolean resultShown;
       /**
        * Counts intro dialogs already started this level; it indexes the novice line tables, and
        * once it is non-zero the other one-off intro notes no longer fire.
        */
       private static byte messageIndex;
       static boolean showModeIntro;
       static boolean timeUp;
       static short timer;
       private static short panelWidth;
       private static short panelHeight;
       private static short panelX;
       private static short panelY;
       /**
        * Remaining shake time and offset size; tick counts shakeTime down and flips the signs of
        * shakeX and shakeY from its bits.
        */
       private static short shakeTime;
       private static short shakeAmount;
       private static short shakeX;
       private static short shakeY;
       private static short flashTime;
       private static boolean flashOn;
       /**
        * Current step of the result sequence in advanceResults; reset to 0 at level start and by
        * the win and lose flags.
        */
       static short phase;
       static short rank;
       /**
        * Soft-key labels captured by setPaused(true) and put back by setPaused(false).
        */
       private static short savedLeftSoftKey;
       private static short savedRightSoftKey;
       /**
        * Text ids for the attack ticker, indexed by MapCursor.selected, so that index must stay
        * within 0..3; handleInput uses this table in hard mode and the next one in mode 0.
        */
       private static short[] hardAttackKeys = { 57, 56, 55, 58 };
       private static short[] classicAttackKeys = { 61, 60, 59, 62 };
       /**
        * True only on level 0; tick clears it after showing the hint once 5000 elapsed ticks have
        * passed.
        */
       static boolean touchHintPending;
       static boolean modeUnlocked;
       public static boolean cheatsEnabled = false;
       
       /**
        * Performs one numbered loading step per call. Steps that depend on Particles.loadStep,
        * World.loadStep or elapsed time move GameCanvas2.stateStep back by one while their
        * condition fails, so the same step number comes round again. Step 22 caps the frame time
        * at 250 and leaves for the mode intro state or, via TextMenu.setup, state 118.
        */
       public static void loadLevelStep(int step)
       {
          boolean hard;
          switch (step)
          {
             case 0:
                WorldMap.reset();
                break;
             case 1:
                GameMenu.releaseResources();
                break;
             case 2:
                TextMenu.open();
                hard = isHardMode();
                // Every score category starts at this level's entry from the hard or normal start
                // table, chosen by isHardMode (mode != 0).
                for (int i = 0; i < ScoreTracker.categoryLevels.length; i++)
                   if (hard)
                      ScoreTracker.setCategoryLevel(i, LevelData.hardStartCategory[level]);
                   else
                      ScoreTracker.setCategoryLevel(i, LevelData.normalStartCategory[level]);
                break;
             case 3:
                MapData.loadSection(LevelData.levelSections[level]);
                break;
             case 4:
                hudFont = ResourcePack.loadSprites(3090);
                topBarHeight = Hud.topBarHeight;
                centerX = (short)((viewWidth = GameCanvas2.screenWidth) >> 1);
                // The play view is the screen minus the HUD top and bottom bars, and each centre
                // is half a side, rounded down; a 320 pixel screen with two 20 pixel bars gives
                // viewHeight 280 and centerY 140.
                centerY = (short)((viewHeight = (short)(GameCanvas2.screenHeight - Hud.topBarHeight - Hud.bottomBarHeight)) >> 1);
                // One extra cell covers a partly visible column or row: a 240 pixel view with 16
                // pixel cells needs 15 + 1 = 16.
                tilesX = (short)(viewWidth / WorldMap.cellWidth + 1);
                tilesY = (short)(viewHeight / WorldMap.cellHeight + 1);
                Ticker.textY = topBarHeight - 2;
                Ticker.bandHeight = GameCanvas2.fontHeight - 4;
                Ticker.running = false;
                break;
             case 5:
             case 6:
             case 7:
                Particles.loadStep();
                break;
             case 8:
                // The fourth particle step repeats until Particles.loadStep reports completion.
                if (!Particles.loadStep())
                   GameCanvas2.stateStep -= 1;
                break;
             case 9:
             case 10:
             case 11:
             case 12:
             case 13:
             case 14:
             case 15:
             case 16:
             case 17:
                // Steps 9 to 17 each reset the cursor and then, by falling through, also run
                // World.loadStep; step 18 only loads.
                MapCursor.initCursor();
                // falls through
             case 18:
                World.loadStep();
                break;
             case 19:
                // Step 19 repeats until World.loadStep reports completion.
                if (!World.loadStep())
                   GameCanvas2.stateStep -= 1;
                break;
             case 20:
                ResourcePack.unload();
                // Spawn cell coordinates are shifted left by 6 (times 64) into the cursor's world
                // units.
                MapCursor.worldX = MapCursor.spawnX << 6;
                MapCursor.worldY = MapCursor.spawnY << 6;
                Camera.smooth = true;
                Camera.smoothTime = 750;
                // Smoothing lasts 750; a camera move already set to run longer is cut down to it.
                if (Camera.moveTimeLeft > Camera.smoothTime) {
                   Camera.moveTimeLeft = Camera.smoothTime;
                }
                // The camera centre stays at least half a view from each map edge. maxX drops one
                // more pixel when the view width is odd, and Math.max keeps max no smaller than
                // min on a map narrower than the view: a 480 pixel map with a 240 pixel view gives
                // x from 120 to 360.
                Camera.minX = centerX;
                Camera.minY = centerY;
                Camera.maxX = Math.max(centerX, WorldMap.mapPixelWidth - centerX - viewWidth % 2);
                Camera.maxY = Math.max(centerY, WorldMap.mapPixelHeight - centerY - viewHeight % 2);
                Camera.lastX = MapCursor.getMapX();
                Camera.lastY = MapCursor.getMapY();
                // Clamp the starting camera centre into those bounds before aiming the camera at
                // the cursor.
                if (Camera.lastX > Camera.maxX) {
                   Camera.lastX = Camera.maxX;
                }
                if (Camera.lastX < Camera.minX) {
                   Camera.lastX = Camera.minX;
                }
                if (Camera.lastY > Camera.maxY) {
                   Camera.lastY = Camera.maxY;
                }
                if (Camera.lastY < Camera.minY) {
                   Camera.lastY = Camera.minY;
                }
                Camera.setTarget(MapCursor.getMapX(), MapCursor.getMapY());
                break;
             case 21:
                // Loading is held on this step until GameCanvas2.elapsedTime reaches 2000.
                if (GameCanvas2.elapsedTime < 2000) {
                   GameCanvas2.stateStep -= 1;
                }
                break;
             case 22:
                GameCanvas2.instance.setMaxFrameTime(250);
                // The intro request is consumed here, so one request shows the intro state once.
                if (showModeIntro) {
                   showModeIntro = false;
                   GameCanvas2.instance.changeState((short)145);
                } else {
                   TextMenu.setup();
                   GameCanvas2.instance.changeState((short)118);
                }
                break;
          }
       }
       
       /**
        * Second staged loader, run after the map is loaded: it sets up the camera, HUD and sounds,
        * resets all per-level play state, holds until elapsed time reaches 2000, then caps the
        * frame time and switches to state 103.
        */
       public static void startPlayStep(int step)
       {
          switch (step)
          {
             case 0:
                GameMenu.greyFont = null;
                break;
             case 1:
                TextMenu.release();
                break;
             case 2:
                World.camera = MapData.getCamera();
                // The view origin is the camera centre minus half the view, so it marks the
                // top-left corner of the visible area.
                short dx = (short)(Camera.lastX - centerX);
                short dy = (short)(Camera.lastY - centerY);
                World.camera.setOrigin(dx, dy);
                Dialog.dismiss();
                break;
             case 3:
                Hud.reset();
                break;
             case 4:
                World.placeUnit(0, MapCursor.getMapX(), MapCursor.getMapY());
                Hud.setMode(0);
                Ticker.tick(0);
                break;
          case 5:
             GameCanvas2.loadSounds(false);
             break;
          case 6:
             // The pause panel spans the screen less 3 pixels on each side and is centred on the
             // screen.
             panelWidth = (short)(GameCanvas2.screenWidth - 6);
             panelHeight = Dialog.dialogHeight;
             panelX = (short)(GameCanvas2.centerX - (panelWidth >> 1));
             panelY = (short)(GameCanvas2.centerY - (panelHeight >> 1));
             TurnExecutor.loadStrings();
             // Clearing outcome, phase, effects and message counters here lets a replayed level
             // start from an undecided, unpaused state.
             outcome = 0;
             ScoreTracker.reset();
             MapCursor.selectForce(LevelData.startForce[level], false);
             paused = false;
             ScoreTracker.active = true;
             phase = 0;
             flashTime = 0;
             flashOn = false;
             resultShown = false;
             messageIndex = 0;
             touchHintPending = level == 0;
             timeUp = false;
             modeUnlocked = false;
             ResourcePack.unload();
             break;
          case 7:
             if (GameCanvas2.elapsedTime < 2000) {
                GameCanvas2.stateStep -= 1;
             }
             break;
          case 8:
             GameCanvas2.instance.setMaxFrameTime(250);
             GameCanvas2.instance.changeState((short)103);
          }
       }
       
       static void clearLevel()
       {
          hudFont = null;
       }
       
       /**
        * Draws the playfield only when not paused or when the canvas asks for a full redraw;
        * otherwise the last frame stays under the pause panel. The world is shifted below the top
        * bar and clipped to the view, so it never covers the HUD.
        */
       static void paint(Graphics g)
       {
          if ((!paused) || (GameCanvas2.instance.isFullRedraw()))
          {
             g.translate(0, topBarHeight);
             g.setClip(0, 0, viewWidth, viewHeight);
             // The shake offset applies only to world, particles and overlay, and is undone before
             // the flash and HUD so those stay still.
             if (shakeTime > 0)
                g.translate(shakeX, shakeY);
             World.draw(g);
             Particles.draw(g);
             World.drawOverlay(g);
             if (shakeTime > 0)
                g.translate(-shakeX, -shakeY);
             // tick toggles flashOn each tick while flash time remains, so the view blinks white.
             if (flashOn)
             {
                g.setColor(16777215);
                g.fillRect(0, 0, viewWidth, viewHeight);
             }
             // Undo the top-bar shift and widen the clip to the full screen before the HUD is
             // drawn.
             g.translate(0, -topBarHeight);
             g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
             Hud.draw(g);
             // The ticker band is drawn only while the level is undecided; its x is kept times 64,
             // so shifting right by 6 gives pixels.
             if (outcome == 0)
             {
                if (Ticker.running)
                {
                   g.setColor(0);
                   g.fillRect(0, topBarHeight, viewWidth, Ticker.bandHeight);
                   int textX = Ticker.scrollX >> 6;
                   GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte)0));
                   GameCanvas2.instance.drawText(g, Ticker.text, textX, Ticker.textY, Graphics.LEFT | Graphics.TOP);
                }
             }
             Dialog.drawMessage(g);
          }
          // The pause overlay is drawn on top of whatever the branch above left on screen.
          if (paused)
          {
             paintHud(g);
             Dialog.draw(g, panelX, panelY, panelWidth, panelHeight);
             GameMenu.drawMenuBar(g, GameCanvas2.centerY);
          }
       }
       
       /**
        * Blanks the soft-key strip at the bottom of the screen in black, then draws the dialog and
        * soft-key labels over it.
        */
       static void paintHud(Graphics g)
       {
          g.setColor(0);
          g.fillRect(0, GameCanvas2.screenHeight - GameCanvas2.softKeyHeight, GameCanvas2.screenWidth, GameCanvas2.softKeyHeight);
          Dialog.draw(g);
          GameCanvas2.drawSoftKeys(g);
       }
       
       /**
        * While paused only the pause menu reads input. Otherwise an active Dialog takes input in
        * place of the cursor, but the pause tap and keys are still checked, so the game can be
        * paused with a dialog open.
        */
       static void handleInput()
       {
          if (paused) {
             GameMenu.handleInput();
          }
          else
          {
             if (Dialog.active) {
                Dialog.handleInput();
             } else {
                MapCursor.updateInput();
                // An attack starts only on a tap of control 27 with the heat meter full and the
                // cursor in state 0; the ticker text comes from the selected slot of the current
                // mode's table.
                if ((GameCanvas2.touchInput.wasTapped((byte)27)) && 
                 (ScoreTracker.heatFull) && (MapCursor.state == 0))
                {
                   short key = isHardMode() ? hardAttackKeys[MapCursor.selected] : classicAttackKeys[MapCursor.selected];
                   Ticker.start(GameCanvas2.instance.getText(key));
                   MapCursor.startAttack();
                }
             }
             if ((GameCanvas2.touchInput.wasTapped((byte)29)) || (GameCanvas2.instance.isKeyPressed((byte)4)) || (GameCanvas2.instance.isKeyPressed((byte)15))) {
                setPaused(true);
             }
          }
       }
       
       /**
        * Pausing saves the music track and soft keys, opens the pause menu with item 8 selected,
        * and stops score tracking and music; resuming restores those saved values, so a resume
        * must follow a pause or it restores stale keys and track.
        */
       static void setPaused(boolean paused)
       {
          GameFlow.paused = paused;
          if (paused)
          {
             GameCanvas2.savedTrack = GameCanvas2.currentTrack;
             savedLeftSoftKey = GameCanvas2.leftSoftKey;
             savedRightSoftKey = GameCanvas2.rightSoftKey;
             GameMenu.showPauseMenu();
             GameMenu.currentMenu.selectItem((short)8);
             GameMenu.updateLabel();
             GameMenu.setTransition((short)5);
             ScoreTracker.active = false;
             GameCanvas2.stopMusic();
             GameCanvas2.instance.resetCanvas();
          }
          else
          {
             GameCanvas2.setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
             ScoreTracker.active = true;
             GameCanvas2.playMusic(GameCanvas2.currentTrack = GameCanvas2.savedTrack);
             GameCanvas2.instance.resetCanvas();
             // Drops the menu's lower-bar touch group so its areas stop taking taps during play.
             GameCanvas2.touchInput.removeGroup(GameMenu.lowerBar);
          }
       }
       
       /**
        * Advances the level by dt. While a Dialog is active only combo decay and the dialog
        * advance and the cursor direction is cleared, so the map, actors and advanceResults all
        * wait until it closes.
        */
       static void tick(short dt)
       {
          if (paused) {
             GameMenu.update(dt);
          } else {
             ScoreTracker.decayCombo(dt);
             Dialog.tick(dt);
             if (Dialog.active)
             {
                MapCursor.clearDir();
             }
             else
             {
                // advanceResults runs on every undecided-dialog tick once outcome is set, moving
                // the result sequence on by one phase, or two where it recurses.
                if (outcome != 0) { advanceResults(outcome == 1);
                }
                // At most one intro note starts per tick: novice levels after level 0 show their
                // lines in order from table row level - 1, expert and master get one mode note on
                // the first main level, mode 0 gets one note on level 0, and the touch hint waits
                // for 5000 elapsed ticks.
                if ((mode == Options.modeNovice) && (level != 0) && (messageIndex < LevelData.dialogLines[(level - 1)].length)) {
                   Dialog.show(LevelData.dialogIds[(level - 1)][messageIndex], GameCanvas2.instance.getText(LevelData.dialogLines[(level - 1)][messageIndex]));
                   messageIndex++;
                } else if (((mode == Options.modeExpert) || (mode == Options.modeMaster)) && (messageIndex == 0) && (level == LevelData.firstMainLevel)) {
                   int id = 0;
                   if (mode == Options.modeExpert) {
                      id = 158;
                   } else if (mode == Options.modeMaster) {
                      id = 159;
                   }
                   Dialog.show(1, GameCanvas2.instance.getText(id));
                   messageIndex++;
                }
                else if ((mode == 0) && (level == 0) && (messageIndex == 0)) {
                   Dialog.show(1, GameCanvas2.instance.getText(149));
                   messageIndex++;
                } else if ((touchHintPending) && (ScoreTracker.elapsedTicks >= 5000))
                {
                   touchHintPending = false;
                   Dialog.show(1, GameCanvas2.instance.getText(165));
                }
                // Position is read before cursor motion and actor updates, so cell actions and
                // World.update use the cell the cursor held at the start of this tick.
                short x = MapCursor.getMapX();
                short y = MapCursor.getMapY();
                ScoreTracker.tick(dt);
                if ((MapCursor.state == 0) && (outcome == 0)) {
                   MapCursor.advanceMotion(dt);
                }
                // Cell actions, room checks and hints run only while the level is undecided and
                // the cursor is in state 0, judged before the actors update.
                boolean canMove = (outcome == 0) && (MapCursor.state == 0);
                for (int i = 0; i < World.actorList.length; i++) {
                   World.actorList[i].update();
                }
                World.hero.update();
                World.guard.update();
                World.spawner.update();
                World.chest.update();
                World.gate.update();
                World.shrine.update();
                World.trap.update();
                if (canMove) {
                   int mapIdx = WorldMap.cellIndex(x, y);
                   // Any cell action outside this list marks the goal note as ready.
                   if ((WorldMap.actions[mapIdx] != 25) && (WorldMap.actions[mapIdx] != 12) && (WorldMap.actions[mapIdx] != 14) && (WorldMap.actions[mapIdx] != 13) && (WorldMap.actions[mapIdx] != 27) && (WorldMap.actions[mapIdx] != 28) && (WorldMap.actions[mapIdx] != 29) && (WorldMap.actions[mapIdx] != 30) && (WorldMap.actions[mapIdx] != 31) && (WorldMap.actions[mapIdx] != 32) && (WorldMap.actions[mapIdx] != 33) && (WorldMap.actions[mapIdx] != 34)) {
                      WorldMap.goalNoteReady = true;
                   }
                   // -2 marks a cell with no action to run.
                   if (WorldMap.actions[mapIdx] != -2) {
                      TurnExecutor.executeAction(dt, (short)mapIdx);
                   }
                   // breakNearby runs once per 250 accumulated and keeps the excess: 240 plus dt
                   // 30 gives 270, the next tick breaks and leaves 20. dt is not added on a tick
                   // that breaks.
                   if (WorldMap.breakTimer >= 250) {
                      WorldMap.breakNearby(WorldMap.breakTimer, x, y, MapCursor.reach);
                      WorldMap.breakTimer -= 250;
                   } else {
                      WorldMap.breakTimer += dt;
                   }
                   WorldMap.prevRegion = WorldMap.currentRegion;
                   short cursorX = MapCursor.getMapX();
                   short cursorY = MapCursor.getMapY();
                   int tx = cursorX / WorldMap.cellWidth;
                   int ty = cursorY / WorldMap.cellHeight;
                   // Room number from cell coordinates: with rooms 10 by 8 cells and 3 room
                   // columns, cell (25, 17) lies in room 2 + 2 * 3 = 8.
                   WorldMap.currentRegion = tx / MapData.roomWidth + ty / MapData.roomHeight * MapData.columns;
                   if (!WorldMap.roomVisited[WorldMap.currentRegion]) {
                      WorldMap.roomVisited[WorldMap.currentRegion] = true;
                      // In hard mode a first visit adds the room's time bonus, announces it with
                      // the TIME token filled in, spawns a popup at the bonus cell (its index
                      // split into column and row, times the cell size) and clears that cell.
                      if (isHardMode()) {
                         ScoreTracker.totalTicks += WorldMap.roomTimeBonus[WorldMap.currentRegion];
                         StringBuffer sb = new StringBuffer(GameCanvas2.instance.getText(297));
                         WrappedText.replaceAll(sb,
                                 "" + '\u007b' + 'T' + 'I' + 'M' + 'E' +  '\u007d', ScoreTracker.formatTime(WorldMap.roomTimeBonus[WorldMap.currentRegion]));
                         Hud.messages.show(sb.toString(), GameCanvas2.centerX, Hud.messageY, 0, 0, (byte)1, 0, 1800, true);
                         World.popups.spawn(World.frame, 
                                        1, 0, 
                                        WorldMap.roomBonusCells[WorldMap.currentRegion] % WorldMap.columns * WorldMap.cellWidth, 
                                        WorldMap.roomBonusCells[WorldMap.currentRegion] / WorldMap.columns * WorldMap.cellHeight,
                                        2, null);
                         TurnExecutor.clearCell(WorldMap.roomBonusCells[WorldMap.currentRegion]);
                      }
                      // Shown once, on level 0 in hard mode; the flag is stored in Options group 4
                      // so it stays shown.
                      if ((!(WorldMap.roomTimeNoteShown)) && 
                          (level == 0) && (isHardMode())) {
                         Dialog.show(1, GameCanvas2.instance.getText(167));
                         WorldMap.roomTimeNoteShown = true;
                         Options.setFlag(4, 12, WorldMap.roomTimeNoteShown);
                      }
                      // This checks the room just left (prevRegion), not the one being entered.
                      if ((WorldMap.roomHasHidden[WorldMap.prevRegion]) && 
                          ((mode == Options.modeExpert) || (mode == Options.modeMaster))) {
                         Dialog.show(1, GameCanvas2.instance.getText(298));
                      }
                   }
                   // show tile hints for the cells around the view centre
                   int topLeftCell = WorldMap.cellIndex(MapCursor.getMapX() - centerX, MapCursor.getMapY() - centerY);
                   // Only the middle of the visible cells is scanned: offsets run from a quarter
                   // of tilesX or tilesY (4 * n >> 4) to that much short of the end, so 16 tiles
                   // across gives offsets 4 to 11.
                   for (int offsetX = (4 * tilesX) >> 4; offsetX < 
                           tilesX - ((4 * tilesX) >> 4); offsetX++) {
                      for (int offsetY = (4 * tilesY) >> 4; offsetY < 
                            tilesY - ((4 * tilesY) >> 4); offsetY++) {
                         int idx;
                         // Bitwise & of two 0/1 flags keeps idx inside the action array; both
                         // comparisons are always evaluated.
                         if ((((idx = topLeftCell + offsetX + offsetY * WorldMap.columns) >= 0? 1:0)&(idx < WorldMap.actions.length? 1:0))!=0) {
                            // Each note shows at most once: its WorldMap flag blocks repeats and
                            // Options.setFlag stores it in group 4. The else-if chain starts at
                            // most one mode note per cell checked, while the hourglass note below
                            // is checked in every mode.
                            if (mode == Options.modeNovice) {
                               if ((!(WorldMap.orbNoteShown)) && (
                                    (WorldMap.actions[idx] == 3) || 
                                    (WorldMap.actions[idx] == 0) || 
                                    (WorldMap.actions[idx] == 1) || 
                                    (WorldMap.actions[idx] == 2)))
                               {
                                  Dialog.show(1, GameCanvas2.instance.getText(153));
                                  WorldMap.orbNoteShown = true;
                                  Options.setFlag(4, 1, WorldMap.orbNoteShown);
                               } else if ((!(WorldMap.relicNoteShown)) && (
                                       (WorldMap.actions[idx] == 24) || 
                                       (WorldMap.actions[idx] == 23) || 
                                       (WorldMap.actions[idx] == 22) || 
                                       (WorldMap.actions[idx] == 20) || 
                                       (WorldMap.actions[idx] == 21))) {
                                  Dialog.show(1, GameCanvas2.instance.getText(154));
                                  WorldMap.relicNoteShown = true;
                                  Options.setFlag(4, 2, WorldMap.relicNoteShown);
                               } else if ((!(WorldMap.blastCostNoteShown)) && 
                                         (WorldMap.actions[idx] == 17)) {
                                  Dialog.show(1, GameCanvas2.instance.getText(152));
                                  WorldMap.blastCostNoteShown = true;
                                  Options.setFlag(4, 15, WorldMap.blastCostNoteShown);
                               }
                            } else if ((mode == Options.modeExpert) || (mode == Options.modeMaster)) {
                               if ((!(WorldMap.totemNoteShown)) &&
                                   (WorldMap.actions[idx] == 15)) {
                                  Dialog.show(1, GameCanvas2.instance.getText(157));
                                  WorldMap.totemNoteShown = true;
                                  Options.setFlag(4, 5, WorldMap.totemNoteShown);
                               } else if ((!(WorldMap.lockedChestNoteShown)) && (
                                      (WorldMap.actions[idx] == 14) || 
                                      (WorldMap.actions[idx] == 13) || 
                                      (WorldMap.actions[idx] == 12))) {
                                  Dialog.show(1, GameCanvas2.instance.getText(156));
                                  WorldMap.lockedChestNoteShown = true;
                                  Options.setFlag(4, 4, WorldMap.lockedChestNoteShown);
                               }
                            }
                            else if (mode == 0) {
                               if ((!(WorldMap.blastNoteShown)) && 
                                  (WorldMap.actions[idx] == 17)) {
                                  Dialog.show(1, GameCanvas2.instance.getText(151));
                                  WorldMap.blastNoteShown = true;
                                  Options.setFlag(4, 0, WorldMap.blastNoteShown);
                               } else if ((!(WorldMap.wellNoteShown)) &&
                                         (WorldMap.actions[idx] == 16)) {
                                  Dialog.show(1, GameCanvas2.instance.getText(150));
                                  WorldMap.wellNoteShown = true;
                                  Options.setFlag(4, 8, WorldMap.wellNoteShown);
                               } else if ((!(WorldMap.sparkNoteShown)) && 
                                         (WorldMap.actions[idx] == 19)) {
                                  Dialog.show(1, GameCanvas2.instance.getText(88));
                                  WorldMap.sparkNoteShown = true;
                                  Options.setFlag(4, 9, WorldMap.sparkNoteShown);
                               }
                            }
                            if ((!(WorldMap.hourglassNoteShown)) && 
                               (WorldMap.actions[idx] == 18)) {
                               Dialog.show(1, GameCanvas2.instance.getText(81));
                               WorldMap.hourglassNoteShown = true;
                               Options.setFlag(4, 7, WorldMap.hourglassNoteShown);
                            }
                         }
                      }
                   }
                }
                // Once the result is showing the world and particles freeze, while HUD, ticker and
                // effects keep running.
                if (!resultShown) {
                   World.update(dt, x, y);
                   Particles.update(dt, x, y);
                }
                Hud.update(dt);
                Ticker.tick(dt);
                // shakeTime counts down by dt; bit 7 of what remains flips shakeY every 128 and
                // bit 6 flips shakeX every 64, so the view jitters on both axes until shakeTime
                // reaches zero or below.
                if (shakeTime > 0) {
                   shakeY = (short)(((shakeTime -= dt) >> 7 & 0x1) == 0 ? shakeAmount : -shakeAmount);
                   shakeX = (short)((shakeTime >> 6 & 0x1) == 0 ? shakeAmount : -shakeAmount);
                }
                // While flash time remains flashOn toggles each tick; it always ends switched off.
                if (flashTime > 0) {
                   flashTime -= dt;
                   flashOn = (!flashOn);
                } else {
                   flashOn = false;
                }
                // The win and lose flags jump straight into phase 0 of the result sequence and are
                // cleared each tick, so each press acts once.
                if (cheatsEnabled) {
                   if (GameCanvas.winCheat) {
                      outcome = 1;
                      phase = 0;
                      advanceResults(true);
                   }
                   if (GameCanvas.loseCheat) {
                      outcome = 2;
                      phase = 0;
                      timeUp = true;
                      advanceResults(false);
                   }
                   GameCanvas.winCheat = false;
                   GameCanvas.loseCheat = false;
                }
             }
          }
       }
       
       /**
        * Runs one step of the result sequence chosen by phase and sets phase for the next call.
        * Win: 0 starts win music, 7 waits for the cursor to stop leaving, 8 waits for the combo, 1
        * shows time and grade, 2 stores progress and score, then 3 or 4 after the last level go to
        * the main menu and 5 moves on. Loss: 0 shows the failure text, 6 switches state.
        */
       private static void advanceResults(boolean success)
       {
          // An outstanding combo with a level above 0 is cleared on every call.
          if (((ScoreTracker.comboScore > 0) || (ScoreTracker.pendingCombo > 0)) && (ScoreTracker.comboLevel() > 0)) {
             ScoreTracker.clearCombo();
          }
          if (success) {
             switch (phase) {
             case 0: 
                GameCanvas2.playMusic(1);
                MapCursor.endMove();
                phase = 7;
                break;
             case 1: 
                phase = 2;
                int id = isHardMode() ? 11 : 12;
                // Dialog id and text depend on mode; the TIME and GRADE tokens are replaced with
                // the formatted elapsed time and the text id from ScoreTracker.pickGrade.
                StringBuffer sb = isHardMode() ? new StringBuffer(GameCanvas2.instance.getText(144)) : new StringBuffer(GameCanvas2.instance.getText(147));
                String s = ScoreTracker.formatTime(ScoreTracker.elapsedTicks);
                WrappedText.replaceAll(sb, 
                        "" + '\u007b' + 'T' + 'I' + 'M' + 'E' +  '\u007d', s);
                s = GameCanvas2.instance.getText(ScoreTracker.pickGrade());
                WrappedText.replaceAll(sb, 
                        "" + '\u007b' + 'G' + 'R' + 'A' + 'D' + 'E'  + '\u007d', s);
                Dialog.show(id, sb.toString());
                break;
             case 2: 
                // The last level ends in phase 3 for hard or 4 otherwise; earlier levels go to
                // phase 5.
                if (level == LevelData.lastLevel) {
                   if (isHardMode()) {
                      phase = 3;
                   } else {
                      phase = 4;
                   }
                } else {
                   phase = 5;
                   if (level == 0) {
                      Options.setFlag(4, isHardMode() ? 0 : 1, true);
                   }
                }
                // The level score is added to the running total in Options.values[1][0], which is
                // mirrored into ScoreTracker.accumulated.
                Options.values[1][0] += ScoreTracker.totalScore();
                ScoreTracker.accumulated = Options.values[1][0];
                // Options.values[0][0] holds stored progress and rises by one per cleared level
                // until it reaches lastLevel. From then on the total enters the hard or normal
                // high-score table and the save is cleared; finishing in novice or expert moves
                // both stored kinds up one mode and restarts progress at firstMainLevel.
                if (Options.values[0][0] < LevelData.lastLevel)
                {
                   Options.values[0][0] += 1;
                   if ((mode == Options.modeNovice) && (level == 0) && (!Options.isSet(7, 0)))
                   {
                      Options.setFlag(7, 0, true);
                   }
                   else if ((mode == 0) && (level == 0) && (!Options.isSet(7, 1)))
                   {
                      Options.setFlag(7, 1, true);
                   }
                }
                else
                {
                   rank = (short) Options.addHighScore(isHardMode() ? 2 : 3, Options.values[1][0], Options.kinds[1][0]);
                   GameCanvas2.clearSaveGame();
                   if (((Options.kinds[0][0] == Options.modeNovice) && (mode == Options.modeNovice)) || ((Options.kinds[0][0] == Options.modeExpert) && (mode == Options.modeExpert)))
                   {
                      if ((Options.kinds[0][0] == Options.modeNovice) && (mode == Options.modeNovice))
                      {
                         Options.kinds[0][0] = Options.modeExpert;
                         Options.kinds[1][0] = Options.modeExpert;
                      }
                      else if ((Options.kinds[0][0] == Options.modeExpert) && (mode == Options.modeExpert))
                      {
                         Options.kinds[0][0] = Options.modeMaster;
                         Options.kinds[1][0] = Options.modeMaster;
                      }
                      Dialog.show(1, GameCanvas2.instance.getText(160));
                      modeUnlocked = true;
                      Options.values[0][0] = LevelData.firstMainLevel;
                   }
                }
                // Saved after every progress, score and unlock change above.
                GameCanvas2.instance.saveData();
                break;
             case 3: 
             case 4: 
                GameMenu.showMainMenu();
                HudText.setup((short)136);
                GameCanvas2.instance.changeState((short)159);
                break;
             case 5: 
                if (GameCanvas2.demoEnabled) {
                   HudText.setup((short)131);
                } else {
                   timer = 0;
                   HudText.setup((short)138);
                }
                GameCanvas2.instance.changeState((short)109);
                break;
             // Stays in phase 7 while MapCursor.leaving is true.
             case 7: 
                if (!MapCursor.leaving)
                  phase = 8;
                break;
             case 8: 
                // Moves on once no combo is pending or none remains; novice levels after 0 show
                // their hint first, otherwise phase 1 runs at once through recursion.
                if ((ScoreTracker.pendingCombo == 0) || (ScoreTracker.comboRemaining == 0))
                {
                   resultShown = true;
                   phase = 1;
                   if ((mode == Options.modeNovice) && (level > 0)) {
                      Dialog.show(LevelData.hintIds[(level - 1)], GameCanvas2.instance.getText(LevelData.hintKeys[(level - 1)]));
                   } else
                      advanceResults(success);
                }
                break;
             }
          } else {
             switch (phase) {
                case 0: 
                   GameCanvas2.playMusic(2);
                   resultShown = true;
                   phase = 6;
                   ScoreTracker.pendingCombo = 0;
                   // Failure shows text 146 when time ran out, otherwise 145 in hard mode or 148
                   // in mode 0, with dialog id 12 in hard mode and 11 otherwise.
                   if (timeUp) {
                      if (isHardMode())
                         Dialog.show(12, GameCanvas2.instance.getText(146));
                      else
                         Dialog.show(11, GameCanvas2.instance.getText(146));
                   } else if (isHardMode()) {
                      Dialog.show(12, GameCanvas2.instance.getText(145));
                   } else {
                      Dialog.show(11, GameCanvas2.instance.getText(148));
                   }
                   break;
                case 6: 
                   GameCanvas2.instance.changeState((short)160);
                   break;
             }
          }
       }
			
       /**
        * Starts a shake of length dur and offset amount; tick counts it down.
        */
       public static void setShake(short dur, short amount)
       {
          shakeTime = dur;
          shakeAmount = amount;
       }
       
       /**
        * Starts a flash of 300; tick toggles flashOn each tick until it runs out.
        */
       public static void setFlash()
       {
          flashTime = 300;
       }
       
       /**
        * Any non-zero mode counts as hard.
        */
       public static boolean isHardMode()
       {
          return mode != 0;
       }
      
  }
