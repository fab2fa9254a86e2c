/*
 * Stand-in for the coach REST server, which can't be had here: a small in-memory server on the
 * JDK's HTTP server that answers the 34 paths the restapi classes call, in the reply envelope
 * {"code":0|-1,"msg":"...","data":...}. Every answer is computed from the state below and the
 * request. Seeded with one coach (13800138000 / 123456, stored as the MD5 hex the app sends).
 */
package coachserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CoachServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] CLASS_TYPES = {"", "日常班", "夜间班", "双休班", "路考班"};
    static final String[] WISHES = {"工作日上午", "工作日晚上", "周末全天", "周末上午"};
    static final String[] NAMES = {"张伟", "王芳", "李娜", "刘洋", "陈静", "杨帆", "赵磊", "黄敏", "周杰", "吴霞", "徐鹏",
            "孙丽", "马超", "朱琳", "胡斌", "郭婷", "何勇", "高燕", "林峰", "罗静", "郑浩", "梁爽", "谢涛", "宋雪"};

    /** The latest app version; an app reporting an older one is told to update. */
    public volatile String latestVersion = "1.0";

    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private final Random random = new Random();

    // ---- state ----
    private final String account = "13800138000";
    private String password = md5("123456");
    private final Set<String> tokens = new HashSet<String>();
    private String sms;
    private final Coach coach = new Coach();
    private final Map<Integer, Course> courses = new TreeMap<Integer, Course>();
    private final Map<Integer, Student> students = new TreeMap<Integer, Student>();
    private final Map<Integer, Plan> plans = new TreeMap<Integer, Plan>();
    private final Map<Integer, Schedule> schedules = new TreeMap<Integer, Schedule>();
    private final Map<Integer, Exam> exams = new TreeMap<Integer, Exam>();
    private final Map<Integer, Notice> notices = new TreeMap<Integer, Notice>();
    private final List<Gift> gifts = new ArrayList<Gift>();
    private final List<TimeLine> timeline = new ArrayList<TimeLine>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int avatarCount;

    // ---- entities; field names are the JSON keys, transient fields stay on the server ----
    static class Coach {
        String avatar, master_id = "1", master_name = "王建国", gender = "男", master_pic,
                master_card_num = "JL-110108-0001", id_card = "110108198001011234", license = "C1",
                address = "北京市海淀区学院路1号", bank_info = "中国银行北京海淀支行", bank_num = "6222020200112233445";
        int course_count, notice_count;
        String school_id = "1", school_name = "阳光驾校", desc = "十年教龄，耐心细致，擅长科目二、科目三教学。";
        List<Course> course;
    }

    static class Course {
        int school_id = 1, course_id;
        String course_name, course_desc;
        int enable_flag = 1, duration_time = 60, trainee_count;
        String create_time, update_time;
        int order;
    }

    static class Student {
        int trainee_id, dbset_id;
        String trainee_name, name, nickname, birthday, id_card, enroll_date, course_type;
        int status, type, reward;
        String score = "", avatar;
        int gender;
        String cellphone, cellphone_info = "", waiting, comments = "", login_time = "", login_ip = "", create_time,
                update_time;
        int school_id = 1, master_id = 1, is_vip, current_course = 1, current_exam, is_accept,
                current_exam_status, class_id;
        String deal_date = "";
        transient int courseId, waitDays;
        transient String wish, progress, examText;
    }

    static class Plan {
        int id, classType, status; // 0 pending, 1 opened, 2 cancelled
        List<String> days = new ArrayList<String>();
        String begin, end;
        Map<Integer, String> invites = new LinkedHashMap<Integer, String>(); // accept | reject | unknown
        boolean seen;
    }

    static class Schedule {
        int id, planId, courseId, status; // 0 planned, 1 in class, 2 finished, 3 commented, 9 cancelled
        String title, date, begin, end;
        List<Integer> trainees = new ArrayList<Integer>();
        Map<Integer, String> scores = new HashMap<Integer, String>();
    }

    static class Exam {
        int schedule_id;
        String exam_name, title, begin_time, end_time, address;
        int trainee_count;
        transient Map<Integer, String> replies = new LinkedHashMap<Integer, String>(); // accepted | rejected | unknown
    }

    static class Notice {
        int notice_id, type;
        String title, content, create_time;
        int is_readed, op_type;
        String info = "";
    }

    static class Gift {
        int oper_id, oper_ident = 1, receive_id = 1, receive_ident = 2, amount;
        String oper_time, description = "", sendUser = "", receiveUser = "王建国";
        int type;
    }

    static class TimeLine {
        int id, trainee_id;
        String content;
        int type;
        String create_time;
    }

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    // ---- life cycle ----
    public static CoachServer start() {
        try {
            CoachServer s = new CoachServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
            s.seed();
            s.pool = Executors.newCachedThreadPool();
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized String smsCode() {
        return sms;
    }

    // ---- seed ----
    private void seed() {
        LocalDate today = LocalDate.now();
        byte[] png = png();
        files.put("avatar-0.png", png);
        files.put("badge.png", png);
        files.put("student.png", png);
        files.put("ad.png", png);
        // The update download is this short text, not an installable package as a real update link
        // serves.
        files.put("coach.apk", "coach apk stand-in".getBytes(StandardCharsets.UTF_8));
        coach.avatar = base + "/files/avatar-0.png";
        coach.master_pic = base + "/files/badge.png";

        String[][] cs = {{"科目二 场地训练", "倒车入库、侧方停车、坡道定点、直角转弯、曲线行驶"},
                {"科目三 道路驾驶", "起步、变道、路口通行、会车、靠边停车"}, {"科目二 模拟考试", "按考试流程完整练习"}};
        for (int i = 0; i < cs.length; i++) {
            Course c = new Course();
            c.course_id = i + 1;
            c.order = i + 1;
            c.course_name = cs[i][0];
            c.course_desc = cs[i][1];
            c.create_time = c.update_time = today.minusYears(1) + " 09:00:00";
            courses.put(c.course_id, c);
        }
        coach.course_count = courses.size();

        for (int i = 0; i < NAMES.length; i++) {
            Student s = new Student();
            int id = 101 + i;
            s.trainee_id = s.dbset_id = id;
            s.trainee_name = s.name = NAMES[i];
            s.nickname = "小" + NAMES[i].substring(1);
            s.cellphone = "13900000" + id;
            s.gender = id % 2;
            s.is_vip = id % 5 == 0 ? 1 : 0;
            s.courseId = id % 2 == 1 ? 1 : 2;
            s.course_type = courses.get(s.courseId).course_name;
            s.waitDays = id * 7 % 45;
            s.waiting = "等待" + s.waitDays + "天";
            s.wish = WISHES[id % 4];
            s.progress = s.course_type + " 第" + (id % 10 + 1) + "课时";
            s.examText = id % 3 == 0 ? "科目一 已通过" : "科目二 待考";
            s.birthday = (1990 + i % 10) + "-0" + (1 + i % 9) + "-15";
            s.id_card = "11010819" + s.birthday.replace("-", "").substring(2) + "00" + (10 + i);
            s.enroll_date = today.minusDays(s.waitDays + 10).toString();
            s.create_time = s.update_time = s.enroll_date + " 10:00:00";
            s.avatar = base + "/files/student.png";
            students.put(id, s);
            addTimeline(id, 1, "报名" + coach.school_name, s.create_time);
            addTimeline(id, 2, "分配教练：" + coach.master_name, s.enroll_date + " 11:00:00");
        }
        students.get(124).status = -1;

        Plan p1 = newPlan(1, "9:00", "11:00", today.plusDays(2), today.plusDays(3));
        invite(p1, Arrays.asList(101, 102, 103, 104));
        p1.seen = true;
        Plan p2 = newPlan(2, "19:00", "21:00", today.minusDays(1), today, today.plusDays(1));
        invite(p2, Arrays.asList(105, 106, 107, 108));
        openSchedules(p2);
        Schedule done = schedules.get(1);
        done.status = 3;
        for (int t : done.trainees) {
            done.scores.put(t, "4.5");
            addTimeline(t, 5, "教练评价：4.5分", done.date + " 21:10:00");
        }

        addExam(201, "科目二", "科目二考试安排", today.plusDays(5), "08:30", "11:30", "海淀科目二考场",
                101, "accepted", 102, "accepted", 103, "rejected", 104, "unknown");
        addExam(202, "科目三", "科目三考试安排", today.plusDays(12), "13:00", "16:00", "昌平科目三考场",
                105, "accepted", 106, "unknown");

        addNotice(2, "驾校通知", "本周六下午两点全体教练在驾校会议室开会。", today.minusDays(1), 0, 0, "");
        addNotice(1, "系统升级通知", "系统将于本周日凌晨升级，届时暂停服务两小时。", today.minusDays(3), 1, 0, "");
        addNotice(1, "排课邀请结果", "您的排课邀请已有学员回复，请查看。", today, 0, 200, "{\"plan_id\":\"1\"}");
        addNotice(2, "考试安排", "下周科目二考试名单已公布，请通知学员按时参加。", today.minusDays(6), 1, 0, "");

        addGift(1, 50, today.atTime(10, 0), "学员好评活动", "");
        addGift(2, 20, today.atTime(15, 30), "", "张伟");
        addGift(1, 100, today.minusDays(40).atTime(9, 0), "春季招生活动", "");
    }

    private Plan newPlan(int classType, String begin, String end, LocalDate... days) {
        Plan p = new Plan();
        p.id = plans.size() + 1;
        p.classType = classType;
        p.begin = hm(begin);
        p.end = hm(end);
        for (LocalDate d : days) {
            p.days.add(d.toString());
        }
        plans.put(p.id, p);
        return p;
    }

    /** Students have no app here: ids ≡ 0 (mod 4) reject at once, ≡ 3 never answer, the rest accept. */
    private void invite(Plan p, List<Integer> ids) {
        for (int id : ids) {
            if (!p.invites.containsKey(id)) {
                p.invites.put(id, id % 4 == 0 ? "reject" : id % 4 == 3 ? "unknown" : "accept");
            }
        }
        p.seen = false;
    }

    private void openSchedules(Plan p) {
        List<Integer> accepted = who(p, "accept");
        Collections.sort(p.days);
        int courseId = students.get(accepted.get(0)).courseId;
        Schedule first = null;
        for (String d : p.days) {
            Schedule s = newSchedule(p.id, courseId, d, p.begin, p.end, accepted);
            s.title = CLASS_TYPES[p.classType] + " " + s.title;
            first = first == null ? s : first;
        }
        first.status = 1; // opening a plan starts its first class
        p.status = 1;
    }

    private Schedule newSchedule(int planId, int courseId, String date, String begin, String end, List<Integer> ids) {
        Schedule s = new Schedule();
        s.id = schedules.size() + 1;
        s.planId = planId;
        s.courseId = courseId;
        s.title = courses.get(courseId).course_name;
        s.date = date;
        s.begin = hm(begin);
        s.end = hm(end);
        s.trainees.addAll(ids);
        schedules.put(s.id, s);
        return s;
    }

    private void addExam(int id, String name, String title, LocalDate day, String begin, String end, String address,
            Object... replies) {
        Exam e = new Exam();
        e.schedule_id = id;
        e.exam_name = name;
        e.title = title;
        e.begin_time = day + " " + begin + ":00";
        e.end_time = day + " " + end + ":00";
        e.address = address;
        for (int i = 0; i < replies.length; i += 2) {
            e.replies.put((Integer) replies[i], (String) replies[i + 1]);
        }
        e.trainee_count = e.replies.size();
        exams.put(id, e);
    }

    private void addNotice(int type, String title, String content, LocalDate day, int read, int opType, String info) {
        Notice n = new Notice();
        n.notice_id = notices.size() + 1;
        n.type = type;
        n.title = title;
        n.content = content;
        n.create_time = day + " 09:30:00";
        n.is_readed = read;
        n.op_type = opType;
        n.info = info;
        notices.put(n.notice_id, n);
    }

    private void addGift(int type, int amount, LocalDateTime time, String description, String sendUser) {
        Gift g = new Gift();
        g.oper_id = gifts.size() + 1;
        g.type = type;
        g.amount = amount;
        g.oper_time = time.format(TS);
        g.description = description;
        g.sendUser = sendUser;
        gifts.add(g);
    }

    private void addTimeline(int trainee, int type, String content, String time) {
        TimeLine t = new TimeLine();
        t.id = timeline.size() + 1;
        t.trainee_id = trainee;
        t.type = type;
        t.content = content;
        t.create_time = time;
        timeline.add(t);
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            // The app sends "https://host//path": the raw target keeps both slashes; collapse them.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            Map<String, String> p = new HashMap<String, String>();
            if (q >= 0) {
                form(target.substring(q + 1), p);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.startsWith("multipart/")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/files/") || path.equals("/download")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.equals("/download") ? p.get("file") : path.substring(7));
                }
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, contentType(path + p.get("file")));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            try {
                Object data;
                synchronized (this) {
                    data = dispatch(path, p, file);
                }
                reply.put("code", 0);
                reply.put("msg", "ok");
                reply.put("data", data);
            } catch (Fail f) {
                reply.put("code", -1);
                reply.put("msg", f.getMessage());
            }
            send(ex, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Puts text parts into p and returns the bytes of the first file part (any name). */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            int n = head.indexOf("name=\"");
            if (head.contains("filename=")) {
                if (file == null) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                }
            } else if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // ---- API ----
    private Object dispatch(String path, Map<String, String> p, byte[] file) {
        if (path.equals("/master/masterRead/login")) {
            if (!account.equals(p.get("account")) || !password.equalsIgnoreCase(String.valueOf(p.get("password")))) {
                throw new Fail("账号或密码错误");
            }
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.add(token);
            return token;
        }
        if (path.equals("/master/check/needInfo")) {
            return map("ad", map("need_ad", 1, "ad_id", 1, "url", base + "/files/ad.png"));
        }
        // UploadPicApi sends no token of its own; one that is sent must still be valid.
        String token = p.get("token");
        boolean upload = path.equals("/master/masterWrite/uploadAvatar");
        if (!(upload && empty(token)) && !tokens.contains(token)) {
            throw new Fail("登录已失效，请重新登录");
        }
        switch (path) {
            case "/master/masterRead/sendPwdChangeSMS":
                // The code is only printed and kept for smsCode(). No text message reaches the
                // coach's phone, as it would from a real SMS service.
                sms = String.format("%06d", random.nextInt(1000000));
                System.out.println("coach server SMS code for " + account + ": " + sms);
                return "验证码已发送";
            case "/master/masterWrite/changePassword": {
                String old = String.valueOf(p.get("password_old"));
                if (sms == null || !sms.equals(p.get("vCode"))) {
                    throw new Fail("验证码错误");
                }
                if (!old.equalsIgnoreCase(password)) {
                    throw new Fail("原密码错误");
                }
                String pw = p.get("password_new");
                if (empty(pw) || !pw.equals(p.get("password_new_repeat"))) {
                    throw new Fail("两次密码输入不一致");
                }
                password = pw.toLowerCase();
                sms = null;
                tokens.clear();
                return map();
            }
            case "/master/masterRead/detail": {
                coach.notice_count = unread();
                coach.course = courseList();
                return coach;
            }
            case "/master/masterWrite/profile":
                if (empty(p.get("desc"))) {
                    throw new Fail("请输入个人简介");
                }
                coach.desc = p.get("desc");
                return map();
            case "/master/masterWrite/uploadAvatar": {
                if (file == null || file.length == 0) {
                    throw new Fail("请选择图片");
                }
                boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
                String name = "avatar-" + (++avatarCount) + (png ? ".png" : ".jpg");
                files.put(name, file);
                coach.avatar = base + "/files/" + name;
                return coach.avatar;
            }
            case "/master/masterWrite/modifyBank":
                if (empty(p.get("bank")) || empty(p.get("bank_num"))) {
                    throw new Fail("请填写开户行和卡号");
                }
                coach.bank_info = p.get("bank");
                coach.bank_num = p.get("bank_num");
                return map();
            case "/version/checkCoach": {
                if (compareVersions(String.valueOf(p.get("version")), latestVersion) >= 0) {
                    return map("need_update", 0);
                }
                return map("need_update", 1, "download_url", base + "/download?file=coach.apk",
                        "desc", "发现新版本 " + latestVersion + "，请更新。");
            }
            case "/master/check/check":
                return map("unread_flag", unread() > 0 ? 1 : 0);
            case "/master/course/check": {
                for (int status = 1; status <= 2; status++) {
                    for (Schedule s : schedules.values()) {
                        if (s.status == status) {
                            return map("t", status == 1 ? 250 : 210, "s_id", s.id);
                        }
                    }
                }
                for (Plan pl : plans.values()) {
                    if (pl.status == 0 && !pl.seen) {
                        return map("t", 200, "plan_id", String.valueOf(pl.id));
                    }
                }
                return map("t", 0, "s_id", 0);
            }
            case "/master/masterRead/checkOrder":
                for (Plan pl : plans.values()) {
                    if (pl.status == 0) {
                        throw new Fail("您还有未处理的排课邀请，请先开课或取消");
                    }
                }
                return map();
            case "/master/course/order": {
                List<Integer> ids = trainees(p.get("trainees"));
                List<LocalDate> days = new ArrayList<LocalDate>();
                for (String d : String.valueOf(p.get("days")).split(";")) {
                    if (!d.trim().isEmpty()) {
                        days.add(date(d));
                    }
                }
                int type = num(p.get("class_type"));
                if (days.isEmpty()) {
                    throw new Fail("请选择上课日期");
                }
                if (type < 1 || type >= CLASS_TYPES.length) {
                    throw new Fail("请选择班型");
                }
                invite(newPlan(type, p.get("begin_time"), p.get("end_time"),
                        days.toArray(new LocalDate[0])), ids);
                return map();
            }
            case "/master/course/reOrder": {
                Plan pl = plan(p);
                if (pl.status != 0) {
                    throw new Fail("该排课已结束，不能再邀请学员");
                }
                invite(pl, trainees(p.get("trainees")));
                return map();
            }
            case "/master/course/orderList": {
                List<Object> list = new ArrayList<Object>();
                for (Plan pl : plans.values()) {
                    int accept = who(pl, "accept").size(), reject = who(pl, "reject").size();
                    list.add(0, map("plan_id", pl.id, "accept_count", accept, "reject_count", reject,
                            "total_count", pl.invites.size(), "unknown_count", pl.invites.size() - accept - reject,
                            "class_date", Collections.min(pl.days), "class_count", String.valueOf(pl.days.size()),
                            "begin_time", pl.begin, "end_time", pl.end));
                }
                return map("list", list);
            }
            case "/master/course/orderResult": {
                Plan pl = plan(p);
                pl.seen = true;
                return map("accept", people(who(pl, "accept")), "reject", people(who(pl, "reject")),
                        "unknown", people(who(pl, "unknown")), "status", pl.status);
            }
            case "/master/course/openClass": {
                Plan pl = plan(p);
                if (pl.status != 0) {
                    throw new Fail("该排课已处理");
                }
                if (who(pl, "accept").isEmpty()) {
                    throw new Fail("还没有学员接受邀请，不能开课");
                }
                openSchedules(pl);
                return map();
            }
            case "/master/course/cancelPlan": {
                Plan pl = plan(p);
                if (pl.status == 2) {
                    throw new Fail("该排课已取消");
                }
                pl.status = 2;
                for (Schedule s : schedules.values()) {
                    if (s.planId == pl.id && s.status <= 1) {
                        s.status = 9;
                    }
                }
                return map();
            }
            case "/master/course/scheduleDetail": {
                Schedule s = schedule(p.get("scheduleId"));
                List<Integer> ids = new ArrayList<Integer>();
                for (int t : s.trainees) {
                    if (s.status != 2 || !s.scores.containsKey(t)) {
                        ids.add(t);
                    }
                }
                return map("course_id", String.valueOf(s.courseId), "course_name", s.title,
                        "course_date", s.date + " " + s.begin + "-" + s.end, "trainees", people(ids.isEmpty() ? s.trainees : ids));
            }
            case "/master/course/finish": {
                Schedule s = schedule(p.get("scheduleId"));
                if (s.status <= 1) {
                    s.status = 2;
                    for (int t : s.trainees) {
                        addTimeline(t, 3, "完成课程：" + s.title, now());
                    }
                }
                return map();
            }
            case "/master/comment/addComment": {
                Schedule s = schedule(p.get("class_id"));
                int t = num(p.get("trainee_id"));
                if (!s.trainees.contains(t)) {
                    throw new Fail("该学员不在本次课程中");
                }
                if (num(String.valueOf(p.get("score")).replaceAll("\\..*", "")) <= 0) {
                    throw new Fail("请为学员打分");
                }
                s.scores.put(t, p.get("score"));
                addTimeline(t, 5, "教练评价：" + p.get("score") + "分" + (empty(p.get("content")) ? "" : "，" + p.get("content")), now());
                if (s.scores.keySet().containsAll(s.trainees)) {
                    s.status = 3;
                }
                return map();
            }
            case "/master/course/reTeach": {
                Student st = student(p.get("trainee_id"));
                Course c = courses.get(num(p.get("course_id")));
                if (c == null) {
                    throw new Fail("课程不存在");
                }
                Schedule s = newSchedule(0, c.course_id, date(p.get("date")).toString(), p.get("begin_time"),
                        p.get("end_time"), Collections.singletonList(st.trainee_id));
                addTimeline(st.trainee_id, 4, "安排课程：" + s.date + " " + s.begin + "-" + s.end + " " + c.course_name, now());
                return map();
            }
            case "/master/course/masterCourse":
                return map("list", courseList());
            case "/master/course/monthClass": {
                Set<String> days = new TreeSet<String>();
                String month = String.format("%04d-%02d-", num(p.get("year")), num(p.get("month")));
                for (Schedule s : schedules.values()) {
                    if (s.status != 9 && s.date.startsWith(month)) {
                        days.add(s.date);
                    }
                }
                List<Object> list = new ArrayList<Object>();
                for (String d : days) {
                    list.add(map("date", d));
                }
                return map("list", list);
            }
            case "/master/course/courseList": {
                String day = date(p.get("day")).toString();
                List<Schedule> found = new ArrayList<Schedule>();
                for (Schedule s : schedules.values()) {
                    if (s.status != 9 && s.date.equals(day)) {
                        found.add(s);
                    }
                }
                found.sort((a, b) -> a.begin.compareTo(b.begin));
                List<Object> list = new ArrayList<Object>();
                for (Schedule s : found) {
                    List<String> names = new ArrayList<String>();
                    for (int t : s.trainees) {
                        names.add(students.get(t).name);
                    }
                    list.add(map("title", s.title, "begin_time", s.begin, "end_time", s.end, "trainees", String.join("、", names)));
                }
                return map("list", list);
            }
            case "/master/trainee/list": {
                List<Student> list = new ArrayList<Student>();
                String name = p.get("name");
                for (Student s : students.values()) {
                    if ("0".equals(p.get("status")) && s.status != 0
                            || "1".equals(p.get("vip")) && s.is_vip != 1
                            || !empty(p.get("type")) && s.waitDays > num(p.get("type"))
                            || !empty(p.get("days")) && s.waitDays < num(p.get("days"))
                            || !empty(name) && !(s.name + s.nickname + s.cellphone).contains(name)) {
                        continue;
                    }
                    list.add(s);
                }
                return page(list, p.get("cur_page"), p.get("page_size"));
            }
            case "/master/trainee/detail": {
                Student s = student(p.get("trainee_id"));
                return map("trainee_id", String.valueOf(s.trainee_id), "cellphone", s.cellphone, "name", s.name,
                        "type", s.wish, "current_course", s.progress, "current_exam", s.examText,
                        "wait_date", String.valueOf(s.waitDays), "course_id", String.valueOf(s.courseId));
            }
            case "/master/trainee/modifyPhase": {
                Student s = student(p.get("trainee_id"));
                s.status = "2".equals(p.get("phase")) ? -1 : 0;
                return map();
            }
            case "/master/trainee/timeLine": {
                Student s = student(p.get("trainee_id"));
                List<TimeLine> list = new ArrayList<TimeLine>();
                for (TimeLine t : timeline) {
                    if (t.trainee_id == s.trainee_id) {
                        list.add(0, t);
                    }
                }
                return map("list", list);
            }
            case "/master/exam/list": {
                List<Exam> list = new ArrayList<Exam>(exams.values());
                list.sort((a, b) -> a.begin_time.compareTo(b.begin_time));
                return map("list", page(list, p.get("cur_page"), p.get("page_size")));
            }
            case "/master/exam/getPlan": {
                Exam e = exams.get(num(p.get("schedule_id")));
                if (e == null) {
                    throw new Fail("考试不存在");
                }
                Map<String, Object> groups = new LinkedHashMap<String, Object>();
                for (String g : new String[] {"accepted", "rejected", "unknown"}) {
                    List<Integer> ids = new ArrayList<Integer>();
                    for (Map.Entry<Integer, String> r : e.replies.entrySet()) {
                        if (r.getValue().equals(g)) {
                            ids.add(r.getKey());
                        }
                    }
                    groups.put(g, people(ids));
                }
                return map("title", e.title, "begin_time", e.begin_time, "end_time", e.end_time, "address", e.address,
                        "trainee_count", String.valueOf(e.trainee_count), "trainees", groups);
            }
            case "/master/notice/list": {
                List<Notice> list = new ArrayList<Notice>();
                for (Notice n : notices.values()) {
                    if (empty(p.get("type")) || n.type == num(p.get("type"))) {
                        list.add(0, n);
                    }
                }
                return map("list", page(list, p.get("cur_page"), p.get("page_size")));
            }
            case "/master/notice/readNotice": {
                Notice n = notices.get(num(p.get("notice_id")));
                if (n == null) {
                    throw new Fail("消息不存在");
                }
                n.is_readed = 1;
                return map();
            }
            case "/master/reward/getReward": {
                int balance = 0, month = 0; // nothing is ever drawn here, so the balance is every gift
                String thisMonth = LocalDate.now().toString().substring(0, 7);
                List<Gift> list = new ArrayList<Gift>();
                for (Gift g : gifts) {
                    balance += g.amount;
                    month += g.oper_time.startsWith(thisMonth) ? g.amount : 0;
                    list.add(0, g);
                }
                return map("list", page(list, p.get("pageindex"), p.get("pagesize")),
                        "reward", String.valueOf(balance), "sum", String.valueOf(month));
            }
            default:
                throw new Fail("接口不存在：" + path);
        }
    }

    // ---- helpers ----
    private int unread() {
        int n = 0;
        for (Notice x : notices.values()) {
            n += x.is_readed == 0 ? 1 : 0;
        }
        return n;
    }

    private List<Course> courseList() {
        for (Course c : courses.values()) {
            c.trainee_count = 0;
            for (Student s : students.values()) {
                c.trainee_count += s.courseId == c.course_id ? 1 : 0;
            }
        }
        return new ArrayList<Course>(courses.values());
    }

    private List<Integer> who(Plan p, String answer) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> e : p.invites.entrySet()) {
            if (e.getValue().equals(answer)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    private List<Student> people(List<Integer> ids) {
        List<Student> list = new ArrayList<Student>();
        for (int id : ids) {
            list.add(students.get(id));
        }
        return list;
    }

    /** "101;102;" → the ids of known, unblocked students; none is a failure. */
    private List<Integer> trainees(String s) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String t : String.valueOf(s).split(";")) {
            Student st = students.get(num(t));
            if (st != null && st.status == 0) {
                ids.add(st.trainee_id);
            }
        }
        if (ids.isEmpty()) {
            throw new Fail("请选择学员");
        }
        return ids;
    }

    private Plan plan(Map<String, String> p) {
        Plan pl = plans.get(num(p.get("plan_id")));
        if (pl == null) {
            throw new Fail("排课不存在");
        }
        return pl;
    }

    private Schedule schedule(String id) {
        Schedule s = schedules.get(num(id));
        if (s == null || s.status == 9) {
            throw new Fail("课程不存在");
        }
        return s;
    }

    private Student student(String id) {
        Student s = students.get(num(id));
        if (s == null) {
            throw new Fail("学员不存在");
        }
        return s;
    }

    private static <T> List<T> page(List<T> all, String page, String size) {
        int n = Math.max(1, num(page)), s = num(size) > 0 ? num(size) : 20;
        return new ArrayList<T>(all.subList(Math.min(all.size(), (n - 1) * s), Math.min(all.size(), n * s)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Lenient "2015-6-9" / "2015-06-09" / "2015-06-09 08:00:00". */
    private static LocalDate date(String s) {
        String[] f = String.valueOf(s).trim().split("[^0-9]+");
        try {
            return LocalDate.of(num(f[0]), num(f[1]), num(f[2]));
        } catch (RuntimeException e) {
            throw new Fail("日期格式不正确");
        }
    }

    /** "9:5" → "09:05". */
    private static String hm(String s) {
        String[] f = String.valueOf(s).split(":");
        if (f.length < 2) {
            throw new Fail("时间格式不正确");
        }
        return String.format("%02d:%02d", num(f[0]), num(f[1]));
    }

    private static String now() {
        return LocalDateTime.now().format(TS);
    }

    /** Compares dotted versions part by part as numbers ("1.0" < "1.0.1" < "1.1"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] png() {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(0x3a8ee6));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
