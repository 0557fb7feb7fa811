/*
 * Shows a loading screen while a network request is in progress. A thread running run() steps
 * frame through 0 to 3 every 150 ms, but only while the screen is visible. paint() uses frame to
 * choose which quarter of loadingImage to draw, after the header, logo, bottom bar and message.
 * Painting relies on the static images and sizes in MainMenuCanvas being ready beforehand.
 * Releasing the right soft key leaves the screen: it pops a command from history and shows the
 * page the session builds for it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.NTG2MIDlet;

public final class WaitScreen
        extends Canvas
        implements Runnable {

    /**
     * Used only by submitQuery, to reach the session and the navigator.
     */
    private NTG2MIDlet midlet;
    /**
     * Cell index from 0 to 3. The run thread writes it and paint reads it.
     */
    private int frame;

    public WaitScreen(NTG2MIDlet m) {
        if (Config.fullScreen) {
            setFullScreenMode(true);
        } else {
            setFullScreenMode(false);
        }

        this.midlet = m;

        frame = 0;
    }

    /**
     * Full-screen mode is applied again on every paint, so a change to Config.fullScreen takes
     * effect at the next repaint.
     */
    public final void paint(Graphics g) {
        if (Config.fullScreen) {
            setFullScreenMode(true);
        } else {
            setFullScreenMode(false);
        }
        g.setColor(0xEBEEFA); // 终端背景色
        // The fill is as wide as MainMenuCanvas.screenWidth and as tall as this canvas.
        g.fillRect(0, 0, MainMenuCanvas.screenWidth, getHeight()); // 终端背景色

        // 居中绘制LOGO
        g.setColor(0x000000); // 黑色
        // Centred horizontally, and vertically within the area below the header. With a 20 px
        // header and a 320 px canvas the centre is 20 + 150 = 170.
        g.drawImage(MainMenuCanvas.logoImage, MainMenuCanvas.screenWidth / 2,
                MainMenuCanvas.headerImage.getHeight()
                        + ((getHeight() - MainMenuCanvas.headerImage.getHeight()) / 2),
                Graphics.HCENTER | Graphics.VCENTER);

        // One extra tile covers any leftover width. With a 240 px screen and 50 px tiles, 240/50 +
        // 1 = 5 tiles cover 250 px.
        for (int counter = 0; counter < (MainMenuCanvas.screenWidth / MainMenuCanvas.headerImage
                .getWidth()) + 1; counter++) {
            g
                    .drawImage(MainMenuCanvas.headerImage, counter * MainMenuCanvas.headerImage
                                    .getWidth(),
                            0, Graphics.TOP | Graphics.LEFT);
        }

        // The back image sits 10 px from the left edge, centred vertically in the header.
        g.drawImage(MainMenuCanvas.backImage, 10,
                (MainMenuCanvas.headerImage.getHeight() - MainMenuCanvas.backImage.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);

        // 提示..
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF); // 白色
        // x leaves 10 px on each side of the back image, and y centres the small font in the
        // header, then shifts it down 1 px.
        g.drawString("提示", 10 + MainMenuCanvas.backImage.getWidth() + 10,
                (MainMenuCanvas.headerImage.getHeight()
                        - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
                        .getHeight()) / 2 + 1, Graphics.LEFT
                | Graphics.TOP);

        // 底栏
        for (int counter = 0; counter < getWidth(); counter++) {
            // The bottom bar is drawn by stamping barImage once per pixel column across the full
            // width.
            g
                    .drawImage(MainMenuCanvas.barImage, counter,
                            getHeight() - MainMenuCanvas.commandBar.barHeight,
                            0);
        }

        // The back-key icon is right-aligned and centred vertically in the bar.
        g.drawImage(MainMenuCanvas.backKeyIcon, getWidth() - MainMenuCanvas.backKeyIcon.getWidth(),
                getHeight() - MainMenuCanvas.commandBar.barHeight
                        + ((MainMenuCanvas.commandBar.barHeight
                        - MainMenuCanvas.backKeyIcon.getHeight()) / 2), 0);
        // This colour applies to the status text drawn below.
        g.setColor(0x10377C);

        // In canvas mode the bottom bar and backKeyIcon are drawn a second time, giving the
        // same result as the pass above.
        if (Config.canvasMode) {
            for (int counter = 0; counter < getWidth(); counter++) {
                g
                        .drawImage(MainMenuCanvas.barImage, counter,
                                getHeight() - MainMenuCanvas.commandBar.barHeight,
                                0);
            }
            g.drawImage(MainMenuCanvas.backKeyIcon, getWidth() - MainMenuCanvas.backKeyIcon.getWidth(),
                    getHeight() - MainMenuCanvas.commandBar.barHeight
                            + ((MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.backKeyIcon
                            .getHeight()) / 2), 0);
        }

        // The status text starts 4 px below the header, at the left edge.
        g.drawString("网络访问中，请稍候...", 0, MainMenuCanvas.headerImage.getHeight()
                + 3 + 1, Graphics.TOP | Graphics.LEFT);

        // loadingImage is treated as a strip of four equal cells side by side, and frame picks the
        // source x: 0, w/4, w/2 or 3w/4. The target is centred on the canvas; a 160 px strip on a
        // 240 px canvas gives 40 px cells drawn at x = 100.
        switch (frame) {
            case 0:
                // 最左图画
                Registry.drawClippedImage(g,
                        (getWidth() - (MainMenuCanvas.loadingImage.getWidth() / 4)) / 2,
                        (getHeight() - MainMenuCanvas.loadingImage.getHeight()) / 2,
                        MainMenuCanvas.loadingImage, 0, 0,
                        MainMenuCanvas.loadingImage.getWidth() / 4,
                        MainMenuCanvas.loadingImage.getHeight());
                break;
            case 1:
                // 第二个图
                Registry.drawClippedImage(g,
                        (getWidth() - (MainMenuCanvas.loadingImage.getWidth() / 4)) / 2,
                        (getHeight() - MainMenuCanvas.loadingImage.getHeight()) / 2,
                        MainMenuCanvas.loadingImage, MainMenuCanvas.loadingImage.getWidth() / 4,
                        0,
                        MainMenuCanvas.loadingImage.getWidth() / 4,
                        MainMenuCanvas.loadingImage.getHeight());
                break;
            case 2:
                // 第三个图
                Registry.drawClippedImage(g,
                        (getWidth() - (MainMenuCanvas.loadingImage.getWidth() / 4)) / 2,
                        (getHeight() - MainMenuCanvas.loadingImage.getHeight()) / 2,
                        MainMenuCanvas.loadingImage,
                        MainMenuCanvas.loadingImage.getWidth() / 2,
                        0,
                        MainMenuCanvas.loadingImage.getWidth() / 4,
                        MainMenuCanvas.loadingImage.getHeight());
                break;
            case 3:
                Registry.drawClippedImage(g,
                        (getWidth() - (MainMenuCanvas.loadingImage.getWidth() / 4)) / 2,
                        (getHeight() - MainMenuCanvas.loadingImage.getHeight()) / 2,
                        MainMenuCanvas.loadingImage,
                        (MainMenuCanvas.loadingImage.getWidth() / 4) * 3,
                        0,
                        MainMenuCanvas.loadingImage.getWidth() / 4,
                        MainMenuCanvas.loadingImage.getHeight());
                break;
            // Draws no cell; run only ever sets frame to 0 through 3.
            default:
                break;
        }

    }

    /**
     * The right soft key leaves the wait screen by building a page from the command returned by
     * popHistory.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == Config.keyRightSoft) {
            submitQuery();
        }
    }

    /**
     * Passes an empty string to popHistory, wraps the returned command in a Request, and shows the
     * page the session builds for it.
     */
    private void submitQuery() {

        String command = "";
        command = Registry.popHistory(command);

        Page p = midlet.session.handleRequest(new Request(command));
        midlet.navigator.showPage(p);
    }

    /**
     * Loops until MainWorker.stopped is set. It sleeps 150 ms each pass, so one full cycle of four
     * frames takes 600 ms. An interrupt prints the stack trace and ends the loop.
     */
    public final void run() {
        try {
            while (!MainWorker.stopped) {
                // While the screen is hidden, frame stays put and no repaint is asked for, but the
                // loop keeps sleeping and checking.
                if (isShown()) {
                    // Wraps from 3 back to 0, so frame always stays within the four cells that
                    // paint handles.
                    if (frame == 3) {
                        frame = 0;
                    } else {
                        frame++;
                    }
                    repaint();
                }
                Thread.sleep(150);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

}
