/*
 * Static factories that load PNG images from the application's resources and return them as
 * Sprites, TiledLayers or plain Images. Most methods cut the image into equal frames by dividing
 * its width by a fixed count, then set a frame sequence. Each catches any failure, prints it and
 * returns null, so callers must check for null. Some images are kept in static fields after their
 * first load, so later sprites share that Image, while the other methods load their file afresh on
 * every call. paint draws nothing and no method uses the canvas itself.
 */
package com.rennovel.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class SpriteLoader extends Canvas
{
/**
 * Uses the whole image as one frame; a missing file makes Image.createImage throw, which gives
 * null.
 */
public static Sprite loginPipoOnlineSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/login_pipoonline.png");
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite loginRennovelSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/login_rennovel.png");
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite loginNamePassSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/login_namepass.png");
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite registerNamePassSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/register_namepass.png");
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite loginPlayerBackSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/login_playerback.png");
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Cuts the image into four frames of width/4, yet the sequence holds only frames 0 and 1. The
 * Sprite constructor needs the image width to be an exact multiple of the frame width: a 100-pixel
 * image gives 25-pixel frames and works, while a 102-pixel one also gives 25 and makes the
 * constructor throw, so null is returned.
 */
public static Sprite loginCheckboxSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/login_checkbox.png");
        int frameWidth = img.getWidth() / 4;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * The sequence lists all four frames in order, so setFrame(i) shows raw frame i.
 */
public static Sprite buttonSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/button.png");
        int frameWidth = img.getWidth() / 4;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2, 
            3
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Eight frames in order, so calling nextFrame once per step loops through them and wraps from 7
 * back to 0.
 */
public static Sprite loadingSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/loading.png");
        int frameWidth = img.getWidth() / 8;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2, 
            3, 
            4, 
            5, 
            6, 
            7
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite backBottomSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/back_bottom.png");
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * The image is loaded once and cached, and each later call builds a new Sprite over the same
 * Image. If the first load fails the field stays null and the next call tries again.
 */
public static Sprite selectBoxSprite()
{
    Sprite sprite;
    try {
        if (selectBoxImage == null) {
            selectBoxImage = Image.createImage("/img/select_box.png");
        }
        int frameWidth = selectBoxImage.getWidth() / 3;
        int frameHeight = selectBoxImage.getHeight();
        sprite = new Sprite(selectBoxImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Builds a one-row strip whose tile is a third of the image width, with columns = width /
 * tileWidth, truncated. For width 240 and a 30-pixel image, tiles are 10 wide and there are 24
 * columns, while width 235 gives 23 and leaves 5 pixels uncovered. A width below one tile gives
 * zero columns, which TiledLayer rejects, so null is returned.
 */
public static TiledLayer topBarLayer(int width)
{
    TiledLayer layer;
    try {
        Image image = Image.createImage("/img/top_bar.png");
        int j = width / (image.getWidth() / 3);
        int k = image.getWidth() / 3;
        int l = image.getHeight();
        layer = new TiledLayer(j, 1, image, k, l);
        // left cap, repeated middle tiles, right cap
        for (int row = 0; row < layer.getRows(); row++) {
            for (int column = 0; column < layer.getColumns(); column++) {
                // The last-column test comes first, so a single-column strip gets only the right
                // cap, tile 3. Tile indices start at 1 because 0 means an empty cell.
                if (column == layer.getColumns() - 1) {
                    layer.setCell(column, row, 3);
                } else if (column == 0) {
                    layer.setCell(column, row, 1);
                } else {
                    layer.setCell(column, row, 2);
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        layer = null;
    }
    return layer;
}

/**
 * The sequence is reversed, so sequence position 0 shows raw frame 1 and setFrame(1) shows raw
 * frame 0.
 */
public static Sprite topBoardSprite()
{
    Sprite sprite = null;
    try {
        Image img = Image.createImage("/img/top_board.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            1, 
            0
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Four equal frames listed in order, so setFrame(i) shows raw frame i.
 */
public static Sprite coinExpSprite()
{
    Sprite sprite;
    try {
        Image i = Image.createImage("/img/icon_coinexp.png");
        int w = i.getWidth() / 4;
        int h = i.getHeight();
        sprite = new Sprite(i, w, h);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2, 
            3
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Reversed two-frame sequence as in topBoardSprite: setFrame(0) shows raw frame 1.
 */
public static Sprite pagePointSprite()
{
    Sprite sprite = null;
    try {
        Image img = Image.createImage("/img/page_point.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            1, 
            0
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Cached like selectBoxSprite. The image is cut into four frames but the sequence skips raw frame
 * 2, so setFrame(2) shows raw frame 3.
 */
public static Sprite tableSprite()
{
    Sprite sprite;
    try {
        if (tableImage == null) {
            tableImage = Image.createImage("/img/table.png");
        }
        int frameWidth = tableImage.getWidth() / 4;
        int frameHeight = tableImage.getHeight();
        sprite = new Sprite(tableImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            3
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Fixed 4-column by 2-row grid whose cells all start as tile 2, the right half of the image;
 * single cells can later be changed with setCell.
 */
public static TiledLayer slotLayer()
{
    TiledLayer layer = null;
    try {
        Image img = Image.createImage("/img/slot.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        layer = new TiledLayer(4, 2, img, frameWidth, frameHeight);
        for (int row = 0; row < layer.getRows(); row++) {
            for (int column = 0; column < layer.getColumns(); column++) {
                layer.setCell(column, row, 2);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        layer = null;
    }
    return layer;
}

public static Sprite keySprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/key.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Cached like selectBoxSprite, with three frames in order.
 */
public static Sprite chairSprite()
{
    Sprite sprite;
    try {
        if (chairImage == null) {
            chairImage = Image.createImage("/img/chair.png");
        }
        int frameWidth = chairImage.getWidth() / 3;
        int frameHeight = chairImage.getHeight();
        sprite = new Sprite(chairImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Frame size equals the image size, so the sprite has a single frame. The image is reloaded on
 * each call, unlike in tickReadySprite and tickViewSprite.
 */
public static Sprite tickMasterSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/tick_master.png");
        int frameWidth = img.getWidth();
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite tickReadySprite()
{
    Sprite sprite;
    try {
        if (tickReadyImage == null) {
            tickReadyImage = Image.createImage("/img/tick_ready.png");
        }
        int frameWidth = tickReadyImage.getWidth();
        int frameHeight = tickReadyImage.getHeight();
        sprite = new Sprite(tickReadyImage, frameWidth, frameHeight);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite tickViewSprite()
{
    Sprite sprite;
    try {
        if (tickViewImage == null) {
            tickViewImage = Image.createImage("/img/tick_view.png");
        }
        int frameWidth = tickViewImage.getWidth();
        int frameHeight = tickViewImage.getHeight();
        sprite = new Sprite(tickViewImage, frameWidth, frameHeight);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Frames are a fixed 18 by 18 pixels whatever the image size, numbered left to right and then top
 * to bottom. The image sides must be multiples of 18 and hold at least 60 frames; 180 by 108 gives
 * 10 by 6 = 60. Fewer frames make setFrameSequence throw and the method returns null. The cache
 * field is public, so other code can read or replace the Image.
 */
public static Sprite emotionSprite()
{
    Sprite sprite;
    try {
        if (emotionImage == null) {
            emotionImage = Image.createImage("/img/emotion.png");
        }
        int frameWidth = 18;
        int frameHeight = 18;
        sprite = new Sprite(emotionImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2, 
            3, 
            4, 
            5, 
            6, 
            7, 
            8, 
            9, 
            10, 
            11, 
            12, 
            13, 
            14, 
            15, 
            16, 
            17, 
            18, 
            19, 
            20, 
            21, 
            22, 
            23, 
            24, 
            25, 
            26, 
            27, 
            28, 
            29, 
            30, 
            31, 
            32, 
            33, 
            34, 
            35, 
            36, 
            37, 
            38, 
            39, 
            40, 
            41, 
            42, 
            43, 
            44, 
            45, 
            46, 
            47, 
            48, 
            49, 
            50, 
            51, 
            52, 
            53, 
            54, 
            55, 
            56, 
            57, 
            58, 
            59
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Builds a resource path from the three ints. Avatar 0 ignores gender and index and loads
 * /img/avatar/baby/0.png. Otherwise gender 0 picks boy, any other value picks girl, and index is
 * reduced modulo 9: avatar 5, gender 1, index 11 gives /img/avatar/girl/2/5.png. Java's remainder
 * keeps the sign, so index -11 gives directory -2.
 */
public static Image avatarImage(int avatar, int gender, int index)
{
    Image img = null;
    try {
        String sexDir;
        if (gender == 0) {
            sexDir = "boy";
        } else {
            sexDir = "girl";
        }
        String dir;
        if (avatar == 0) {
            dir = "baby/0";
        } else {
            dir = new StringBuffer().append(sexDir).append("/").append(index % 9).append("/").append(avatar).toString();
        }
        String src = new StringBuffer().append("/img/avatar/").append(dir).append(".png").toString();
        img = Image.createImage(src);
    } catch (Exception e) {
        e.printStackTrace();
        img = null;
    }
    return img;
}

/**
 * If avatarImage returns null the Sprite constructor throws NullPointerException, which is caught,
 * so this also returns null.
 */
public static Sprite avatarSprite(int avatar, int gender, int index)
{
    Sprite sprite = null;
    try {
        sprite = new Sprite(avatarImage(avatar, gender, index));
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static TiledLayer menuBackLayer(int height)
{
    TiledLayer layer = null;
    try {
        Image i = Image.createImage("/img/menu_back.png");
        // enough rows to cover the requested height
        int row = height / i.getHeight();
        // Rounds the row count up. Height 100 with a 30-pixel tile gives 3 rows covering 90
        // pixels, so a fourth is added. Height 0 gives 0 rows, which TiledLayer rejects, returning
        // null.
        if (height > i.getHeight() * row) {
            row++;
        }
        layer = new TiledLayer(1, row, i, i.getWidth(), i.getHeight());
        for (int j = 0; j < layer.getRows(); j++) {
            for (int k = 0; k < layer.getColumns(); k++) {
                layer.setCell(k, j, 1);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        layer = null;
    }
    return layer;
}

/**
 * Frame width is fixed at 29 pixels and the frame count follows the image width: 145 pixels gives
 * 5 frames in order. A width that is not a multiple of 29 makes the Sprite constructor throw,
 * returning null.
 */
public static Sprite iconMenuSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/icon_menu.png");
        int frameWidth = 29;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        int indexs[] = new int[img.getWidth() / frameWidth];
        for (int i = 0; i < indexs.length; i++) {
            indexs[i] = i;
        }
        sprite.setFrameSequence(indexs);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * v equal to 0 picks the 240 image and every other value the 320 one; paperSprite chooses the same
 * way.
 */
public static Sprite clockSprite(int v)
{
    Sprite sprite = null;
    try {
        Image img;
        if (v == 0) {
            img = Image.createImage("/img/clock_240.png");
        } else {
            img = Image.createImage("/img/clock_320.png");
        }
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite paperSprite(int v)
{
    Sprite sprite = null;
    try {
        Image img;
        if (v == 0) {
            img = Image.createImage("/img/paper_240.png");
        } else {
            img = Image.createImage("/img/paper_320.png");
        }
        sprite = new Sprite(img);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * The image is cached on the first call, so v only matters then: after a first call with v 0, a
 * later call with v 1 still gets the 240 image.
 */
public static Sprite answerButtonSprite(int v)
{
    Sprite sprite = null;
    try {
        if (answerButtonImage == null) {
            if (v == 0) {
                answerButtonImage = Image.createImage("/img/btn_answer_240.png");
            } else {
                answerButtonImage = Image.createImage("/img/btn_answer_320.png");
            }
        }
        int frameWidth = answerButtonImage.getWidth() / 3;
        int frameHeight = answerButtonImage.getHeight();
        sprite = new Sprite(answerButtonImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Fixed 5 by 2 grid with every cell set to tile 2, the middle third of the image.
 */
public static TiledLayer trueFailLayer()
{
    TiledLayer layer = null;
    try {
        Image i = Image.createImage("/img/question_truefail.png");
        int j = i.getWidth() / 3;
        int k = i.getHeight();
        layer = new TiledLayer(5, 2, i, j, k);
        for (int row = 0; row < layer.getRows(); row++) {
            for (int column = 0; column < layer.getColumns(); column++) {
                layer.setCell(column, row, 2);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        layer = null;
    }
    return layer;
}

/**
 * Returns the cached image, loading it on first use. A failed load returns null and the next call
 * tries again; noScoreImage works the same way.
 */
public static Image noClockImage()
{
    try {
        if (noClockImage == null) {
            noClockImage = Image.createImage("/img/no_clock.png");
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return noClockImage;
}

/**
 * Frames are stacked vertically here: full width, half height, two frames in order.
 */
public static Sprite resultTimeSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/result_time.png");
        int frameWidth = img.getWidth();
        int frameHeight = img.getHeight() / 2;
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Two side-by-side frames in order; resultScoreSprite and resultSpaceSprite use the same cut.
 */
public static Sprite resultNameSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/result_name.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite resultScoreSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/result_score.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite resultSpaceSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/result_space.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            1
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Reversed sequence as in topBoardSprite, so setFrame(0) shows raw frame 1.
 */
public static Sprite serverRoomIconSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/icon_serverroom.png");
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            1, 
            0
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * The image is cut into 20 frames and the sequence lists all 20 in order, so the image width must
 * be a multiple of 20.
 */
public static Sprite lightUpSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/light_up.png");
        int frameWidth = img.getWidth() / 20;
        int frameHeight = img.getHeight();
        sprite = new Sprite(img, frameWidth, frameHeight);
        int indexs[] = new int[20];
        for (int i = 0; i < indexs.length; i++) {
            indexs[i] = i;
        }
        sprite.setFrameSequence(indexs);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Image noScoreImage()
{
    try {
        if (noScoreImage == null) {
            noScoreImage = Image.createImage("/img/no_score.png");
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return noScoreImage;
}

/**
 * The image holds 11 frames, and the sequence uses raw frames 0 to 3. setFrame takes a position in
 * that sequence, so v must be 0 to 3; any other value throws and returns null.
 */
public static Sprite topBarIconSprite(int v)
{
    Sprite sprite;
    try {
        Image i = Image.createImage("/img/icon_topbar.png");
        int w = i.getWidth() / 11;
        int h = i.getHeight();
        sprite = new Sprite(i, w, h);
        sprite.setFrameSequence(new int[] {
            0, 
            1, 
            2, 
            3
        });
        sprite.setFrame(v);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Same image and cut as topBarIconSprite, but the sequence maps v 0 to 3 onto raw frames 7 to 10,
 * so v 0 shows frame 7. Raw frames 4 to 6 are used by neither method.
 */
public static Sprite topBarIconAltSprite(int v)
{
    Sprite sprite;
    try {
        Image i = Image.createImage("/img/icon_topbar.png");
        int w = i.getWidth() / 11;
        int h = i.getHeight();
        sprite = new Sprite(i, w, h);
        sprite.setFrameSequence(new int[] {
            7, 
            8, 
            9, 
            10
        });
        sprite.setFrame(v);
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * idx 0 gives an animated sprite over 14 frames and idx 1 a single-frame sprite from a second
 * image. Any other idx returns null without an exception. Both images are cached.
 */
public static Sprite starSprite(int idx)
{
    Sprite sprite = null;
    try {
        Image img = null;
        if (idx == 0) {
            if (starOneImage == null) {
                starOneImage = Image.createImage("/img/star_1.png");
            }
            img = starOneImage;
            sprite = new Sprite(img, img.getWidth() / 14, img.getHeight());
            // every frame is shown twice
            int indexs[] = new int[28];
            // Fills pairs: i 0 writes 0 to positions 0 and 1, i 2 writes 1 to positions 2 and 3,
            // and so on up to 13 at positions 26 and 27, so nextFrame holds each picture for two
            // steps.
            for (int i = 0; i < indexs.length; i += 2) {
                indexs[i] = i / 2;
                indexs[i + 1] = i / 2;
            }
            sprite.setFrameSequence(indexs);
        } else if (idx == 1) {
            if (starTwoImage == null) {
                starTwoImage = Image.createImage("/img/star_2.png");
            }
            img = starTwoImage;
            sprite = new Sprite(img);
        }
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Frame size equals the image, so this is a single-frame sprite, the same result as the plain
 * Sprite(Image) constructor.
 */
public static Sprite messageSprite()
{
    Sprite sprite;
    try {
        Image img = Image.createImage("/img/message.png");
        sprite = new Sprite(img, img.getWidth(), img.getHeight());
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Eight frames, each listed twice, so stepping with nextFrame shows each for two steps over a
 * 16-entry sequence. mailDialogSprite builds the same sequence from its own cached image.
 */
public static Sprite giftDialogSprite()
{
    Sprite sprite;
    try {
        if (giftDialogImage == null) {
            giftDialogImage = Image.createImage("/img/giftDialog.png");
        }
        int frameWidth = giftDialogImage.getWidth() / 8;
        int frameHeight = giftDialogImage.getHeight();
        sprite = new Sprite(giftDialogImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            0, 
            1, 
            1, 
            2, 
            2, 
            3, 
            3, 
            4, 
            4, 
            5, 
            5, 
            6, 
            6, 
            7, 
            7
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

public static Sprite mailDialogSprite()
{
    Sprite sprite;
    try {
        if (mailDialogImage == null) {
            mailDialogImage = Image.createImage("/img/mailDialog.png");
        }
        int frameWidth = mailDialogImage.getWidth() / 8;
        int frameHeight = mailDialogImage.getHeight();
        sprite = new Sprite(mailDialogImage, frameWidth, frameHeight);
        sprite.setFrameSequence(new int[] {
            0, 
            0, 
            1, 
            1, 
            2, 
            2, 
            3, 
            3, 
            4, 
            4, 
            5, 
            5, 
            6, 
            6, 
            7, 
            7
        });
    } catch (Exception e) {
        e.printStackTrace();
        sprite = null;
    }
    return sprite;
}

/**
 * Caches for images loaded on first use by the matching factory. Each stays null until its first
 * successful load and then holds that Image for the rest of the run; no method here resets them.
 */
private static Image starOneImage;

private static Image starTwoImage;

private static Image noClockImage;

private static Image noScoreImage;

private static Image chairImage;

private static Image selectBoxImage;

private static Image tableImage;

private static Image tickReadyImage;

private static Image tickViewImage;

public static Image emotionImage;

private static Image answerButtonImage;

private static Image mailDialogImage;

private static Image giftDialogImage;

protected final void paint(Graphics g)
{
}
}
