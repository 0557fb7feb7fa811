/*
 * Background loop that drives the midlet's network traffic. run checks the current page every 100
 * ms and sends refresh requests for pages of type 1, 5 and 6. handleRequest turns a Request into a
 * page, taken from the cache, built locally, or requested from the server. Requests are queued on
 * an HttpFetcher through sendRequest. handleResponse reports failed responses and splits the body
 * into package segments. A parsed page is shown only while its URL matches Registry.pendingUrl,
 * which handleRequest sets for network pages. The static stopped flag ends the loop and is set on
 * Exit.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

import main.NTG2MIDlet;

public final class MainWorker extends Thread {

	public NTG2MIDlet midlet;
	private HttpFetcher fetcher;
	public Setting response;

	/**
	 * Shared by every instance; set on Exit in handleRequest and checked by run on each pass.
	 */
	public static boolean stopped;
	public WaitScreen waitScreen;

	static {
		stopped = false;
	}

	public MainWorker(NTG2MIDlet midlet) {
		String v;

		this.midlet = midlet;

		// "0" turns the proxy off and "1" turns it on. Any other non-empty value leaves
		// Config.useProxy unchanged. A missing or empty value stores "1" and enables the proxy.
		if ((v = Registry.getSetting("_USEPROXY")) != null
				&& !v.equals("")) {
			if (v.equals("0")) {
				Config.useProxy = false;
			} else if (v.equals("1")) {
				Config.useProxy = true;
			}

		} else {
			Registry.setSetting("_USEPROXY", "1");
			Config.useProxy = true;
		}

		this.fetcher = new HttpFetcher(this);
		this.waitScreen = new WaitScreen(this.midlet);
		// The wait screen gets its own thread here; handleRequest makes it current while a network
		// page is loading.
		new Thread(this.waitScreen).start();

	}

	public final void run() {
		while (!stopped) {
			// The catch inside the loop keeps the thread alive when one pass throws, for example
			// when a displayable is not the expected type.
			try {
				if (this.midlet.navigator.currentPage == null) {
					Thread.sleep(100L);
				} else {

					if (this.midlet.navigator.currentPage.type == 1) {
						RefreshCanvas refreshCanvas = null;

						// At most one request goes out while refreshSent stays true; the flag is
						// set right after the request is queued.
						if ((refreshCanvas = (RefreshCanvas) this.midlet.navigator.currentPage.displayable).refreshDue && !refreshCanvas.refreshSent) {
							this.sendRequest(this.midlet.navigator.currentPage.url); // refresh canvas
																						// data
							refreshCanvas.refreshSent = true;
						}

					} else if (this.midlet.navigator.currentPage.type == 5) {
						ProgressScreen progressScreen;
						if ((progressScreen = (ProgressScreen) this.midlet.navigator.currentPage.displayable) != null && progressScreen.refreshDue && progressScreen.isShown()) {

							// More points are requested only below maxPoints. MN carries the
							// current count, so with 12 points the URL ends in "&MN=12". The timer
							// is reset either way.
							if (progressScreen.pointCount < ProgressScreen.maxPoints) {
								this.sendRequest(new StringBuffer().append("Data?TP=1&SC=").append(progressScreen.stockCode).append("&MN=").append(progressScreen.pointCount).toString());
							}

							progressScreen.resetRefreshTimer();
						}

					} else if (this.midlet.navigator.currentPage.type == 6) {
						FetchTask fetchTask;
						if ((fetchTask = (FetchTask) this.midlet.navigator.currentPage.displayable) != null && fetchTask.refreshDue && fetchTask.isShown()) {
							// The URL is rebuilt from the page's request on every refresh. The
							// first parameter follows '?' and the rest follow '&'. A parameter
							// named _SA takes the stored _SA setting instead of its own value. For
							// example, base "Q" with A=1 and _SA gives "Q?A=1&_SA=" followed by
							// the stored value. Values are not encoded.
							StringBuffer url = new StringBuffer(); // URL
																																// building
							url.append(((FetchPage) this.midlet.navigator.currentPage).request.baseUrl);
							for (int n = 0; n < ((FetchPage) this.midlet.navigator.currentPage).request.params.length; n++) {
								if (n == 0) {
									url.append("?");
									url.append(((FetchPage) this.midlet.navigator.currentPage).request.params[n].name);
									url.append("=");

									if (((FetchPage) this.midlet.navigator.currentPage).request.params[n].name.equals("_SA")) {
										url.append(Registry.getSetting("_SA"));
									} else {
										url.append(((FetchPage) this.midlet.navigator.currentPage).request.params[n].value);
									}

								} else {
									url.append("&");
									url.append(((FetchPage) this.midlet.navigator.currentPage).request.params[n].name);
									url.append("=");

									if (((FetchPage) this.midlet.navigator.currentPage).request.params[n].name.equals("_SA")) {
										url.append(Registry.getSetting("_SA"));
									} else {
										url.append(((FetchPage) this.midlet.navigator.currentPage).request.params[n].value);
									}
								}
							}

							this.sendRequest(url.toString());
							fetchTask.resetRefreshInterval();
						}
					}

					Thread.sleep(100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null response is ignored. A status other than 200 raises Config.errorCount and picks the
	 * alert text: 404, -100 (connection failed), or a generic message. The note adds the status
	 * and a retry hint. The retry page is shown only if the response URL matches pendingUrl. Even
	 * after an error, any body is still parsed.
	 */
	public final void handleResponse(Setting response) {
		String alert = null;

		if (response == null) {
			return;
		}

		this.response = response;

		try {
			if (response.status != HttpConnection.HTTP_OK) {
				Config.errorCount += 1;

				if (response.status == HttpConnection.HTTP_NOT_FOUND) {
					alert = "感谢您使用手机证券！您访问的业务正在调试中，并将于近期推出，届时您无须重新下载程序便可直接使用。再次感谢您的支持！";
				} else if (response.status == -100) {
					alert = new StringBuffer()
							.append("连接服务器失败，请稍候再试。再次感谢您的支持！").append(Config.lineBreak)
							.append("请检查").append(Config.lineBreak)
							.append("(1):GPRS是否开通,或者参照说明书检查接入点设置")
							.append(Config.lineBreak)
							.append("(2):请致电手机厂商客服,检查手机联网情况")
							.append(Config.lineBreak)
							.append("(3):请致电10086,检查手机联网情况")
							.toString();
				} else {
					alert = "感谢您使用手机证券！您访问的服务暂时不可用，请稍候再试。再次感谢您的支持！";
				}

				response.note = new StringBuffer().append(alert)
						.append(Config.lineBreak).append("错误代码！")
						.append(Integer.toString(response.status)).append(
								Config.lineBreak).append("按重试键重试...").toString();
				Page page = PageFactory.createRetryMessage(response.note,
						response);

				page.url = response.url;
				if (Registry.pendingUrl != null
						&& Registry.sameUrl(Registry.pendingUrl, page.url)) {
					this.midlet.navigator.showPage(page);
				}
			}

			if (response.body != null) {
				// The length is recorded before the body is parsed and then released.
				response.length = response.body.length();
				this.parsePackages(response.body, response.url);
				response.body = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parsePackages(String pkts, String url) {
		int end;

		Message message = null;
		Page page = null;

		// end is the index just past "</package>" (10 characters). When no tag is found, indexOf
		// returns -1, end becomes 9, and the loop stops. For example,
		// "<package>a</package><package>b</package>" gives segments [0,20) and [20,40). Any text
		// after the last tag is skipped.
		for (int o = 0; o < pkts.length() && //
				(end = pkts.indexOf("</package>", o) + 10) != 9; o = end) { // scan packages
			XmlParser parser;
			String pkt = pkts.substring(o, end); // extract package segment

			parser = new XmlParser(pkt); // parse package

			message = null; // a package that fails to parse leaves no message behind
			try {
				message = parser.readMessage();
			} catch (IOException e) {
				Registry.lastError = new StringBuffer().append("数据包解析IO错误：")
						.append(e.toString()).toString();
			} catch (AppException e) {
				Registry.lastError = new StringBuffer().append("数据包解吸XML错误：")
						.append(e.toString()).toString();
			} catch (Exception e) {
				Registry.lastError = new StringBuffer().append("数据包错误：").append(
						e.toString()).toString();
			}

			if (message != null) {
				if (message.packageType == 1) {
					if ((page = message.body.parsePage()) != null) {
						// Only the first package takes the response URL; later pages keep the url
						// that parsePage gave them.
						if (o == 0) {
							page.url = url;
						}

						// Pages with bufferType 0 or 2 are stored in Registry, where resolvePage
						// can find them.
						if (page.bufferType == 0 || page.bufferType == 2) {
							Registry.rememberPage(page);
						}

						// A "HotK" page only supplies code-input shortcuts and is never shown.
						if (page.target.equals("HotK")) {
							this.midlet.navigator.mainMenu.codeInput.shortcuts = page.entries;
						}

						if (Registry.pendingUrl != null
								&& Registry.sameUrl(Registry.pendingUrl, page.url)) {

							// A type 0 page is not shown itself. Its first entry is run at once as
							// a request, and the result is shown. Types 4 and 5 wait for their
							// draw data in a type 2 package.
							if (page.type == 0) {
								Page p1 = this.midlet.session.handleRequest(page.entries[0]);
								this.midlet.navigator.showPage(p1);

							} else if (page.type != 4 && page.type != 5) {
								if (!page.target.equals("HotK")) {
									this.midlet.navigator.showPage(page);
								}

							}
						}
					}
				}

				// page is declared outside the loop, so a type 2 package uses the page from an
				// earlier package in the same body. With no page, the data is live data for a
				// shown type 5 screen, accepted only for codes h_quote or DPZS, and the screen is
				// paused while it loads.
				if (message.packageType == 2) {
					if (page == null) {
						if (this.midlet.navigator.currentPage.type == 5 && //
								(message.body.parseDrawData().code.equals("h_quote") || //
						message.body.parseDrawData().code.equals("DPZS"))) {
							ProgressScreen progressScreen;
							(progressScreen = (ProgressScreen) this.midlet.navigator.currentPage.displayable).paused = true;
							progressScreen.loadData(message.body.parseDrawData().value);
							progressScreen.paused = false;
							progressScreen.repaint();
						}

					} else if (Registry.pendingUrl != null && Registry.sameUrl(Registry.pendingUrl, page.url)) {

						if (page != null && page.type == 4) {
							DisplayPage displayPage = (DisplayPage) page;

							displayPage.item = message.body.parseDrawData();

							// A type 4 page is shown only when dataId is "0"; a type 5 page only
							// when dataId is "1".
							if (displayPage.item.dataId.equals("0")) {
								this.midlet.navigator.showPage(displayPage);
							}

						} else if (page != null && page.type == 5) {
							DisplayPage displayPage = (DisplayPage) page;

							displayPage.item = message.body.parseDrawData();

							if (displayPage.item.dataId.equals("1")) {
								this.midlet.navigator.showPage(displayPage);
							}

						}
					}
				}

				if (message.packageType == 3) {
					// A type 3 package carries the version list.
					handleCheckVersion(message.body.parseDrawData());
				}
			}
		}

		// A body with no package tag is treated as raw quote text for a type 6 page. It is loaded
		// only if the text before the first '|' equals the screen's marketCode, e.g. "600000|..."
		// for market code "600000".
		if (pkts.indexOf("</package>") == -1
				&& this.midlet.navigator.currentPage.type == 6) {
			FetchTask fetchTask = null;

			if ((fetchTask = (FetchTask) this.midlet.navigator.currentPage.displayable) != null && fetchTask.isShown() && //
					pkts.indexOf('|') != -1 && //
					fetchTask.marketCode.equals(pkts.substring(0, pkts.indexOf('|')))) {

				fetchTask.paintSuspended = true;
				fetchTask.loadData(pkts);
				fetchTask.paintSuspended = false;
				fetchTask.repaint();
			}
		}

	}

	/**
	 * Parses "name,version;" pairs. For example, "A,3;B,12;" records A→3 and then B→12, ending
	 * with pos at 9, the length. A missing ';' or a non-numeric version throws, and the loop
	 * stops, keeping the pairs already recorded.
	 */
	private static void handleCheckVersion(DataItem item) {
		if (item == null) {
			return;
		}

		if (item.code.equals("CheckVersion")) {
			if (item.value == null) {
				return;
			}

			int pos = 0;
			try {
				while (pos < item.value.length()) {
					String name = item.value.substring(pos, item.value.indexOf(
							",", pos));
					int versionStart = item.value.indexOf(",", pos) + 1;
					String version = item.value.substring(versionStart, item.value.indexOf(
							";", versionStart));

					pos = item.value.indexOf(";", versionStart) + 1;

					Registry.recordVersion(name,
							Integer.parseInt(version));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// dispatch a parsed request by matching the base URL
	public final Page handleRequest(Request req) {
		String prefix;
		Page page = null;
		String key = req.buildUrl();

		// START and Exit return null. Exit also stops run, saves settings and ends the midlet.
		if (req.baseUrl.equals("START")) {
			this.midlet.navigator.showMainCanvas();
			return null;
		}

		if (req.baseUrl.equals("Exit")) {
			stopped = true;
			SettingsStore.saveSettings();
			this.midlet.notifyDestroyed();

			if (this.midlet.navigator.currentPage != null) {
				this.midlet.navigator.currentPage.dismiss();
			}

			return null;
		}

		// Requests with a nonzero preType are built locally. Otherwise baseUrl must have at least
		// three characters, or substring throws. "CFG" requests become local screens, and all
		// others go through resolvePage.
		if (req.preType != 0) {
			page = PageFactory.createPage(req);
		} else {
			prefix = req.baseUrl.substring(0, 3);
			if (prefix.equals("CFG")) {
				page = ScreenFactory.buildScreen(this, req);
				page.url = key;
			} else {
				Registry.pendingUrl = key;
				page = this.resolvePage(req);
				// The wait screen becomes current even when resolvePage returned a page; that page
				// is still returned to the caller.
				this.midlet.navigator.display.setCurrent(this.waitScreen);
			}
		}

		return page;
	}

	// check cache/server and either return a page or send a network request
	private Page resolvePage(Request request) {
		String targetKey;
		Page result = null;
		targetKey = request.buildUrl();
		// Only a version flag of 0 allows a local page. A cached page of bufferType 1 is returned
		// but also re-requested. With no cached page, PageFactory may build one. Otherwise the
		// method returns null after sending a network request.
		if (Registry.getVersionFlag(request.baseUrl) == 0) {
			if ((result = Registry.findPage(targetKey)) != null
					&& result.bufferType == 1) {
				this.sendRequest(result.url);
			}

			if (result == null) {
				result = PageFactory.createPage(new Request(targetKey));
			}
		}

		if (result != null) {
			result.url = targetKey;
		}

		if (result == null) {
			this.sendRequest(targetKey);
		}

		return result;
	}

	public final void sendRequest(String url) {
		// The fetcher is started only when its stopped flag is set; otherwise the request just
		// joins its queue.
		this.fetcher.submit(new Setting(url));
		if (this.fetcher.stopped) {
			this.fetcher.start();
		}
	}
}
