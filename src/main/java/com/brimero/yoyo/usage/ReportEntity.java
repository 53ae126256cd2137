/*
 * Holds one queued usage report row: its database id and pipe-joined content.
 */
package com.brimero.yoyo.usage;

public class ReportEntity {
    public long id;
    public String reportContent;
}
