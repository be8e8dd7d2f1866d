/*
 * Holds one cached response as text, with an id and the request url and params it belongs to.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 数据缓存bean：一次请求（url + 参数）的应答文本
 */
public class DataCacheBean {

	private int id;
	private String url;
	private String params;
	/**
	 * 应答的 JSON 文本
	 */
	private String datastr;

	public void setId(int id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getDatastr() {
		return datastr;
	}

	public void setDatastr(String datastr) {
		this.datastr = datastr;
	}
}
