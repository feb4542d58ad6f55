/*
 * Holds a start date and an end date, copied from any ILicense.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.ILicense;

import java.util.Date;

public class License implements ILicense {
    protected License() {
        super();
    }

    private Date endDate;
    @Override
    public Date getEndDate() {
        return this.endDate;
    }

    private Date startDate;
    @Override
    public Date getStartDate() {
        return this.startDate;
    }

    public License(ILicense pOther) {
        // A null source leaves both dates null.
        if (null == pOther) { return; }

        // Date objects are stored as received, not cloned, so changing one shows in both copies.
        setEndDate(pOther.getEndDate());
        setStartDate(pOther.getStartDate());
    }

    public void setEndDate(Date pEndDate) { this.endDate = pEndDate; }

    public void setStartDate(Date pStartDate) { this.startDate = pStartDate; }
}
