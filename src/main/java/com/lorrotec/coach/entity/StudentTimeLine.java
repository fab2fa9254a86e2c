/*
 * One timeline entry: its own id, the trainee_id it belongs to, content text, a type and a
 * creation time.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class StudentTimeLine extends Model {
    private static final long serialVersionUID = 1L;

    public int id;
    public int trainee_id;
    public String content;
    public int type;
    public String create_time;
}
