/*
 * Schedule entry with a title, begin and end times, and its trainees held as one string.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class TimeTable extends Model {
    private static final long serialVersionUID = 1L;

    public String title;
    public String begin_time;
    public String end_time;
    public String trainees;
}
