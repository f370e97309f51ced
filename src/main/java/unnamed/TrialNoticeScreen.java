package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * First scene of the V_OVI trial edition. It tells how many trial starts remain; OK leads to
 * LoginScreen. Once the trial is used up, OK quits instead. Right soft always quits.
 */
public final class TrialNoticeScreen extends AppContext {

    private DialogView notice;
    private Sprite bottomSprite;
    private Sprite okSprite;
    private Sprite exitSprite;
    private boolean loginPending;

    public TrialNoticeScreen(PiPoGame app) {
        super(app);
        notice = new DialogView(this, 3);
        notice.setTitle("DÙNG THỬ");
        bottomSprite = SpriteLoader.backBottomSprite();
        okSprite = SpriteLoader.buttonSprite();
        okSprite.setFrame(1);
        exitSprite = SpriteLoader.buttonSprite();
        exitSprite.setFrame(3);
        bottomSprite.setPosition(getWidth() / 2 - bottomSprite.getWidth() / 2, getHeight() - bottomSprite.getHeight());
        okSprite.setPosition(getWidth() / 2 - okSprite.getWidth() / 2, getHeight() - 3 - okSprite.getHeight());
        exitSprite.setPosition(getWidth() - exitSprite.getWidth() - 5, getHeight() - 3 - exitSprite.getHeight());
    }

    /**
     * PiPoGame stores count-1 after building this scene, so count is read here, never in the
     * constructor. It is then the starts left after this one (10 stored gives 9): below 0, this
     * start had none left.
     */
    private int remaining() {
        return ((PiPoGame) gameLoop).app.oviStoreRMS.count;
    }

    public final void update() {
        if (loginPending) {
            loginPending = false;
            gameLoop.switchScene(new LoginScreen((PiPoGame) gameLoop));
        }
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, width, height);
        bottomSprite.paint(g);
        okSprite.paint(g);
        exitSprite.paint(g);
        if (remaining() < 0) {
            notice.statusText = "Bản dùng thử đã hết lượt sử dụng. Hãy mua bản đầy đủ để tiếp tục chơi.";
        } else {
            notice.statusText = "Bản dùng thử: còn " + remaining() + " lần sử dụng.";
        }
        notice.paint(g);
    }

    public final void release() {
        notice = null;
        bottomSprite = null;
        okSprite = null;
        exitSprite = null;
    }

    public final void moveUp() {
    }

    public final void moveDown() {
    }

    public final void moveLeft() {
    }

    public final void moveRight() {
    }

    /**
     * OK: on to LoginScreen (in the next update) while starts remain, otherwise quit.
     */
    public final void onCenterSoftKey() {
        if (remaining() < 0) {
            ((PiPoGame) gameLoop).quit();
        } else {
            loginPending = true;
        }
    }

    public final void onLeftSoftKey() {
    }

    public final void onRightSoftKey() {
        ((PiPoGame) gameLoop).quit();
    }

    public final void onKeyPressed(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        if (containsPoint(x, y, 2 * getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            onRightSoftKey();
        } else if (notice.hitOk(x, y)) {
            onCenterSoftKey();
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    protected final void paint(Graphics g) {
    }
}
