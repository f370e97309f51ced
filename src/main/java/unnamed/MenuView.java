/*
 * Lays out one menu as a column of fixed-size MenuRow cells over a tiled background, built from a
 * label array and a parallel code array. buildCells caps the list at maxHeight pixels and works
 * out how many rows fit, and setPosition must then place the rows before paint. selectNext and
 * selectPrev move the selection; when it leaves the visible window they start a three-frame
 * scroll, which paint carries out while clipping to the list. setItems swaps in another menu, and
 * the static tables hold the label and code pairs for each menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

import com.rennovel.game.SpriteLoader;

// Scrollable vertical menu list with drag and step selection
public final class MenuView
{

    private AppContext canvas;
    private String labels[];
    private int codes[];
    /**
     * Each label array is paired by index with the code array below it. buildCells reads codes[i]
     * for labels[i], so a code array must be at least as long as its labels.
     */
    public static String payLabels[] = {
        "Thẻ cào", "Tin SMS", "Thoát"
    };
    public static int payCodes[] = {
        10, 10, 8
    };
    public static String loginLabels[] = {
        "Đăng kí", "Quên Mật Khẩu", "Giới Thiệu", "Thoát"
    };
    public static int loginCodes[] = {
        6, 9, 7, 8
    };
    public static String mainLabels[] = {
       "Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"
    };
    public static int mainCodes[] = {
        10, 4, 5, 3, 2, 9, 8
    };
    public static String shopLabels[];
    public static int shopCodes[];
    public static String playLabels[];
    public static int playCodes[];
    public static String betLabels[];
    public static int betCodes[];
    public static String roomLabels[];
    public static int roomCodes[];
    public static String inviteLabels[];
    public static int inviteCodes[];
    public static String friendLabels[];
    public static int friendCodes[];
    public static String friendMenuLabels[];
    public static int friendMenuCodes[];
    public MenuRow cells[];
    public int selected;
    /**
     * Index of the top row of the visible window, which holds visibleCount rows.
     */
    private int firstVisible;
    private int visibleCount;
    private TiledLayer layer;
    private int layerX;
    private int layerY;
    public int layerWidth;
    public int layerHeight;
    /**
     * Upper bound on the list's height in pixels; the constructor and setItems both set it to 213
     * before building.
     */
    private int maxHeight;
    private boolean scrollDown;
    private boolean scrollUp;
    /**
     * Counts paint calls within the current scroll, from 0 up to 3.
     */
    private int scrollFrame;

    public MenuView(AppContext canvas, String labels[], int codes[], int currentCode)
    {
        this.canvas = canvas;
        this.labels = labels;
        this.codes = codes;
        maxHeight = 213;
        buildCells();
    }

    public final void setItems(String labels[], int codes[], int currentCode)
    {
        // The old rows are released before new ones are built, and the runtime is asked to collect
        // before the new background layer is made.
        this.labels = null;
        layer = null;
        for(int i = 0; i < cells.length; i++)
        {
            cells[i].release();
            cells[i] = null;
        }

        cells = null;
        this.labels = labels;
        this.codes = codes;
        maxHeight = 213;
        Runtime.getRuntime().gc();
        buildCells();
        // The new rows are laid out from the top, so the selection starts there too.
        reset();
    }

    private void buildCells()
    {
        // labels needs at least one entry, since the sizing below reads cells[0].
        cells = new MenuRow[labels.length];
        for(int i = 0; i < cells.length; i++)
        {
            cells[i] = new MenuRow(this, labels[i], codes[i], i);
            cells[i].width = 148;
            cells[i].height = 33;
        }

        // Seven rows of 33 pixels need 231, which is not below 213, so the height becomes 213 and
        // 213 / 33 = 6 rows are visible. Three rows need 99, and all three show at that height.
        if(cells.length * cells[0].height < maxHeight)
        {
            layerHeight = cells.length * cells[0].height;
            visibleCount = cells.length;
        } else
        {
            layerHeight = maxHeight;
            visibleCount = maxHeight / cells[0].height;
        }
        layer = SpriteLoader.menuBackLayer(layerHeight);
        layerWidth = layer.getWidth();
    }

    public final void setPosition(int x, int y)
    {
        layerX = x;
        layerY = y;
        layer.setPosition(x, y);
        for(int i = 0; i < cells.length; i++)
            cells[i].setPosition(x, y + (layerHeight - visibleCount * cells[0].height) / 2 + i * cells[i].height);

    }

    /**
     * The visible window is firstVisible to firstVisible + visibleCount - 1. Stepping past its
     * bottom row shifts the window by one and starts the scroll animation. At the last item, or
     * while a scroll runs, nothing changes.
     */
    public final int selectNext()
    {
        if(selected < cells.length - 1 && !scrollDown && !scrollUp)
        {
            // Example: with 6 visible rows and firstVisible 0, going from row 5 to row 6 makes
            // firstVisible 1.
            if(selected == firstVisible + visibleCount - 1)
            {
                firstVisible++;
                scrollDown = true;
            }
            selected++;
        }
        return selected;
    }

    public final int selectPrev()
    {
        // Mirror of selectNext: stepping up from the window's top row moves the window up by one
        // and starts the upward scroll. At row 0 or mid-scroll nothing changes.
        if(selected > 0 && !scrollDown && !scrollUp)
        {
            if(selected == firstVisible)
            {
                firstVisible--;
                scrollUp = true;
            }
            selected--;
        }
        return selected;
    }

    public final void reset()
    {
        // Row positions are not touched here; they come from setPosition and the scroll moves.
        selected = 0;
        firstVisible = 0;
    }

    public final void paint(Graphics g)
    {
        // scroll animation: three steps of a third of a cell, then the remainder
        if(scrollUp)
        {
            for(int i = 0; i < cells.length; i++)
                cells[i].move(0, cells[i].height / 3);

            scrollFrame++;
            if(scrollFrame == 3)
            {
                scrollUp = false;
                scrollFrame = 0;
                for(int i = 0; i < cells.length; i++)
                {
                    int offY = cells[i].height - 3 * (cells[i].height / 3);
                    cells[i].move(0, offY);
                }

            }
        } else
        if(scrollDown)
        {
            for(int i = 0; i < cells.length; i++)
                cells[i].move(0, -cells[i].height / 3);

            scrollFrame++;
            if(scrollFrame == 3)
            {
                scrollDown = false;
                scrollFrame = 0;
                for(int i = 0; i < cells.length; i++)
                {
                    int offY = cells[i].height - 3 * (cells[i].height / 3);
                    cells[i].move(0, -offY);
                }

            }
        }
        // Clipping to the list rectangle hides rows outside the visible window; the clip is reset
        // to the whole canvas afterwards.
        g.setClip(layerX, layerY, layerWidth, layerHeight);
        layer.paint(g);
        for(int i = 0; i < cells.length; i++)
            cells[i].paint(g);

        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public final void release()
    {
        // canvas and the rows are dropped, so the view must not be painted or searched after this.
        labels = null;
        canvas = null;
        layer = null;
        for(int i = 0; i < cells.length; i++)
        {
            cells[i].release();
            cells[i] = null;
        }

        cells = null;
    }

    /**
     * The first cell whose rectangle holds the point inside the list's clip wins. firstVisible is
     * not changed.
     */
    public final boolean selectAt(int x, int y)
    {
        if(!AppContext.containsPoint(x, y, layerX, layerY, layerWidth, layerHeight))
            return false;
        for(int i = 0; i < cells.length; i++)
            if(AppContext.containsPoint(x, y, cells[i].x, cells[i].y, cells[i].width, cells[i].height))
            {
                selected = i;
                return true;
            }

        return false;
    }

    public final boolean handleDrag(int dragStartX, int dragEndX)
    {
        // Only a horizontal move of more than 10 pixels counts: from 100 to 85 selects the
        // previous row, and from 85 to 100 the next. True is returned for any such drag, even when
        // the selection cannot move.
        if(Math.abs(dragEndX - dragStartX) > 10)
        {
            if(dragStartX > dragEndX)
                selectPrev();
            if(dragStartX < dragEndX)
                selectNext();
            return true;
        } else
        {
            return false;
        }
    }

    static
    {
        String temp[] = {
            "Tải bản mới", "Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"
        };
        int temp2[] = {
            0, 10, 4, 5, 3, 2, 9, 8
        };
        // shopLabels and shopCodes hold the same entries as the main menu arrays.
        shopLabels = new String[]{
            "Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"
        };
        shopCodes = (new int[] {
            10, 4, 5, 3, 2, 9, 8
        });
        String temp3[] = {
            "Tải bản mới", "Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"
        };
        int temp4[] = {
            0, 10, 4, 5, 3, 2, 9, 8
        };
        playLabels = new String[]{
            "Nạp xu", "Đặt cược", "Mời người chơi", "Đặt mật khẩu", "Người chơi", "Hộp thư", "Thoát"
        };
        playCodes = new int[]{
            10, 11, 12, 13, 14, 3, 8
        };
        betLabels = (new String[] {
            "Nạp xu", "Đặt cược", "Mời người chơi", "Đặt mật khẩu", "Bỏ mật khẩu", "Người chơi", "Hộp thư", "Thoát"
        });
        betCodes = (new int[] {
            10, 11, 12, 13, 17, 14, 3, 8
        });
        roomLabels = (new String[] {
            "Nạp xu", "Người chơi", "Hộp thư", "Thoát"
        });
        roomCodes = (new int[] {
            10, 12, 3, 8
        });
        inviteLabels = (new String[] {
            "Nạp xu", "Người chơi", "Hộp thư", "Thoát"
        });
        inviteCodes = (new int[] {
            10, 12, 3, 8
        });
        friendLabels = (new String[] {
            "Kick người chơi", "Xem thông tin", "Kết bạn", "Bỏ qua"
        });
        friendCodes = (new int[] {
            18, 1, 16, 8
        });
        friendMenuLabels = (new String[] {
            "Xem thông tin", "Kết bạn", "Bỏ qua"
        });
        friendMenuCodes = (new int[] {
            1, 16, 8
        });
    }
}
