package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of MessageScreen's list: a band with the message's "sender: text" line.
 */
final class MessageRow extends ScreenItem {

    public ChatMessage item;
    public int index;
    private int state;

    public MessageRow(MessageScreen owner, int index, ChatMessage item) {
        this.index = index;
        this.item = item;
        // ItemMenu divides by the row height, so both are set here.
        width = owner.messageList.width - 6;
        height = 22;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * The selected row (state 1, set by ItemMenu.update) is highlighted, as in PlayerItem.
     */
    public final void paint(Graphics g) {
        if (state == 1) {
            g.setColor(230, 115, 63);
        } else {
            g.setColor(218, 200, 160);
        }
        // One pixel is left free under each row to separate them.
        g.fillRect(x, y, width, height - 1);
        BitmapFont.drawText(g, item.displayText, -16777216, 0, x + 3, y + height / 2 - 8);
    }

    public final void release() {
        item = null;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
