/*
 * Data holder for one notice, filled by Gson through JSONUtils from the reply's JSON keys. The
 * setters let the type, the read state and the texts be changed after parsing, while the id,
 * op_type and info can only come from the parsed JSON.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

/**
 * One notice. type 2 is a school notice and 1 a system notice; is_readed 0 means unread; info is a
 * JSON text (op_type 200 carries a plan_id in it). The field names are the JSON keys JSONUtils maps
 * by.
 */
public class Notify extends Model {
    private static final long serialVersionUID = 1L;

    /**
     * Set only by JSON parsing, because there is no setter.
     */
    private int notice_id;
    private int type;
    private int is_readed;
    private int op_type;
    /**
     * Kept as raw JSON text, so a reader must parse it again to get values such as plan_id.
     */
    private String info;
    private String title;
    private String content;
    /**
     * Stored as the server's text. DateUtil.getYMD can shorten a value in "yyyy-MM-dd HH:mm:ss"
     * form.
     */
    private String create_time;

    public int getNotice_id() {
        return notice_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_readed() {
        return is_readed;
    }

    public void setIs_readed(int is_readed) {
        this.is_readed = is_readed;
    }

    public int getOp_type() {
        return op_type;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
