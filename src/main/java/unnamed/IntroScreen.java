/*
 * Shows a fixed text that scrolls upward between a top title board and a bottom strip, then hands
 * over to the login screen. The constructor loads and places the sprites, and update moves the
 * scroll offset and performs the scene switch. drawScreen paints the text, then covers the parts
 * under the bars by repainting them. textHeight is measured in drawScreen and read by the next
 * update, so the wrap test always uses the previous frame's measurement.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Scrolling introduction screen. A pointer release or onCenterSoftKey only sets a flag, and the next
 * update switches to the login screen.
 */
public final class IntroScreen extends AppContext {

    private PiPoOnline midlet;
    private SpriteLoader gameDesign;
    private Sprite bottomSprite;
    private TiledLayer background;
    private Sprite topSprite;
    private Sprite arrowSprite;
    /**
     * Y of the first text line, which is where drawTextWrapped starts drawing.
     */
    private int scrollY;
    /**
     * Zero until the first drawScreen. Because scrollY starts positive, the first update still
     * scrolls.
     */
    private int textHeight;
    private boolean exitRequested;

    public IntroScreen(PiPoGame app) {
        super(app);

        midlet = app.app;
        gameDesign = midlet.gameDesign;
        // The sender is built with this screen and the midlet's SMS manager, and no reference to
        // it is kept here.
        new SmsSender(this, midlet.smsManger);
        bottomSprite = SpriteLoader.backBottomSprite();
        background = SpriteLoader.topBarLayer(width);
        topSprite = SpriteLoader.topBoardSprite();
        arrowSprite = SpriteLoader.buttonSprite();
        arrowSprite.setFrame(1);
        // The text starts at the top of the bottom strip and rises into view from there.
        scrollY = getHeight() - bottomSprite.getHeight();

        bottomSprite.setPosition(getWidth() / 2 - bottomSprite.getWidth() / 2, getHeight() - bottomSprite.getHeight());
        topSprite.setPosition(getWidth() / 2 - topSprite.getWidth() / 2, 0);
        // The title background is centred on the vertical middle of the top board.
        background.setPosition(getWidth() / 2 - background.getWidth() / 2, topSprite.getHeight() / 2 - background.getHeight() / 2);
        // The arrow sits centred, 3 pixels above the screen's bottom edge.
        arrowSprite.setPosition(getWidth() / 2 - arrowSprite.getWidth() / 2, getHeight() - 3 - arrowSprite.getHeight());
    }

    public final void update() {
        // Scrolls the text upwards and starts again from the bottom once it has left the screen.
        if (scrollY > -textHeight) {

            // Two pixels per update. With a 320-pixel screen, a 40-pixel strip and textHeight 400,
            // scrollY runs from 280 down to -400 in 340 updates and then resets to 280.
            scrollY--;
            scrollY--;

        } else {
            scrollY = getHeight() - bottomSprite.getHeight();
        }
        // The flag is read only here, so a pointer release or centre key takes effect on the next
        // update, after that frame's scroll step.
        if (exitRequested) {
            gameLoop.switchScene(new LoginScreen((PiPoGame) gameLoop));
        }
    }

    public final void drawScreen(Graphics aGraphics) {
        aGraphics.setColor(0, 44, 55);
        aGraphics.fillRect(0, 0, width, height);
        String ins = "  Đấu trường PiPo là một game online trên di động của arenastudio.example. Bạn có thể tham gia vào đấu trường tri thức để nâng cao kiến thức cho bản thân, giao lưu kết bạn với một cộng đồng rộng lớn.\n"
                + "1. Để vào game bạn cần đăng kí một tài khoản với username và password \n"
                + "2. Bạn cần gửi tin nhắn để kích hoạt tài khoản.\n"
                + "3. Sau khi kích hoạt bạn có thể đăng nhập và tham gia vào Đấu trường PiPo\n"
                + "4. Bạn cần tuân thủ luật chơi, không nói tục, các trường hợp vi phạm sẽ bị khóa tài khoản"
                + "\n5. Mọi thông tin cập nhật có đầy đủ tại: http://info.arenastudio.example"
                + "\nMọi thắc mắc bạn có thể liên hệ :"
                + "\n- Điện thoại : 0400000000" + "\n" + "- support@arenastudio.example";

        // The text is drawn at scrollY and wrapped to the screen width before the bars, so the
        // bars paint over any part that lies under them.
        BitmapFont.drawTextWrapped(aGraphics, ins, -1, 0, 0, scrollY, width);
        // lineY is the Y of the text's last line, and each line is 17 pixels high.
        textHeight = BitmapFont.lineY + 17 - scrollY;
        // Repainting the top band hides text that has scrolled under the title.
        aGraphics.setColor(0, 44, 55);
        aGraphics.fillRect(0, 0, width, topSprite.getHeight());
        background.paint(aGraphics);
        topSprite.paint(aGraphics);
        BitmapFont.drawCentered(aGraphics, "GIỚI THIỆU", -1, 0, topSprite.getX() + topSprite.getWidth() / 2, topSprite.getY() + topSprite.getHeight() / 2 - 8);
        // The bottom band is repainted the same way, hiding text that has not yet risen above the
        // strip.
        aGraphics.setColor(0, 44, 55);
        aGraphics.fillRect(0, getHeight() - bottomSprite.getHeight(), width, bottomSprite.getHeight());
        bottomSprite.paint(aGraphics);

        arrowSprite.paint(aGraphics);

    }

    /**
     * Drops the sprite references, so drawScreen must not run after this.
     */
    public final void release() {
        bottomSprite = null;
        background = null;
        topSprite = null;
        arrowSprite = null;
    }

    public final void moveUp() {
    }

    public final void moveDown() {
    }

    public final void onLeftSoftKey() {
    }

    public final void onRightSoftKey() {
    }

    public final void moveRight() {
    }

    public final void moveLeft() {
    }

    public final void onKeyPressed(int aKey) {
    }

    public final void pointerPressed(int aX, int aY) {
    }

    public final void pointerReleased(int aX, int aY) {
        exitRequested = true;
    }

    public final void pointerDragged(int aX, int aY) {
    }

    public final void setActive(boolean enable) {
    }

    protected final void paint(Graphics aGraphics) {
    }

    public final void onCenterSoftKey() {
        exitRequested = true;
    }

    public final void handleEvent(Packet packet) {
    }
}
