/*
 * Abstract base for list and menu entries: the public x, y, width and height hold the entry's box,
 * while subclasses supply positioning, movement, painting, release and a state number that the
 * container sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that ItemMenu and MenuView lay out, move and paint.
 */
public abstract class ScreenItem {

    public int x;
    public int y;
    public int width;
    public int height;

    public abstract void setPosition(int x, int y);

    public abstract int getX();

    public abstract int getY();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void move(int dx, int dy);

    public abstract void paint(Graphics g);

    public abstract void release();

    public abstract void setState(int state);
}
