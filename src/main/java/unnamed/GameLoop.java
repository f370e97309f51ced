/*
 * Drives a canvas-based app: a background thread repeatedly updates the current scene, clears the
 * screen to black, has the scene draw and flushes, pacing each pass to frameDelay milliseconds.
 * Key and pointer callbacks from the platform go to the same current scene, so one AppContext
 * object receives both the frame calls and the input. switchScene replaces that object during a
 * run and clears running around the swap, so the loop skips update and draw while the old scene is
 * released. Subclasses supply handleError, which the loop calls whenever a scene's update or draw
 * throws.
 */
package unnamed;

import com.rennovel.game.PiPoOnline;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameLoop extends GameCanvas
  implements Runnable
{
  /**
   * Receives every update, draw and input call; it must be set through setScene or switchScene
   * before frames or input arrive, because no call here checks it for null.
   */
  private AppContext currentScene;
  private Thread gameThread;
  private boolean running;
  public static int frameDelay;
  public boolean connected;

  public GameLoop()
  {
    // Passing false keeps key events flowing to keyPressed instead of suppressing the game-action
    // keys.
    super(false);
    Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    setFullScreenMode(true);
    frameDelay = 50;
    gameThread = new Thread(this);
    gameThread.start();
    running = true;
  }

  public final int getScreenWidth() {
    return getWidth();
  }

  public final int getScreenHeight() {
    return getHeight();
  }

  public static int getFrameDelay() {
    return frameDelay;
  }

  public final boolean isConnected() {
    return this.connected;
  }

  /**
   * The old scene is released and dropped first, and a collection is requested to free its memory.
   * The new scene's update then runs once before it is installed, while the loop still sees
   * running as false.
   */
  public final void switchScene(AppContext context) {
    this.running = false;
    this.currentScene.release();
    this.currentScene = null;
    Runtime.getRuntime().gc();
    context.update();
    this.currentScene = context;
    this.running = true;
  }

  public final void setScene(AppContext context) {
    this.currentScene = context;
  }

  public final AppContext getScene()
  {
    return this.currentScene;
  }

  public final boolean hasTouch() {
    if ((hasPointerEvents()) && (hasPointerMotionEvents()))
      return true;
    return false;
  }

  /**
   * Example: a 240 x 400 touch screen counts as large because its height exceeds 330, while a 240
   * x 320 one does not.
   */
  public final boolean isLargeTouchScreen()
  {
    if ((hasTouch()) && ((getWidth() > 330) || (getHeight() > 330)))
      return true;
    return false;
  }

  public void run()
  {
    int gcCounter = 0;
    Graphics graphics = getGraphics();
    Thread thread = Thread.currentThread();
    while (thread == this.gameThread) {
      long startTime = System.currentTimeMillis();
      // While the canvas is hidden, no frame is updated or drawn and the gc counter does not
      // advance, but the loop still waits out each frameDelay.
      if (isShown()) {
        frame:
        {
          try
          {
            if (this.running)
              try {
                // Advanced by frameDelay on every frame that runs an update, whether or not the
                // update throws.
                AppSettings.errorCount += frameDelay;
                this.currentScene.update();
              } catch (Exception e) {
                handleError();
                e.printStackTrace();
              }

            if (this.running)
            {
              // A failed update does not stop the draw; clearing to black first gives the scene an
              // empty screen to paint on each frame.
              graphics.setColor(0);
              graphics.fillRect(0, 0, getWidth(), getHeight());

              try {
                this.currentScene.drawScreen(graphics);
              } catch (Exception e) {
                handleError();
                e.printStackTrace();
                // a frame that failed to draw is not flushed
                break frame;
              }
            }

            flushGraphics();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Counts nominal frame time rather than real time: at the default 50 ms this requests a
        // collection every 100 shown frames, however long those frames actually took.
        gcCounter += frameDelay;
        if (gcCounter >= 5000) {
          Runtime.getRuntime().gc();
          gcCounter = 0;
        }
      }
      long elapsed = System.currentTimeMillis() - startTime;
      // Sleeps off the rest of the frame. For example, a 20 ms frame waits 30 ms at the default
      // delay, while a frame already at or over the delay only yields.
      if (elapsed < frameDelay)
        synchronized (this) {
          try {
            wait(frameDelay - elapsed);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      else
        Thread.yield();
    }
  }

  protected abstract void handleError();

  /**
   * The mapped code picks the scene action: -201 and -202 go to the left and right soft keys, 221
   * to 224 go to up, down, left and right, and -203 and 225 go to the center soft key. Without the
   * keypad flag, a raw keyCode found in TextInput.keyCodes goes to onKeyPressed instead, and any
   * unmapped code always goes to onKeyPressed.
   */
  protected void keyPressed(int keyCode)
  {
    int i = KeyMapper.getInstance().map(keyCode);

    switch (i)
    {
    case -201:
      if(PiPoOnline.keyPad)
      {
        currentScene.onLeftSoftKey();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.onLeftSoftKey();
      break;
    case -203:
      currentScene.onCenterSoftKey();
      break;
    case -202:
      if(PiPoOnline.keyPad)
      {
        currentScene.onRightSoftKey();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.onRightSoftKey();
      break;
    case 221:
      if(PiPoOnline.keyPad)
      {
        currentScene.moveUp();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.moveUp();
      break;
    case 222:
      if(PiPoOnline.keyPad)
      {
        currentScene.moveDown();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.moveDown();
      break;
    case 223:
      if(PiPoOnline.keyPad)
      {
        currentScene.moveLeft();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.moveLeft();
      break;
    case 224:
      if(PiPoOnline.keyPad)
      {
        currentScene.moveRight();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.moveRight();
      break;
    case 225:
      if(PiPoOnline.keyPad)
      {
        currentScene.onCenterSoftKey();
        break;
      }
      for (int n = 0; n < TextInput.keyCodes.length; n++) {
        if (keyCode == TextInput.keyCodes[n]) {
          currentScene.onKeyPressed(keyCode);

          return ;
        }
      }
      currentScene.onCenterSoftKey();
      break;
    default:
      currentScene.onKeyPressed(keyCode);
    }
  }

  protected void keyRepeated(int keyCode)
  {
    int i = getGameAction(keyCode);
    switch (i)
    {
    case DOWN:
      break;
    case RIGHT:
      break;
    case LEFT:
      break;
    case UP:
    }
  }

  protected void keyReleased(int keyCode)
  {
    int i = getGameAction(keyCode);

    switch (i)
    {
    case DOWN:
      break;
    case RIGHT:
      break;
    case LEFT:
      break;
    case UP:
    }
  }

  /**
   * Each pointer event goes first to the GameCanvas handler and then, with the same coordinates,
   * to the current scene.
   */
  protected void pointerPressed(int x, int y)
  {
    super.pointerPressed(x, y);
    this.currentScene.pointerPressed(x, y);
  }

  protected void pointerReleased(int x, int y)
  {
    super.pointerReleased(x, y);
    this.currentScene.pointerReleased(x, y);
  }

  protected void pointerDragged(int x, int y)
  {
    super.pointerDragged(x, y);
    this.currentScene.pointerDragged(x, y);
  }
}
