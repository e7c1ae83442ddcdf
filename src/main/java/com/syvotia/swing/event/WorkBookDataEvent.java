/*
 * Extends ListDataEvent with the work sheets before and after a change. The event type and index
 * range keep their standard ListDataEvent meaning.
 */
package com.syvotia.swing.event;

import com.syvotia.swing.WorkSheet;

import javax.swing.event.ListDataEvent;

/**
 * ListDataEvent with old value and new value
 *
 */
public class WorkBookDataEvent extends ListDataEvent
{

    private WorkSheet[] oldSheets;

    private WorkSheet[] newSheets;

    /**
     * Leaves both sheet arrays null, so listeners must check getOldSheets and getNewSheets for
     * null before use.
     */
    public WorkBookDataEvent(Object source, int type, int index0, int index1)
    {
        this(source, type, index0, index1, null, null);
    }

    public WorkBookDataEvent(Object source, int type, int index0, int index1,
                             WorkSheet[] oldSheets, WorkSheet[] newSheets)
    {
        super(source, type, index0, index1);
        this.oldSheets = oldSheets;
        this.newSheets = newSheets;
    }

    public WorkSheet[] getOldSheets()
    {
        return oldSheets;
    }

    public WorkSheet[] getNewSheets()
    {
        return newSheets;
    }
}
