/*
 * Holds a page request: a base URL, a growing list of named parameters, and display fields that
 * copy carries over. The one-argument constructor splits a query string into parameters, decoding
 * values that begin with a tilde, and buildUrl writes them back out. Missing or empty values are
 * taken from the saved settings in Registry when the URL is built.
 */
package unnamed;

/*
 * ╮
 * 
 * 基于在UI界面控件层次上的用户命令和行为都会
 * 触发执行一个页面请求的动作，该动作被定义在
 * 这个类里面
 * 
 * ╯
 * 
 */

public final class Request {
	
	public int priority;
	
	public int commandType;
	
	public int getType;
	
	public int preTextType;
	
	public int preTextLen;
	
	public int preType;
	
	public String baseUrl;
	
	public String label;
	
	public String preText;
	
	public String preTextName;
	
	public String preTextValue;
	
	public Param[] params;
	
	//*==============================================================*
	
	public Request(String baseUrl) {
		
		// Everything before the first "?" is the base URL; with no "?", last is the length, start
		// passes the end, and no parameters are read.
		int last = baseUrl.indexOf("?");
		
		if (last == -1) last = baseUrl.length();
		
		this.baseUrl = baseUrl.substring(0, last);
		
		int start = last + 1;
		
		// The loop ends once start passes the end of the string.
		while (start < baseUrl.length() && start > 0) {
			
			// The pair ends at the next ampersand. One without an equals sign before it is a name
			// with an empty value: the name then ends there, and start stays on it.
			int equals = baseUrl.indexOf("=", start);
			
			last = baseUrl.indexOf("&", start);
			
			if (last == -1) last = baseUrl.length();
			
			if (equals == -1 || equals > last) equals = last;
			
			String name =
			  baseUrl.substring(
					  start, equals);
			
			// Worked example: "a?x=1&b&c=" gives base "a" and parameters x="1", b="" and c="".
			start = Math.min(equals + 1, last);
			
			String value =
				decodeValue(baseUrl.substring(start, last));
			
			addParam(name, value);
			
			start = last + 1;
			
		}
		
	}
	
	//*==============================================================*
	
	private static String decodeValue(String value) {
		
		// Values shorter than two characters are returned unchanged, so a lone "~" stays as it is.
		if (value.length() < 2) return value;
		
		else {
			
			if (value.substring(
					0, 1).equals("~")) {
				
				// The whole value, tilde included, is passed to the Base64 decoder, and its bytes
				// are read as UTF-8.
				byte[] bs = Base64Codec.decode(value);
				
				return Registry.decodeUtf8(bs, 0, bs.length);
				
			}
			
			else return value;
			
		}

	}
	
	//*==============================================================*
	
	public Request(String baseUrl, String label) {
		
		// The URL is stored whole here; copy passes it through the parsing constructor, so a "?"
		// in it becomes parameters in the copy.
		this.baseUrl = baseUrl;
		
		this.label = label;
		
	}
	
	//*==============================================================*
	
	public final void addEmptyParam(String eParam) {
		
		addParam(eParam, "");
		
	}
	
	/**
	 * The array grows by one slot on each call, copying the old entries; names are not checked, so
	 * duplicates are kept.
	 */
	public final void addParam(String name, String value) {
		
		Param param = new Param(name, value);
		
		if (params == null) {
			
			params = new Param[1];
			
			params[0] = param;
			
		}
		
		else {
			
			Param[] tmp = params;
			
			params = new Param[tmp.length + 1];
			
			for (int i = 0; i < tmp.length; ++i)
				
				params[i] = tmp[i];
			
			params[tmp.length] = param;
			
		}
		
	}
	
	//*==============================================================*
	
	public final void addParam(Param param) {
		
		addParam(param.name, param.value);
		
	}
	
	//*==============================================================*
	
	public final void addParams(Param[] params) {
		
		if (params == null) return;
		
		for (int i = 0; i < params.length; ++i) addParam(params[i]); 
		
	}
	
	//*==============================================================*
	
	public final String getParam(String name) {
		
		if (params == null) return null;
		
		for (int i = 0; i < params.length; ++i) {
			
			// The first parameter with the name wins.
			if (params[i].name.equals(name)) {
				
				return params[i].value;
				
			}
			
		}
		
		return null;
		
	}
	
	//*==============================================================*
	
	public final void setParam(String name, String value) {
		
		// Only an existing parameter is changed; an unknown name adds nothing.
		if (params == null) return;
		
		for (int i = 0; i < params.length; ++i) {
			
			if (params[i].name.equals(name)) {
				
				params[i].value = value;
				
				return;
				
			}
			
		}
		
	}
	
	//*==============================================================*
	
	public final Request copy() {
		
		// Parameters are added as new Param objects, so editing the copy's parameters leaves the
		// source's as they were.
		Request dst = new Request(baseUrl);
		
		dst.label = label;
		
		dst.commandType = commandType;
		
		dst.priority = priority;
		
		dst.getType = getType;
		
		dst.preText = preText;
		
		dst.preTextName = preTextName;
		
		dst.preTextType = preTextType;
		
		dst.preTextLen = preTextLen;
		
		dst.preType = preType;
		
		dst.preTextValue = preTextValue;
		
		dst.addParams(params);
		
		return dst;
		
	}
	
	//*==============================================================*
	
	public final String buildUrl() {
		
		StringBuffer buf = new StringBuffer();
		
		String val = null;
		
		buf.append(baseUrl);
		
		String action = "?";
		
		if (params != null) {
			
			for (int i=0; i<params.length; ++i) {
				
				// An empty value, like a missing one, is filled from the saved setting.
				if (params[i].value != null &&
						!params[i].value.equals(""))
					
					val = params[i].value;
				
				else
					
					val = Registry.getSetting(params[i].name);
				
				// Parameters with no value and no saved setting are left out, so the first
				// parameter written gets "?" and each later one "&".
				if (val == null || val.equals("")) continue;
				
				buf.append(action);
				
				action = "&";
				
				buf.append(params[i].name);
				
				buf.append("=");

				// Values the codec says need encoding, and every PWD value, are sent as Base64 of
				// their UTF-8 bytes.
				if (Base64Codec.needsEncoding(val) || params[i].name.equals("PWD")) {
					
					byte[] tmp;
					
					try {
						
						tmp = val.getBytes("UTF-8");
						
					}
					
					catch (Exception exc) {
						
						tmp = Registry.encodeUtf8(val, "UTF-16BE");
						
					}
					
					String s = Base64Codec.encode(tmp);
					
					buf.append(s);
					
				}

				else
					
					buf.append(val);
				
			}
			
		}
		
		return buf.toString();
		
	}
	//*==============================================================*
	
}
