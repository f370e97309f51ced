/*
 * Shows the player's inbox as four tabs (system notices, chat, gifts, friend requests) over a
 * scrolling list, with a detail view for the selected row. Key and pointer handlers only change
 * tabIndex, mode and pendingAction; update() then sends the matching request through
 * client.connection and sets pendingAction back to 0. Replies arrive through handleEvent, which
 * gathers the chunks of a command 27 packet in messageBuffer and passes the finished text to
 * update() through pendingData and messageReady, where it becomes MessageRow items. originX serves
 * as a busy flag: it is 1 from the moment a list request is sent until its reply is parsed, and
 * while it is 1 navigation is ignored and draw() shows the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MessageScreen extends BaseWidget {
    /**
     * Used for the isConnected check and for sending every request in update().
     */
    private GameClient client;
    public com.rennovel.game.SpriteLoader gameDesign;
    private DialogView dialog;
    private Sprite leftSprite;
    private Sprite centerSprite;
    private Sprite rightSprite;
    private Sprite bannerSprite;
    private MenuTab[] tabs;
    /**
     * 0 shows the list and 1 shows the selected message; the fire, back and tap handlers switch
     * between them.
     */
    private int mode;
    /**
     * Selected tab, 0 to 3; it chooses the request sent, how reply fields are parsed and which
     * title draw() shows.
     */
    private int tabIndex;
    /**
     * Work queued for the next update(): 1 refreshes the tab, 2 marks the selected message read, 3
     * accepts and 4 rejects the selected friend request; 0 means nothing is queued.
     */
    private int pendingAction;
    /**
     * Set by handleEvent once the last chunk of a list reply arrives, and cleared by update()
     * after parsing.
     */
    private boolean messageReady;
    private String pendingData;
    /**
     * Point of the last press, passed to messageList.onDrag as the start of a drag.
     */
    private int lastX;
    private int lastY;
    /**
     * Collects the label text of command 27 chunks until a chunk with result -1 ends the reply.
     */
    private String messageBuffer = "";
    
    // Message list
    public ItemMenu messageList;

    public MessageScreen(AppContext owner) {
        super(owner);
        // Initialize components
        this.gameDesign = ((com.rennovel.game.PiPoGame) owner.gameLoop).app.gameDesign;
        this.client = ((com.rennovel.game.PiPoGame) owner.gameLoop).gameServerClient;
        
        // Reset the unread count
        AppSettings.unreadMessages = 0;
        
        // Dialog shown while a request is pending
        this.dialog = new DialogView(this.owner, 1);
        new DialogView(this.owner, 0);
        
        // Create button sprites
        this.rightSprite = com.rennovel.game.SpriteLoader.buttonSprite();
        // Each button gets its own sprite instance so each can show its own frame: 3 on the right,
        // 1 in the centre, 0 on the left.
        this.rightSprite.setFrame(3);
        this.centerSprite = com.rennovel.game.SpriteLoader.buttonSprite();
        this.centerSprite.setFrame(1);
        this.leftSprite = com.rennovel.game.SpriteLoader.buttonSprite();
        this.leftSprite.setFrame(0);
        
        // Create banner
        this.bannerSprite = com.rennovel.game.SpriteLoader.backBottomSprite();
        
        // Create tabs
        this.tabs = new MenuTab[4];
        for (int i = 0; i < this.tabs.length; i++) {
            // Tabs split the width left after a 5-pixel margin on each side; with width 240 each
            // is (240 - 10) / 4 = 57 wide, at x 5, 62, 119 and 176.
            this.tabs[i] = new MenuTab(this, i, (this.width - 10) / 4, 40);
            this.tabs[i].setBounds(5 + i * this.tabs[i].width, 0);
        }
        
        // Create message list
        if (this.layer == 0) {
            // The list sits at y 60, below the 40-pixel tab strip, with 5-pixel side margins; it
            // is 225 tall when layer is 0 and 150 otherwise.
            this.messageList = new ItemMenu(1, this.owner, this.width - 10, 225);
            this.messageList.setOrigin(5, 60);
        } else {
            this.messageList = new ItemMenu(1, this.owner, this.width - 10, 150);
            this.messageList.setOrigin(5, 60);
        }
        
        // Position elements
        this.bannerSprite.setPosition(this.width / 2 - this.bannerSprite.getWidth() / 2, 
                                 this.height - this.bannerSprite.getHeight());
        // Buttons sit 3 pixels above the bottom edge: left at x 5, right 5 pixels in from the
        // right edge, centre centred.
        this.centerSprite.setPosition(this.width / 2 - this.centerSprite.getWidth() / 2, 
                                 this.height - 3 - this.centerSprite.getHeight());
        this.leftSprite.setPosition(5, this.height - 3 - this.leftSprite.getHeight());
        this.rightSprite.setPosition(this.width - this.rightSprite.getWidth() - 5, 
                                 this.height - 3 - this.rightSprite.getHeight());
    }

    /**
     * Runs three steps in order: parse a finished reply, carry out one queued action, then let the
     * list update itself. The reply is parsed with the tabIndex current at parse time, so its
     * fields are read by the rules of the tab selected when the data is handled.
     */
    public void update() {
        // Handle incoming message data
        if (this.messageReady) {
            // An empty or missing reply leaves the old rows in place but still clears the busy
            // flag below.
            if (this.pendingData != null && this.pendingData.length() > 0) {
                // Clear existing messages
                this.messageList.clear();
                
                // Split messages
                String[] messageData = BitmapFont.split(this.pendingData,'&');
                
                // Parse messages based on type
                for (int i = 0; i < messageData.length; i++) {
                    // Entries of just "%" are skipped. Example: on tab 0, "123/Hi/Sub/0&%" splits
                    // into "123/Hi/Sub/0" and "%"; the first gives timestamp 123, text "Hi" and
                    // subtitle "Sub" for a row with sender "Admin".
                    if (!messageData[i].equals("%")) {
                        String[] messageFields = BitmapFont.split(messageData[i],'/');
                        ChatMessage message;
                        
                        // Tab 0 rows have four fields and no sender; tabs 1 and 3 have five, with
                        // the sender second. A reply handled on tab 2 adds no rows. A missing
                        // field throws ArrayIndexOutOfBoundsException and a non-numeric number
                        // throws NumberFormatException, and neither is caught here.
                        if (this.tabIndex == 0) {
                            // System messages
                            GameClient.logDebug(messageData[i]);
                            int timestamp = Integer.parseInt(messageFields[0]);
                            String text = messageFields[1];
                            String subtitle = messageFields[2];
                            Integer.parseInt(messageFields[3]);
                            message = new ChatMessage(this, timestamp, "Admin", text, subtitle, 0);
                            // The row's index is the list size before adding, so rows are numbered
                            // 0, 1, 2 in reply order.
                            this.messageList.addItem(new MessageRow(this, this.messageList.items.size(), message));
                        } else if (this.tabIndex == 1) {
                            // Chat messages
                            int timestamp = Integer.parseInt(messageFields[0]);
                            String sender = messageFields[1];
                            String text = messageFields[2];
                            String subtitle = messageFields[3];
                            Integer.parseInt(messageFields[4]);
                            message = new ChatMessage(this, timestamp, sender, text, subtitle, 2);
                            this.messageList.addItem(new MessageRow(this, this.messageList.items.size(), message));
                        } else if (this.tabIndex == 3) {
                            // Friend requests
                            int timestamp = Integer.parseInt(messageFields[0]);
                            String sender = messageFields[1];
                            String text = messageFields[2];
                            String subtitle = messageFields[3];
                            Integer.parseInt(messageFields[4]);
                            
                            // Check if request already exists
                            boolean isDuplicate = false;
                            // The list was cleared above, so this only drops a later request whose
                            // sender matches an earlier one in the same reply, ignoring case.
                            for (int j = 0; j < this.messageList.items.size(); j++) {
                                message = ((MessageRow) this.messageList.getItem(j)).item;
                                if (message.sender.equalsIgnoreCase(sender)) {
                                    isDuplicate = true;
                                    break;
                                }
                            }
                            
                            // Add new request
                            if (!isDuplicate) {
                                message = new ChatMessage(this, timestamp, sender, text, subtitle, 1);
                                this.messageList.addItem(new MessageRow(this, this.messageList.items.size(), message));
                            }
                        }
                    }
                }
            }

            // Reset state
            this.originX = 0;
            // With originX back at 0 the overlay goes and input is taken again; clearing
            // messageReady keeps the next update() from parsing the same text twice.
            this.messageReady = false;
        }

        // Process pending actions
        switch (this.pendingAction) {
            // Tab 0 asks for request id 0, tab 1 for 2 and tab 3 for 1; tab 2 maps to 3, which
            // sends nothing. Example: on tab 1 the line sent is "027RQ##2##0".
            case 1:
                // Reset message requests
                int requestId = 0;
                if (this.tabIndex == 0) {
                    requestId = 0; // System messages
                } else if (this.tabIndex == 2) {
                    requestId = 3; // Gifts: no request is sent
                } else if (this.tabIndex == 3) {
                    requestId = 1; // Friend requests
                } else if (this.tabIndex == 1) {
                    requestId = 2; // Chat messages
                }
                
                if (requestId != 3) {
                    // Requests go out only while client.game.isConnected() returns true.
                    if (this.client.game.isConnected()) {
                        this.client.connection.send("027RQ##" + requestId + "##" + 0);
                        // Marks the request as pending until the reply ending with result -1 has
                        // been parsed; when not connected the flag stays 0 and the list keeps its
                        // old rows.
                        this.originX = 1;
                    }
                }
                // The action is dropped, not retried, when nothing could be sent.
                this.pendingAction = 0;
                break;
            
            case 2: {
                // Read message
                int category = this.getSelectedMessage().category;
                int index = this.getSelectedMessage().index;
                if (this.client.game.isConnected()) {
                    // The read request is "026RQ##<category>##<index>", built from the selected
                    // row.
                    this.client.connection.send("026RQ##" + category + "##" + index);
                }
                this.pendingAction = 0;
                break;
            }
            
            case 3: {
                // Accept friend request
                int index = this.getSelectedMessage().index;
                if (this.client.game.isConnected()) {
                    this.client.connection.send("029RQ##" + index);
                }
                // The row leaves the list even when the request could not be sent.
                this.messageList.removeSelected();
                this.pendingAction = 0;
                break;
            }
            
            case 4: {
                // Reject friend request
                int index = this.getSelectedMessage().index;
                if (this.client.game.isConnected()) {
                    this.client.connection.send("030RQ##" + index);
                }
                this.messageList.removeSelected();
                this.pendingAction = 0;
                break;
            }

            default:
                break;
        }

        // Update message list
        if (this.messageList != null && this.messageList.items.size() > 0) {
            // Skipped while the list is empty.
            this.messageList.update();
        }
    }

    /**
     * Paints back to front: background, banner, white content area, header strip, title, list or
     * detail, tabs, then the busy dialog on top, so later fills cover earlier ones where they
     * overlap.
     */
    public void draw(Graphics graphics) {
        // Background
        graphics.setColor(0, 44, 55);
        graphics.fillRect(0, 0, this.width, this.height);
        
        // Banner
        this.bannerSprite.paint(graphics);
        
        // Message area
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(5, 0, this.width - 10, this.height - this.leftSprite.getHeight() - 10);
        
        // Header
        graphics.setColor(0, 0, 0);
        // The black header and the orange tab strip cover the top 40 pixels of the white area.
        graphics.fillRect(0, 0, this.width, 40);
        
        // Tab area
        graphics.setColor(0xDB552D);
        graphics.fillRect(5, 0, this.width - 10, 40);
        
        // Tab title
        String title = "";
        if (this.tabIndex == 0) {
            title = "Tin Hệ Thống";
        } else if (this.tabIndex == 1) {
            title = "Tin Nhắn";
        } else if (this.tabIndex == 2) {
            title = "Quà Tặng"; // Gift
        } else if (this.tabIndex == 3) {
            title = "Yêu Cầu Kết Bạn"; // Friend request
        }
        // The title is centred at half the width, just below the tab strip at y 42.
        BitmapFont.drawCentered(graphics, title, -16776961, 0, this.width / 2, 42);
        
        // Paint content based on mode
        if (this.mode == 0) {
            // Message list
            if (this.messageList != null && this.messageList.items.size() > 0) {
                // Clipping to the list's rectangle keeps rows scrolled outside it from painting
                // over the header or buttons; the clip goes back to the full screen afterwards.
                graphics.setClip(this.messageList.originX, this.messageList.originY, 
                               this.messageList.width, this.messageList.height);
                this.messageList.paint(graphics);
                graphics.setClip(0, 0, this.width, this.height);
            }
            
            // Buttons
            this.rightSprite.paint(graphics);
            this.centerSprite.paint(graphics);
        } else {
            // Message detail
            graphics.setColor(230, 115, 63);
            // Detail mode reuses the list's rectangle as its panel: the subtitle on the first
            // line, then "sender: text" wrapped 16 pixels lower in a width 10 pixels narrower than
            // the panel.
            graphics.fillRect(this.messageList.originX, this.messageList.originY, 
                           this.messageList.width, this.messageList.height);
            
            // Subtitle
            BitmapFont.drawText(graphics, this.getSelectedMessage().subtitle, -1, 0, 
                               this.messageList.originX + 5, this.messageList.originY + 5);
            
            // Message text
            BitmapFont.drawTextWrapped(graphics, this.getSelectedMessage().sender + ": " + this.getSelectedMessage().text, 
                                      -16777216, 0, this.messageList.originX + 5, this.messageList.originY + 5 + 16, 
                                      this.messageList.width - 10);
            
            // Buttons based on tab
            if (this.tabIndex != 3) {
                this.rightSprite.paint(graphics);
                this.centerSprite.paint(graphics);
            } else {
                // In friend-request detail, text labels take the place of the buttons. The right
                // one maps to onRightSoftKey (reject) and the centre one to onFire (accept).
                BitmapFont.drawText(graphics, "Từ chối", -1, 0, 
                                   this.width - BitmapFont.textWidth("Từ chối"), this.rightSprite.getY());
                BitmapFont.drawCentered(graphics, "Đồng ý", -1, 0, this.width / 2, this.centerSprite.getY());
            }
        }
        
        // Tabs
        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].paint(graphics);
        }
        
        // Pending request overlay
        if (this.originX == 1) {
            // Drawn last so it sits over everything else while a refresh is pending.
            this.dialog.paint(graphics);
        }
    }

    /**
     * Every focus change, gained or lost, returns to tab 0 and queues a refresh, so the next
     * update() asks for system messages.
     */
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        this.pendingAction = 1;
        this.tabIndex = 0;
    }

    /**
     * Drops the list and sprites; draw() and the input handlers use them without null checks, so
     * they must not run after this.
     */
    public void releaseResources() {
        this.messageList.dispose();
        this.messageList = null;
        this.leftSprite = null;
        this.centerSprite = null;
        this.rightSprite = null;
        this.bannerSprite = null;
        this.tabs = null;
        this.messageBuffer = "";
    }

    /**
     * Moves the selection only in list mode and only while no refresh is pending; onDown does the
     * same in the other direction.
     */
    public void onUp() {
        if (this.originX == 0 && this.mode == 0) {
            this.messageList.selectPrevious();
        }
    }

    public void onDown() {
        if (this.originX == 0 && this.mode == 0) {
            this.messageList.selectNext();
        }
    }

    /**
     * Steps to the next higher tab index, stopping at the last tab, and queues a refresh; onRight
     * steps back toward 0.
     */
    public void onLeft() {
        if (this.originX == 0 && this.mode == 0 && this.tabIndex < this.tabs.length - 1) {
            this.tabIndex++;
            this.pendingAction = 1;
        }
    }

    public void onRight() {
        if (this.originX == 0 && this.mode == 0 && this.tabIndex > 0) {
            this.tabIndex--;
            this.pendingAction = 1;
        }
    }

    /**
     * In list mode opens the selected row: tabs 0 and 1 also queue the read request and count one
     * message as read, and every opened row gets opened = 1. In detail mode it returns to the
     * list, first queueing an accept on tab 3.
     */
    public void onFire() {
        if (this.originX == 0) {
            if (this.mode == 0) {
                if (this.messageList.items.size() > 0) {
                    this.mode = 1;
                    if (this.tabIndex == 0 || this.tabIndex == 1) {
                        this.pendingAction = 2;
                        // unreadMessages never goes below 0.
                        if (AppSettings.unreadMessages > 0) {
                            AppSettings.unreadMessages--;
                        }
                    }
                    this.getSelectedMessage().opened = 1;
                }
            } else if (this.mode == 1) {
                if (this.tabIndex != 3) {
                    this.mode = 0;
                } else {
                    this.pendingAction = 3; // Accept request
                    this.mode = 0;
                }
            }
        }
    }

    public void onLeftSoftKey() {
    }

    /**
     * In list mode clears the rows and leaves the screen through owner.goBack(); in detail mode
     * returns to the list, first queueing a reject on tab 3. Does nothing while a refresh is
     * pending.
     */
    public void onRightSoftKey() {
        if (this.originX == 0) {
            if (this.mode == 0) {
                this.messageList.clear();
                this.owner.goBack();
            } else if (this.mode == 1) {
                if (this.tabIndex != 3) {
                    this.mode = 0;
                } else {
                    this.pendingAction = 4; // Reject request
                    this.mode = 0;
                }
            }
        }
    }

    public void onKey(int keyCode) {
    }

    /**
     * Keeps the last pointer position, used by onPointerReleased as the previous drag point.
     */
    public void onPointerPressed(int x, int y) {
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Tests regions in a fixed order and the first match wins: the three thirds of the bottom 40
     * pixels, then the tabs, then a drag, then a row tap. Example: with width 240, a release at x
     * 200 near the bottom falls in the third starting at x 160 and acts as back.
     */
    public void onPointerReleased(int x, int y) {
        // Check banner clicks
        if (this.containsPoint(x, y, 0, this.height - 40, this.width / 3, 40)) {
            // Do nothing for left button
            return;
        } else if (this.containsPoint(x, y, 2 * this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.onRightSoftKey(); // Back button
            return;
        } else if (this.containsPoint(x, y, this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.onFire(); // Action button
            return;
        }
        
        // Tabs and rows take taps only while no request is pending, as the keys do.
        if (this.originX != 0) {
            return;
        }

        // Check tab clicks
        for (int i = 0; i < this.tabs.length; i++) {
            // A tab tap switches tabs and queues a refresh.
            if (this.containsPoint(x, y, this.tabs[i].x, this.tabs[i].y, this.tabs[i].width, this.tabs[i].height)) {
                this.tabIndex = i;
                this.pendingAction = 1;
                return;
            }
        }
        
        // Handle message list dragging
        if (this.messageList.onDrag(x, y, this.lastX, this.lastY)) {
            // When onDrag reports the release as handled from the press point, it is not also read
            // as a row tap.
            return;
        }
        
        // Check message selection
        if (this.messageList.items.size() > 0) {
            // A tap on any row opens the detail view.
            if (this.messageList.findItemAt(x, y) >= 0) {
                // Mirrors onFire's list-mode branch, so a tap and the fire key open a row the same
                // way.
                this.mode = 1;
                if (this.tabIndex == 0 || this.tabIndex == 1) {
                    this.pendingAction = 2; // Read message
                    if (AppSettings.unreadMessages > 0) {
                        AppSettings.unreadMessages--;
                    }
                }
                this.getSelectedMessage().opened = 1;
            }
        }
    }

    /**
     * Only type 2 packets with command 27 are used: each chunk's label is appended, and a chunk
     * whose result is -1 ends the reply. Example: labels "1/a/b/0&" and then "%" with result -1
     * give pendingData "1/a/b/0&%". The buffer is then emptied for the next reply, and update()
     * parses the text later.
     */
    public void handleEvent(Packet message) {
        switch (message.type) {
            case 2:
                if (message.command == 27) {
                    this.messageBuffer += message.label;
                    GameClient.logReceived("GET MESSAGE", messageBuffer);
                    if (message.result == -1) {
                        this.pendingData = this.messageBuffer;
                        this.messageReady = true;
                        this.messageBuffer = "";
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assumes the list has a selected row and that it is a MessageRow.
     */
    private ChatMessage getSelectedMessage() {
        return ((MessageRow) this.messageList.getSelected()).item;
    }

    // Accessor for the selected tab index
    static int getTabIndex(MessageScreen screen) {
        return screen.tabIndex;
    }
}
