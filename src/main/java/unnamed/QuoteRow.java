/*
 * Holds one quote row as strings split from comma-terminated row text; FetchTask.paint draws these
 * fields, and its column type values 0 to 10 pick them in the order declared here.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 行情行
 *
 */
public final class QuoteRow {
	
	public String code;
	
	public String name;
	
	public String price;
	
	public String previousClose;
	
	public String change;
	
	public String changeRate;
	
	public String high;
	
	public String low;
	
	public String volume;
	
	public String turnover;
	
	public String updateTime;
	
	/**
	 * Reads eleven fields in a fixed order, each ending at the next comma, so the text needs a
	 * comma after the update time too. A missing comma makes indexOf return -1 and substring
	 * throw, which loadData catches.
	 */
	public QuoteRow(FetchTask parent, String rowData) throws UnsupportedEncodingException {
        int index = 0;
        this.code = rowData.substring(index, rowData.indexOf(',', index)); //代码
        index = rowData.indexOf(',', index); 
        // Only the name is decoded, with Base64Codec.decode read as UTF-8; every other field keeps
        // its raw text.
        this.name = new String(Base64Codec.decode(rowData.substring(index + 1, rowData.indexOf(',', index + 1))), "UTF-8");  //名称
        index = rowData.indexOf(',', index + 1);
        this.price = rowData.substring(index + 1, rowData.indexOf(',', index + 1));//价格
        index = rowData.indexOf(',', index + 1);
        this.previousClose = rowData.substring(index + 1, rowData.indexOf(',', index + 1));//昨收
        index = rowData.indexOf(',', index + 1);
        this.change = rowData.substring(index + 1, rowData.indexOf(',', index + 1));//涨跌
        index = rowData.indexOf(',', index + 1);
        this.changeRate = rowData.substring(index + 1, rowData.indexOf(',', index + 1));//涨跌幅
        index = rowData.indexOf(',', index + 1);
        this.high = rowData.substring(index + 1, rowData.indexOf(',', index + 1));//最高
        index = rowData.indexOf(',', index + 1);
        this.low = rowData.substring(index + 1, rowData.indexOf(',', index + 1));//最低
        index = rowData.indexOf(',', index + 1);
        this.volume =  rowData.substring(index + 1, rowData.indexOf(',', index + 1));//成交量
        index = rowData.indexOf(',', index + 1);
        this.turnover = rowData.substring(index + 1, rowData.indexOf(',', index + 1)); //成交额
        index = rowData.indexOf(',', index + 1);
        this.updateTime = rowData.substring(index + 1, rowData.indexOf(',', index + 1)); //上次更新时间
	}
}
