/*
 * One invitation plan: time fields stored as strings, a plan_id, and int counts of accepted,
 * rejected, unknown and total students.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class Invitation extends Model {
    private static final long serialVersionUID = 1L;

    public String begin_time;
    public String end_time;
    public String class_count;
    public String class_date;
    public int plan_id;
    public int accept_count;
    public int reject_count;
    public int total_count;
    public int unknown_count;
}
