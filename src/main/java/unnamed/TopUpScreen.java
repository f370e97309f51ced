package unnamed;

import com.rennovel.game.AppConfig;
import com.rennovel.game.PiPoGame;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * "Nạp xu" (buy coins): a list of two SMS top-ups and the scratch-card entry. originX is 0 while
 * browsing, 1 while an SMS is being sent (wait dialog) and 2 while a message dialog is shown.
 */
public final class TopUpScreen extends BaseWidget {
    // Read by PrizeCard for the prices.
    public AppConfig smsManager;
    private ItemMenu list;
    private DialogView waitDialog;
    private DialogView failDialog;
    private DialogView cardDialog;
    private DialogView dialog;
    private Sprite centerSprite;
    private Sprite rightSprite;
    private Sprite bannerSprite;
    private int lastX;
    private int lastY;

    public TopUpScreen(AppContext owner) {
        super(owner);
        this.smsManager = ((PiPoGame) owner.gameLoop).app.smsManger;

        this.waitDialog = new DialogView(owner, 1);
        this.failDialog = new DialogView(owner, 0);
        this.failDialog.statusText = "Không thể gửi tin nhắn !";
        this.cardDialog = new DialogView(owner, 3);
        this.cardDialog.setTitle("THẺ CÀO");

        this.rightSprite = SpriteLoader.buttonSprite();
        this.rightSprite.setFrame(3);
        this.centerSprite = SpriteLoader.buttonSprite();
        this.centerSprite.setFrame(1);
        this.bannerSprite = SpriteLoader.backBottomSprite();

        // 225 px in the portrait layers, 150 px in landscape, as in RankScreen.
        this.list = new ItemMenu(1, owner, this.width - 10, this.layer == 1 ? 150 : 225);
        this.list.setOrigin(5, 50);
        this.list.addItem(new PrizeCard(this, 0));
        this.list.addItem(new PrizeCard(this, 1));
        this.list.addItem(new PrizeCard(this, 2));

        this.bannerSprite.setPosition(this.width / 2 - this.bannerSprite.getWidth() / 2, this.height - this.bannerSprite.getHeight());
        this.centerSprite.setPosition(this.width / 2 - this.centerSprite.getWidth() / 2, this.height - 3 - this.centerSprite.getHeight());
        this.rightSprite.setPosition(this.width - this.rightSprite.getWidth() - 5, this.height - 3 - this.rightSprite.getHeight());
    }

    public void update() {
        this.list.update();
    }

    public void draw(Graphics g) {
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, this.width, this.height);
        this.bannerSprite.paint(g);
        this.rightSprite.paint(g);
        this.centerSprite.paint(g);
        g.setColor(0xFFFFFF);
        g.fillRect(5, 0, this.width - 10, this.height - this.centerSprite.getHeight() - 10);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, 40);
        g.setColor(0xDB552D);
        g.fillRect(5, 0, this.width - 10, 40);
        BitmapFont.drawCentered(g, "NẠP XU", -1, 0, this.width / 2, 20 - 8);

        g.setClip(this.list.originX, this.list.originY, this.list.width, this.list.height);
        this.list.paint(g);
        g.setClip(0, 0, this.width, this.height);

        if (this.originX == 1) {
            this.waitDialog.paint(g);
        } else if (this.originX == 2) {
            this.dialog.paint(g);
        }
    }

    public void releaseResources() {
        this.list.dispose();
        this.list = null;
        this.centerSprite = null;
        this.rightSprite = null;
        this.bannerSprite = null;
    }

    /**
     * Reported by AppContext.onSmsResult while this widget is the owner's popup (SMS thread). Only
     * a failure is shown; a sent message is confirmed later by the server.
     */
    public void onSmsResult(boolean sent) {
        if (sent) {
            this.originX = 0;
        } else {
            this.dialog = this.failDialog;
            this.originX = 2;
        }
    }

    public void onUp() {
        if (this.originX == 0) {
            this.list.selectPrevious();
        }
    }

    public void onDown() {
        if (this.originX == 0) {
            this.list.selectNext();
        }
    }

    public void onLeft() {
    }

    public void onRight() {
    }

    /**
     * Types 0 and 1 send the 1000 / 2000 xu SMS (services 1 and 2). Type 2 shows the pay-card text
     * the server sent (PAY CARD replies). With a dialog up, fire closes it.
     */
    public void onFire() {
        if (this.originX == 0) {
            PrizeCard card = (PrizeCard) this.list.getSelected();
            if (card.type == 2) {
                String text = GameMessages.getAlert();
                if (text.length() == 0) {
                    text = AppSettings.notice;
                }
                this.cardDialog.statusText = text;
                this.dialog = this.cardDialog;
                this.originX = 2;
            } else {
                this.originX = 1;
                new SmsSender(this.owner, this.smsManager).selectService(((PiPoGame) this.owner.gameLoop).app.myPlayer.id, card.type + 1);
            }
        } else if (this.originX == 2) {
            this.originX = 0;
        }
    }

    public void onLeftSoftKey() {
    }

    public void onRightSoftKey() {
        this.owner.goBack();
    }

    public void onKey(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * The bottom 40 px are split into thirds (left nothing, middle fire, right back). Elsewhere a
     * tap closes a message dialog, or drags the list, or picks the tapped row.
     */
    public void onPointerReleased(int x, int y) {
        if (containsPoint(x, y, 0, this.height - 40, this.width / 3, 40)) {
            return;
        } else if (containsPoint(x, y, 2 * this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.onRightSoftKey();
        } else if (containsPoint(x, y, this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.onFire();
        } else if (this.originX == 2) {
            this.originX = 0;
        } else if (this.originX == 0) {
            if (this.list.onDrag(x, y, this.lastX, this.lastY)) {
                return;
            }
            if (this.list.findItemAt(x, y) >= 0) {
                this.onFire();
            }
        }
    }

    public void handleEvent(Packet packet) {
    }
}
