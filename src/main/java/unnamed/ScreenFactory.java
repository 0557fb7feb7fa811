/*
 * Builds the page for each local settings command, plus the CFG_MySecu watch-list command, by
 * comparing request.baseUrl against a fixed set of names. It returns null when no name matches.
 * Most branches read or write Registry settings and return either a FormPage holding one Message
 * or a ListPage of Requests. Those Requests carry CFG_* names handled by other branches here, so
 * one screen leads to the next. Toggle screens put the new value as a parameter on a request back
 * to their own page. Such a branch first applies any incoming parameter and then builds its labels
 * from the stored value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 为本地的系统设置命令（CFG_*）构造页面。
 */
public final class ScreenFactory {

    /**
     * Only the CFG_NETSTATE branch reads worker. Each branch returns as soon as its page is built,
     * and the names compared are all distinct, so at most one branch runs.
     */
    public static Page buildScreen(MainWorker worker, Request request) {
        // Stays null and is returned when no branch matches the request name.
        Page cms = null;

        // Holds the same string as request.baseUrl; the branches below test either one.
        String template = request.baseUrl;

        if (request.baseUrl.equals("CFG_SYSINFO")) {
            FormPage f = new FormPage("SYSINFO", "系统信息");
            f.backType = 1;
            // 系统信息
            System.gc();

            // 可用内存
            long freeMem = Runtime.getRuntime().freeMemory();

            // The report is a single string with one "label：value" pair per line, each pair
            // separated by Config.lineBreak.
            StringBuffer sb = new StringBuffer();
            sb.append("可用内存：");
            sb.append(Long.toString(freeMem));
            // 最大内存
            long totalMem = Runtime.getRuntime().totalMemory();
            sb.append(Config.lineBreak);
            sb.append("最大内存：");
            sb.append(Long.toString(totalMem));
            // 编码方式
            sb.append(Config.lineBreak);
            sb.append("编码方式：");
            sb.append(System.getProperty("microedition.encoding"));
            // 平台名称
            sb.append(Config.lineBreak);
            sb.append("平台名称：");
            sb.append(System.getProperty("microedition.platform"));
            // 配置版本
            sb.append(Config.lineBreak);
            sb.append("CLDC版本：");
            sb.append(System.getProperty("microedition.configuration"));
            // 可用的MIDP版本
            sb.append(Config.lineBreak);
            sb.append("MIDP版本：");
            sb.append(System.getProperty("microedition.profiles"));

            // 当前屏幕宽度
            sb.append(Config.lineBreak);
            sb.append("屏幕显示宽度：");
            sb.append(Registry.getSetting("DISW"));
            // 当前屏幕高度
            sb.append(Config.lineBreak);
            sb.append("屏幕显示高度：");
            sb.append(Registry.getSetting("DISH"));
            // 当前字体大小
            sb.append(Config.lineBreak);
            sb.append("当前字体：");
            sb.append(Font.getDefaultFont().getSize());
            // 当前字宽
            sb.append(Config.lineBreak);
            sb.append("当前字体宽度：");
            sb.append(Registry.getSetting("FONTW"));
            // 当前字高
            sb.append(Config.lineBreak);
            sb.append("当前字体高度：");
            sb.append(Registry.getSetting("FONTH"));
            // 当前区域
            sb.append(Config.lineBreak);
            sb.append("区域设置：");
            sb.append(System.getProperty("microedition.locale"));

            sb.append(Config.lineBreak);
            sb.append("使用中服务器地址：");
            // Shows only the text after the last '.' of _URLROOT; for "a.b.c.d:80" that is "d:80".
            // With no dot, lastIndexOf gives -1, +1 gives 0, and the whole string is shown.
            sb.append(Registry.getSetting("_URLROOT").substring(
                    Registry.getSetting("_URLROOT").lastIndexOf('.') + 1));

            // 代理状态
            sb.append(Config.lineBreak);
            sb.append("代理状态：");
            // A stored "0" is shown as off and any other number as on; the CFG_CFG branch writes
            // "0" or "1".
            if (Integer.parseInt(Registry.getSetting("_USEPROXY")) == 0) {
                sb.append("关闭");
            } else {
                sb.append("打开");
            }
            //自动刷新
            sb.append(Config.lineBreak);
            sb.append("自动刷新：");
                // Decodes the same codes that CFG_Change_ReFresh stores: "1", "2" and "3" name the
                // three modes, and any other value, including "0", is shown as off.
                if(Registry.getSetting("_AUTOREFRESH").equals("1")) {
                    sb.append("标准型");
                }else if(Registry.getSetting("_AUTOREFRESH").equals("2")) {
                    sb.append("快速型");
                }else if(Registry.getSetting("_AUTOREFRESH").equals("3")){
                    sb.append("经济型");
                }else {
                    sb.append("关闭");
                }
            // 缓存大小
            sb.append(Config.lineBreak);
            sb.append("缓存大小：");
            // Reports the current entry counts of recentPages and history at the moment the page
            // is built.
            sb.append(Integer.toString(Registry.recentPages.size()));

            // 历史大小
            sb.append(Config.lineBreak);
            sb.append("历史大小：");
            sb.append(Integer.toString(Registry.history.size()));

            // 网络信息
            sb.append(Config.lineBreak);
            sb.append("网络信息：");
            sb.append(Registry.lastError);

            // The whole report goes into one Message item. Below it come a netTest request and an
            // entry leading to the CFG_NETSTATE page.
            f.addItem(new Message(0, sb.toString()));
            f.appendEntry(new Request("netTest", "网络测试"));
            f.addEntry("CFG_NETSTATE", "网络请求状况");
            return f;
        }

        // 系统信息 end
        if (template.equals("CFG_CFG")) {

            // Only the exact values "true" and "false" change anything. An absent or other value
            // leaves both Config.useProxy and _USEPROXY as they were.
            String onProxy = request.getParam("onProxy");
            if (onProxy != null && onProxy.equals("true")) {
                // The in-memory flag and the stored setting are updated together. The list below
                // reads Config.useProxy while CFG_SYSINFO reads _USEPROXY, so both views agree.
                Config.useProxy = true;
                Registry.setSetting("_USEPROXY", "1");
            }

            if (onProxy != null && onProxy.equals("false")) {
                Config.useProxy = false;
                Registry.setSetting("_USEPROXY", "0");
            }
            ListPage cfgList = new ListPage("CFG_CFG", "系统设置");

            cfgList.addItem(new Request("CFG_SetStation", "营业部设置"));
            // This entry prompts for input. The field preTextName names the parameter that
            // CFG_Acount1 later reads, and preTextValue pre-fills the current binding.
            Request setAcount = new Request("CFG_Acount1", "资金帐号绑定");
            setAcount.preType = 1;
            setAcount.preText = "请输入资金帐号：";
            setAcount.preTextName = "_ACOUNT1";
            setAcount.preTextType = 2;
            setAcount.preTextValue = Registry.getSetting("_ACOUNT1");
            setAcount.preTextLen = 26;
            cfgList.addItem(setAcount);

            // The proxy entry targets this same CFG_CFG page and carries the opposite of the
            // current state. With useProxy false it sends onProxy=true, the check above turns the
            // proxy on, and the rebuilt list then offers to turn it off.
            Request proxy = new Request("CFG_CFG");
            if (!Config.useProxy) {
                proxy.label = "打开代理服务器";
                proxy.addParam("onProxy", "true");
            } else {
                proxy.label = "关闭代理服务器";
                proxy.addParam("onProxy", "false");
            }
            cfgList.addItem(proxy);
            cfgList.addItem(new Request("CFG_Change_ReFresh", "自动刷新设置"));
            cfgList.addItem(new Request("CFG_Change_Svr", "选择服务器"));
            cfgList.addItem(new Request("CFG_Change_Mline", "分时走势设置"));
            cfgList.addItem(new Request("CFG_ClearSysMsg", "系统复位"));
            cfgList.addItem(new Request("CFG_SYSINFO", "系统信息"));
            cfgList.addItem(new Request("SysVer", "软件信息"));

            // START appears both as the last list item and as a page entry.
            cfgList.addItem(new Request("START", "首页"));

            cfgList.addEntry("START", "首页");
            return cfgList;

        }

        // 自动刷新设置
        if (request.baseUrl.equals("CFG_Change_ReFresh")) {
            // Without a ReFresh parameter the branch returns the chooser list below. With one, it
            // stores the choice and returns a confirmation page.
            String reFresh = request.getParam("ReFresh");
            String content = null;
            if (reFresh != null) {
                // Codes "0" to "3" are stored as-is in _AUTOREFRESH, and each sets the mode name
                // shown in the confirmation.
                if (reFresh.equals("0")) {
                    Registry.setSetting("_AUTOREFRESH", "0");
                    content = "关闭自动刷新";
                }
                if( reFresh.equals("1"))
                {
                    Registry.setSetting("_AUTOREFRESH", "1");
                    content = "标准型";
                }
                if( reFresh.equals("2"))
                {
                    Registry.setSetting("_AUTOREFRESH", "2");
                    content = "快速型";
                }
                if( reFresh.equals("3"))
                {
                    Registry.setSetting("_AUTOREFRESH", "3");
                    content = "经济型";
                }
                // The confirmation offers two ways on: "继续" returns to the settings list, and the
                // other entry goes to START.
                FormPage selectSvr = new FormPage("CFG_Change_ReFresh", "自动刷新设置");
                String message = "提示:" + Config.lineBreak + "您选择的是" + content;
                selectSvr.addItem(new Message(0, message));
                selectSvr.addEntry("CFG_CFG", "继续");
                selectSvr.addEntry("START", "首页");
                selectSvr.backType = 1;
                return selectSvr;
            }
            // The four options carry ReFresh codes 0 to 3. Their labels give the intervals: off, 1
            // minute, 30 seconds and 5 minutes.
            ListPage selectListSvr = new ListPage("CFG_Change_ReFresh", "自动刷新设置");

            Request m1 = new Request("CFG_Change_ReFresh", "关闭自动刷新");
            m1.addParam("ReFresh", "0");
            selectListSvr.addItem(m1);

            Request m2 = new Request("CFG_Change_ReFresh", "标准型-1分");
            m2.addParam("ReFresh", "1");
            selectListSvr.addItem(m2);

            Request m3 = new Request("CFG_Change_ReFresh", "快速型-30秒");
            m3.addParam("ReFresh", "2");
            selectListSvr.addItem(m3);

            Request m4 = new Request("CFG_Change_ReFresh", "经济型-5分");
            m4.addParam("ReFresh", "3");
            selectListSvr.addItem(m4);
            selectListSvr.backType = 1;
            return selectListSvr;
        }

        // 选择服务器
        if (request.baseUrl.equals("CFG_Change_Svr")) {
            // Svr "1" stores Config.primaryServer and "2" stores Config.backupServer into
            // _URLROOT. The confirmation then names the choice.
            String svr = request.getParam("Svr");
            String content = null;
            if (svr != null) {
                if (svr.equals("1")) {
                    Registry.setSetting("_URLROOT", Config.primaryServer);
                    content = "北京服务器";
                }
                if (svr.equals("2")) {
                    Registry.setSetting("_URLROOT", Config.backupServer);
                    content = "上海服务器";
                }

                FormPage selectSvr = new FormPage("CFG_Change_Svr", "选择服务器");
                String message = "提示:" + Config.lineBreak + "您选择的是" + content;
                selectSvr.addItem(new Message(0, message));
                selectSvr.addEntry("CFG_CFG", "继续");
                selectSvr.addEntry("START", "首页");
                selectSvr.backType = 1;
                return selectSvr;
            }
            ListPage selectListSvr = new ListPage("CFG_Change_Svr", "选择服务器");

            Request m1 = new Request("CFG_Change_Svr", "北京服务器");
            m1.addParam("Svr", "1");
            selectListSvr.addItem(m1);

            Request m2 = new Request("CFG_Change_Svr", "上海服务器");
            m2.addParam("Svr", "2");
            selectListSvr.addItem(m2);

            // Custom-server input: the parameter named by preTextName, DIYSvr, is what
            // CFG_ChangeDIY_Svr reads back.
            Request m3 = new Request("CFG_ChangeDIY_Svr", "自定义服务器");
            m3.preType = 1;
            m3.preText = "请输入自定义服务器地址：";
            m3.preTextName = "DIYSvr";
            m3.preTextType = 4;
            // Pre-fills the input with a placeholder pattern, not with the current _URLROOT.
            m3.preTextValue = "***.***.***.***:***";
            m3.preTextLen = 21;
            selectListSvr.addItem(m3);
            selectListSvr.backType = 1;
            return selectListSvr;
        }
        // 选择服务器 end
        // 分时走势设置begin
        if (request.baseUrl.equals("CFG_Change_Mline")) {
            String MLINEShowType = null;
            // Area drives _MAREA the same way that ZB below drives _MZB: "true" stores "1",
            // "false" stores "0", and anything else leaves the setting alone.
            String Area = request.getParam("Area");
            if (Area != null && Area.equals("true")) {
                Registry.setSetting("_MAREA", "1");
            } else if (Area != null && Area.equals("false")) {
                Registry.setSetting("_MAREA", "0");
            }

            String ZB = request.getParam("ZB");
            if (ZB != null && ZB.equals("true")) {
                Registry.setSetting("_MZB", "1");
            } else if (ZB != null && ZB.equals("false")) {
                Registry.setSetting("_MZB", "0");
            }

            ListPage selectListSvr = new ListPage("CFG_Change_Mline", "分时走势设置");
            Request m1 = new Request("CFG_Change_Mline");
            // A stored "0" makes the entry offer to turn the scale on, sending Area=true; any
            // other value offers to turn it off. Picking the entry reloads this page, the
            // parameter is applied above, and the label flips.
            if ((MLINEShowType = Registry.getSetting("_MAREA")).equals("0")) {
                m1.label = "打开刻度";
                m1.addParam("Area", "true");
            } else {
                m1.label = "关闭刻度";
                m1.addParam("Area", "false");
            }
            selectListSvr.addItem(m1);

            Request m2 = new Request("CFG_Change_Mline");
            // The same toggle as above, applied to _MZB through the ZB parameter.
            if ((MLINEShowType = Registry.getSetting("_MZB")).equals("0")) {
                m2.label = "打开指标";
                m2.addParam("ZB", "true");
            } else {
                m2.label = "关闭指标";
                m2.addParam("ZB", "false");
            }
            selectListSvr.addItem(m2);

            selectListSvr.addEntry("CFG_CFG", "返回");
            return selectListSvr;
        }
        // 分时走势设置end
        if (request.baseUrl.equals("CFG_ChangeDIY_Svr")) {
            FormPage diyServer = new FormPage("_SELF", "自定义服务器");
            String DIYSvr = request.getParam("DIYSvr");
            // Stores the entered text in _URLROOT unchanged, replacing whichever preset server was
            // chosen before.
            Registry.setSetting("_URLROOT", DIYSvr);
            String message = "提示:" + Config.lineBreak + "您的服务器地址已经设置为：" + DIYSvr;
            diyServer.addItem(new Message(0, message));
            diyServer.addEntry("CFG_CFG", "继续");
            diyServer.addEntry("START", "首页");
            return diyServer;
        }
        if (request.baseUrl.equals("CFG_SetStation")) {
            // Offers two ways to set the branch code: manual entry handled by CFG_H_SetStation, or
            // a SetStation request.
            ListPage selectSetStation = new ListPage("CFG_SelectSet_SetStation", "营业部设置");

            Request m2 = new Request("CFG_H_SetStation");
            m2.label = "手工输入营业部";
            m2.preType = 1;
            m2.preText = "请输入营业部代码：";
            m2.preTextName = "_STATIONCODE";
            m2.preTextType = 2;
            m2.preTextValue = Registry.getSetting("_STATIONCODE");
            // Manual input is limited to 6 characters and pre-filled with the stored _STATIONCODE.
            m2.preTextLen = 6;
            selectSetStation.addItem(m2);

            Request m1 = new Request("SetStation");
            m1.label = "列表选择营业部";
            selectSetStation.addItem(m1);
            selectSetStation.backType = 1;
            return selectSetStation;
        }
        if (request.baseUrl.equals("CFG_H_SetStation")) {
            FormPage diyServer = new FormPage("_SELF", "营业部代码");
            String DIYSvr = request.getParam("_STATIONCODE");
            // The parameter name matches the preTextName of the manual-entry request built under
            // CFG_SetStation.
            Registry.setSetting("_STATIONCODE", DIYSvr);
            String message = "提示:" + Config.lineBreak + "您的营业部代码已经设置为：" + DIYSvr;
            diyServer.addItem(new Message(0, message));
            diyServer.addEntry("CFG_CFG", "继续");
            diyServer.addEntry("START", "首页");
            return diyServer;
        }
        if (request.baseUrl.equals("CFG_Acount1")) {
            FormPage diyServer = new FormPage("_SELF", "资金帐号");
            String DIYSvr = request.getParam("_ACOUNT1");
            // The parameter name matches the preTextName set on the account-binding request in
            // CFG_CFG.
            Registry.setSetting("_ACOUNT1", DIYSvr);
            String message = "提示:" + Config.lineBreak + "您的资金帐号已经绑定为：" + DIYSvr;
            diyServer.addItem(new Message(0, message));
            diyServer.addEntry("CFG_CFG", "继续");
            diyServer.addEntry("START", "首页");
            return diyServer;
        }

        // 网络请求状况
        if (request.baseUrl.equals("CFG_NETSTATE")) {
            // The fields are joined with no separator between them; a line break follows only the
            // length.
            FormPage form = new FormPage("_SELF", "网络请求状况");
            String content = "";
            try {

                // When no response exists yet, content stays empty and the page shows a blank
                // message.
                if (worker.response != null) {
                    content += "[状态标志]:" + worker.response.status;
                    content += "[提示]:" + worker.response.note;

                    content += "[返回长度]:" + worker.response.length;
                    content += Config.lineBreak;
                }
            } catch (Exception e) {
                // Any exception while reading the response replaces whatever text was gathered so
                // far.
                content = "[ERROR]:" + e.toString();
            }
            form.backType = 1;
            form.addItem(new Message(0, content));
            return form;
        }
        // 系统复位确认
        if (request.baseUrl.equals("CFG_ClearSysMsg")) {
            FormPage form = new FormPage("_SELF", "提示");
            String content = "系统复位会造成您的手机证券设置和我的收藏丢失,是否继续?";
            // clearSys is the same object as form, typed as Page.
            Page clearSys = form;
            form.addItem(new Message(0, content));
            // The only way forward from this confirmation is the CFG_ClearSysVar entry, which
            // performs the reset.
            clearSys.addEntry("CFG_ClearSysVar", "继续");
            clearSys.backType = 1;
            return clearSys;
        }
        // 系统复位
        if (request.baseUrl.equals("CFG_ClearSysVar")) {

            Page cleaSys = PageFactory
                    .createMessage("系统已复位，您需要重新启动本程序。");
            // Discards every setting by swapping in an empty Vector. The message tells the user to
            // restart the program.
            Registry.settings = new Vector();
            cleaSys.addEntry("Exit", "退出");
            // Set to 0 here, while the other pages in this class that set backType use 1.
            cleaSys.backType = 0;
            return cleaSys;
        }

        // 加入自选股
        if (template.equals("CFG_MySecu")) {

            Page msg;

            // 获取自选股票代码
            String SecuCode = request.getParam("SecuCode");

            // A null or empty code returns an error message and leaves _SA untouched.
            if ((SecuCode == null) || SecuCode.equals("")) {
                msg = PageFactory.createMessage("股票代码有误");
                return msg;
            }

            // 以逗号结尾分隔的自选股代码列表
            String strOptional = Registry.getSetting("_SA");
            if ((strOptional != null) && (strOptional.length() > 0)) {
                // Each pass cuts the code from i up to the next comma, then moves i just past that
                // comma. Searching for "000001" in "600000,000001," takes "600000" first and
                // matches on the second pass.
                for (int i = 0, st_length = strOptional.length(); i < st_length;) {
                    String strOptional_code = strOptional.substring(i,
                            strOptional.indexOf(",", i));
                    i = strOptional.indexOf(",", i) + 1;
                    if (strOptional_code.equals(SecuCode)) {
                        msg = PageFactory.createMessage("股票" + SecuCode
                                + "已经在您的自选股中。");
                        msg.target = "_SELF";
                        return msg;
                    }
                }
            }

            // A missing list counts as empty, so the first code added yields "600000,".
            if (strOptional == null) {
                strOptional = "";
            }
            // The new code is appended after the existing codes and followed by its own comma,
            // which keeps the comma-terminated format.
            Registry.setSetting("_SA", strOptional + SecuCode + ",");
            msg = PageFactory.createMessage("操作成功！" + Config.lineBreak
                    + "已经将" + SecuCode + "加入您的自选股。");
            msg.target = "_SELF";
            Request msr = new Request("MSR", "我的自选股");
            msr.addParam("T", "1");
            // The follow-up MSR request carries the updated list as its _SA parameter, together
            // with T=1.
            msr.addParam("_SA", Registry.getSetting("_SA"));
            // This is the only branch in this class that calls saveSettings after changing a
            // setting.
            SettingsStore.saveSettings();
            msg.appendEntry(msr);
            return msg;
        }

        // Reached only when no branch matched, returning null.
        return cms;

    }
}
