/*
 * Holds one stock entry that fastjson builds from the JSON keys stk_name, stk_code and stk_sx; the
 * getters and setters then read or replace each stored value.
 */
package com.torrovia.yunvs.util;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 股票项，由 JSON 字段 stk_name、stk_code、stk_sx 构造
 */
public class Stock {

	private String name;
	private String code;
	private String sx;

	/**
	 * fastjson deserializes through this constructor, passing each named JSON key into the
	 * parameter annotated with it.
	 */
	@JSONCreator
	public Stock(@JSONField(name = "stk_name") String stk_name,
			@JSONField(name = "stk_code") String stk_code,
			@JSONField(name = "stk_sx") String stk_sx) {
		this.name = stk_name;
		this.code = stk_code;
		this.sx = stk_sx;
	}

	public String getStkName() {
		return this.name;
	}

	public void setStkName(String stkname) {
		this.name = stkname;
	}

	public String getStkCode() {
		return this.code;
	}

	public void setStkCode(String code) {
		this.code = code;
	}

	public String getStkSX() {
		return this.sx;
	}

	public void setStkSx(String sx) {
		this.sx = sx;
	}

}
