/*
 * Builds pages locally rather than from parsed configuration: a one-message prompt, a retry
 * prompt, and, in createPage, pages chosen from a Request. createPage first turns any request with
 * a positive preType into a confirmation form. Otherwise it switches on the request's baseUrl to
 * build the start menu, remove a code from the stored _SA list and save settings, show version
 * information, or ask before exiting; any other baseUrl gives null. Prompt pages are FormPages
 * that hold Message items, with follow-up actions added as entries.
 */
package unnamed;

public final class PageFactory 
{

    /**
     * Builds a one-message prompt page; backType is set to 1 on it.
     */
    public static Page createMessage(String str) 
    {
        Message m = null;
        FormPage frmPage = new FormPage("_SELF", "提示");
        Page msgPage = frmPage;
        // The message is built with kind 0 and the given text, the same constructor form used for
        // every plain notice in this class.
        m = new Message(0, str);
        frmPage.addItem(m);
        msgPage.backType = 1;
        return msgPage;
    }

    /**
     * The retry entry re-issues the request of the failed response, followed by fixed network-test
     * and server-selection entries.
     */
    public static Page createRetryMessage(String str, Setting response) 
    {
        Request handler;
        Message m = null;
        FormPage frmPage = new FormPage("_SELF", "提示");
        Page msgPage = frmPage;
        m = new Message(0, str);
        frmPage.addItem(m);
        handler = new Request(response.url);
        handler.label = "重试";
        msgPage.appendEntry(handler);
        msgPage.addEntry("netTest", "网络测试");
        msgPage.addEntry("CFG_Change_Svr", "选择服务器");
        return msgPage;
    }

    public static Page createPage(Request req) 
    {
        String title = null;
        FormPage frmPage;
        ListPage lstPage;

        // The baseUrl picks the page below; it is read before the preType check but used only
        // after it.
        title = req.baseUrl;


        // Any request with a non-zero preType becomes a confirmation page, whatever its
        // baseUrl. The confirm handler is a copy with preType cleared, so choosing it does
        // not show this prompt again.
        if (req.preType > 0) 
        {
            frmPage = new FormPage("_SELF", "提示");
            Request handler = req.copy();
            handler.preType = 0;
            handler.label = "确定";
            Message m;
            // Only preType values 1 and 2 add a message; other values give a page with just
            // the confirm entry.
            switch (req.preType) {
                case 1:
                    // Case 1 adds a message built from the request's preText fields and prefilled
                    // with preTextValue; case 2 adds only preText.
                    m = new Message(1, req.preText, req.preTextType, req.preTextLen, req.preTextName);
                    m.value = req.preTextValue;
                    frmPage.addItem(m);
                    break;
                case 2:
                    m = new Message(0, req.preText);
                    frmPage.addItem(m);
                    break;
            }
            frmPage.appendEntry(handler);
            frmPage.backType = 1;
            return frmPage;
        }

        if (title.equals("START")) 
        {
            // The start menu is a ListPage whose rows are Requests in display order; only the
            // Logon row carries parameters, two empty ones named _STATIONCODE and _ACOUNT1.
            lstPage = new ListPage("START", "手机证券");
            Request handler;

            handler = new Request("QUOTE", "动态行情");
            lstPage.addItem(handler);

            handler = new Request("Logon", "在线交易");
            handler.addEmptyParam("_STATIONCODE");
            handler.addEmptyParam("_ACOUNT1");
            lstPage.addItem(handler);
            
            handler = new Request("info_main", "投资讯息");
            lstPage.addItem(handler);
            
            handler = new Request("CFG_CFG", "系统设置");
            lstPage.addItem(handler);
            handler = new Request("FAVO", "我的收藏");
            lstPage.addItem(handler);
            handler = new Request("Help", "系统帮助");
            lstPage.addItem(handler);

            handler = new Request("Msg", "最新推荐");
            lstPage.addItem(handler);

            handler = new Request("Cancel", "定购管理");
            lstPage.addItem(handler);
            
            handler = new Request("isExit", "退出系统");
            lstPage.addItem(handler);
            return lstPage;
        }
        else if (title.equals("DelMySecu")) 
        {
            String select;
            String bkgupHold;
            int index;
            // Without a SELECT parameter, or with an empty one, no page is built and null is
            // returned.
            if ((select = req.getParam("SELECT")) == null || select.equals("")) 
            {
                return null;
            }
            // The _SA setting holds the stored codes as a comma-separated list; when it is missing
            // or empty, a notice page with an entry back to START is returned.
            if ((bkgupHold = Registry.getSetting("_SA")) == null || bkgupHold.equals("")) 
            {
                FormPage formPage = new FormPage("_SELF", "提示");
                Page msgPage = (Page) formPage;
                Message m = new Message(0, "没有自选股！");
                msgPage.target = "DelMySecu";
                formPage.addItem(m);
                msgPage.addEntry("START", "首页");
                msgPage.backType = 0;
                return msgPage;
            }

            // Searched with a comma on each side, so only a whole code matches; the match in the
            // padded list starts at the comma, which puts index at the code in bkgupHold.
            if ((index = ("," + bkgupHold + ",").indexOf("," + select + ",")) == -1) 
            {
                Message m = null;
                FormPage formPage = new FormPage("_SELF", "提示");
                Page msgPage = (Page) formPage;
                m = new Message(0, "选择有误，请重新检查后删除！");
                formPage.addItem(m);
                msgPage.backType = 1;
                return msgPage;
            }
            
            String Header;
            // Cuts the selected code out of the list. Example: with _SA "600001,600002,600003" and
            // SELECT "600002", index is 7 and the next comma is at 13, so the result is "600001,"
            // plus "600003", giving "600001,600003". With index 0 the text after the first comma
            // is kept; when no comma follows, only the part before index is kept.
            if (bkgupHold.indexOf(',', index) == -1) 
            {
                Header = bkgupHold.substring(0, index);
            }
            else 
            {
                if (index == 0) 
                {
                    Header = bkgupHold.substring(bkgupHold.indexOf(',', index) + 1);
                }
                else 
                {
                    Header = bkgupHold.substring(0, index) + bkgupHold.substring(bkgupHold.indexOf(',', index) + 1, bkgupHold.length());
                }
            }
            // The shortened list is written back, and saveSettings is called before the
            // confirmation page is built.
            Registry.setSetting("_SA", Header);
            SettingsStore.saveSettings();


            Message m = null;
            FormPage formPage = new FormPage("_SELF", "提示");
            Page msgPage = (Page) formPage;

            m = new Message(0, "删除成功！");
            msgPage.target = "_SELF";
            formPage.addItem(m);

            // The follow-up entry requests MSR with T=1 and the updated _SA value, so the request
            // carries the list without the deleted code.
            Request retry = new Request("MSR", "我的自选股");
            retry.addParam("T", "1");
            retry.addParam("_SA", Registry.getSetting("_SA"));
            msgPage.appendEntry(retry);
            msgPage.addEntry("START", "首页");
            msgPage.backType = 0;
            return msgPage;
        }
        else if (title.equals("SysVer"))
        {
            Message m;
            FormPage frmPage2 = new FormPage("SysVer", "软件信息");
            Page msgPage2 = (Page) frmPage2;
            // The version line is read from the CVER setting when the page is built, and
            // Config.lineBreak separates the lines.
            m = new Message(0, "手机证券"+"  Java 键盘增强版 "
                                                           + Config.lineBreak
                                                           + "MobileStock Java Super "
                                                           + Config.lineBreak + "Version:"
                                                           + Registry.getSetting("CVER")
                                                           + Config.lineBreak
                                                           + "版权所有:样例软件工作室"
                                                           + Config.lineBreak
                                                           + "CopyRight:Sample Software Studio"
                                                           + Config.lineBreak + "客服电话:555-0100");
            frmPage2.addItem(m);
            msgPage2.backType = 1;
            return msgPage2;
        }
        else if (title.equals("isExit"))
        {
            Message m;
            FormPage frmPage2 = new FormPage("isExit", "确定退出");
            Page msgPage2 = (Page) frmPage2;
            m = new Message(0, "您是否确定退出手机证券程序？");
            frmPage2.addItem(m);
            // Confirming issues an Exit request; no cancel entry is added.
            msgPage2.addEntry("Exit", "确定");
            msgPage2.backType = 1;
            return msgPage2;
        }
        // Any other baseUrl, with a preType of 0 or less, yields null.
        return null;
    }
}
