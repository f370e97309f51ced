package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene that GameLoop runs. It is never shown itself: GameLoop forwards update,
 * drawing, keys, touches and packets to the current scene.
 */
public abstract class AppContext extends Canvas {

    public GameLoop gameLoop;
    public int width;
    public int height;
    // 0: portrait 240-wide assets, 1: landscape, 2: portrait 320-wide assets
    public int layer;
    public int state;
    public int returnState;
    // Reassembles a reply that arrives in several chunks.
    public String messageBuffer = "";
    public BaseWidget popup;

    public AppContext(GameLoop host) {
        gameLoop = host;
        width = host.getWidth();
        height = host.getHeight();
        layer = width > height ? 1 : (width >= 320 ? 2 : 0);
    }

    // The host's size, since this canvas is never shown.
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setState(int s) {
        returnState = state;
        state = s;
    }

    public void setWidget(BaseWidget widget) {
        if (popup != null)
            popup.releaseResources();
        popup = widget;
    }

    public void openWidget() {
        popup.setFocused(true);
    }

    public void goBack() {
        popup.setFocused(false);
    }

    public static boolean containsPoint(int px, int py, int bx, int by, int bw, int bh) {
        return BaseWidget.containsPoint(px, py, bx, by, bw, bh);
    }

    // Called from the SMS thread. A top-up popup sent the message, so it gets the result.
    public void onSmsResult(boolean sent) {
        if (popup instanceof TopUpScreen)
            ((TopUpScreen) popup).onSmsResult(sent);
    }

    // Called from the scene's PacketDispatcher thread.
    public void handleEvent(Packet packet) {
    }

    public abstract void update();

    public abstract void drawScreen(Graphics g);

    public abstract void release();

    public abstract void moveUp();

    public abstract void moveDown();

    public abstract void moveLeft();

    public abstract void moveRight();

    public abstract void onCenterSoftKey();

    public abstract void onLeftSoftKey();

    public abstract void onRightSoftKey();

    public abstract void onKeyPressed(int keyCode);

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerReleased(int x, int y);

    public abstract void pointerDragged(int x, int y);
}
