/*
 * Public-field student record extending the droidparts Model, holding profile, enrollment, course
 * and exam fields, with equality decided only by trainee_id.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class Student extends Model {
    private static final long serialVersionUID = 1L;

    public int trainee_id;
    public int dbset_id;
    public String trainee_name;
    public String name;
    public String nickname;
    public String birthday;
    public String id_card;
    public String enroll_date;
    public String course_type;
    public int status;
    public int type;
    public int reward;
    public String score;
    public String avatar;
    public int gender;
    public String cellphone;
    public String cellphone_info;
    public String waiting;
    public String comments;
    public String login_time;
    public String login_ip;
    public String create_time;
    public String update_time;
    public int school_id;
    public int master_id;
    public int is_vip;
    public int current_course; // 在学课程数
    public int current_exam;
    public int is_accept;
    public int current_exam_status;

    public int class_id;
    public String deal_date;

    // 以学员ID判断是否为同一学员
    @Override
    public boolean equals(Object o) {
        // Starts as false so that null or any non-Student argument compares unequal; instanceof is
        // false for null, so no separate null check is needed.
        boolean result = false;
        boolean isStudent = o instanceof Student;
        if (isStudent) {
            Student other = (Student) o;
            // Only trainee_id is compared: two records with id 12 but different names or statuses
            // count as the same student, so list lookups such as contains match on id alone.
            if (this.trainee_id == other.trainee_id) {
                result = true;
            }
        }
        return result;
    }
}
