/*
 * Runs the game as a MIDlet: startApp builds the GameCanvas on the first start only and shows it
 * on every start or resume, and destroyApp stops the sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the canvas once and shows it.
 */
public final class Gblade extends MIDlet
{
  private GameCanvas canvas;

  protected final void startApp()
  {
    if (this.canvas == null) {
      this.canvas = new GameCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.canvas);
  }

  protected final void pauseApp()
  {
  }

  public final void destroyApp(boolean unconditional)
  {
    SoundManager.stop();
  }
}
