package com.lorrotec.coach.entity;

import java.util.ArrayList;

import org.droidparts.model.Model;

/**
 * Coach profile. Changing fields keeps old serialized copies loadable only while serialVersionUID
 * stays 1.
 */
public class CoachInfo extends Model {
    private static final long serialVersionUID = 1L;

    public String avatar;// 头像地址
    public String master_id;// 教练ID
    public String master_name;// 教练姓名
    public String gender;// 性别
    public String master_pic;// 工牌照片地址
    public String master_card_num;// 工牌编号
    public String id_card;// 身份证号
    public String license;// 驾驶证
    public String address;// 住址
    public String bank_info;// 开户银行信息
    public String bank_num;// 银行卡号
    /**
     * Upper limit on courses, separate from the course list below.
     */
    public int course_count;// 最多可报课程数
    public int notice_count;// 提醒次数
    public String school_id;// 所属驾校ID
    public String school_name;// 所属驾校名称
    public String desc;// 描述
    public ArrayList<Course> course;// 课程类型
}
