/*
 * Plain data holder for one exam row. Gson fills it by reflection through JSONUtils, so the fields
 * are written without setters.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

/**
 * One exam of the exam list. The field names are the JSON keys JSONUtils maps by.
 */
public class Exam extends Model {
    /**
     * A fixed serial version for Java serialization of the Model.
     */
    private static final long serialVersionUID = 1L;

    private int schedule_id;
    private String exam_name;
    private String title;
    private String begin_time;
    private String address;
    /**
     * Kept as a String rather than a number, so the count text from the reply is stored exactly as
     * given.
     */
    private String trainee_count;

    public int getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(int schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getExam_name() {
        return exam_name;
    }

    public String getTitle() {
        return title;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getAddress() {
        return address;
    }

    public String getTrainee_count() {
        return trainee_count;
    }
}
