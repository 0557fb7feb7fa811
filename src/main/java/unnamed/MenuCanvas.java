/*
 * Shows a paged form made of display lines. The constructor flattens the items into lines: type 0
 * text is wrapped to the screen width, and each type 1 field gets a label line plus a '#'-prefixed
 * value line. paint splits those lines into pages, highlights the selected item and draws the
 * current page. When there is more than one page it adds a scrollbar, then draws the shared
 * command bar and, if visible, the code entry panel. keyReleased moves the selection and page,
 * edits the selected field's value line in place, or passes keys on, and getItemText reads a value
 * back. Key handling uses the linesPerPage and pageCount left by the last paint, which are 0
 * before the first one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas {

    private String title;
    private FormPage page;

    /**
     * Holds the previous key this method handled, so that a second star pressed straight after the
     * first turns '.' into ':'.
     */
    private int lastKey;

    /**
     * This is static, so each new canvas overwrites it with its own font height, and that value is
     * used by every instance.
     */
    private static int lineHeight;
    public Message[] items;

    /**
     * Holds one String per display line, in item order; keyReleased replaces type 1 value lines
     * here as the user types.
     */
    private Vector lines;
    /**
     * The constructor increments this once for each line it adds, so it equals the size of lines.
     */
    private int lineCount;

    private Font font;
    /**
     * Holds the index in lines of each item's first line, and the values never decrease. An item's
     * lines run up to the next item's start, or up to lineCount for the last item. An item of a
     * type other than 0 or 1 adds no lines and shares its start with the next item.
     */
    private int[] itemLineStart;
    private int selectedItem;

    /**
     * Holds the line index of the last navigation target; among these methods only the down-key
     * test reads it.
     */
    private int scrollTop;
    /**
     * paint recomputes this as the number of whole lines that fit between the header and the
     * command bar.
     */
    private int linesPerPage;
    /**
     * A pageCount of 0 means every line fits on one screen; otherwise it is the number of pages,
     * and pageIndex is the page now shown.
     */
    private int pageCount, pageIndex;

    public MenuCanvas(String title, Message[] items, FormPage page) {
        // paint applies the same full-screen choice again on every repaint.
        if(Config.fullScreen)
            setFullScreenMode(true);
        else
            setFullScreenMode(false);
        this.title = title;
        this.page = page;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();

        this.items = items;

        lineCount = 0;
        lines = new Vector(5, 2);
        itemLineStart = new int[this.items.length];
        selectedItem = 0;
        linesPerPage = 0;
        pageCount = 0;
        pageIndex = 0;
        scrollTop = 0;

        // Each pass records where the item's lines begin before any are added, so an item that
        // adds no lines gets the same start as the next one.
        for(int i = 0; i < this.items.length; i++)
        {
            itemLineStart[i] = lineCount;

            switch(this.items[i].itemType)
            {
                // Type 0 is wrapped text: a line breaks on '\n' or when the next character would
                // reach screenWidth - 4 pixels.
                case 0:
                    // iii is where the current line begins in the text; each step measures the
                    // text from iii through the current character. An empty text runs no steps and
                    // adds no lines.
                    int iii = 0;

                    for(int ij = 0; ij < this.items[i].text.length(); ij++)
                    {
                        char t = this.items[i].text.charAt(ij);
                        // The last character closes the final line with itself included, and this
                        // test comes before the width and newline test, so a '\n' in last position
                        // stays in that line.
                        if(ij == this.items[i].text.length() - 1)
                        {
                            String textInLine0 = this.items[i].text.substring(iii, ij + 1);
                            // Each pass replaces every occurrence of one character with a space,
                            // '\r' first and then '\t'. The loop breaks once neither is left, so
                            // it makes at most three passes.
                            for(int b = 0; b < textInLine0.length(); b++)
                            {
                                if(textInLine0.indexOf('\r') == -1 && textInLine0.indexOf('\t') == -1)
                                    break;

                                if(textInLine0.indexOf('\r') != -1)
                                    textInLine0 = textInLine0.replace('\r', ' ');
                                else if(textInLine0.indexOf('\t') != -1)
                                    textInLine0 = textInLine0.replace('\t', ' ');
                            }
                            lines.addElement(textInLine0);
                        }
                        else if(font.stringWidth(this.items[i].text.substring(iii, ij + 1)) >= MainMenuCanvas.screenWidth - 4
                                || t == '\n')
                        {
                            // The line stops before the current character: on overflow, that
                            // character is the one that did not fit; on '\n', the newline itself
                            // is dropped.
                            String textInLine0 = this.items[i].text.substring(iii, ij);
                            for(int b = 0; b < textInLine0.length(); b++)
                            {
                                if(textInLine0.indexOf('\r') == -1 && textInLine0.indexOf('\t') == -1)
                                    break;

                                if(textInLine0.indexOf('\r') != -1)
                                    textInLine0 = textInLine0.replace('\r', ' ');
                                else if(textInLine0.indexOf('\t') != -1)
                                    textInLine0 = textInLine0.replace('\t', ' ');
                            }
                            lines.addElement(textInLine0);
                            // The next line skips a newline but begins with an overflowing
                            // character. Example: with screenWidth 100 the limit is 96 px, so
                            // "ab\ncd" gives "ab" and then "cd", with lineCount 2.
                            if(t == '\n')
                                iii = ij + 1;
                            else
                                iii = ij;
                        }
                        else
                            continue;

                        // This is reached only after a line was added; the continue above skips it
                        // for characters that stay on the current line.
                        lineCount++;
                    }
                    break;
                // Type 1 is an editable field taking exactly two lines: its label, then its value
                // prefixed with '#'.
                case 1:
                    lines.addElement(this.items[i].text);
                    // The '#' prefix keeps the value line non-empty, and paint takes a leading '#'
                    // to mean a boxed field; a null or empty value gives the bare "#".
                    if(this.items[i].value == null) lines.addElement("#");
                    else if (this.items[i].value.equals(""))
                    {
                        lines.addElement("#");
                    }
                    else
                        lines.addElement("#" + this.items[i].value);
                    
                    // keyReleased and getItemText find the value line at itemLineStart + 1, which
                    // depends on this two-line count.
                    lineCount += 2;
                    break;
            }
        }
        // Registers this screen and resets the code entry panel's chart and stock code, so
        // whatever was shown before does not carry over.
        MainMenuCanvas.commandBar.page = this.page;
        MainMenuCanvas.commandBar.myStocksTable = false;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.canvas = this;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.shownChart = 0;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.stockCode = "";
    }

    public final void paint(Graphics g) {
        if(Config.fullScreen)
            setFullScreenMode(true);
        else
            setFullScreenMode(false);
        g.setColor(0xEBEEFA);
        // Only the area above the command bar is cleared; paintBar draws the bar itself
        // afterwards.
        g.fillRect(0, 0, MainMenuCanvas.screenWidth, getHeight() - MainMenuCanvas.commandBar.barHeight);

        g.setColor(0x000000);
        // Centres the logo in the space between the header and the command bar; the lines and the
        // highlight are drawn over it later.
        g.drawImage(MainMenuCanvas.logoImage, MainMenuCanvas.screenWidth / 2,
                MainMenuCanvas.headerImage.getHeight() + (getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight()) / 2,
                Graphics.VCENTER | Graphics.HCENTER);

        // Taking screenWidth / tileWidth + 1 copies covers the leftover width: a 176 px screen
        // with a 50 px tile gets 3 + 1 = 4 tiles.
        for(int j = 0; j < (MainMenuCanvas.screenWidth / MainMenuCanvas.headerImage.getWidth()) + 1; j++)
            g.drawImage(MainMenuCanvas.headerImage,
                    j * MainMenuCanvas.headerImage.getWidth(),
                    0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(MainMenuCanvas.backImage,
                10,
                (MainMenuCanvas.headerImage.getHeight() - MainMenuCanvas.backImage.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);

        g.setFont(font);
        g.setColor(0xFFFFFF);
        // The title starts 10 px right of the back image and is roughly centred in the header's
        // height.
        g.drawString(title,
                10 + MainMenuCanvas.backImage.getWidth() + 10,
                (MainMenuCanvas.headerImage.getHeight() - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);

        // For example, a height of 300 with a 40 px bar, a 30 px header and 14 px lines gives 230
        // / 14 = 16 lines.
        linesPerPage = ((getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight()) / lineHeight);
        // A pageCount of 0 means lineCount <= linesPerPage; otherwise it is lineCount /
        // linesPerPage rounded up. With linesPerPage 10, 25 lines give 3 pages, 20 give 2, and 10
        // give 0.
        if(lineCount % linesPerPage == 0)
        {
            if(lineCount == linesPerPage)
                pageCount = 0;
            else
                pageCount = (lineCount / linesPerPage);
        }
        else
        {
            if(lineCount < linesPerPage)
                pageCount = 0;
            else
                pageCount = (lineCount / linesPerPage) + 1;
        }

        g.setColor(0);

        // The selected item spans from its start line to the next item's start, or to lineCount
        // for the last item. Each of the four cases asks whether it began on an earlier page and
        // whether it ends past this page. A type 1 item is filled light blue and any other type is
        // outlined in black, and this is drawn before the text so the text sits on top.
        if(selectedItem == itemLineStart.length - 1)
        {
            // When the item began on an earlier page, the box starts at the top of the page area.
            if(itemLineStart[selectedItem] < pageIndex * linesPerPage)
            {
                if(lineCount < (pageIndex + 1) * linesPerPage)
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        // The height covers what is left on the last page. With lineCount 25,
                        // linesPerPage 10 and page 2, that is (25 - 20) % 10 = 5 lines.
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, ((lineCount - pageIndex * linesPerPage) % linesPerPage) * lineHeight);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, ((lineCount - pageIndex * linesPerPage) % linesPerPage) * lineHeight);
                    }
                }
                else
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        // When the item continues past this page, the box fills the whole area
                        // between the header and the bar.
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight());
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight());
                    }
                }
            }
            else
            {
                if(lineCount < (pageIndex + 1) * linesPerPage)
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        // The box top is the start line's row within the page. For a start of 22
                        // with lineCount 25 and linesPerPage 10, y is header + 2 rows + 1 and the
                        // height is 3 lines.
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, (lineCount - itemLineStart[selectedItem]) % linesPerPage * lineHeight);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, (lineCount - itemLineStart[selectedItem]) % linesPerPage * lineHeight);
                    }
                }
                else
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        // The height stops at the page's last line: a start of 17 on page 1 with
                        // linesPerPage 10 gives 20 - 17 = 3 lines.
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, ((pageIndex + 1) * linesPerPage - itemLineStart[selectedItem]) * lineHeight);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, ((pageIndex + 1) * linesPerPage - itemLineStart[selectedItem]) * lineHeight);
                    }
                }
            }
        }
        else
        {
            // Any item other than the last ends where the next item starts.
            if(itemLineStart[selectedItem] < pageIndex * linesPerPage)
            {
                if(itemLineStart[selectedItem + 1] < (pageIndex + 1) * linesPerPage)
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        // The height runs from the top of the page to the next item's row: a next
                        // start of 13 with linesPerPage 10 gives 3 lines.
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, (itemLineStart[selectedItem + 1] % linesPerPage) * lineHeight);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, (itemLineStart[selectedItem + 1] % linesPerPage) * lineHeight);
                    }
                }
                else
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight());
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + 1, MainMenuCanvas.screenWidth - 3, getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight());
                    }
                }
            }
            else
            {
                if(itemLineStart[selectedItem + 1] < (pageIndex + 1) * linesPerPage)
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        // For a start of 13 and a next start of 16 on page 1 with linesPerPage 10,
                        // y is header + 3 rows + 1 and the height is 3 lines.
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, (itemLineStart[selectedItem + 1] - itemLineStart[selectedItem]) % linesPerPage * lineHeight);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, (itemLineStart[selectedItem + 1] - itemLineStart[selectedItem]) % linesPerPage * lineHeight);
                    }
                }
                else
                {
                    if(items[selectedItem].itemType == 1)
                    {
                        g.setColor(0x95C0DB);
                        g.fillRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, ((pageIndex + 1) * linesPerPage - itemLineStart[selectedItem]) * lineHeight);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawRect(1, MainMenuCanvas.headerImage.getHeight() + (itemLineStart[selectedItem] % linesPerPage) * lineHeight + 1, MainMenuCanvas.screenWidth - 3, ((pageIndex + 1) * linesPerPage - itemLineStart[selectedItem]) * lineHeight);
                    }
                }
            }
        }

        g.setColor(0x000000);
        // When nothing needs paging, every line is drawn, with row j placed at header + j *
        // lineHeight.
        if(pageCount == 0)
        {
            for(int j = 0; j < lineCount; j++)
            {
                // Any line whose first character is '#' gets an outlined field box, and a text
                // line that happens to start with '#' is boxed too.
                if(((String)lines.elementAt(j)).length() >= 1 && ((String)lines.elementAt(j)).charAt(0) == '#')
                {
                    g.drawRect(3, MainMenuCanvas.headerImage.getHeight() + (j) * lineHeight, MainMenuCanvas.screenWidth - 7, lineHeight);
                    if(((String)lines.elementAt(j)).length() > 1)
                    {
                        // Looks for the item whose first line sits just above this one; the value
                        // text is drawn only if such an item is found.
                        for(int k = 0; k < itemLineStart.length; k++)
                        {
                            if(j - 1 == itemLineStart[k])
                            {
                                // For textType 65536, one '*' is drawn for each value character
                                // instead of the text, so "#1234" shows as "****".
                                if(items[k].textType == 65536)
                                {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for(int l = 0; l < ((String)lines.elementAt(j)).length() - 1; l++)
                                        stringBuffer.append('*');

                                    g.drawString(stringBuffer.toString(), 5, MainMenuCanvas.headerImage.getHeight() + (j) * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                                }
                                else
                                    g.drawString(((String)lines.elementAt(j)).substring(1, ((String)lines.elementAt(j)).length()), 5, MainMenuCanvas.headerImage.getHeight() + (j) * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // A line that starts an item is drawn 1 px lower than a continuation line. The
                    // inner loop draws each line exactly once: either when it finds a match, or
                    // when it reaches the last item.
                    for(int k = 0; k < itemLineStart.length; k++)
                    {
                        if(j == itemLineStart[k])
                        {
                            g.drawString(((String)lines.elementAt(j)), 2, MainMenuCanvas.headerImage.getHeight() + (j) * lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        else if(k == itemLineStart.length - 1)
                        {
                            g.drawString(((String)lines.elementAt(j)), 2, MainMenuCanvas.headerImage.getHeight() + (j) * lineHeight, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            if(lineCount - pageIndex * linesPerPage < linesPerPage)
            {
                for(int j = pageIndex * linesPerPage; j < lineCount; j++)
                {
                    if(((String)lines.elementAt(j)).length() >= 1 && ((String)lines.elementAt(j)).charAt(0) == '#')
                    {
                        g.drawRect(3, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight, MainMenuCanvas.screenWidth - 7, lineHeight);
                        if(((String)lines.elementAt(j)).length() > 1)
                        {
                            for(int k = 0; k < itemLineStart.length; k++)
                            {
                                if(j - 1 == itemLineStart[k])
                                {
                                    if(items[k].textType == 65536)
                                    {
                                        StringBuffer stringBuffer = new StringBuffer();
                                        for(int l = 0; l < ((String)lines.elementAt(j)).length() - 1; l++)
                                            stringBuffer.append('*');

                                        g.drawString(stringBuffer.toString(), 5, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                                    }
                                    else
                                        g.drawString(((String)lines.elementAt(j)).substring(1, ((String)lines.elementAt(j)).length()), 5, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        for(int k = 0; k < itemLineStart.length; k++)
                        {
                            if(j == itemLineStart[k])
                            {
                                g.drawString(((String)lines.elementAt(j)), 2, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            else if(k == itemLineStart.length - 1)
                            {
                                g.drawString(((String)lines.elementAt(j)), 2, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                // A full page draws exactly linesPerPage lines, starting at pageIndex *
                // linesPerPage.
                for(int j = pageIndex * linesPerPage; j < (pageIndex + 1) * linesPerPage; j++)
                {
                    if(((String)lines.elementAt(j)).length() >= 1 && ((String)lines.elementAt(j)).charAt(0) == '#')
                    {
                        g.drawRect(3, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight, MainMenuCanvas.screenWidth - 7, lineHeight);
                        if(((String)lines.elementAt(j)).length() > 1)
                        {
                            for(int k = 0; k < itemLineStart.length; k++)
                            {
                                if(j - 1 == itemLineStart[k])
                                {
                                    if(items[k].textType == 65536)
                                    {
                                        StringBuffer stringBuffer = new StringBuffer();
                                        for(int l = 0; l < ((String)lines.elementAt(j)).length() - 1; l++)
                                            stringBuffer.append('*');

                                        g.drawString(stringBuffer.toString(), 5, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                                    }
                                    else
                                        g.drawString(((String)lines.elementAt(j)).substring(1, ((String)lines.elementAt(j)).length()), 5, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        for(int k = 0; k < itemLineStart.length; k++)
                        {
                            if(j == itemLineStart[k])
                            {
                                g.drawString(((String)lines.elementAt(j)), 2, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            else if(k == itemLineStart.length - 1)
                            {
                                g.drawString(((String)lines.elementAt(j)), 2, MainMenuCanvas.headerImage.getHeight() + (j % linesPerPage) * lineHeight, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }
                }
            }

            g.setColor(0x999999);
            // Draws a 4 px grey track down the right edge; the command bar, painted afterwards,
            // covers its lower end.
            g.fillRect(MainMenuCanvas.screenWidth - 4, MainMenuCanvas.headerImage.getHeight(), 4, getHeight() - MainMenuCanvas.commandBar.barHeight);

            // The thumb height is the page area divided by pageCount, which is nonzero on this
            // branch. It moves down one height per page: an area of 230 with 3 pages gives 76 px,
            // and page 2 starts at header + 152.
            int sliderSize = (getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight()) / pageCount;
            int sliderTop = MainMenuCanvas.headerImage.getHeight() + (pageIndex) * sliderSize;

            g.setColor(0x003366);
            g.fillRect(MainMenuCanvas.screenWidth - 4, sliderTop, 4, sliderSize);
        }

        // The command bar is painted after the form so it sits on top, using this Graphics and the
        // current height.
        MainMenuCanvas.commandBar.graphics = g;
        MainMenuCanvas.commandBar.screenHeight = getHeight();
        MainMenuCanvas.commandBar.paintBar();

        // The code entry panel is painted last so it covers everything else.
        if(NavigationController.getMidlet().navigator.mainMenu.codeInput.visible)
            NavigationController.getMidlet().navigator.mainMenu.codeInput.paint(g);
    }

    public final void keyReleased(int keyCode) {
        // While the code entry panel is visible it takes every key and the method returns early,
        // so lastKey is not updated and repaint is not called here.
        if(NavigationController.getMidlet().navigator.mainMenu.codeInput.visible)
        {
            NavigationController.getMidlet().navigator.mainMenu.codeInput.keyPressed(keyCode);
            return;
        }
        if(keyCode == Config.keyUp)
        {
            // While a tab or menu is open on the command bar, up, down and fire go to the bar
            // instead of the form.
            if(MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen)
                MainMenuCanvas.commandBar.handleKey(Config.keyUp);
            else
            {
                // Pressing up on the first item wraps around.
                if (selectedItem == 0) {
                    if(pageCount != 0)
                    {
                        // When one item spans several pages, up moves back a page, and from page 0
                        // it wraps to the last page; the selection stays the same.
                        if(itemLineStart.length == 1)
                        {
                            if(pageIndex == 0)
                            {
                                scrollTop = (pageCount - 1) * linesPerPage;
                                pageIndex = pageCount - 1;
                            }
                            else
                            {
                                scrollTop = (pageIndex - 1) * linesPerPage;
                                pageIndex--;
                            }
                        }
                        else
                        {
                            // With several items, up selects the last item and jumps to the last
                            // page. scrollTop becomes the last item's start if that is below the
                            // last page's first line, and that first line otherwise.
                            if(itemLineStart[itemLineStart.length - 1] > (pageCount - 1) * linesPerPage)
                            {
                                scrollTop = itemLineStart[itemLineStart.length - 1];
                                selectedItem = itemLineStart.length - 1;
                                pageIndex = pageCount - 1;
                            }
                            else
                            {
                                scrollTop = (pageCount - 1) * linesPerPage;
                                selectedItem = itemLineStart.length - 1;
                                pageIndex = pageCount - 1;
                            }
                        }
                    }
                    else if(itemLineStart.length > 1)
                    {
                        scrollTop = itemLineStart[itemLineStart.length - 1];
                        selectedItem = itemLineStart.length - 1;
                    }
                }
                else if(itemLineStart[selectedItem - 1] >= pageIndex * linesPerPage)
                {
                    scrollTop = itemLineStart[selectedItem - 1];
                    selectedItem--;
                }
                else if(itemLineStart[selectedItem - 1] < (pageIndex - 1) * linesPerPage)
                {
                    // If the current item starts at the page's first line, up moves back a page
                    // and keeps the selection. Otherwise the previous item's tail shows on this
                    // page, so it is selected without paging.
                    if(itemLineStart[selectedItem] - 1 < pageIndex * linesPerPage)
                    {
                        scrollTop = (pageIndex - 1) * linesPerPage;
                        pageIndex--;
                    }
                    else
                    {
                        scrollTop = pageIndex * linesPerPage;
                        selectedItem--;
                    }
                }
                else if(itemLineStart[selectedItem] == pageIndex * linesPerPage)
                {
                    scrollTop = itemLineStart[selectedItem - 1];
                    selectedItem--;
                    pageIndex--;
                }
                else if(itemLineStart[selectedItem] >= pageIndex * linesPerPage)
                {
                    scrollTop = itemLineStart[selectedItem];
                    selectedItem--;
                }
                else if(itemLineStart[selectedItem] < pageIndex * linesPerPage)
                {
                    scrollTop = itemLineStart[selectedItem];
                    pageIndex--;
                }
            }
        }
        else if(keyCode == Config.keyDown)
        {
            if(MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen)
                MainMenuCanvas.commandBar.handleKey(Config.keyDown);
            else
            {
                if(selectedItem == itemLineStart.length - 1) {
                    // This test reduces to lineCount <= (pageIndex + 1) * linesPerPage. If the
                    // list ends on this page, the selection wraps to item 0 on page 0; otherwise
                    // the next page is shown. With 25 lines, linesPerPage 10 and page 2, 25 <= 30,
                    // so it wraps.
                    if(scrollTop + (lineCount - scrollTop) <= (pageIndex + 1) * linesPerPage)
                    {
                        scrollTop = 0;
                        selectedItem = 0;
                        pageIndex = 0;
                    }
                    else
                    {
                        scrollTop = (pageIndex + 1) * linesPerPage;
                        pageIndex++;
                    }
                }
                else if(itemLineStart[selectedItem + 1] >= scrollTop && itemLineStart[selectedItem + 1] < (pageIndex + 1) * linesPerPage)
                {
                    scrollTop = itemLineStart[selectedItem + 1];
                    selectedItem++;
                }
                else
                {
                    scrollTop = (pageIndex + 1) * linesPerPage;
                    pageIndex++;
                }
            }
        }
        else if(keyCode == Config.keyLeftSoft)
            MainMenuCanvas.commandBar.handleKey(Config.keyLeftSoft);
        else if(keyCode == Config.keyRightSoft)
            MainMenuCanvas.commandBar.handleKey(Config.keyRightSoft);
        else if(keyCode == Config.keyFire)
        {
            // Fire does nothing on the form itself; it is used only while a tab or menu is open.
            if(MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen)
                MainMenuCanvas.commandBar.handleKey(Config.keyFire);
        }
        else if(keyCode == Config.key0)
        {
            // A digit is appended only for a type 1 item, and only while the value line, '#'
            // included, is at most maxLength long. This caps the value at maxLength characters:
            // with maxLength 4, "#123" becomes "#1234" and further digits are ignored.
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '0', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key1)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '1', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key2)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '2', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key3)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '3', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key4)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '4', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key5)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '5', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key6)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '6', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key7)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '7', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key8)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '8', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.key9)
        {
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '9', itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.keyStar)
        {
            // Star obeys the same length cap, so "#12" followed by two stars becomes "#12." and
            // then "#12:".
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() <= items[selectedItem].maxLength)
                {
                    // a second press replaces the '.' just typed with ':'
                    if(lastKey == Config.keyStar)
                        lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).substring(0, ((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() - 1) + ':', itemLineStart[selectedItem] + 1);
                    else
                        lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)) + '.', itemLineStart[selectedItem] + 1);
                }
        }
        else if(keyCode == Config.keyClear || keyCode == Config.keyLeft)
        {
            // Removes the last character but never the leading '#', so the value line is always at
            // least "#".
            if(items[selectedItem].itemType == 1)
                if(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() > 1)
                    lines.setElementAt(((String)lines.elementAt(itemLineStart[selectedItem] + 1)).substring(0, ((String)lines.elementAt(itemLineStart[selectedItem] + 1)).length() - 1), itemLineStart[selectedItem] + 1);
        }
        else if(keyCode == Config.keyPound)
        {
            // Once the code entry panel is visible, the check at the top of this method sends it
            // all later keys.
            NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
        }
        // lastKey is recorded after every key that reaches this point, including ignored ones, so
        // any other key between two stars stops the ':' swap.
        lastKey = keyCode;
        repaint();
    }

    /**
     * Returns a type 1 item's value line without its '#', so "#1234" gives "1234" and "#" gives
     * ""; every other item type gives "".
     */
    public final String getItemText(int number)
    {
        if(items[number].itemType == 1)
            return ((String)lines.elementAt(itemLineStart[number] + 1)).substring(1);
        else
            return "";
    }
}
