/*
 * Public-field record for one course, extending the droidparts Model; times are held as strings
 * and enable_flag as an int.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class Course extends Model {
    private static final long serialVersionUID = 1L;

    public int school_id;
    public int course_id;
    public String course_name;
    public String course_desc;
    public int enable_flag;
    public int duration_time;
    public int trainee_count;
    public String create_time;
    public String update_time;
    public int order;
}
