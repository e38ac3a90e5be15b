/*
 * Parses one page of a video list response. Every element of the "record" array becomes a
 * VedioBean, and beans whose source id is "empty" are dropped. After that the paging values
 * total_page, page, pagesize, success and total_record are read. Because the records are read
 * first, a missing paging key still leaves the video list filled.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VedioListBean {
	private boolean success;
	private ArrayList<VedioBean> vedios;

	private String total_page;
	private String page;
	/**
	 * pagesize is read as an int, while the other paging counters are kept as the server's
	 * strings.
	 */
	private int pagesize;
	private String total_record;

	public VedioListBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// If "record" is missing, this throws before vedios is assigned, so getVedios returns
			// null.
			JSONArray vedioItems = json.getJSONArray("record");
			vedios = new ArrayList<VedioBean>();
			for (int i = 0; i < vedioItems.length(); i++) {
				JSONObject vedio = (JSONObject) vedioItems.get(i);
				VedioBean bean = new VedioBean(vedio.toString());
				if (!bean.getSourceId().equals("empty")) {
					vedios.add(bean);
				}
			}
			// A missing key here leaves this field and all fields after it at their defaults:
			// null, 0 or false.
			total_page = json.getString("total_page");
			page = json.getString("page");
			pagesize = json.getInt("pagesize");
			success = json.getBoolean("success");
			total_record = json.getString("total_record");
		} catch (JSONException e) {
			Debug.LOG("解析频道Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	/**
	 * All fields keep their defaults; vedios stays null until setVedios is called.
	 */
	public VedioListBean() {
	}

	public ArrayList<VedioBean> getVedios() {
		return vedios;
	}

	public void setVedios(ArrayList<VedioBean> vedios) {
		this.vedios = vedios;
	}

	public String getTotal_page() {
		return total_page;
	}

	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public String getTotal_record() {
		return total_record;
	}

	public void setTotal_record(String total_record) {
		this.total_record = total_record;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
