/*
 * PlanogramData holds a single category string that defaults to "cat". Both parse methods return
 * at once, so the Cursor and JSONObject constructors leave it at that default. getRequestParams
 * returns empty RequestParams, and load copies the category from another instance.
 */
package com.talmedor.mercz.merchandising.system.planogram;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PlanogramData {
    public static final String TABLE_NAME = "Panogram_data";
	protected String cat="cat";


    public PlanogramData() {

    }



    public PlanogramData(Cursor cur) {
    	super();
    	parseCursor(cur);
    }

    
	public PlanogramData(JSONObject jo) {
    	super();
    	parseInfo(jo);
    }
	
	public String getcat() {
		return cat;
	}
	
	public void setcat(String scat) {
		cat = scat;
	}
	
	private void parseInfo(JSONObject jo) {
		return;
	}
	
	private void parseCursor(Cursor cur) {
		return;
	}

	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();


		return params;
	}
	
	public void load(PlanogramData chk) {
		cat = chk.getcat();
	}
}
