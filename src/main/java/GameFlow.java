import javax.microedition.lcdui.Graphics;

public final class GameFlow {
       static short viewWidth;
       static short viewHeight;
       static short centerX;
       static short centerY;
       static short topBarHeight;
       static short tilesX;
       static short tilesY;
       static Sprite2[] entities;
       static short busyFlag;
       static short subState;
       static byte level;
       static byte mode;
       static boolean paused;
       private static boolean messageShown;
       private static byte messageIndex;
       static boolean pendingExit;
       static boolean finished;
       static short timer;
       private static short panelWidth;
       private static short panelHeight;
       private static short panelX;
       private static short panelY;
       private static short shakeTime;
       private static short shakeAmount;
       private static short shakeX;
       private static short shakeY;
       private static short flashTime;
       private static boolean flashOn;
       static short phase;
       static short result;
       private static short savedX;
       private static short savedY;
       private static short[] sideKeys = { 57, 56, 55, 58 };
       private static short[] otherKeys = { 61, 60, 59, 62 };
       static boolean skipFlag;
       static boolean endFlag;
       public static boolean pendingInput = false;
       
       public static void enterState(int state)
       {
          boolean hard;
          switch (state)
          {
             case 0:
                WorldMap.reset();
                break;
             case 1:
                MenuSystem.releaseMenus();
                break;
             case 2:
                LevelSelect.open();
                hard = isHardMode();
                for (int i = 0; i < ScoreKeeper.categories.length; i++)
                   if (hard)
                      ScoreKeeper.setCategoryCount(i, LevelData.hardRates[level]);
                   else
                      ScoreKeeper.setCategoryCount(i, LevelData.normalRates[level]);
                break;
             case 3:
                Sections.loadSection(LevelData.levelSections[level]);
                break;
             case 4:
                entities = SpriteBank.loadSprites(3090);
                topBarHeight = Hud.topBarHeight;
                centerX = (short)((viewWidth = Engine.screenWidth) >> 1);
                centerY = (short)((viewHeight = (short)(Engine.screenHeight - Hud.topBarHeight - Hud.bottomBarHeight)) >> 1);
                tilesX = (short)(viewWidth / WorldMap.tileWidth + 1);
                tilesY = (short)(viewHeight / WorldMap.tileHeight + 1);
                Ticker.offsetX = topBarHeight - 2;
                Ticker.offsetY = Engine.tileSize - 4;
                Ticker.running = false;
                break;
             case 5:
             case 6:
             case 7:
                Particles.loadStep();
                break;
             case 8:
                if (!Particles.loadStep())
                   Engine.stateStep -= 1;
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
                Player.initCursor();
                // falls through
             case 18:
                Scene.loadStep();
                break;
             case 19:
                if (!Scene.loadStep())
                   Engine.stateStep -= 1;
                break;
             case 20:
                SpriteBank.reset();
                Player.worldX = Player.spawnX << 6;
                Player.worldY = Player.spawnY << 6;
                ScrollView.smooth = true;
                ScrollView.smoothFrames = 750;
                if (ScrollView.moveFrames > ScrollView.smoothFrames) {
                   ScrollView.moveFrames = ScrollView.smoothFrames;
                }
                short cx = centerX;
                short cy = centerY;
                int maxX = Math.max(centerX, WorldMap.mapPixelWidth - centerX - viewWidth % 2);
                int maxY = Math.max(centerY, WorldMap.mapPixelHeight - centerY - viewHeight % 2);
                int maxXCopy = maxX;
                short cyCopy = cy;
                short cxCopy = cx;
                ScrollView.minX = cx;
                ScrollView.minY = cyCopy;
                ScrollView.maxX = maxXCopy;
                ScrollView.maxY = maxY;
                short px = Player.getX();
                short py = Player.getY();
                short pxCopy = px;
                ScrollView.lastX = px;
                ScrollView.lastY = py;
                if (ScrollView.lastX > ScrollView.maxX) {
                   ScrollView.lastX = ScrollView.maxX;
                }
                if (ScrollView.lastX < ScrollView.minX) {
                   ScrollView.lastX = ScrollView.minX;
                }
                if (ScrollView.lastY > ScrollView.maxY) {
                   ScrollView.lastY = ScrollView.maxY;
                }
                if (ScrollView.lastY < ScrollView.minY) {
                   ScrollView.lastY = ScrollView.minY;
                }
                ScrollView.setTarget(Player.getX(), Player.getY());
                break;
             case 21:
                if (Engine.elapsedTime < 2000) {
                   Engine.stateStep -= 1;
                }
                break;
             case 22:
                ((GameEngine)Engine.instance).pause(250);
                if (pendingExit) {
                   pendingExit = false;
                   Engine.instance.goToState((short)145);
                } else {
                   LevelSelect.advance();
                   Engine.instance.goToState((short)118);
                }
                break;
          }
       }
       
       public static void exitState(int state)
       {
          switch (state)
          {
             case 0:
                MenuSystem.sheetB = null;
                break;
             case 1:
                LevelSelect.back();
                break;
             case 2:
                Scene.camera = Sections.getCamera();
                short dx = (short)(ScrollView.lastX - centerX);
                short dy = (short)(ScrollView.lastY - centerY);
                Scene.camera.setTarget(dx, dy);
                DialogBox.dismiss();
                break;
             case 3:
                Hud.reset();
                break;
             case 4:
                Scene.placeUnit(0, Player.getX(), Player.getY());
                Hud.setMode(0);
                Ticker.tick(0);
                break;
          case 5:
             Engine.selectSoundtrack(false);
             break;
          case 6:
             panelWidth = (short)(Engine.screenWidth - 6);
             panelHeight = (short)DialogBox.dialogHeight;
             panelX = (short)(Engine.centerX - (panelWidth >> 1));
             panelY = (short)(Engine.centerY - (panelHeight >> 1));
             MapScript.loadStrings();
             subState = 0;
             ScoreKeeper.reset();
             Player.moveCost(Player.baseCost, false);
             paused = false;
             ScoreKeeper.active = true;
             phase = 0;
             flashTime = 0;
             flashOn = false;
             messageShown = false;
             messageIndex = 0;
             skipFlag = level == 0;
             finished = false;
             endFlag = false;
             SpriteBank.reset();
             break;
          case 7:
             if (Engine.elapsedTime < 2000) {
                Engine.stateStep -= 1;
             }
             break;
          case 8:
             ((GameEngine)Engine.instance).pause(250);
             Engine.instance.goToState((short)103);
          }
       }
       
       static void clearLevel()
       {
          entities = null;
       }
       
       static void paint(Graphics g)
       {
          if ((!paused) || (((GameEngine)Engine.instance).isReady()))
          {
             g.translate(0, topBarHeight);
             g.setClip(0, 0, viewWidth, viewHeight);
             if (shakeTime > 0)
                g.translate(shakeX, shakeY);
             Scene.draw(g);
             Particles.draw(g);
             Scene.drawOverlay(g);
             if (shakeTime > 0)
                g.translate(-shakeX, -shakeY);
             if (flashOn)
             {
                g.setColor(16777215);
                g.fillRect(0, 0, viewWidth, viewHeight);
             }
             g.translate(0, -topBarHeight);
             g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
             Hud.draw(g);
             if (subState == 0)
             {
                if (Ticker.running)
                {
                   g.setColor(0);
                   g.fillRect(0, topBarHeight, viewWidth, Ticker.offsetY);
                   int width = Ticker.countdown >> 6;
                   Engine.instance.handleMenuSelect(Engine.clampMenuId((byte)0));
                   ((GameEngine)Engine.instance).drawText(g, Ticker.text, width, Ticker.offsetX, 20);
                }
             }
             DialogBox.drawMessage(g);
          }
          if (paused)
          {
             paintHud(g);
             DialogBox.draw(g, panelX, panelY, panelWidth, panelHeight);
             MenuSystem.paintMenuText(g, Engine.centerY);
          }
       }
       
       static void paintHud(Graphics g)
       {
          g.setColor(0);
          g.fillRect(0, Engine.screenHeight - Engine.frameHeight, Engine.screenWidth, Engine.frameHeight);
          DialogBox.draw(g);
          Engine.drawPages(g);
       }
       
       static void update()
       {
          if (paused) {
             MenuSystem.handleInput();
          }
          else
          {
             if (DialogBox.active) {
                DialogBox.nextLine();
             } else {
                Player.updateInput();
                if ((Engine.sceneLayers.handleKey((byte)27)) && 
                 (ScoreKeeper.heatWarned) && (Player.state == 0))
                {
                   short key = isHardMode() ? sideKeys[Player.selected] : otherKeys[Player.selected];
                   Ticker.start(((GameEngine)Engine.instance).getText(key));
                   Player.startAttack();
                }
             }
             if ((Engine.sceneLayers.handleKey((byte)29)) || (((GameEngine)Engine.instance).isKeyDown((byte)4)) || (((GameEngine)Engine.instance).isKeyDown((byte)15))) {
                setPaused(true);
             }
          }
       }
       
       static void setPaused(boolean paused)
       {
          GameFlow.paused = paused;
          if (paused)
          {
             Engine.pendingMenu = Engine.currentMenu;
             savedX = Engine.leftPage;
             savedY = Engine.rightPage;
             MenuSystem.openOptionsMenu();
             MenuSystem.currentMenu.setMode((short)8);
             MenuSystem.updateLabel();
             MenuSystem.setSlideState((short)5);
             ScoreKeeper.active = false;
             Engine.stopMusic();
             ((GameEngine)Engine.instance).refreshScreen();
          }
          else
          {
             Engine.setPageSprites(savedX, savedY);
             ScoreKeeper.active = true;
             Engine.playMusic(Engine.currentMenu = Engine.pendingMenu);
             ((GameEngine)Engine.instance).refreshScreen();
             Engine.sceneLayers.handleKey(MenuSystem.lowerBar);
          }
       }
       
       static void tick(short dt)
       {
          if (paused) {
             MenuSystem.updateSlide(dt);
          } else {
             short attack = dt;
             ScoreKeeper.decayCombo(attack);
             attack = dt;
             DialogBox.tick(attack);
             if (DialogBox.active)
             {
                Player.clearDir();
             }
             else
             {
                if (subState != 0) { advanceResults(subState == 1);
                }
                if ((mode == Progress.modeA) && (level != 0) && (messageIndex < LevelData.dialogLines[(level - 1)].length)) {
                   DialogBox.show(LevelData.dialogIds[(level - 1)][messageIndex], ((GameEngine)Engine.instance).getText(LevelData.dialogLines[(level - 1)][messageIndex]));
                   messageIndex = ((byte)(messageIndex + 1));
                } else if (((mode == Progress.modeB) || (mode == Progress.modeC)) && (messageIndex == 0) && (level == LevelData.resetCount)) {
                   int id = 0;
                   if (mode == Progress.modeB) {
                      id = 158;
                   } else if (mode == Progress.modeC) {
                      id = 159;
                   }
                   DialogBox.show(1, ((GameEngine)Engine.instance).getText(id));
                   messageIndex = ((byte)(messageIndex + 1));
                }
                else if ((mode == 0) && (level == 0) && (messageIndex == 0)) {
                   DialogBox.show(1, ((GameEngine)Engine.instance).getText(149));
                   messageIndex = ((byte)(messageIndex + 1));
                } else if ((skipFlag) && (ScoreKeeper.elapsedTicks >= 5000))
                {
                   skipFlag = false;
                   DialogBox.show(1, ((GameEngine)Engine.instance).getText(165));
                }
                short x = Player.getX();
                short y1 = Player.getY();
                ScoreKeeper.tick(dt);
                if ((Player.state == 0) && (subState == 0)) {
                   Player.advanceMotion(dt);
                }
                boolean canMove = (subState == 0) && (Player.state == 0);
                for (int i = 0; i < Scene.actorList.length; i++) {
                   Scene.actorList[i].update();
                }
                Scene.hero.update();
                Scene.guard.update();
                Scene.spawner.update();
                Scene.chest.update();
                Scene.gate.update();
                Scene.shrine.update();
                Scene.trap.update();
                if (canMove) {
                   int mapIdx = WorldMap.cellIndex(x, y1);
                   if ((WorldMap.tileTypes[mapIdx] != 25) && (WorldMap.tileTypes[mapIdx] != 12) && (WorldMap.tileTypes[mapIdx] != 14) && (WorldMap.tileTypes[mapIdx] != 13) && (WorldMap.tileTypes[mapIdx] != 27) && (WorldMap.tileTypes[mapIdx] != 28) && (WorldMap.tileTypes[mapIdx] != 29) && (WorldMap.tileTypes[mapIdx] != 30) && (WorldMap.tileTypes[mapIdx] != 31) && (WorldMap.tileTypes[mapIdx] != 32) && (WorldMap.tileTypes[mapIdx] != 33) && (WorldMap.tileTypes[mapIdx] != 34)) {
                      WorldMap.dirtyMap = true;
                   }
                   if (WorldMap.tileTypes[mapIdx] != -2) {
                      MapScript.executeAction(dt, (short)mapIdx);
                   }
                   if (WorldMap.eventTimer >= 250) {
                      WorldMap.triggerEvent(WorldMap.eventTimer, x, y1, Player.selectedIndex);
                      WorldMap.eventTimer -= 250;
                   } else {
                      WorldMap.eventTimer += dt;
                   }
                   WorldMap.prevRegion = WorldMap.currentRegion;
                   short regionX = Player.getX();
                   short regionY = Player.getY();
                   int tx = regionX / WorldMap.tileWidth;
                   int ty = regionY / WorldMap.tileHeight;
                   WorldMap.currentRegion = tx / Sections.regionWidth + ty / Sections.regionHeight * Sections.regionColumns;
                   if (!WorldMap.visited[WorldMap.currentRegion]) {
                      WorldMap.visited[WorldMap.currentRegion] = true;
                      if (isHardMode()) {
                         ScoreKeeper.timeBonus += WorldMap.regionScores[WorldMap.currentRegion];
                         StringBuffer sb = new StringBuffer(((GameEngine)Engine.instance).getText(297));
                         WrappedText.replaceAll(sb,
                                 "" + '\u007b' + 'T' + 'I' + 'M' + 'E' +  '\u007d', ScoreKeeper.formatTime(WorldMap.regionScores[WorldMap.currentRegion]));
                         Hud.messageBox.showMessage(sb.toString(), Engine.centerX, Hud.messageY, 0, 0, (byte)1, 0, 1800, true);
                         Scene.effect.spawn(Scene.frame, 
                                        1, 0, 
                                        WorldMap.regionCodes[WorldMap.currentRegion] % WorldMap.mapColumns * WorldMap.tileWidth, 
                                        WorldMap.regionCodes[WorldMap.currentRegion] / WorldMap.mapColumns * WorldMap.tileHeight,
                                        2, null);
                         MapScript.finishTurn(WorldMap.regionCodes[WorldMap.currentRegion]);
                      }
                      if ((!(WorldMap.firstNoteShown)) && 
                          (level == 0) && (isHardMode())) {
                         DialogBox.show(1, ((GameEngine)Engine.instance).getText(167));
                         WorldMap.firstNoteShown = true;
                         Progress.setOption(4, 12, WorldMap.firstNoteShown);
                      }
                      if ((WorldMap.regionFlags[WorldMap.prevRegion]) && 
                          ((mode == Progress.modeB) || (mode == Progress.modeC))) {
                         DialogBox.show(1, ((GameEngine)Engine.instance).getText(298));
                      }
                   }
                   // show tile hints for the cells around the view centre
                   int centerIdx = WorldMap.cellIndex(Player.getX() - centerX, Player.getY() - centerY);
                   for (int offsetX = (4 * tilesX) >> 4; offsetX < 
                           tilesX - ((4 * tilesX) >> 4); offsetX++) {
                      for (int offsetY = (4 * tilesY) >> 4; offsetY < 
                            tilesY - ((4 * tilesY) >> 4); offsetY++) {
                         int idx;
                         if ((((idx = centerIdx + offsetX + offsetY * WorldMap.mapColumns) >= 0? 1:0)&(idx < WorldMap.tileTypes.length? 1:0))!=0) {
                            if (mode == Progress.modeA) {
                               if ((!(WorldMap.foeNoteShown)) && (
                                    (WorldMap.tileTypes[idx] == 3) || 
                                    (WorldMap.tileTypes[idx] == 0) || 
                                    (WorldMap.tileTypes[idx] == 1) || 
                                    (WorldMap.tileTypes[idx] == 2)))
                               {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(153));
                                  WorldMap.foeNoteShown = true;
                                  Progress.setOption(4, 1, WorldMap.foeNoteShown);
                               } else if ((!(WorldMap.chestNoteShown)) && (
                                       (WorldMap.tileTypes[idx] == 24) || 
                                       (WorldMap.tileTypes[idx] == 23) || 
                                       (WorldMap.tileTypes[idx] == 22) || 
                                       (WorldMap.tileTypes[idx] == 20) || 
                                       (WorldMap.tileTypes[idx] == 21))) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(154));
                                  WorldMap.chestNoteShown = true;
                                  Progress.setOption(4, 2, WorldMap.chestNoteShown);
                               } else if ((!(WorldMap.gateNoteShown)) && 
                                         (WorldMap.tileTypes[idx] == 17)) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(152));
                                  WorldMap.gateNoteShown = true;
                                  Progress.setOption(4, 15, WorldMap.gateNoteShown);
                               }
                            } else if ((mode == Progress.modeB) || (mode == Progress.modeC)) {
                               if ((!(WorldMap.pillarNoteShown)) &&
                                   (WorldMap.tileTypes[idx] == 15)) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(157));
                                  WorldMap.pillarNoteShown = true;
                                  Progress.setOption(4, 5, WorldMap.pillarNoteShown);
                               } else if ((!(WorldMap.bridgeNoteShown)) && (
                                      (WorldMap.tileTypes[idx] == 14) || 
                                      (WorldMap.tileTypes[idx] == 13) || 
                                      (WorldMap.tileTypes[idx] == 12))) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(156));
                                  WorldMap.bridgeNoteShown = true;
                                  Progress.setOption(4, 4, WorldMap.bridgeNoteShown);
                               }
                            }
                            else if (mode == 0) {
                               if ((!(WorldMap.shrineNoteShown)) && 
                                  (WorldMap.tileTypes[idx] == 17)) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(151));
                                  WorldMap.shrineNoteShown = true;
                                  Progress.setOption(4, 0, WorldMap.shrineNoteShown);
                               } else if ((!(WorldMap.altarNoteShown)) &&
                                         (WorldMap.tileTypes[idx] == 16)) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(150));
                                  WorldMap.altarNoteShown = true;
                                  Progress.setOption(4, 8, WorldMap.altarNoteShown);
                               } else if ((!(WorldMap.keyNoteShown)) && 
                                         (WorldMap.tileTypes[idx] == 19)) {
                                  DialogBox.show(1, ((GameEngine)Engine.instance).getText(88));
                                  WorldMap.keyNoteShown = true;
                                  Progress.setOption(4, 9, WorldMap.keyNoteShown);
                               }
                            }
                            if ((!(WorldMap.trapNoteShown)) && 
                               (WorldMap.tileTypes[idx] == 18)) {
                               DialogBox.show(1, ((GameEngine)Engine.instance).getText(81));
                               WorldMap.trapNoteShown = true;
                               Progress.setOption(4, 7, WorldMap.trapNoteShown);
                            }
                         }
                      }
                   }
                }
                if (!messageShown) {
                   Scene.update(dt, x, y1);
                   Particles.update(dt, x, y1);
                }
                Hud.update(dt);
                Ticker.tick(dt);
                if (shakeTime > 0) {
                   shakeY = (short)(((shakeTime -= dt) >> 7 & 0x1) == 0 ? shakeAmount : -shakeAmount);
                   shakeX = (short)((shakeTime >> 6 & 0x1) == 0 ? shakeAmount : -shakeAmount);
                }
                if (flashTime > 0) {
                   flashTime -= dt;
                   flashOn = (!flashOn);
                } else {
                   flashOn = false;
                }
                if (pendingInput) {
                   if (GameEngine.leftPressed) {
                      subState = 1;
                      phase = 0;
                      advanceResults(true);
                   }
                   if (GameEngine.rightPressed) {
                      subState = 2;
                      phase = 0;
                      finished = true;
                      advanceResults(false);
                   }
                   GameEngine.leftPressed = false;
                   GameEngine.rightPressed = false;
                }
             }
          }
       }
       
       private static void advanceResults(boolean success)
       {
          if (((ScoreKeeper.comboPoints > 0) || (ScoreKeeper.comboCount > 0)) && (ScoreKeeper.comboTimer > 0)) {
             ScoreKeeper.applyCombo();
          }
          if (success) {
             switch (phase) {
             case 0: 
                Engine.playMusic(1);
                Player.endMove();
                phase = 7;
                break;
             case 1: 
                phase = 2;
                int id = isHardMode() ? 11 : 12;
                StringBuffer sb = isHardMode() ? new StringBuffer(((GameEngine)Engine.instance).getText(144)) : new StringBuffer(((GameEngine)Engine.instance).getText(147));
                String s = ScoreKeeper.formatTime(ScoreKeeper.elapsedTicks);
                WrappedText.replaceAll(sb, 
                        "" + '\u007b' + 'T' + 'I' + 'M' + 'E' +  '\u007d', s);
                s = ((GameEngine)Engine.instance).getText(ScoreKeeper.pickLevel());
                WrappedText.replaceAll(sb, 
                        "" + '\u007b' + 'G' + 'R' + 'A' + 'D' + 'E'  + '\u007d', s);
                DialogBox.show(id, sb.toString());
                break;
             case 2: 
                if (level == LevelData.requiredCount) {
                   if (isHardMode()) {
                      phase = 3;
                   } else {
                      phase = 4;
                   }
                } else {
                   phase = 5;
                   if (level == 0) {
                      Progress.setOption(4, isHardMode() ? 0 : 1, true);
                   }
                }
                Progress.counts[1][0] += ScoreKeeper.totalScore();
                ScoreKeeper.accumulated = Progress.counts[1][0];
                if (Progress.counts[0][0] < LevelData.requiredCount)
                {
                   Progress.counts[0][0] += 1;
                   if ((mode == Progress.modeA) && (level == 0) && (!Progress.hasOption(7, 0)))
                   {
                      Progress.setOption(7, 0, true);
                   }
                   else if ((mode == 0) && (level == 0) && (!Progress.hasOption(7, 1)))
                   {
                      Progress.setOption(7, 1, true);
                   }
                }
                else
                {
                   short grade = (short) Progress.gradeFor(isHardMode() ? 2 : 3, Progress.counts[1][0], Progress.values[1][0]);
                   result = grade;
                   Engine.clearLevel();
                   if (((Progress.values[0][0] == Progress.modeA) && (mode == Progress.modeA)) || ((Progress.values[0][0] == Progress.modeB) && (mode == Progress.modeB)))
                   {
                      if ((Progress.values[0][0] == Progress.modeA) && (mode == Progress.modeA))
                      {
                         Progress.values[0][0] = Progress.modeB;
                         Progress.values[1][0] = Progress.modeB;
                      }
                      else if ((Progress.values[0][0] == Progress.modeB) && (mode == Progress.modeB))
                      {
                         Progress.values[0][0] = Progress.modeC;
                         Progress.values[1][0] = Progress.modeC;
                      }
                      DialogBox.show(1, ((GameEngine)Engine.instance).getText(160));
                      endFlag = true;
                      Progress.counts[0][0] = LevelData.resetCount;
                   }
                }
                Engine.instance.saveData();
                break;
             case 3: 
             case 4: 
                MenuSystem.openMainMenu();
                HudText.setLevel((short)136);
                Engine.instance.goToState((short)159);
                break;
             case 5: 
                if (Engine.demoEnabled) {
                   HudText.setLevel((short)131);
                } else {
                   timer = 0;
                   HudText.setLevel((short)138);
                }
                Engine.instance.goToState((short)109);
                break;
             case 7: 
                if (!Player.moving)
                  phase = 8;
                break;
             case 8: 
                if ((ScoreKeeper.comboCount == 0) || (ScoreKeeper.comboMultiplier == 0))
                {
                   messageShown = true;
                   phase = 1;
                   if ((mode == Progress.modeA) && (level > 0)) {
                      DialogBox.show(LevelData.hintIds[(level - 1)], ((GameEngine)Engine.instance).getText(LevelData.hintKeys[(level - 1)]));
                   } else
                      advanceResults(success);
                }
                break;
             }
          } else {
             switch (phase) {
                case 0: 
                   Engine.playMusic(2);
                   messageShown = true;
                   phase = 6;
                   ScoreKeeper.comboCount = 0;
                   if (finished) {
                      if (isHardMode())
                         DialogBox.show(12, ((GameEngine)Engine.instance).getText(146));
                      else
                         DialogBox.show(11, ((GameEngine)Engine.instance).getText(146));
                   } else if (isHardMode()) {
                      DialogBox.show(12, ((GameEngine)Engine.instance).getText(145));
                   } else {
                      DialogBox.show(11, ((GameEngine)Engine.instance).getText(148));
                   }
                   break;
                case 6: 
                   Engine.instance.goToState((short)160);
                   break;
             }
          }
       }
			
       public static void setShake(short dur, short speed)
       {
          shakeTime = dur;
          shakeAmount = speed;
       }
       
       public static void setFlash()
       {
          flashTime = 300;
       }
       
       public static boolean isHardMode()
       {
          return mode != 0;
       }
      
  }
