/*
 * Plays MIDI through the Mobile Media API with all state held in static fields. loadPlayers must
 * run first: it stores the GameCanvas used to open resources and creates one Player per table row.
 * play stops the current player, creates a missing one, prefetches it, applies the volume and
 * starts it, but does nothing while volume is 0 or below, so setVolume must set a positive level
 * before anything is heard.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
  /**
   * Each row holds a resource path, a MIME type and a third field that nothing here reads.
   */
  private static String[][] soundTable = { { "/res/snd/ending.mid", "audio/midi", "0" } };

  private static Player[] players = new Player[soundTable.length];
  private static int currentIndex = -1;
  private static int volume = 0;
  private static boolean looping = false;

  private static GameCanvas game;

  public static void loadPlayers(GameCanvas myself)
  {
    game = myself;
    int i = 0;
    try
    {
      for (i = 0; i < soundTable.length; i++) {
        // A failing row stops the loop, later rows stay null, and play creates them on demand.
        players[i] = Manager.createPlayer(game.getClass().getResourceAsStream(soundTable[i][0]), soundTable[i][1]);
      }
    }
    catch (Exception e) {
      System.out.println("Create  sound  filenames[i][0] === " + soundTable[i][0]);
      e.printStackTrace();
    }
  }
  public static void play(int index, boolean loop)
  {
    try
    {
      if (volume <= 0)
        return;
      stop();
      currentIndex = 0;

      if (players[currentIndex] == null) {
        players[currentIndex] = Manager.createPlayer(game.getClass().getResourceAsStream(soundTable[currentIndex][0]), soundTable[currentIndex][1]);
      }

      players[currentIndex].prefetch();
      // In the Mobile Media API, VolumeControl levels run from 0 to 100.
      VolumeControl volumeControl = (VolumeControl)((Controllable)players[currentIndex]).getControl("VolumeControl");

      volumeControl.setLevel(volume);
      looping = loop;
      // A loop count of -1 repeats without end, and 1 plays once.
      players[currentIndex].setLoopCount(looping ? -1 : 1);
      players[currentIndex].start();
      Engine.onSoundStarted();
      looping = true;
    }
    catch (Exception e) {
      System.out.println("playSound error!   Nowsound ==================== " + currentIndex);
      e.printStackTrace();
    }
  }

  public static void stop() {
    try {
      // Before the first play, currentIndex is -1, so stop does nothing.
      if (currentIndex < 0)
        return;
      if (players[currentIndex] != null)
        players[currentIndex].stop();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setVolume(int level)
  {
    volume = level;
  }
}
