/*
 * Abstract base for widgets hosted by an AppContext. The constructor copies the owner's size and
 * layer, and subclasses supply updating, drawing, key, pointer and packet handling. containsPoint
 * is a static hit test that any subclass can use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseWidget {

    public BaseWidget(AppContext screen) {
        owner = screen;
        width = owner.getWidth();
        height = owner.getHeight();
        // Size and layer are copied once, so later changes on the owner are not seen here.
        layer = owner.layer;
    }

    public abstract void update();

    public abstract void draw(Graphics aGraphics);

    public void setFocused(boolean aFlag) {
        focused = aFlag;
    }

    public abstract void releaseResources();

    public abstract void onUp();

    public abstract void onDown();

    public abstract void onLeft();

    public abstract void onRight();

    public abstract void onFire();

    public abstract void onLeftSoftKey();

    public abstract void onRightSoftKey();

    public abstract void onKey(int aKey);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public abstract void handleEvent(Packet packet);

    // True when the point lies strictly inside the box, its border excluded.
    public static boolean containsPoint(int px, int py, int bx, int by, int bw, int bh) {
        boolean result = false;
        // With bx 10 and bw 20, only px 11 through 28 pass, so both the first column and the last
        // column (29) miss.
        if (px > bx && px < bx + bw - 1 && py > by && py < by + bh - 1) {
            result = true;
        }
        return result;
    }
    public AppContext owner;
    public int width;
    public int height;
    public int originX;
    public boolean focused;
    public int layer;
}
