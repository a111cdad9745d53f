/*
 * Data holder for the six string values of a theme JSON object. Fastjson creates it through the
 * annotated constructor, and plain accessors read or change the values.
 */
package com.torrovia.yunvs.entity;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class Theme {
	private String name;
	private String id;
	private String desc;
	private String stk1;
	private String stk2;
	private String mai;
	
	/**
	 * Each parameter binds to the JSON key of the same name. With no no-argument constructor, Java
	 * callers must pass all six values in order.
	 */
	@JSONCreator
	public Theme(@JSONField(name="name") String name,
			@JSONField(name = "id")String id,
			@JSONField(name = "desc") String desc, 
			@JSONField(name="stk1") String stk1, 
			@JSONField(name="stk2")String stk2, 
			@JSONField(name="mai")String mai) {
		super();
		this.name = name;
		this.id = id;
		this.desc = desc;
		this.stk1 = stk1;
		this.stk2 = stk2;
		this.mai = mai;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStk1() {
		return stk1;
	}
	public void setStk1(String stk1) {
		this.stk1 = stk1;
	}
	public String getStk2() {
		return stk2;
	}
	public void setStk2(String stk2) {
		this.stk2 = stk2;
	}
	public String getMai() {
		return mai;
	}
	public void setMai(String mai) {
		this.mai = mai;
	}
}
