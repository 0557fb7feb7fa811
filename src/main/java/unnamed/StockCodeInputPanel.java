/*
 * Keeps a one-line text entry that paint draws as a framed bar with a right-aligned hint, that
 * keyPressed builds from keypad codes, and that the fire key turns into a page request. keyPressed
 * routes each key to handleKey's multi-tap editing or, once directInput is on, replaces the input
 * with the key code's decimal text; either way it then repaints canvas. submit reads shownChart,
 * stockCode and shortcuts, which the caller must set beforehand, and hands each request to the
 * midlet's session, whose resulting Page goes to its navigator. Hints and shortcut matching both
 * treat a label's text before its first '-' as the code to type.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.NTG2MIDlet;

/**
 * Input bar for stock codes and shortcut commands, typed on the phone keypad.
 */
public final class StockCodeInputPanel {
    /**
     * Background of the text area, painted inside the black and white frame.
     */
    private int fillColor = 0xc4ffec;
    private Font font = Font.getFont(0, 0, 8);
    /**
     * Sizes the bar: the frame is fontHeight + 6 pixels tall and the coloured area fontHeight + 4.
     */
    private int fontHeight = Font.getFont(0, 0, 8).getHeight();

    /**
     * panelWidth is the canvas width minus 2, recomputed on each paint. offsetX centres a region
     * whose width is a multiple of 6: a 178-pixel canvas gives panelWidth 176, 176 / 6 * 6 = 174,
     * so offsetX = (176 - 174) / 2 = 1.
     */
    private int panelWidth,
                leftPad = 1,
                top,
                y,
                offsetX;
    /**
     * Text typed so far: digits, plus the uppercase letters A to Z that multi-tap produces.
     */
    private String input;
    /**
     * Digit character of the key that started the current multi-tap cycle, or '*' when the next
     * digit must start a new character.
     */
    private int lastKeyState;
    /**
     * Time in milliseconds of the last digit press, compared against keyTimeout to decide whether
     * a repeat press cycles or appends.
     */
    private long lastKeyTime;
    /**
     * Window in milliseconds within which a repeated key cycles the last character instead of
     * adding a new one.
     */
    private int keyTimeout;

    /**
     * Must be set before paint or keyPressed is called: its width drives the layout and it is
     * repainted after every key.
     */
    public Canvas canvas;

    /**
     * Each label has the form "<code>-<hint>" and must contain a '-', since both drawPanel and
     * submit cut the label at indexOf('-').
     */
    public Request[] shortcuts;
    /**
     * The chart on screen: 1 the time-share chart, 2 the K-line chart, 0 neither.
     */
    public int shownChart;
    /**
     * Must not be null: submit and drawPanel call equals on it, and the empty string stands for no
     * stock shown.
     */
    public String stockCode; // code of the stock currently shown
    /**
     * Filled copy of the last shortcut that needed the current stock code.
     */
    private Request pendingRequest;

    /**
     * Turned on by the "ROBINISOK" command and never turned off in this class; while on,
     * keyPressed replaces the input instead of editing it.
     */
    private boolean directInput;

    /**
     * Cleared after every page request and when the clear key is pressed on empty input; this
     * class never reads it.
     */
    public boolean visible;


    /**
     * top is the y coordinate of the bar. The panel starts hidden, with empty input, no multi-tap
     * cycle and lastKeyTime 0.
     */
    public StockCodeInputPanel(int top) {
        this.top = top;
        this.input = "";
        y = this.top;
        this.lastKeyState = '*';
        this.lastKeyTime = 0;
        this.keyTimeout = 1500;
        this.directInput = false;
        this.visible = false;
    }

    /**
     * Widths are recomputed on every paint, so the bar follows changes in canvas size.
     */
    public final void paint(Graphics g) {
        this.panelWidth = this.canvas.getWidth() - 2;
        offsetX = (panelWidth - panelWidth / 6 * 6) / 2;
        this.drawPanel(g);
    }

    /**
     * Draws a black fill, a white outline and a coloured fill, all from the same corner. The
     * coloured fill covers the outline's top and left edges, so black and white show only along
     * the right and bottom as a two-pixel edge.
     */
    private void drawPanel(Graphics g) {
        y = this.top;
        g.setFont(font);

        g.setColor(0x000000);
        g.fillRect(offsetX, y, panelWidth - offsetX * 2 + 2, fontHeight + 6);
        g.setColor(0xffffff);
        g.drawRect(offsetX, y, panelWidth - offsetX * 2 + 1, fontHeight + 5);

        g.setColor(fillColor);
        g.fillRect(offsetX, y, panelWidth - offsetX * 2, fontHeight + 4);
        g.setColor(0);
        // The text sits at x = leftPad + 4, which is 5, independent of offsetX, and a quarter of
        // the inner height below the top.
        g.drawString(input,
                leftPad + 4,
                y + (fontHeight + 4) / 4
                , Graphics.TOP | Graphics.LEFT);

        // Grey is used for whichever hint follows.
        g.setColor(0x666666);
        // Hints are shown only when shortcuts exist and a stock is being shown.
        if (shortcuts==null || stockCode.equals(""))return;

        // Checked before the shortcuts, so the chart-switch hint wins even if a shortcut label
        // uses the code 05.
        if (input.equals("05")) {
            // Right-aligned: panelWidth minus the text width minus 3. Font.getFont(0, 0, 8) used
            // for font is the same face, style and size as FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL,
            // so the measured width matches the drawn text.
            g.drawString("分时/K线 切换",
                    (panelWidth - (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).stringWidth("分时/K线 切换")) - 3,
                    y + (fontHeight + 4) / 4,
                    Graphics.TOP | Graphics.LEFT);
            return;
        }

        // right-aligned hint for the item whose prefix matches the input
        for (int i = 0; i < shortcuts.length; i++) {
            // The first label whose code equals the input exactly wins; later labels with the same
            // code never show a hint.
            if (input.equals(shortcuts[i].label.substring(0, shortcuts[i].label.indexOf('-')))) {
                g.drawString(shortcuts[i].label.substring(shortcuts[i].label.indexOf('-') + 1),
                        (panelWidth - (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).stringWidth(shortcuts[i].label.substring(shortcuts[i].label.indexOf('-') + 1))) - 3,
                        y + (fontHeight + 4) / 4,
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
    }

    /**
     * Only the text is reset; lastKeyState and lastKeyTime keep their values, which is harmless
     * because a digit on empty input always starts a new character.
     */
    private void clearInput() {
        this.input = "";
    }

    /**
     * Checks run in a fixed order: "05", the two command words, the shortcut codes, and finally
     * the plain stock-code lookup. Every path clears the input, and empty input reaches the last
     * case as an empty SecuCode.
     */
    private void submit() {
        // "05" switches between the time-sharing and the K-line chart
        if (input.equals("05")) {
            // With no stock shown, the else branch treats "05" itself as a stock code and opens
            // its quote page.
            if (!stockCode.equals("")){
                // From the time-share chart it opens the K-line page and from the K-line chart
                // the quote page. Elsewhere it opens nothing, but the input is still cleared.
                if (shownChart == 1)this._showPage("kline?SecuCode=" + stockCode);
                else if (shownChart == 2)this._showPage("h_quote?SecuCode=" + stockCode);
            }else this._showPage("h_quote?SecuCode=" + input);
            visible = false;
            this.clearInput();
            return;
        }

        // Opens no page and leaves visible unchanged; from now on keyPressed uses
        // setInputFromNumber.
        if (input.equals("ROBINISOK")) {
            directInput = true;
            this.clearInput();
            return;
        } else if (input.equals("IWANTTOCHANGE")) {
            visible = false;
            // Flips the stored value: "0" becomes "1", and any other value becomes "0".
            if (Registry.getSetting("_ISCANVAS").equals("0"))
                Registry.setSetting("_ISCANVAS", "1");
            else
                Registry.setSetting("_ISCANVAS", "0");

            Config.canvasMode = !Config.canvasMode;

            // Saved after both toggles so that the stored flag and the canvas mode flag stay together.
            SettingsStore.saveSettings();
            this.clearInput();
            return;
        }

        // menu item selected by its numeric prefix
        if (shortcuts != null && !stockCode.equals("")) {

            // Codes are compared as whole strings, so "5" and "05" are different codes.
            for (int i = 0; i < shortcuts.length; i++) {
                if (input.equals(shortcuts[i].label.substring(0, shortcuts[i].label.indexOf('-')))) {
                    for (int j = 0; j < shortcuts[i].params.length; j++) {
                        // An item with an unset SecuCode is a template. A copy is filled in so the
                        // shared item in shortcuts keeps its null value for later use. Only the
                        // first such parameter is considered.
                        if (shortcuts[i].params[j].name.equals("SecuCode") && shortcuts[i].params[j].value == null) {
                            // fill in the current stock code on a copy of the request
                            this.pendingRequest = shortcuts[i].copy();
                            // Only the copy gets the stock code; shortcuts[i] itself is never
                            // changed.
                            this.pendingRequest.setParam("SecuCode", stockCode);
                            this._showPage(this.pendingRequest);
                            visible = false;
                            this.clearInput();
                            return;
                        }
                    }
                    // Items with no unset SecuCode are sent as the shared request itself.
                    this._showPage(shortcuts[i]);
                    visible = false;
                    this.clearInput();
                    return;
                }
            }
        }

        // otherwise the input is taken as a stock code
        this._showPage("h_quote?SecuCode=" + input);
        visible = false;
        this.clearInput();
    }

    /**
     * Multi-tap entry: pressing the same digit key again within the timeout
     * cycles the last character through the key's letters.
     */
    public final void handleKey(int keyCode) {

        // Only the very first call sets the time here; digit keys 2 to 9 refresh it on every
        // press.
        if (lastKeyTime == 0) lastKeyTime = System.currentTimeMillis();

        // Fire submits whatever is typed, including empty input.
        if (keyCode == Config.keyFire) {
            submit();
        } else if (keyCode == Config.keyLeft || keyCode == Config.keyClear) {
            // Left or clear removes one character, and the next digit starts a new one. On empty
            // input it only resets the state.
            lastKeyState = '*';
            if (!input.equals("")) {
                input = input.substring(0, input.length() - 1);

            } else {
                // Clear on empty input also hides the panel.
                visible = false;
                this.clearInput();
            }
        } else if (keyCode == Config.key0) {
            // Keys 0 and 1 have no letters. They append directly and end any cycle, so the next
            // digit starts a new character.
            input += '0';
            lastKeyState = '*';
        } else if (keyCode == Config.key1) {
            input += '1';
            lastKeyState = '*';
        } else if (keyCode == Config.key2) {
            // Keys 2 to 9 share one pattern. On empty input the digit starts the text. If the
            // previous key was the same digit and less than keyTimeout ago, the last character
            // steps through its cycle; otherwise the digit is appended. Example: pressing 2 three
            // times quickly gives "2", "A", "B"; a fourth quick press gives "C" and a fifth "2"
            // again.
            if (input.equals("")) {
                input += '2';
                lastKeyState = '2';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            // A different previous key, or '*' after 0, 1 or a delete, goes to the else branch and
            // appends a new character.
            if (lastKeyState == '2') {
                // The gap is measured from the previous press, because each press resets
                // lastKeyTime.
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {

                    input += '2';
                } else {
                    // No default case is needed: while lastKeyState is '2' the input always ends
                    // in 2, A, B or C, because every other edit resets lastKeyState or empties the
                    // input.
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '2':
                            input = input.substring(0, input.length() - 1) + 'A';
                            break;

                        case 'A':
                            input = input.substring(0, input.length() - 1) + 'B';
                            break;

                        case 'B':
                            input = input.substring(0, input.length() - 1) + 'C';
                            break;

                        case 'C':
                            input = input.substring(0, input.length() - 1) + '2';
                            break;
                    }
                }

                // Refreshing the time lets a chain of presses keep cycling as long as each one
                // comes within 1.5 s of the one before.
                lastKeyState = '2';
                lastKeyTime = System.currentTimeMillis();
            } else {
                // Previous key was different, so a fresh '2' starts a new character.
                input += '2';
                lastKeyState = '2';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key3) {
            // Same pattern as key 2, cycling 3, D, E, F.
            if (input.equals("")) {
                input += '3';
                lastKeyState = '3';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '3') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {

                    input += '3';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '3':
                            input = input.substring(0, input.length() - 1) + 'D';
                            break;

                        case 'D':
                            input = input.substring(0, input.length() - 1) + 'E';
                            break;

                        case 'E':
                            input = input.substring(0, input.length() - 1) + 'F';
                            break;

                        case 'F':
                            input = input.substring(0, input.length() - 1) + '3';
                            break;
                    }
                }

                lastKeyState = '3';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '3';
                lastKeyState = '3';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key4) {
            // Same pattern, cycling 4, G, H, I.
            if (input.equals("")) {
                input += '4';
                lastKeyState = '4';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '4') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                    input += '4';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '4':
                            input = input.substring(0, input.length() - 1) + 'G';
                            break;

                        case 'G':
                            input = input.substring(0, input.length() - 1) + 'H';
                            break;

                        case 'H':
                            input = input.substring(0, input.length() - 1) + 'I';
                            break;

                        case 'I':
                            input = input.substring(0, input.length() - 1) + '4';
                            break;
                    }
                }

                lastKeyState = '4';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '4';
                lastKeyState = '4';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key5) {
            // Same pattern, cycling 5, J, K, L.
            if (input.equals("")) {
                input += '5';
                lastKeyState = '5';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '5') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                    input += '5';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '5':
                            input = input.substring(0, input.length() - 1) + 'J';
                            break;

                        case 'J':
                            input = input.substring(0, input.length() - 1) + 'K';
                            break;

                        case 'K':
                            input = input.substring(0, input.length() - 1) + 'L';
                            break;

                        case 'L':
                            input = input.substring(0, input.length() - 1) + '5';
                            break;
                    }
                }

                lastKeyState = '5';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '5';
                lastKeyState = '5';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key6) {
            // Same pattern, cycling 6, M, N, O.
            if (input.equals("")) {
                input += '6';
                lastKeyState = '6';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '6') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                    input += '6';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '6':
                            input = input.substring(0, input.length() - 1) + 'M';
                            break;

                        case 'M':
                            input = input.substring(0, input.length() - 1) + 'N';
                            break;

                        case 'N':
                            input = input.substring(0, input.length() - 1) + 'O';
                            break;

                        case 'O':
                            input = input.substring(0, input.length() - 1) + '6';
                            break;
                    }
                }

                lastKeyState = '6';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '6';
                lastKeyState = '6';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key7) {
            // Same pattern, but with a five-step cycle: 7, P, Q, R, S.
            if (input.equals("")) {
                input += '7';
                lastKeyState = '7';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '7') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                    input += '7';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '7':
                            input = input.substring(0, input.length() - 1) + 'P';
                            break;

                        case 'P':
                            input = input.substring(0, input.length() - 1) + 'Q';
                            break;

                        case 'Q':
                            input = input.substring(0, input.length() - 1) + 'R';
                            break;

                        case 'R':
                            input = input.substring(0, input.length() - 1) + 'S';
                            break;

                        case 'S':
                            input = input.substring(0, input.length() - 1) + '7';
                            break;
                    }
                }

                lastKeyState = '7';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '7';
                lastKeyState = '7';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key8) {
            // Same pattern, cycling 8, T, U, V.
            if (input.equals("")) {
                input += '8';
                lastKeyState = '8';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '8') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                    input += '8';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '8':
                            input = input.substring(0, input.length() - 1) + 'T';
                            break;

                        case 'T':
                            input = input.substring(0, input.length() - 1) + 'U';
                            break;

                        case 'U':
                            input = input.substring(0, input.length() - 1) + 'V';
                            break;

                        case 'V':
                            input = input.substring(0, input.length() - 1) + '8';
                            break;
                    }
                }

                lastKeyState = '8';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '8';
                lastKeyState = '8';
                lastKeyTime = System.currentTimeMillis();
            }
        } else if (keyCode == Config.key9) {
            // Same pattern with five steps: 9, W, X, Y, Z.
            if (input.equals("")) {
                input += '9';
                lastKeyState = '9';
                lastKeyTime = System.currentTimeMillis();

                return;
            }
            if (lastKeyState == '9') {
                if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                    input += '9';
                } else {
                    char lastChar = input.charAt(input.length() - 1);
                    switch (lastChar) {
                        case '9':
                            input = input.substring(0, input.length() - 1) + 'W';
                            break;

                        case 'W':
                            input = input.substring(0, input.length() - 1) + 'X';
                            break;

                        case 'X':
                            input = input.substring(0, input.length() - 1) + 'Y';
                            break;

                        case 'Y':
                            input = input.substring(0, input.length() - 1) + 'Z';
                            break;

                        case 'Z':
                            input = input.substring(0, input.length() - 1) + '9';
                            break;
                    }
                }

                lastKeyState = '9';
                lastKeyTime = System.currentTimeMillis();
            } else {
                input += '9';
                lastKeyState = '9';
                lastKeyTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Replaces the whole input with the decimal text of the raw key code; a key code of 50 gives
     * "50".
     */
    private void setInputFromNumber(int keyCode) {
        input = String.valueOf(keyCode);
    }

    /**
     * The session turns the request into a Page and the navigator shows it. This runs inside the
     * key handling, before keyPressed repaints.
     */
    private void _showPage(Request req) {
        NTG2MIDlet ctrl = NavigationController.getMidlet();
        Page page = ctrl.session.handleRequest(req);
        ctrl.navigator.showPage(page);
    }

    /**
     * Wraps the URL string in a new Request and follows the same path as the other overload.
     */
    private void _showPage(String url) {
        NTG2MIDlet ctrl = NavigationController.getMidlet();
        Page page = ctrl.session.handleRequest(new Request(url));
        ctrl.navigator.showPage(page);
    }

    /**
     * Entry point for key events from the canvas. Keys that no branch handles change nothing but
     * still cause a repaint.
     */
    public final void keyPressed(int keyCode) {
        if (!directInput) {
            handleKey(keyCode);
        } else {
            setInputFromNumber(keyCode);
        }
        canvas.repaint();
    }
}
