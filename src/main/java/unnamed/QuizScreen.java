/*
 * Runs one quiz question: the constructor parses the question data, picks the time limit and key
 * labels, and lays out the sprites, then update() runs each frame. update() moves a small state
 * machine through answering (0), connection error (1), the wrong-answer dialog (2), the wait
 * dialog (3), waiting for the server (4) and showing the result (5). Key and pointer handlers only
 * set selectedAnswer, pendingAction, state and nextScreen, so every network send and scene switch
 * happens later, inside update(). handleEvent builds chunked server text in receivedText and, on
 * the final chunk, sets the flags and data that update() reads.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.Player;
import com.rennovel.game.Question;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Each question gets a new instance, so instance fields start clean. questionNumber and
 * selectedAnswer are static, so they carry over to the next QuizScreen and to other screens.
 */
public final class QuizScreen extends AppContext {
    private PiPoOnline midlet;
    /**
     * Shared buffer that collects packet labels until a packet with result -1 ends the message.
     * Every branch of handleEvent clears it at that point, so the next message starts empty.
     */
    private String receivedText = "";
    private GameClient client;

    // ── UI sprites ────────────────────────────────────────────────────────────
    private Sprite numberSprite;
    /**
     * Four buttons laid out as a 2x2 grid: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     * The move methods do their index arithmetic on this layout.
     */
    private Sprite[] answerSprites;
    private Sprite scoreSprite;
    private Sprite timerSprite;
    private Sprite footerSprite;
    private Sprite footerLeftSprite;
    private Sprite footerRightSprite;
    private Image digitImage;
    private TiledLayer gridLayer;
    private SpriteLoader gameDesign;

    // ── Quiz data ─────────────────────────────────────────────────────────────
    private Question question;
    /**
     * Incremented by each constructor call. Outside player state 3 it is then overwritten from
     * Question.questionIndex, and it indexes the progress grid as questionNumber - 1.
     */
    public static int questionNumber; // current question index (1-based)
    /**
     * Index 0..3 into answerSprites. It is compared with question.priority to decide whether the
     * answer was correct, and it is reset to 0 for each new question.
     */
    public static int selectedAnswer; // 0=A, 1=B, 2=C, 3=D

    // ── Game state (NOT static — each new QuizScreen starts clean) ────────────
    public long startTime; // when this question started (set by creator)
    private long answerStartTime; // when the answer was submitted
    private int totalQuestions; // 10 or 15 depending on mode
    /**
     * Counts down once per 1000 ms of accumulated frame delay while in state 0. It is clamped at
     * 0.
     */
    private int timeLeft; // seconds remaining on this question
    private int tickCounter; // ms accumulator for countdown tick
    private boolean showingDialog; // true while timeout dialog is shown
    /**
     * update() carries out the action once and then resets it to 0, so each request is sent a
     * single time.
     */
    private int pendingAction; // 0=none 1=send-answer 2=quit 3=continue 4=timeout-send
    /**
     * Read at the end of update(). Every non-zero value switches the scene, so it is never reset.
     */
    private int nextScreen; // 0=none 1=login 5=table 6=new-question 7=result
    /**
     * Set by the demo packets. Once the result display ends it picks the demo path: next question
     * if correct, wrong-answer dialog if not.
     */
    private boolean demoMode; // true once a demo game is running
    private boolean answerReceived; // true once the correct answer is known
    private boolean endGameReceived; // true after the END GAME message
    private String endGameText;
    /**
     * Set by the END GAME and ANSWER packets. In state 4 it jumps straight to state 5, and when
     * state 5 times out it sends the player to the table.
     */
    private boolean responseReady; // true when the round result has arrived
    private int waitTimer; // ms spent waiting for the server
    private int blinkTimer; // ms elapsed in correct-answer blink
    private int stateTimer; // ms elapsed in the result state
    private String answerText; // raw text of the ANSWER message (for table result)
    private String questionData; // question data passed to Question.parse

    // ── State machine ─────────────────────────────────────────────────────────
    // 0 = answering  1 = connection error
    // 2 = wrong-answer dialog  3 = wait dialog
    // 4 = waiting for server
    // 5 = showing result (blink + auto proceed)

    // ── Dialogs ───────────────────────────────────────────────────────────────
    private DialogView waitDialog; // shown in state 3
    private DialogView errorDialog; // ERROR modal
    private DialogView wrongAnswerDialog; // wrong answer, continue?
    private DialogView timeoutDialog; // timeout modal

    // ── Answer keys ───────────────────────────────────────────────────────────
    private String[] digitKeys = { "1", "3", "7", "9" };
    /**
     * Letters shown when there is no keypad. onKeyPressed also matches each key's character
     * against the first character of these strings.
     */
    private String[] letterKeys = { "r", "u", "f", "j" };
    /**
     * Used instead when the device has touch and the screen is at least 320x320. This is the same
     * condition under which onKeyPressed maps 7, 9, * and # to A-D.
     */
    private String[] answerLabels = { "A", "B", "C", "D" };
    private String[] activeKeys;

    // ── Timing constants ──────────────────────────────────────────────────────
    private static final int BLINK_INTERVAL = 200;
    /**
     * How long state 5 shows the result before update() picks the next screen.
     */
    private static final int STATUS_DISPLAY_TIME = 1500;
    /**
     * Minimum time in state 4 before a known answer (answerReceived) moves the screen to state 5.
     */
    private static final int ANSWER_WAIT_TIMEOUT = 500; // min wait before showing the result

    // ── Constructor ───────────────────────────────────────────────────────────
    public QuizScreen(PiPoGame game, String questionData) {
        super(game);
        this.midlet = game.app;
        this.gameDesign = midlet.gameDesign;
        this.client = game.gameServerClient;
        new SmsSender(this, this.midlet.smsManger);

        // The increment only survives in player state 3. In every other state the value is
        // replaced a few lines below.
        questionNumber++;
        this.questionData = questionData;
        selectedAnswer = 0;
        setState(0);

        // The key labels depend on the input style. The touch check below can override this
        // choice.
        if (PiPoOnline.keyPad) {
            activeKeys = digitKeys;
        } else {
            activeKeys = letterKeys;
        }
        if (gameLoop.hasTouch() && getWidth() >= 320 && getHeight() >= 320) {
            activeKeys = answerLabels;
        }

        new DialogView(this, 4);
        waitDialog = new DialogView(this, 1);
        wrongAnswerDialog = new DialogView(this, 2); // wrong answer
        errorDialog = new DialogView(this, 0); // connection error
        timeoutDialog = new DialogView(this, 3); // timeout

        // Load question data based on mode
        if (midlet.myPlayer.state == 3) {
            // Player state 3 parses with the flag true and runs 15 questions; every other state
            // runs 10. The mode also decides between sendAnswer and sendPracticeAnswer.
            question = Question.parse(questionData, true);
            totalQuestions = 15;
        } else {
            question = Question.parse(questionData, false);
            totalQuestions = 10;
        }

        // Question number
        if (midlet.myPlayer.state != 3) {
            // Reads Question.questionIndex only after the parse call above, so keep this after it.
            questionNumber = Question.questionIndex + 1;
        }

        // Seconds allowed for this question
        if (midlet.myPlayer.state != 3 || questionNumber <= 5) {
            // Time limit per question. Outside state 3 it is always 30 s. In state 3, questions
            // 1-5 get 30 s, 6-10 get 20 s and 11-15 get 10 s, so question 12 has 10 s. Above 15 no
            // branch matches and timeLeft stays 0, so the first update() triggers the auto-send.
            timeLeft = 30;
        } else if (questionNumber <= 10) {
            timeLeft = 20;
        } else if (questionNumber <= 15) {
            timeLeft = 10;
        }

        // ── Sprites ───────────────────────────────────────────────────────────
        numberSprite = SpriteLoader.paperSprite(layer);

        // All four buttons come from the same loader call, so the layout code below can use button
        // 0's height and button 1's width for every button.
        answerSprites = new Sprite[4]; // one button per A/B/C/D
        for (int i = 0; i < answerSprites.length; i++) {
            answerSprites[i] = SpriteLoader.answerButtonSprite(layer);
        }

        // Progress grid: filled unless in mode 2
        gridLayer = SpriteLoader.trueFailLayer();
        // Copies the player's answer marks into the grid, five cells per row: cell i goes to
        // column i % 5, row i / 5. Index 7, for example, lands in column 2, row 1. handleEvent
        // writes 1 for correct and 3 for wrong. Player state 2 gets an untouched grid.
        if (midlet.myPlayer.state != 2) {
            for (int i = 0; i < midlet.myPlayer.answers.length; i++) {
                gridLayer.setCell(i % 5, i / 5, midlet.myPlayer.answers[i]);
            }
        }

        scoreSprite = SpriteLoader.clockSprite(layer);
        timerSprite = SpriteLoader.loadingSprite();
        digitImage = SpriteLoader.noClockImage();
        footerLeftSprite = SpriteLoader.buttonSprite();
        footerLeftSprite.setFrame(1);
        footerSprite = SpriteLoader.backBottomSprite();
        footerRightSprite = SpriteLoader.buttonSprite();
        footerRightSprite.setFrame(3);

        // Center footer
        footerSprite.setPosition(getWidth() / 2 - footerSprite.getWidth() / 2,
                getHeight() - footerSprite.getHeight());

        // Question paper at the top-left. The clock sits to its right, the progress grid under the
        // clock, and the loading spinner centred under the grid.
        numberSprite.setPosition(10, 10);
        scoreSprite.setPosition(numberSprite.getX() + numberSprite.getWidth() + 5, numberSprite.getY());
        gridLayer.setPosition(scoreSprite.getX() - 1, scoreSprite.getY() + scoreSprite.getHeight() + 5);
        timerSprite.setPosition(scoreSprite.getX() + scoreSprite.getWidth() / 2 - timerSprite.getWidth() / 2,
                gridLayer.getY() + gridLayer.getHeight() + 5);

        footerLeftSprite.setPosition(getWidth() / 2 - footerLeftSprite.getWidth() / 2,
                getHeight() - footerLeftSprite.getHeight());

        footerRightSprite.setPosition(getWidth() - footerRightSprite.getWidth() - 5,
                getHeight() - 3 - footerRightSprite.getHeight());

        // spacing is half of the height left between the paper and the footer. The first button
        // row is centred at paper bottom + spacing/2 and the second at paper bottom + 1.5*spacing.
        // Example: height 320, paper y 10 and height 100, footer 30 gives free space 180 and
        // spacing 90, so the rows are centred at y 155 and y 245.
        int spacing = (getHeight() - numberSprite.getY() - numberSprite.getHeight() - footerLeftSprite.getHeight()) / 2;
        answerSprites[0].setPosition(numberSprite.getX(),
                numberSprite.getY() + numberSprite.getHeight() + spacing / 2
                        - answerSprites[0].getHeight() / 2);
        // Right-column buttons are aligned to the right edge of the clock sprite.
        answerSprites[1].setPosition(
                scoreSprite.getX() + scoreSprite.getWidth() - answerSprites[1].getWidth(),
                numberSprite.getY() + numberSprite.getHeight() + spacing / 2
                        - answerSprites[0].getHeight() / 2);
        answerSprites[2].setPosition(numberSprite.getX(),
                numberSprite.getY() + numberSprite.getHeight() + spacing + spacing / 2
                        - answerSprites[0].getHeight() / 2);
        answerSprites[3].setPosition(
                scoreSprite.getX() + scoreSprite.getWidth() - answerSprites[1].getWidth(),
                numberSprite.getY() + numberSprite.getHeight() + spacing + spacing / 2
                        - answerSprites[0].getHeight() / 2);

        // Created last. handleEvent passes on any packet it does not handle itself, and release()
        // stops it.
        messageHandler = new PacketDispatcher(game.queue, this);
    }

    // ── update ────────────────────────────────────────────────────────────────
    @Override
    public final void update() {
        // Checked before the state branches, so while the connection is down the screen is forced
        // into state 1 on every frame. Selection 100 makes the centre soft key go to the login
        // screen.
        if (!gameLoop.isConnected()) {
            // Connection lost: show error dialog
            setState(1);
            errorDialog.statusText = "L\u1ed7i k\u1ebft n\u1ed1i. H\u00e3y th\u1eed l\u1ea1i !";
            errorDialog.selection = 100;
        }

        // The spinner shows and animates only while waiting for the server.
        if (state == 4) {
            timerSprite.setVisible(true);
            timerSprite.nextFrame();
        } else {
            timerSprite.setVisible(false);
        }

        if (state == 0) {
            // Countdown tick
            tickCounter += GameLoop.frameDelay;
            // Whole seconds are taken from the accumulated frame delay. Any remainder above 1000
            // ms is dropped when the counter resets, so a 50 ms frameDelay gives one tick every 20
            // frames.
            if (tickCounter >= 1000) {
                timeLeft -= 1;
                tickCounter = 0;
                if (timeLeft < 0) {
                    timeLeft = 0;
                }
            }

            // Time nearly up: auto-send the answer
            if (timeLeft <= 5) {
                // Fires when 5 seconds remain. It queues an automatic submit (pendingAction 4),
                // shows the timeout dialog and enters state 4, so this branch runs only once. In
                // player state 2 nothing is sent and the screen returns to the table.
                if (midlet.myPlayer.state != 2) {
                    pendingAction = 4; // auto-send current answer
                    showingDialog = true;
                    answerStartTime = System.currentTimeMillis();
                    timeoutDialog.statusText = "Th\u1eddi gian ch\u1edd b\u1ea1n tr\u1ea3 l\u1eddi qu\u00e1 l\u00e2u. H\u1ec7 th\u1ed1ng \u0111\u00e3 t\u1ef1 tr\u1ea3 l\u1eddi. H\u00e3y ch\u00fa \u00fd nh\u1eefng l\u1ea7n ch\u01a1i sau !";
                    timeoutDialog.setTitle("C\u1ea2NH B\u00c1O");
                    setState(4);
                } else {
                    nextScreen = 5; // go back to the table
                }
            }

            timerSprite.nextFrame();

            // Keep selected button highlighted
            for (int i = 0; i < answerSprites.length; i++) {
                // Clearing all frames first leaves exactly one button highlighted after a move.
                answerSprites[i].setFrame(0); // reset all
            }
            answerSprites[selectedAnswer].setFrame(2); // highlight selected

        } else if (state == 4) { // waiting for server
            // Waiting for the server. There are two exits: responseReady moves on at once, or a
            // known answer moves on after at least 500 ms.
            waitTimer += GameLoop.frameDelay;

            if (responseReady) {
                setState(5);
            }

            // Show the result once the answer is known and the wait has passed
            if (waitTimer >= ANSWER_WAIT_TIMEOUT && answerReceived) {
                setState(5);
                waitTimer = 0;
            }

        } else if (state == 5) {
            // Result state. The correct button (question.priority, set by the GET ANSWER packet)
            // alternates between frames 1 and 2 every 200 ms. blinkTimer wraps back to 0 at 400
            // ms.
            stateTimer += GameLoop.frameDelay;
            blinkTimer += GameLoop.frameDelay;

            // Blink the correct answer
            if (blinkTimer < BLINK_INTERVAL) {
                answerSprites[question.priority].setFrame(1);
            } else if (blinkTimer < BLINK_INTERVAL * 2) {
                answerSprites[question.priority].setFrame(2);
            } else {
                blinkTimer = 0;
            }

            // After 1500 ms a finished round goes to the table. In demo mode a correct answer
            // loads the next question and a wrong one opens the wrong-answer dialog in state 2. If
            // neither applies, the screen stays in state 5 until a response arrives.
            if (stateTimer >= STATUS_DISPLAY_TIME) {
                if (responseReady) {
                    // Advance to table
                    nextScreen = 5;
                } else if (demoMode) {
                    // Demo mode: advance to next question or show wrong-answer dlg
                    if (question.priority == selectedAnswer) {
                        nextScreen = 6; // correct → new question
                    } else {
                        setState(2);
                        wrongAnswerDialog.statusText = "B\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi sai. B\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c ?";
                        wrongAnswerDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                    }
                }
            }
        }

        // Execute pending server action
        switch (pendingAction) {
            // ttplay is the time to answer in ms; for example, startTime 1000 and a submit at
            // 13500 send 12500. Player state 3 sends through sendPracticeAnswer.
            case 1: // submit answer
                long ttplay = answerStartTime - startTime; // time taken
                if (midlet.myPlayer.state != 3) {
                    client.sendAnswer(selectedAnswer, ttplay);
                } else {
                    client.sendPracticeAnswer(selectedAnswer, ttplay);
                }
                pendingAction = 0;
                break;

            // Sends the fixed quit request only while connected. Either way the action is cleared,
            // so it is never retried.
            case 2: // quit
                if (client.game.isConnected()) {
                    client.connection.send("020RQ");
                }
                pendingAction = 0;
                break;

            // Continue request from the wrong-answer dialog. The reply (RESTART PLAY DEMO) is
            // handled in handleEvent, command 48.
            case 3: // continue (demo mode)
                if (client.game.isConnected()) {
                    client.connection.send("048RQ");
                }
                pendingAction = 0;
                break;

            // Timeout submit. Outside player state 3 the answer index sent is 4, not one of the
            // four buttons. In state 3 the current selection is sent.
            case 4: // auto-submit on timeout
                ttplay = answerStartTime - startTime;
                if (midlet.myPlayer.state != 3) {
                    client.sendAnswer(4, ttplay);
                } else {
                    client.sendPracticeAnswer(selectedAnswer, ttplay);
                }
                pendingAction = 0;
                break;
        }

        // Execute scene transition
        switch (nextScreen) {
            // Reached from the connection-error dialog when its selection is 100.
            case 1: // login
                ((PiPoGame) gameLoop).handleError();
                gameLoop.switchScene(new LoginScreen((PiPoGame) gameLoop));
                break;

            // Every player not in state 2, the local one included, is reset to state 0 before the
            // table screen is built.
            case 5: // table (after answer or timeout)
                if (midlet.myPlayer.state != 2) {
                    midlet.myPlayer.state = 0;
                }
                for (int i = 0; i < TableScreen.visibleSeats.size(); i++) {
                    Player player = (Player) TableScreen.visibleSeats.elementAt(i);
                    if (player.state != 2)
                        player.state = 0;
                }
                // answerText is non-null only after an ANSWER packet. Without one the table is
                // shown with no round results.
                TableScreen tableScreen = new TableScreen((PiPoGame) gameLoop, null);
                if (answerText != null) {
                    tableScreen.applyResults(answerText);
                    // Builds a label such as "B : " plus the text of the correct answer.
                    String answerLabel = "";
                    // Maps priority to the same A–D fields that drawScreen draws.
                    if (question.priority == 0)
                        answerLabel = "A : " + question.server;
                    else if (question.priority == 1)
                        answerLabel = "B : " + question.region;
                    else if (question.priority == 2)
                        answerLabel = "C : " + question.key;
                    else if (question.priority == 3)
                        answerLabel = "D : " + question.value;
                    tableScreen.answerText = answerLabel;
                    tableScreen.setMode(8);
                    // Last question: attach server end-game result
                    if (questionNumber == 10 || endGameReceived) {
                        // Once the end-game data is known the counter is pinned to 10 and the
                        // summary text goes to the table.
                        questionNumber = 10;
                        tableScreen.summaryData = endGameText;
                    }
                }
                gameLoop.switchScene(tableScreen);
                break;

            // questionData may have been replaced by the START or RESTART demo packets. The new
            // screen's constructor increments the static questionNumber.
            case 6: // new question (demo mode correct answer)
                QuizScreen nextQuiz = new QuizScreen((PiPoGame) gameLoop, questionData);
                nextQuiz.startTime = System.currentTimeMillis();
                gameLoop.switchScene(nextQuiz);
                break;

            // Resets the player's state and shows the end-game text on the result screen.
            case 7: // result screen
                midlet.myPlayer.state = 0;
                ResultScreen resultScreen = new ResultScreen((PiPoGame) gameLoop, endGameText);
                gameLoop.switchScene(resultScreen);
                break;
        }
    }

    // ── drawScreen ────────────────────────────────────────────────────────────
    @Override
    public final void drawScreen(Graphics g) {
        // Background
        g.setColor(0, 44, 55);
        // Background first, then sprites, then text on the buttons, then dialogs last so they
        // cover everything else.
        g.fillRect(0, 0, width, height);

        footerSprite.paint(g);
        footerLeftSprite.paint(g);
        numberSprite.paint(g);
        scoreSprite.paint(g);
        gridLayer.paint(g);
        for (int i = 0; i < answerSprites.length; i++) {
            answerSprites[i].paint(g);
        }

        // Timer digits (centered over scoreSprite)
        drawDigits(g, timeLeft + "", scoreSprite.getX() + scoreSprite.getWidth() / 2 - 10,
                scoreSprite.getY() + scoreSprite.getHeight() / 2 - digitImage.getHeight() / 2);

        // Question number overlay
        BitmapFont.drawText(g, "#" + questionNumber + "/" + totalQuestions,
                0xFFFF0000, 0, numberSprite.getX() + 5, numberSprite.getY() + 5);

        // Question text
        BitmapFont.drawTextWrapped(g, question.label, 0xFF000000, 0,
                numberSprite.getX() + 5, numberSprite.getY() + 30,
                numberSprite.getWidth() - 10);

        // Answer field mapping is A=server, B=region, C=key, D=value. It must match the label
        // built in update() case 5.
        BitmapFont.drawTextWrapped(g, "A: " + question.server, 0xFFFFFFFF, 0,
                answerSprites[0].getX() + 20, answerSprites[0].getY() + 5,
                answerSprites[0].getWidth() - 20);

        BitmapFont.drawTextWrapped(g, "B: " + question.region, 0xFFFFFFFF, 0,
                answerSprites[1].getX() + 20, answerSprites[1].getY() + 5,
                answerSprites[1].getWidth() - 20);
        BitmapFont.drawTextWrapped(g, "C: " + question.key, 0xFFFFFFFF, 0,
                answerSprites[2].getX() + 20, answerSprites[2].getY() + 5,
                answerSprites[2].getWidth() - 20);
        BitmapFont.drawTextWrapped(g, "D: " + question.value, 0xFFFFFFFF, 0,
                answerSprites[3].getX() + 20, answerSprites[3].getY() + 5,
                answerSprites[3].getWidth() - 20);

        // Answer labels
        for (int i = 0; i < activeKeys.length; i++) {
            // Key hints go 2 px inside each button's left edge. The answer text starts 20 px in,
            // so the two do not overlap.
            BitmapFont.drawText(g, activeKeys[i], 0xFFFFFF00, 0,
                    answerSprites[i].getX() + 2, answerSprites[i].getY() + 5);
        }

        // In player state 2 the right footer button is always drawn. Otherwise it is drawn only in
        // state 4, together with the timeout dialog and the spinner.
        if (midlet.myPlayer.state != 2) {
            if (state == 4) { // waiting for server
                if (showingDialog) {
                    timeoutDialog.paint(g);
                }
                if (timerSprite.isVisible()) {
                    timerSprite.paint(g);
                }
                footerRightSprite.paint(g);
            }
        } else {
            footerRightSprite.paint(g);
        }

        // At most one of these dialogs is drawn, matching the current state.
        if (state == 3) {
            waitDialog.paint(g);
        }
        if (state == 2) {
            wrongAnswerDialog.paint(g);
        }
        if (state == 1) {
            errorDialog.paint(g);
        }
    }

    /**
     * Treats digitImage as a strip of 11 equal cells: digits 0-9 use their own cell and ':', '$'
     * or 'x' use cell 10. A space only advances one cell, and every drawn glyph advances one cell
     * plus 1 px. Example: strip width 110 gives charWidth 10, so "25" draws source x 20 at sx and
     * source x 50 at sx + 11.
     */
    private void drawDigits(Graphics g, String num, int sx, int sy) {
        int charWidth = digitImage.getWidth() / 11;
        int pos = sx;
        for (int i = 0; i < num.length(); i++) {
            char ch = num.charAt(i);
            if (ch == ' ') {
                pos += charWidth;
                continue;
            }
            int srcX;
            if (ch == ':' || ch == '$' || ch == 'x') {
                srcX = charWidth * 10;
            } else {
                srcX = charWidth * (ch - '0');
            }
            g.drawRegion(digitImage, srcX, 0, charWidth, digitImage.getHeight(),
                    Sprite.TRANS_NONE, pos, sy, Graphics.LEFT | Graphics.TOP);
            pos += charWidth + 1;
        }
    }

    // ── release ───────────────────────────────────────────────────────────────
    @Override
    public final void release() {
        // The dispatcher is stopped before its reference is dropped.
        messageHandler.stop();
        messageHandler = null;
        waitDialog = null;
        errorDialog = null;
        wrongAnswerDialog = null;
        question = null;
        numberSprite = null;
        answerSprites = null;
        gridLayer = null;
        scoreSprite = null;
        timerSprite = null;
        digitImage = null;
        footerLeftSprite = null;
        footerRightSprite = null;
        footerSprite = null;
    }

    // ── Input ─────────────────────────────────────────────────────────────────
    public final void moveUp() {
        // Up moves from the bottom row to the top by subtracting 2 (2 goes to 0, 3 goes to 1).
        // Moves count only while answering and not in player state 2; the same guard applies to
        // the other three moves.
        if (state == 0 && midlet.myPlayer.state != 2) {
            if (selectedAnswer >= 2)
                selectedAnswer -= 2;
        }
    }

    /**
     * Down adds 2 to a top-row index (0 goes to 2, 1 goes to 3).
     */
    public final void moveDown() {
        if (state == 0 && midlet.myPlayer.state != 2) {
            if (selectedAnswer < 2)
                selectedAnswer += 2;
        }
    }

    /**
     * Right moves from the left column (0 or 2) to the button beside it.
     */
    public final void moveRight() {
        if (state == 0 && midlet.myPlayer.state != 2) {
            if (selectedAnswer == 0 || selectedAnswer == 2)
                selectedAnswer += 1;
        }
    }

    /**
     * Left moves from the right column (1 or 3) back one.
     */
    public final void moveLeft() {
        if (state == 0 && midlet.myPlayer.state != 2) {
            if (selectedAnswer == 1 || selectedAnswer == 3)
                selectedAnswer -= 1;
        }
    }

    /**
     * While answering, this submits the highlighted answer: the send happens in the next update()
     * through pendingAction 1. In the error dialog, selection 100 goes to login and anything else
     * to the table. In states 4 and 5 it only hides the timeout dialog.
     */
    public final void onCenterSoftKey() {
        if (state == 0) {
            if (midlet.myPlayer.state != 2) {
                answerStartTime = System.currentTimeMillis();
                pendingAction = 1;
                setState(4); // enter waiting state
            }
        } else if (state == 1) {
            if (errorDialog.selection == 100) {
                nextScreen = 1;
            } else {
                nextScreen = 5;
            }
        } else if (state == 4) { // timeout dialog: dismiss
            if (showingDialog) {
                showingDialog = false;
            }
        } else if (state == 5) {
            if (showingDialog) {
                showingDialog = false;
            }
        }
    }

    /**
     * Only the wrong-answer dialog reacts. It queues the continue request and shows the wait
     * dialog until the reply arrives.
     */
    public final void onLeftSoftKey() {
        if (state == 2) {
            pendingAction = 3; // continue
            setState(3);
        }
    }

    /**
     * Outside player state 2 and state 4, only the wrong-answer dialog reacts, by queuing a quit.
     * In player state 2, or while waiting in state 4, the screen goes straight back to the table.
     */
    public final void onRightSoftKey() {
        if (midlet.myPlayer.state != 2
                && state != 4) {
            if (state == 2) {
                pendingAction = 2; // quit
                setState(3);
            }
        } else {
            nextScreen = 5;
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // Players in state 2 cannot answer, and an answer is taken only while the question is
        // open (state 0), so all other key input is ignored.
        if (midlet.myPlayer.state == 2 || state != 0) {
            return;
        }
        // The touch layout maps 7, 9, * and # to A-D and returns. Any other key falls through to
        // the keypad or letter mapping below.
        if (gameLoop.hasTouch() && getWidth() >= 320 && getHeight() >= 320) {
            switch (keyCode) {
                case KEY_NUM7:
                    selectAnswer(0);
                    return;
                case KEY_NUM9:
                    selectAnswer(1);
                    return;
                case KEY_STAR:
                    selectAnswer(2);
                    return;
                case KEY_POUND:
                    selectAnswer(3);
                    return;
            }
        }
        if (PiPoOnline.keyPad == true) {
            // KeyMapper's codes 201, 203, 207 and 209 select A-D. Any other mapped code does
            // nothing.
            switch (KeyMapper.getInstance().map(keyCode)) {
                case 201:
                    selectAnswer(0);
                    break;
                case 203:
                    selectAnswer(1);
                    break;
                case 207:
                    selectAnswer(2);
                    break;
                case 209:
                    selectAnswer(3);
                    break;
            }
        } else {
            // Finds keyCode in TextInput.keyCodes and compares the character at the same index
            // with the first character of each letterKeys entry.
            for (int i = 0; i < TextInput.keyCodes.length; i++) {
                if (keyCode == TextInput.keyCodes[i]) {
                    if (TextInput.keyChars[i] == letterKeys[0].charAt(0)) {
                        selectAnswer(0);
                        return;
                    } else if (TextInput.keyChars[i] == letterKeys[1].charAt(0)) {
                        selectAnswer(1);
                        return;
                    } else if (TextInput.keyChars[i] == letterKeys[2].charAt(0)) {
                        selectAnswer(2);
                        return;
                    } else if (TextInput.keyChars[i] == letterKeys[3].charAt(0)) {
                        selectAnswer(3);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Picking an answer submits it at once: pendingAction 1 sends it in the next update(), and
     * state 4 makes onKeyPressed ignore further keys.
     */
    private void selectAnswer(int i) {
        selectedAnswer = i;
        pendingAction = 1;
        setState(4);
        answerStartTime = System.currentTimeMillis();
        // Restore all buttons to frame 0, then highlight this one
        for (int x = 0; x < answerSprites.length; x++) {
            answerSprites[x].setFrame(0);
        }
        answerSprites[selectedAnswer].setFrame(2);
    }

    /** Event.Pointer pressed. */
    @Override
    public final void pointerPressed(int x, int y) {
    }

    /** Event.Pointer released. */
    @Override
    public final void pointerReleased(int x, int y) {
        // A strip along the bottom edge, starting at a third of the width, a third of the width
        // wide and 40 px high, acts as the centre soft key in any state. On a 240x320 screen that
        // is x 80-160, y 280-320.
        if (containsPoint(x, y,
                getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            onCenterSoftKey();
            return;
        }
        // Tapping a button while answering submits it, just as a key press does.
        if (state == 0) {
            if (midlet.myPlayer.state != 2) {
                for (int i = 0; i < answerSprites.length; i++) {
                    if (containsPoint(x, y,
                            answerSprites[i].getX(), answerSprites[i].getY(),
                            answerSprites[i].getWidth(), answerSprites[i].getHeight())) {
                        selectAnswer(i);
                    }
                }
            }
        } else if (state == 2) {
            // The dialog's accept area continues and its cancel area quits, through the same
            // handlers the soft keys use.
            if (wrongAnswerDialog.hitAccept(x, y)) {
                onLeftSoftKey();
                return;
            }
            if (wrongAnswerDialog.hitCancel(x, y)) {
                onRightSoftKey();
            }
        } else if (state == 4) { // timeout dialog: tap to dismiss
            if (showingDialog) {
                showingDialog = false;
            }
        } else if (state == 5) {
            if (showingDialog) {
                showingDialog = false;
            }
        }
    }

    /** Event.Pointer dragged. */
    @Override
    public final void pointerDragged(int x, int y) {

    }

    @Override
    protected final void paint(Graphics g) {

    }

    private PacketDispatcher messageHandler;

    @Override
    public final void handleEvent(Packet msg) {
        // Only type 2 packets are handled. Each command appends its chunk to receivedText and logs
        // it, and only the final chunk (result -1) acts on the whole text.
        switch (msg.type) {
            case 2:
                if (msg.command == 21) {
                    receivedText += msg.label;
                    GameClient.logReceived("END GAME", receivedText);
                    if (msg.result == -1) {
                        endGameText = receivedText;
                        endGameReceived = true;
                        responseReady = true;
                        receivedText = "";
                    }
                } else if (msg.command == 22) {
                    receivedText += msg.label;
                    GameClient.logReceived("GET ANSWER", receivedText);
                    if (msg.result == -1) {
                        // The complete text is the index of the correct answer. Outside player
                        // state 3 a match adds to score. In player state 2 state is set directly
                        // to 4, bypassing setState; other states add to correctCount.
                        question.priority = Integer.parseInt(receivedText);
                        if (question.priority == selectedAnswer) {
                            if (midlet.myPlayer.state != 3) {
                                midlet.myPlayer.score += 1;
                            }
                            if (midlet.myPlayer.state == 2) {
                                state = 4;
                            } else {
                                midlet.myPlayer.correctCount += 1;
                            }
                            // 1 marks a correct answer and 3 a wrong one in the grid. The grid has
                            // 10 cells, so practice questions 11-15 are not marked.
                            if (questionNumber <= midlet.myPlayer.answers.length)
                                midlet.myPlayer.answers[questionNumber - 1] = 1;
                        } else if (questionNumber <= midlet.myPlayer.answers.length) {
                            midlet.myPlayer.answers[questionNumber - 1] = 3;
                        }
                        if (midlet.myPlayer.state == 2) {
                            state = 4;
                        }
                        // Lets state 4 move to the result display once the 500 ms minimum wait has
                        // passed.
                        answerReceived = true;
                        receivedText = "";
                    }
                } else if (msg.command == 13) {
                    receivedText += msg.label;
                    GameClient.logReceived("ANSWER", receivedText);
                    if (msg.result == -1) {
                        // Kept so the table screen can apply this round's results. responseReady
                        // sends the result state to the table.
                        answerText = receivedText;
                        responseReady = true;
                        receivedText = "";
                    }
                } else if (msg.command == 19) {
                    receivedText += msg.label;
                    GameClient.logReceived("ANSWER PRACTICE", receivedText);
                    if (msg.result == -1) {
                        receivedText = "";
                    }
                } else if (msg.command == 47) {
                    // Clearing responseReady makes state 5 take the demo path. A first
                    // '&'-separated field equal to 1 adds a point.
                    responseReady = false;
                    receivedText += msg.label;
                    GameClient.logReceived("ANSWER PLAY DEMO", receivedText);
                    if (msg.result == -1) {
                        String[] parts = BitmapFont.split(receivedText, '&');
                        if (Integer.parseInt(parts[0]) == 1) {
                            midlet.myPlayer.score += 1;
                        }
                        demoMode = true;
                        answerReceived = true;
                        receivedText = "";
                    }
                } else if (msg.command == 46) {
                    receivedText += msg.label;
                    GameClient.logReceived("START PLAY DEMO", receivedText);
                    if (msg.result == -1) {
                        // Stored so the next QuizScreen built for case 6 uses this question data.
                        questionData = receivedText;
                        demoMode = true;
                        receivedText = "";
                    }
                } else if (msg.command == 20) { // quit practice
                    receivedText += msg.label;
                    GameClient.logReceived("QUIT PRACRICE", receivedText);
                    if (msg.result == -1) {
                        // Only a reply starting with SUCCESS resets the counter, the player and
                        // the table flag and returns to the table. Any other reply is discarded.
                        if (receivedText.startsWith("SUCCESS") == true) {
                            questionNumber = 0;
                            midlet.myPlayer.setState(0);
                            midlet.myPlayer.role = 0;
                            TableScreen.gameInProgress = false;
                            nextScreen = 5;
                        }
                        receivedText = "";
                    }
                } else if (msg.command == 48) { // restart demo
                    receivedText += msg.label;
                    GameClient.logReceived("RESTART PLAY DEMO", receivedText);
                    if (msg.result == -1) {
                        // Anything not starting with FAIL is new question data. questionNumber is
                        // set to 0 so the next constructor's increment makes it 1, and the player
                        // moves to state 3. A FAIL reply shows the error dialog.
                        if (receivedText.startsWith("FAIL") == false) {
                            questionData = receivedText;
                            nextScreen = 6;
                            questionNumber = 0;
                            midlet.myPlayer.setState(3);
                        } else {
                            setState(1);
                            errorDialog.statusText = "Kh\u00f4ng th\u1ec3 b\u1eaft \u0111\u1ea7u !";
                        }
                        receivedText = "";
                    }
                } else if (msg.command == 73) {
                    receivedText += msg.label;
                    GameClient.logReceived("TOTAL_GAME_MONEY", receivedText);
                    if (msg.result == -1) {
                        // Stored in TableScreen statics, so the values are still there when the
                        // table screen is shown again.
                        TableScreen.winAmount = Integer.parseInt(receivedText);
                        receivedText = "";
                    }
                } else if (msg.command == 7) {
                    receivedText += msg.label;
                    GameClient.logReceived("BET MONEY IN QUESTION", receivedText);
                    if (msg.result == -1) {
                        TableScreen.betAmount = Integer.parseInt(receivedText);
                        receivedText = "";
                    }
                } else if (msg.command == 23) {
                    receivedText += msg.label;
                    GameClient.logReceived("PASSWORD IN QUESTION", receivedText);
                    if (msg.result == -1) {
                        TableScreen.tablePassword = receivedText;
                        receivedText = "";
                    }
                } else {
                    // Commands not handled above are passed to the shared dispatcher after this
                    // check.
                    if (msg.command != 103 && msg.command != 106 && msg.command != 105 && msg.command != 115
                            && msg.command != 118 && msg.command != 119 && msg.command != 115 && msg.command != 111
                            && msg.command != 113 && msg.command != 108 && msg.command != 101 && msg.command != 14) {
                        short id = msg.command;
                    }
                    // Everything else goes to the shared dispatcher
                    messageHandler.enqueue(msg);
                }
                break;
        }
    }

    public final void onVisibility(boolean visibility) {

    }

}
