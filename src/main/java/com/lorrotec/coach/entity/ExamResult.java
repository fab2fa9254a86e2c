/*
 * Exam record with title, time span and address as strings, plus its trainees grouped in an
 * ExamlistResult.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class ExamResult extends Model {
    private static final long serialVersionUID = 2L;

    public String title;
    public String begin_time;
    public String end_time;
    public String address;
    public String trainee_count;
    public ExamlistResult trainees;
}
