/*
 * Drives screen navigation and persistence. The manager finds itself in the scene under ID -1,
 * keeps the shown ResourceNode in screen and earlier ones in screenStack (newest at index 0), and
 * turns key presses and CoreEvents into pushes, pops and settings changes. A screen change sets
 * transitioning and broadcasts a type-1 event so listeners can raise busyCount; the switch then
 * happens at once through showScreen or showNextScreen, or waits until type-1 subtype-1 events
 * count busyCount back down. A later type-0 subtype-6 event ends the transition, hides the loading
 * objects and fills in the new screen's items. Settings go through SaveData, while a saved game is
 * one record, 3 or 4 by screen.kind, holding game data, both stats and both roster references in a
 * fixed order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameManager extends Component {
   /**
    * One-byte record used as the empty marker; a game record of length 1 or less counts as no save
    * in loadAll and in the menu checks.
    */
   public static final byte[] ZERO_RECORD = new byte[]{0};
   /**
    * Set by pushScreen and popScreen and cleared only by a type-0 subtype-6 event; while set,
    * further push or pop calls return false and almost all keys are ignored.
    */
   public boolean transitioning;
   /**
    * Listeners still working before a deferred switch; reset to 0 at each push or pop, raised by
    * beginBusy and lowered by type-1 subtype-1 events.
    */
   private int busyCount = 0;
   /**
    * Its resourceName selects the key and event handling, and its kind picks which record holds
    * the saved game.
    */
   public ResourceNode screen = null;
   public SaveData settings;
   public StreamState homeStats;
   public StreamState awayStats;
   public PlayerData gameData;
   public TableEntry homeRoster;
   public TableEntry awayRoster;
   public Hashtable homePlayers;
   public Hashtable awayPlayers;
   /**
    * Table that loadAll passes to TableEntry.readRef to restore the two roster references.
    */
   public TableEntry[] rosters;
   public Vector offFormations;
   public Vector defFormations;
   public Vector offPlays;
   public Vector defPlays;
   public boolean running;
   /**
    * Back stack of earlier screens, newest at index 0; showScreen inserts the current screen at
    * the front and showNextScreen takes it back from there.
    */
   private Vector screenStack = new Vector();
   /**
    * Two-step toggle on the load screen and for type-1 subtype-2 events: the first event arms it,
    * the second acts on it.
    */
   private boolean quitRequested;
   /**
    * Set by pause item 502 and consumed when game.txt or plysel.txt reports ready, which posts a
    * CoreEvent(1000, 5).
    */
   private boolean timeoutRequested;

   /**
    * Lets a listener of the type-1 subtype-0 broadcast hold back a pending screen switch; each
    * call needs a matching type-1 subtype-1 event before busyCount reaches zero and the switch
    * runs. Does nothing when no manager is found.
    */
   public static final void beginBusy() {
      GameManager m = (GameManager)GameHost.context.findObject(-1);
      if(null != m) {
         ++m.busyCount;
      }

   }

   /**
    * The path is resolved through the platform's resource path before playing; nothing plays when
    * no manager is registered under ID -1.
    */
   public static final void playSound(String path) throws Exception {
      GameManager m = (GameManager)GameHost.context.findObject(-1);
      // Sound plays only while settings.sound is 1.
      if(null != m && 1 == m.settings.sound) {
         GameHost.midlet.playSound(GameHost.midlet.getResourcePath(path));
      }

   }

   /**
    * Passes 1000 to startVibrate; if that throws, vibration is switched off in settings so later
    * calls stop trying.
    */
   public static final void vibrate() {
      GameManager m = (GameManager)GameHost.context.findObject(-1);
      if(null != m && 1 == m.settings.vibration) {
         try {
            GameHost.midlet.startVibrate(1000);
         } catch (Exception e) {
            m.settings.vibration = 0;
         }
      }

   }

   /**
    * Returns null when nothing is registered under ID -1; an object of another type there makes
    * the cast throw.
    */
   public static final GameManager getInstance() {
      return (GameManager)GameHost.context.findObject(-1);
   }

   public GameManager() {
      super();
      quitRequested = false;
      timeoutRequested = false;
      rosters = null;
      homeStats = null;
      awayStats = null;
      gameData = null;
      homeRoster = null;
      awayRoster = null;
      offFormations = null;
      defFormations = null;
      offPlays = null;
      defPlays = null;
   }

   /**
    * Reads the settings from r, then opens the record store; if it is missing or SaveData.load
    * rejects it, the store is rebuilt with five one-byte records and the settings are saved into
    * it. running is set last, after the store is closed.
    */
   public final void update(ResourceTokenizer r) throws Exception {
      dirty = false;
      // Same -1 that the static helpers pass to findObject.
      stateIndex = -1;
      settings = new SaveData(r);
      screen = new ResourceNode(null, null, true);
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore("Madden2006", false);
      } catch (RecordStoreException e) {
         rs = null;
      }

      if(null == rs || !settings.load(rs)) {
         // The store is closed before deletion because deleteRecordStore refuses a store that is
         // still open.
         if(null != rs) {
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("Madden2006");
         }

         // recreate the store with five empty records
         rs = RecordStore.openRecordStore("Madden2006", true);
         // A new store numbers records from 1, so these five give records 3 and 4 that saveAll,
         // loadAll and deleteSave address with setRecord and getRecord.
         rs.addRecord(ZERO_RECORD, 0, 1);
         rs.addRecord(ZERO_RECORD, 0, 1);
         rs.addRecord(ZERO_RECORD, 0, 1);
         rs.addRecord(ZERO_RECORD, 0, 1);
         rs.addRecord(ZERO_RECORD, 0, 1);
         settings.save(rs);
      }

      rs.closeRecordStore();
      running = true;
   }

   public final void onRemove() throws Exception {
   }

   /**
    * Stops the context on the first frame after running goes false, which the quitmain.txt and
    * load.txt key handlers cause.
    */
   public final void onFrame() throws Exception {
      if(!running) {
         GameHost.context.stop();
      }

   }

   /**
    * Handles keys per screen by resource name and always returns false. On the confirm dialogs
    * isNavigationKey runs first, so -8 or -6 pops the dialog while 8, -7 or 53 confirms it.
    */
   public final boolean onKeyPressed(int key) throws Exception {
      if(!this.transitioning) {
         if("pause.txt".equals(this.screen.resourceName)) {
            if(-8 == key || -6 == key) {
               MatchScreen.unpause();
               this.popScreen();
            }
         } else if("quit.txt".equals(this.screen.resourceName)) {
            if(this.isNavigationKey(key) && (8 == key || -7 == key || 53 == key)) {
               // Confirmed quit drops the match and play objects, removes loaded entries from the
               // front of the stack and pops to the screen left there.
               this.quitRequested = true;
               this.clearCachedData();
               this.clearTransientScreens();
               GameHost.midlet.collectGarbage();
               this.popScreen();
            }
         } else if("quitmain.txt".equals(this.screen.resourceName)) {
            if(this.isNavigationKey(key) && (8 == key || -7 == key || 53 == key)) {
               this.running = false;
            }
         } else if("delqs.txt".equals(this.screen.resourceName)) {
            if(this.isNavigationKey(key) && (8 == key || -7 == key || 53 == key)) {
               // The save record is wiped before game.txt is pushed, without clearing transient
               // entries.
               this.deleteSave();
               this.pushScreen(new ResourceNode("game.txt", this.screen, true), false);
            }
         } else if("delgm.txt".equals(this.screen.resourceName)) {
            if(this.isNavigationKey(key) && (8 == key || -7 == key || 53 == key)) {
               this.deleteSave();
               this.pushScreen(new ResourceNode("exhsel.txt", this.screen, true), false);
            }
         } else if("load.txt".equals(this.screen.resourceName)) {
            if(-8 == key || -6 == key) {
               this.running = false;
            }
         } else if(!"game.txt".equals(this.screen.resourceName) && !"plysel.txt".equals(this.screen.resourceName)) {
            if("main.txt".equals(this.screen.resourceName)) {
               if(-8 == key) {
                  this.pushScreen(new ResourceNode("quitmain.txt", this.screen, true), false);
               }
            } else {
               this.isNavigationKey(key);
            }
         }
      } else if("load.txt".equals(this.screen.resourceName) && (-8 == key || -6 == key)) {
         this.running = false;
      }

      return false;
   }

   /**
    * Dispatches CoreEvents by type: 0 for lifecycle and screen-ready, 1 for the deferred switch
    * and the quit toggle, 2 for sprite setup, 4 for menu selections keyed by intValue1, and 1000
    * for match end. Every path returns false.
    */
   public final boolean onPointer(CoreEvent evt) throws Exception {
      switch(evt.type) {
      case 0:
         switch(evt.subtype) {
         case 0:
            // Subtype 0 starts on the load screen and plays the intro music.
            this.showScreen(new ResourceNode("load.txt", this.screen, true), false);
            this.playSound("intro.mid");
            return false;
         case 1:
            // Subtype 1 silences sound and vibration and persists the settings.
            GameHost.midlet.stopSound();
            GameHost.midlet.stopVibrate();
            this.saveSettings();
            return false;
         default:
            return false;
         case 3:
            this.saveSettings();
            return false;
         case 4:
            // Subtype 4 sets the gauge under ID -7 to intValue1 steps; subtype 5 advances it and,
            // on the load screen, also advances TimedSequence 4.
            Gauge.setMax(-7, evt.intValue1);
            Gauge.setValue2(-7, 0);
            return false;
         case 5:
            Gauge.increment(-7);
            if("load.txt".equals(this.screen.resourceName)) {
               TimedSequence.advanceSequence(4);
            }

            return false;
         case 6:
            // Subtype 6 marks the new screen as ready: the transition ends and the loading objects
            // hide before the per-screen setup below.
            this.transitioning = false;
            this.hideLoading();
            byte value;
            if("main.txt".equals(this.screen.resourceName)) {
               this.homeStats = null;
               this.awayStats = null;
               this.gameData = null;
               this.timeoutRequested = false;
               this.screen.kind = 0;
               RecordStore rs = null;
               rs = RecordStore.openRecordStore("Madden2006", false);
               // A record 4 longer than one byte means a saved game exists, so item 103 of menu
               // 100, which resumes with kind 0, is enabled.
               if(1 < rs.getRecordSize(4)) {
                  ItemRow.enableItem(100, 103);
               }

               rs.closeRecordStore();
               // Reaching the main menu while a match object exists under -9999 is treated as an
               // error.
               if(null != GameHost.context.findObject(-9999)) {
                  throw new Exception("In main context with non-null game.");
               }
            } else if("opts.txt".equals(this.screen.resourceName)) {
               ItemRow.setItemValue(200, 201, new Integer(this.settings.skill));
               ItemRow.setItemValue(200, 202, new Integer(this.settings.quarterLength));
               ItemRow.setItemValue(200, 203, new Integer(this.settings.playClock));
               ItemRow.setItemValue(200, 204, new Integer(this.settings.sound));
               ItemRow.setItemValue(200, 205, new Integer(this.settings.vibration));
               // Higher bits win: fieldFlags 6 has bit 4 set, so item 207 shows 3; bits 2 and 1
               // are only checked when bit 4 is clear.
               value = 0;
               if(0 != (this.settings.fieldFlags & 4)) {
                  value = 3;
               } else if(0 != (this.settings.fieldFlags & 2)) {
                  value = 2;
               } else if(0 != (this.settings.fieldFlags & 1)) {
                  value = 1;
               }

               ItemRow.setItemValue(200, 207, new Integer(value));
               value = 0;
               // Bits 16 and 32 together give 3, 32 alone gives 2 and 16 alone 1; fieldFlags 48
               // shows 3 and 32 shows 2.
               if(48 == (this.settings.fieldFlags & 48)) {
                  value = 3;
               } else if(0 != (this.settings.fieldFlags & 32)) {
                  value = 2;
               } else if(0 != (this.settings.fieldFlags & 16)) {
                  value = 1;
               }

               ItemRow.setItemValue(200, 208, new Integer(value));
               value = 0;
               // Item 209 is 1 only when bit 512 is set.
               if(0 != (this.settings.fieldFlags & 512)) {
                  value = 1;
               }

               ItemRow.setItemValue(200, 209, new Integer(value));
            } else if("pause.txt".equals(this.screen.resourceName)) {
               ItemRow.setItemValue(500, 505, new Integer(this.settings.sound));
               ItemRow.setItemValue(500, 506, new Integer(this.settings.vibration));
               if(null != this.gameData) {
                  // User side 1 shows homeTimeouts, anything else awayTimeouts. With zero or fewer
                  // left, item 502 is removed; otherwise its caption gains " - n", for example " -
                  // 2".
                  value = 1 == this.gameData.userSide?this.gameData.homeTimeouts:this.gameData.awayTimeouts;
                  if(0 >= value) {
                     ItemRow.disableItem(500, 502);
                  } else {
                     Object obj = GameHost.context.findObject(500);
                     if(null != obj) {
                        MenuItem item = (MenuItem)((ItemRow)obj).findItem(502);
                        if(null != item) {
                           item.onMessage((new StringBuffer()).append(item.caption.text).append(" - ").append(value).toString());
                        }
                     }
                  }
               }
            } else if("load.txt".equals(this.screen.resourceName)) {
               // On load.txt the first ready event only arms quitRequested; the second moves on to
               // main.txt with transient entries cleared.
               if(this.quitRequested) {
                  this.quitRequested = false;
                  this.pushScreen(new ResourceNode("main.txt", this.screen, false), true);
               } else {
                  this.quitRequested = true;
               }
            } else if("game.txt".equals(this.screen.resourceName) || "plysel.txt".equals(this.screen.resourceName)) {
               // Entering the match or play select clears the image cache; a timeout chosen on the
               // pause menu is posted only now, once the screen is back.
               ImageLoader.clearCache();
               if(this.timeoutRequested) {
                  GameHost.context.postEvent(new CoreEvent(1000, 5));
                  this.timeoutRequested = false;
               }
            }

            // Reselects the menu item last chosen on this screen, if one was recorded.
            this.notifyScreenShown();
            return false;
         }
      case 1:
         switch(evt.subtype) {
         case 1:
            // This ends a delay started by beginBusy. At zero the pending switch runs: a null
            // pendingScreen means a pop, otherwise it is the pushed target.
            if(!this.transitioning || 0 < this.busyCount) {
               --this.busyCount;
               if(0 >= this.busyCount) {
                  if(null == this.screen.pendingScreen) {
                     this.showNextScreen();
                  } else {
                     this.showScreen(this.screen.pendingScreen, this.screen.dirty);
                  }
               }
            }

            return false;
         // Subtype 2 mirrors the load-screen toggle but switches straight to main.txt through
         // showScreen, without the busy broadcast.
         case 2:
            if(this.quitRequested) {
               this.quitRequested = false;
               this.showScreen(new ResourceNode("main.txt", this.screen, false), true);
            } else {
               this.quitRequested = true;
            }

            return false;
         default:
            return false;
         }
      case 2:
         if(0 == evt.subtype) {
            // evt.data is cast to Sprite, so type-2 subtype-0 events must carry one.
            Sprite s = (Sprite)evt.data;
            if(-6101 == s.stateIndex) {
               // These lines read gameData.userSide, so gameData must be set before these
               // sprites report. Home roster frames are offset by 32, and user side 1 swaps which
               // sprite shows which roster.
               if(1 == this.gameData.userSide && null != this.homeRoster) {
                  s.frameMode = 32 + this.homeRoster.id;
                  return false;
               }

               if(null != this.awayRoster) {
                  s.frameMode = this.awayRoster.id;
               }
            } else if(-6201 == s.stateIndex) {
               if(1 == this.gameData.userSide && null != this.awayRoster) {
                  s.frameMode = this.awayRoster.id;
                  return false;
               }

               if(null != this.homeRoster) {
                  s.frameMode = 32 + this.homeRoster.id;
               }
            }
         }
         break;
      case 4:
         // Type 4 carries a menu selection: intValue1 names the menu, intValue2 the item and, for
         // subtype 3, intValue3 the new value. Selections store the menu and item in screen.index
         // and slot so notifyScreenShown can reselect them.
         if(100 == evt.intValue1) {
            if(2 == evt.subtype) {
               this.screen.index = evt.intValue1;
               this.screen.slot = evt.intValue2;
               RecordStore rs;
               int saveSize;
               switch(evt.intValue2) {
               // Item 101 starts a game with kind 1; an existing save in record 4 must first be
               // confirmed on delqs.txt, otherwise the record is cleared and game.txt is pushed
               // with transient entries cleared.
               case 101:
                  this.screen.kind = 1;
                  rs = RecordStore.openRecordStore("Madden2006", false);
                  saveSize = rs.getRecordSize(4);
                  // Closed before deleteSave opens it again: MicroEmulator does not count opens.
                  rs.closeRecordStore();
                  if(1 < saveSize) {
                     this.pushScreen(new ResourceNode("delqs.txt", this.screen, true), false);
                  } else {
                     this.deleteSave();
                     this.pushScreen(new ResourceNode("game.txt", this.screen, true), true);
                  }
                  break;
               // Item 102 makes the same check but leads to delgm.txt or exhsel.txt.
               case 102:
                  rs = RecordStore.openRecordStore("Madden2006", false);
                  saveSize = rs.getRecordSize(4);
                  rs.closeRecordStore();
                  if(1 < saveSize) {
                     this.pushScreen(new ResourceNode("delgm.txt", this.screen, true), false);
                  } else {
                     this.deleteSave();
                     this.pushScreen(new ResourceNode("exhsel.txt", this.screen, true), false);
                  }
                  break;
               case 103:
                  this.screen.kind = 0;
                  this.pushScreen(new ResourceNode("game.txt", this.screen, true), true);
                  break;
               case 105:
                  this.pushScreen(new ResourceNode("opts.txt", this.screen, true), false);
                  break;
               case 106:
                  this.pushScreen(new ResourceNode("help.txt", this.screen, true), false);
                  break;
               case 108:
                  this.pushScreen(new ResourceNode("quitmain.txt", this.screen, true), false);
                  break;
               default:
                  break;
               }
            }

            return false;
         }

         if(200 == evt.intValue1) {
            if(3 == evt.subtype) {
               this.screen.index = evt.intValue1;
               // Option changes always reselect item 201 on return; each new value is narrowed to
               // a byte.
               this.screen.slot = 201;
               switch(evt.intValue2) {
               case 201:
                  this.settings.skill = (byte)evt.intValue3;
                  break;
               case 202:
                  this.settings.quarterLength = (byte)evt.intValue3;
                  break;
               case 203:
                  this.settings.playClock = (byte)evt.intValue3;
                  break;
               case 204:
                  this.settings.sound = (byte)evt.intValue3;
                  break;
               case 205:
                  this.settings.vibration = (byte)evt.intValue3;
                  break;
               default:
                  break;
               }
            }

            return false;
         }

         if(400 == evt.intValue1) {
            if(2 == evt.subtype) {
               this.screen.index = evt.intValue1;
               this.screen.slot = evt.intValue2;
               // Help items are numbered from 400, so item 403 stores topic 3.
               this.settings.helpTopic = (byte)(evt.intValue2 - 400);
               this.pushScreen(new ResourceNode("topic.txt", this.screen, true), false);
            }

            return false;
         }

         if(500 == evt.intValue1) {
            if(2 == evt.subtype) {
               this.screen.index = evt.intValue1;
               this.screen.slot = evt.intValue2;
               switch(evt.intValue2) {
               case 501:
                  MatchScreen.unpause();
                  this.popScreen();
                  break;
               case 502:
                  // The timeout is only recorded here; it is posted once game.txt or plysel.txt
                  // reports ready after the pop.
                  this.timeoutRequested = true;
                  MatchScreen.unpause();
                  this.popScreen();
                  break;
               case 508:
                  this.pushScreen(new ResourceNode("quit.txt", this.screen, true), false);
                  break;
               default:
                  break;
               }
            } else if(3 == evt.subtype) {
               switch(evt.intValue2) {
               case 505:
                  this.settings.sound = (byte)evt.intValue3;
                  break;
               case 506:
                  this.settings.vibration = (byte)evt.intValue3;
                  break;
               default:
                  break;
               }
            }

            return false;
         }
         break;
      case 1000:
         // Match end: the match objects are dropped, the save record is cleared and results.txt is
         // pushed with transient entries cleared.
         if(0 == evt.subtype) {
            this.clearCachedData();
            GameHost.midlet.collectGarbage();
            this.deleteSave();
            this.pushScreen(new ResourceNode("results.txt", this.screen, true), true);
         }

         return false;
      }

      return false;
   }

   /**
    * Switches to plysel.txt without clearing the scene or loading a script: the current screen is
    * stacked, the ready event is posted directly and the PlayScreen under -9503 is activated.
    * Returns false and does nothing when no PlayScreen exists or a transition or busy period is
    * running.
    */
   public final boolean openPlaySelect() throws Exception {
      boolean dirty = false;
      PlayScreen p = (PlayScreen)GameHost.context.findObject(-9503);
      if(null != p && !this.transitioning && 0 == this.busyCount) {
         if(null != this.screen.resourceName) {
            this.screenStack.insertElementAt(this.screen, 0);
            this.screen.pendingScreen = null;
         }

         this.screen = new ResourceNode("plysel.txt", this.screen, true);
         GameHost.context.postEvent(new CoreEvent(0, 6, GameHost.midlet.getResourcePath("plysel.txt")));
         p.setActive(true);
         dirty = true;
      }

      return dirty;
   }

   /**
    * filename gets ".png" appended before its resource path is resolved and its frames are loaded.
    */
   public final void showIcon(boolean away, String filename) throws IOException {
      // Icons load only while settings.showCards is set. ID -61 is away and -60 is home.
      if(this.settings.showCards) {
         int id = away?-61:-60;
         Sprite s = (Sprite)GameHost.context.findObject(id);
         if(null != s) {
            StringBuffer fname = new StringBuffer(filename);
            fname.append(".png");
            filename = fname.toString();
            s.loadFrames(GameHost.midlet.getResourcePath(filename), 0);
         }
      }

   }

   /**
    * Drops entries from the front of screenStack while their loaded flag is set and stops at the
    * first that is not; [a loaded, b loaded, c not, d loaded] becomes [c, d].
    */
   public final void clearTransientScreens() {
      boolean cleared = false;

      while(0 < this.screenStack.size() && !cleared) {
         ResourceNode r = (ResourceNode)this.screenStack.elementAt(0);
         if(r.loaded) {
            this.screenStack.removeElementAt(0);
         } else {
            cleared = true;
         }
      }

   }

   /**
    * Returns false without change when a transition is already running. dirty is handed on as
    * showScreen's clearTransients flag, either now or when a deferred switch runs.
    */
   public final boolean pushScreen(ResourceNode screen, boolean dirty) throws Exception {
      if(!this.transitioning) {
         this.transitioning = true;
         // Reset before the broadcast so only listeners of this transition count.
         this.busyCount = 0;
         // listeners may raise busyCount to delay the switch until they finish
         GameHost.context.broadcastEvent(new CoreEvent(1, 0));
         if(0 >= this.busyCount) {
            this.showScreen(screen, dirty);
         } else {
            // The deferred target is kept in pendingScreen until the busy count falls back to zero.
            this.screen.pendingScreen = screen;
            this.screen.dirty = dirty;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns false while a transition is running; otherwise the front entry of the stack is shown
    * now or after the busy listeners finish.
    */
   public final boolean popScreen() throws Exception {
      if(!this.transitioning) {
         this.transitioning = true;
         if(0 < this.screenStack.size()) {
            // A null pendingScreen marks the deferred switch as a pop.
            this.screen.pendingScreen = null;
            this.busyCount = 0;
            GameHost.context.broadcastEvent(new CoreEvent(1, 0));
            if(0 >= this.busyCount) {
               this.showNextScreen();
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Needs gameData, homeStats, awayStats and both rosters to be set. The write order must match
    * the read order in loadAll.
    */
   public final synchronized void saveAll() throws RecordStoreException, IOException {
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore("Madden2006", false);
         this.settings.save(rs);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream os = new DataOutputStream(bytes);
         // The yields between steps let other threads run during serialisation.
         Thread.yield();
         this.gameData.save(os);
         Thread.yield();
         this.homeStats.writeTo(os);
         Thread.yield();
         this.awayStats.writeTo(os);
         Thread.yield();
         this.homeRoster.save(os);
         Thread.yield();
         this.awayRoster.save(os);
         Thread.yield();
         // The whole game goes into one record, so loadAll reads it back with a single getRecord.
         byte[] data = bytes.toByteArray();
         // kind 2 saves to record 3, everything else to record 4
         rs.setRecord(2 == this.screen.kind?3:4, data, 0, data.length);
         os.close();
      } finally {
         if(null != rs) {
            rs.closeRecordStore();
         }

      }

   }

   /**
    * Reads the record chosen by screen.kind (3 for kind 2, else 4); a null or one-byte record
    * means no save and gives false, as does an invalid record ID. Fields are read in saveAll's
    * order, and both rosters are resolved against rosters.
    */
   public final synchronized boolean loadAll() throws RecordStoreException, IOException {
      boolean loaded = false;
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore("Madden2006", false);
         byte[] record = rs.getRecord(2 == this.screen.kind?3:4);
         if(null != record && 1 < record.length) {
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(record));
            this.gameData = new PlayerData((byte)0, (byte)0);
            this.gameData.load(is);
            this.homeStats = new StreamState();
            this.homeStats.readFrom(is);
            this.awayStats = new StreamState();
            this.awayStats.readFrom(is);
            this.homeRoster = TableEntry.readRef(is, this.rosters);
            this.awayRoster = TableEntry.readRef(is, this.rosters);
            is.close();
            loaded = true;
         }
      } catch (InvalidRecordIDException e) {
         return false;
      } finally {
         if(null != rs) {
            rs.closeRecordStore();
         }

      }

      return loaded;
   }

   /**
    * Opens without create, so update must have built the store first.
    */
   public final synchronized void saveSettings() throws RecordStoreException, IOException {
      RecordStore rs = RecordStore.openRecordStore("Madden2006", false);
      this.settings.save(rs);
      rs.closeRecordStore();
   }

   /**
    * Clears the scene, stacks the current screen if it has a resource name, optionally drops
    * loaded entries from the stack front, then shows the loading objects and loads the next
    * script; transitioning stays set until a type-0 subtype-6 event.
    */
   private void showScreen(ResourceNode next, boolean clearTransients) throws Exception {
      GameHost.context.clearAll();
      if(null != this.screen.resourceName) {
         this.screenStack.insertElementAt(this.screen, 0);
         // The stacked node loses any deferred target, so a later pop does not reuse it.
         this.screen.pendingScreen = null;
      }

      if(clearTransients) {
         // Runs after the current screen is stacked, so a current screen flagged as loaded is
         // dropped as well.
         this.clearTransientScreens();
      }

      this.screen = next;
      this.showLoading();
      GameHost.context.loadScript(this.screen.getResourceUrl());
   }

   /**
    * Takes the front of screenStack and returns to it. game.txt and plysel.txt are not reloaded:
    * their ready event is posted straight away, and plysel.txt also reactivates the PlayScreen;
    * other screens reload their script behind the loading objects. An empty stack changes nothing.
    */
   private void showNextScreen() throws Exception {
      if(0 < this.screenStack.size()) {
         ResourceNode next = (ResourceNode)this.screenStack.elementAt(0);
         this.screenStack.removeElementAt(0);
         GameHost.context.clearAll();
         this.screen = next;
         if(!"game.txt".equals(this.screen.resourceName)) {
            if(!"plysel.txt".equals(this.screen.resourceName)) {
               this.showLoading();
               GameHost.context.loadScript(this.screen.getResourceUrl());
            } else {
               GameHost.context.postEvent(new CoreEvent(0, 6, GameHost.midlet.getResourcePath("plysel.txt")));
               PlayScreen p = (PlayScreen)GameHost.context.findObject(-9503);
               p.setActive(true);
            }
         } else {
            GameHost.context.postEvent(new CoreEvent(0, 6, GameHost.midlet.getResourcePath("game.txt")));
         }
      }

   }

   /**
    * Hides the loading objects -2 to -8 and resets the second value of the -7 gauge to 0 before
    * hiding it.
    */
   public final void hideLoading() {
      Component.setActive(-2, false);
      Component.setActive(-3, false);
      Component.setActive(-4, false);
      Component.setActive(-5, false);
      Component.setActive(-6, false);
      Gauge.setValue2(-7, 0);
      Component.setActive(-7, false);
      Component.setActive(-8, false);
   }

   /**
    * Shows the same objects hideLoading hides; the -7 gauge value is not touched here.
    */
   private void showLoading() {
      Component.setActive(-2, true);
      Component.setActive(-3, true);
      Component.setActive(-4, true);
      Component.setActive(-5, true);
      Component.setActive(-6, true);
      Component.setActive(-7, true);
      Component.setActive(-8, true);
   }

   private void notifyScreenShown() throws Exception {
      // Reselects only when both the menu ID and the item ID are non-negative.
      if(-1 < this.screen.index && -1 < this.screen.slot) {
         ItemRow.selectItem(this.screen.index, this.screen.slot);
      }

   }

   /**
    * Returns true for any key other than -8 and -6; those two pop the current screen and return
    * false, so callers act on the key only when true comes back.
    */
   public final boolean isNavigationKey(int key) throws Exception {
      if(-8 != key && -6 != key) {
         return true;
      } else {
         this.popScreen();
         return false;
      }
   }

   /**
    * Removes the PlayScreen (-9503) and MatchScreen (-9999) when present, drops the player tables
    * only when a match existed, and always resets quitRequested.
    */
   private void clearCachedData() throws Exception {
      MatchScreen m = (MatchScreen)GameHost.context.findObject(-9999);
      PlayScreen p = (PlayScreen)GameHost.context.findObject(-9503);
      if(null != p) {
         GameHost.context.removeObject(p, true);
      }

      if(null != m) {
         this.homePlayers = null;
         this.awayPlayers = null;
         GameHost.context.removeObject(m, true);
      }

      this.quitRequested = false;
   }

   /**
    * Overwrites the save record chosen by screen.kind with the one-byte marker instead of deleting
    * it, since setRecord needs record IDs 3 and 4 to stay valid.
    */
   public final synchronized void deleteSave() throws RecordStoreException {
      RecordStore rs = RecordStore.openRecordStore("Madden2006", false);
      rs.setRecord(2 == this.screen.kind?3:4, ZERO_RECORD, 0, 1);
      rs.closeRecordStore();
   }

}
