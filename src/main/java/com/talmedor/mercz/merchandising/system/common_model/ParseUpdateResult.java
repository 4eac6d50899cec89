/*
 * Holds the outcome of an update parse: an integer status and the list of OSDPdf objects it
 * produced, both filled through the constructors and setters.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import com.talmedor.mercz.merchandising.system.osd.OSDPdf;

import java.util.ArrayList;

public class ParseUpdateResult {
    /**
     * Stays -1 unless a constructor or setter assigns a status.
     */
    private int mStatus = -1;
    private ArrayList<OSDPdf> mOsdPdfs = new ArrayList<>();

    public ParseUpdateResult() {
    }

    public ParseUpdateResult(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public ArrayList<OSDPdf> getOsdPdfs() {
        return mOsdPdfs;
    }

    public void setOsdPdfs(ArrayList<OSDPdf> osdPdfs) {
        mOsdPdfs = osdPdfs;
    }
}
