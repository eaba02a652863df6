/*
 * Base payload for a request or reply: a service code, a JSON body string and a charset name, all
 * empty strings after construction, plus a public numeric pk and a cached size that starts at -1.
 * It is serializable and cloneable. clone uses Object.clone, so the copy shares the same String
 * references, which strings being immutable makes harmless.
 */
package ctrip.business;

import java.io.Serializable;

public class CtripBusinessBean implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	//对应的业务编号，不能拓展。
	public int pk;
	//业务编号，服务中的唯一KEY
	protected String realServiceCode;
	//请求的数据: JSON格式，由数据接口定义，指定KEY，键值由各层实现.
	protected String jsonBody;
	//字段的编码格式，字段与字段之间不一定采用相同的编码格式，由服务层处理.
	protected String charsetName;
	//序列化后的数据大小。

	public int cachedSerializedSize = -1;

	public CtripBusinessBean() {
		this.realServiceCode = "";
		this.charsetName = "";
		this.jsonBody = "";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


	public String getRealServiceCode() {
		return realServiceCode;
	}

	public void setRealServiceCode(String realServiceCode) {
		this.realServiceCode = realServiceCode;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	public String getJsonBody() {
		return jsonBody;
	}

	public void setJsonBody(String jsonBody) {
		this.jsonBody = jsonBody;
	}

	@Override
	public String toString() {
		return "CtripBusinessBean{" +
				"realServiceCode='" + realServiceCode + '\'' +
				", charsetName='" + charsetName + '\'' +
				", jsonBody='" + jsonBody + '\'' +
				", cachedSerializedSize=" + cachedSerializedSize +
				", pk=" + pk +
				'}';
	}

	/**
	 * 数据有效性检查
	 */
	public boolean isValidate() {
		// This base version accepts every bean.
		return true;
	}

	/**
	 * Empty here, so calling it on a plain bean changes nothing.
	 */
	public void clean(){
	}

}
