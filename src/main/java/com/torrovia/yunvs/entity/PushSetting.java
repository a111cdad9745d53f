/*
 * Data holder for the thirteen string values of a push-setting JSON object, built by fastjson
 * through the annotated constructor. Plain getters and setters then read or replace each value
 * unchanged.
 */
package com.torrovia.yunvs.entity;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class PushSetting {
	private String userid;
	/**
	 * Holds the JSON key "public", which cannot serve as a Java identifier because it is a
	 * keyword.
	 */
	private String publicCenter;
	/**
	 * Every field keeps the raw string from JSON, and this class neither parses nor checks any
	 * value.
	 */
	private String isd_s;
	private String isd_b;
	private String isd_setting;
	private String stk_isd;
	private String stk_news;
	private String stk_ann;
	private String stk_rpt;
	private String stk_it;
	private String stk_lhb;
	private String stk_setting;
	private String chat;
	/**
	 * Fastjson builds instances through this constructor because the class has no no-argument one.
	 * Each parameter takes the JSON key named in its annotation, so "public" fills publicCenter.
	 * Java callers must pass all thirteen values in the declared order.
	 */
	@JSONCreator
	public PushSetting(@JSONField(name="userid")String userid, 
						@JSONField(name = "public")String publicCenter, 
						@JSONField(name="isd_s")String isd_s, 
						@JSONField(name="isd_b")String isd_b,
						@JSONField(name="isd_setting")String isd_setting, 
						@JSONField(name="stk_isd")String stk_isd,
						@JSONField(name="stk_news")String stk_news, 
						@JSONField(name="stk_ann")String stk_ann, 
						@JSONField(name="stk_rpt")String stk_rpt, 
						@JSONField(name="stk_it")String stk_it, 
						@JSONField(name="stk_lhb")String stk_lhb, 
						@JSONField(name="stk_setting")String stk_setting, 
						@JSONField(name="chat")String chat) {
		// Plain assignment: null arguments are stored as given.
		this.userid = userid;
		this.publicCenter = publicCenter;
		this.isd_s = isd_s;
		this.isd_b = isd_b;
		this.isd_setting = isd_setting;
		this.stk_isd = stk_isd;
		this.stk_news = stk_news;
		this.stk_ann = stk_ann;
		this.stk_rpt = stk_rpt;
		this.stk_it = stk_it;
		this.stk_lhb = stk_lhb;
		this.stk_setting = stk_setting;
		this.chat = chat;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPublicCenter() {
		return publicCenter;
	}
	/**
	 * The annotation binds this setter to the JSON key "public" instead of a name derived from the
	 * method.
	 */
	@JSONField(name = "public")
	public void setPublicCenter(String publicCenter) {
		this.publicCenter = publicCenter;
	}
	public String getIsd_s() {
		return isd_s;
	}
	public void setIsd_s(String isd_s) {
		this.isd_s = isd_s;
	}
	public String getIsd_b() {
		return isd_b;
	}
	public void setIsd_b(String isd_b) {
		this.isd_b = isd_b;
	}
	public String getIsd_setting() {
		return isd_setting;
	}
	public void setIsd_setting(String isd_setting) {
		this.isd_setting = isd_setting;
	}
	public String getStk_isd() {
		return stk_isd;
	}
	public void setStk_isd(String stk_isd) {
		this.stk_isd = stk_isd;
	}
	public String getStk_news() {
		return stk_news;
	}
	public void setStk_news(String stk_news) {
		this.stk_news = stk_news;
	}
	public String getStk_ann() {
		return stk_ann;
	}
	public void setStk_ann(String stk_ann) {
		this.stk_ann = stk_ann;
	}
	public String getStk_rpt() {
		return stk_rpt;
	}
	public void setStk_rpt(String stk_rpt) {
		this.stk_rpt = stk_rpt;
	}
	public String getStk_it() {
		return stk_it;
	}
	public void setStk_it(String stk_it) {
		this.stk_it = stk_it;
	}
	public String getStk_lhb() {
		return stk_lhb;
	}
	public void setStk_lhb(String stk_lhb) {
		this.stk_lhb = stk_lhb;
	}
	public String getStk_setting() {
		return stk_setting;
	}
	public void setStk_setting(String stk_setting) {
		this.stk_setting = stk_setting;
	}
	public String getChat() {
		return chat;
	}
	public void setChat(String chat) {
		this.chat = chat;
	}
}
