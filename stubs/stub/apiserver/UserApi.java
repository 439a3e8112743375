/*
 * Stand-in for the company's API server: sign-in (SMS codes, login, first-login profile, logout),
 * the user's profile and real-name identity, the agent, invitations, messages, share info, the
 * installed-apps upload and the analytics tick.
 */
package stub.apiserver;

import com.lx.bluecollar.bean.common.MessageInfo;
import com.lx.bluecollar.bean.common.ShareInfo;
import com.lx.bluecollar.bean.common.Token;
import com.lx.bluecollar.bean.user.InvitationInfo;
import com.lx.bluecollar.bean.user.RealNameIdentityInfo;
import com.lx.bluecollar.bean.user.SupplementBody;
import com.lx.bluecollar.bean.user.UserAgentInfo;
import com.lx.bluecollar.bean.user.UserInfo;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.apiserver.ApiServer.Auth;

final class UserApi {

    private static final long SMS_CODE_TTL = 5 * 60 * 1000L;
    private static final int SMS_CODE_TRIES = 5;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String[] MESSAGE_TYPES = {"system", "apply", "account"};

    private final Seed seed;
    private final State state;
    private final Ledger ledger;
    private static final SecureRandom RANDOM = new SecureRandom();

    UserApi(Seed seed, State state, Ledger ledger) {
        this.seed = seed;
        this.state = state;
        this.ledger = ledger;
    }

    void register(ApiServer server) {
        server.route("POST", "auth/sms-code", Auth.NONE, this::sendSmsCode);
        server.route("POST", "auth/login", Auth.NONE, this::login);
        server.route("POST", "auth/register", Auth.NONE, this::registerUser);
        server.route("POST", "auth/logout", Auth.USER, this::logout);
        server.route("GET", "user", Auth.USER, this::userInfo);
        server.route("POST", "user/identity", Auth.USER, this::submitIdentity);
        server.route("GET", "user/invitation", Auth.USER, this::invitation);
        server.route("POST", "user/invitations", Auth.USER, this::invite);
        server.route("GET", "user/agent", Auth.USER, this::agentInfo);
        server.route("PATCH", "user/agent", Auth.USER, this::changeAgent);
        server.route("GET", "user/agent/days", Auth.USER, call -> agentDays(call.user));
        server.route("GET", "messages", Auth.USER, this::messages);
        server.route("PATCH", "messages/read", Auth.USER, this::markRead);
        server.route("GET", "messages/overview", Auth.USER, this::overview);
        server.route("GET", "share", Auth.OPTIONAL, this::shareInfo);
        server.route("POST", "device/apps", Auth.OPTIONAL, this::installedApps);
    }

    // ---- sign-in ----

    static String phone(Call call, String name) {
        String phone = call.need(name, "手机号");
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.invalid(name, "手机号格式不正确");
        }
        return phone;
    }

    /** A six-digit SMS code. */
    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return ApiServer.hex(bytes);
    }

    /** Stands for the SMS gateway: the text goes to the server's console. */
    static void sms(String phone, String text) {
        System.out.println("[apiserver] SMS to " + phone + ": " + text);
    }

    private Object sendSmsCode(Call call) {
        String phone = phone(call, "mobile");
        String code = newCode();
        state.smsCodes.put(phone, new State.SmsCode(code, Ledger.now()));
        sms(phone, "您的登录验证码是" + code + "，5分钟内有效。");
        return true;
    }

    private Object login(Call call) {
        String phone = phone(call, "mobile");
        String code = call.need("code", "验证码");
        State.SmsCode sent = state.smsCodes.get(phone);
        if (sent == null || Ledger.now() - sent.issuedAt > SMS_CODE_TTL) {
            state.smsCodes.remove(phone);
            throw ApiError.fail("验证码已过期，请重新获取");
        }
        if (!sent.code.equals(code)) {
            if (++sent.failures >= SMS_CODE_TRIES) {
                state.smsCodes.remove(phone);
            }
            throw ApiError.fail("验证码不正确");
        }
        state.smsCodes.remove(phone);
        State.User user = state.usersByPhone.get(phone);
        if (user == null) {
            String registerToken = newToken();
            state.registerTokens.put(registerToken, phone);
            return new Token("", registerToken, false, "");
        }
        return session(user);
    }

    private Token session(State.User user) {
        String token = newToken();
        state.tokens.put(token, user.id);
        return new Token(token, "", user.realNameStatus == 1, user.id);
    }

    private Object registerUser(Call call) {
        SupplementBody body = call.json(SupplementBody.class);
        String phone = state.registerTokens.get(body.getToken());
        if (phone == null) {
            throw ApiError.fail("注册信息已失效，请重新登录");
        }
        if (!phone.equals(body.getMobile())) {
            throw ApiError.invalid("mobile", "手机号与登录手机号不一致");
        }
        String name = body.getName() == null ? "" : body.getName().trim();
        if (name.length() < 2) {
            throw ApiError.invalid("name", "请输入正确的姓名");
        }
        if (!"1".equals(body.getSex()) && !"2".equals(body.getSex())) {
            throw ApiError.invalid("sex", "请选择性别");
        }
        String idCard = body.getIdCard() == null ? "" : body.getIdCard().trim().toUpperCase();
        if (!idCard.isEmpty() && !validIdCard(idCard)) {
            throw ApiError.invalid("idCard", "请输入正确的身份证号");
        }
        state.registerTokens.remove(body.getToken());
        State.User user = state.usersByPhone.get(phone);
        if (user == null) {
            user = newUser(phone, name, body.getSex(), idCard);
        }
        return session(user);
    }

    private State.User newUser(String phone, String name, String sex, String idCard) {
        State.User user = new State.User();
        user.id = state.nextId("U");
        user.phone = phone;
        user.name = name;
        user.sex = sex;
        user.idCard = idCard;
        user.picture = seed.rules.avatar;
        user.createdAt = Ledger.now();
        user.agentIndex = state.usersById.size() % seed.agents.size();
        user.agentSince = user.createdAt;
        state.usersById.put(user.id, user);
        state.usersByPhone.put(phone, user);
        ledger.message(user, 0, "欢迎加入", "欢迎来到蓝领招聘，" + name + "！您的专属小职姐是"
                + seed.agents.get(user.agentIndex).name + "，找工作有问题随时联系她。", user.createdAt);
        startHistory(user);
        return user;
    }

    /**
     * A new user starts with the past work the seed describes: one job entered some days ago and
     * the clock-ins of its first working days.
     */
    private void startHistory(State.User user) {
        Seed.NewUser history = seed.newUser;
        Seed.Job job = seed.jobBySerial(history.jobSerial);
        Seed.Place place = job.places.get(0);
        LocalDate start = Ledger.today().minusDays(history.daysAgo);
        long time = Ledger.millis(start, LocalTime.parse(place.times.get(0), Ledger.TIME));
        user.applications.put(job.detail.getId(), time - DAY_MS);
        job.detail.setApplyCount(job.detail.getApplyCount() + 1);
        State.Reservation reservation = new State.Reservation();
        reservation.id = state.nextId("R");
        reservation.jobId = job.detail.getId();
        reservation.placeName = place.name;
        reservation.time = time;
        user.reservations.add(reservation);
        int worked = 0;
        for (LocalDate day = start; worked < history.workDays && day.isBefore(Ledger.today()); day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                continue;
            }
            State.ClockDay clock = new State.ClockDay();
            clock.onWork = history.onWork;
            clock.offWork = history.offWork;
            user.clockDays.put(day, clock);
            worked++;
        }
    }

    private Object logout(Call call) {
        state.tokens.remove(call.token());
        return true;
    }

    // ---- profile ----

    private Object userInfo(Call call) {
        State.User user = call.user;
        boolean rewards = false;
        for (Ledger.Reward reward : ledger.entryRewards(user)) {
            rewards |= reward.status == 4 || reward.status == 8;
        }
        boolean hourly = false;
        for (Ledger.Reward reward : ledger.hourlyWages(user)) {
            hourly |= reward.status == 4 || reward.status == 8;
        }
        int reservations = 0;
        for (State.Reservation reservation : user.reservations) {
            if (!reservation.cancelled) {
                reservations++;
            }
        }
        return new UserInfo(user.phone, user.realNameStatus, user.name, user.idCard, user.picture,
                Ledger.money(ledger.balance(user)), user.watches.size(), reservations, rewards, hourly);
    }

    private Object submitIdentity(Call call) {
        RealNameIdentityInfo info = call.json(RealNameIdentityInfo.class);
        String name = info.getName() == null ? "" : info.getName().trim();
        if (name.length() < 2) {
            throw ApiError.invalid("name", "请输入正确的姓名");
        }
        String idNo = info.getId_no() == null ? "" : info.getId_no().trim().toUpperCase();
        if (!validIdCard(idNo)) {
            throw ApiError.invalid("id_no", "身份证号码不正确");
        }
        if (isBlank(info.getId_positive()) || isBlank(info.getId_negative())) {
            throw ApiError.invalid("id_positive", "请上传身份证正反面照片");
        }
        State.User user = call.user;
        user.name = name;
        user.idCard = idNo;
        user.sex = (idNo.charAt(16) - '0') % 2 == 1 ? "1" : "2";
        user.realNameStatus = 1;
        ledger.message(user, 0, "实名认证成功", "您已完成实名认证：" + name + "，" + Ledger.maskMiddle(idNo, 3, 4), Ledger.now());
        return true;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** An 18-character resident ID number with a correct check character (GB 11643). */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checks.charAt(sum % 11) == id.charAt(17);
    }

    // ---- invitations ----

    private Object invitation(Call call) {
        int success = 0;
        for (State.Invite invite : call.user.invites) {
            State.User invited = state.usersByPhone.get(invite.mobile);
            if (invited != null && invited.createdAt >= invite.time) {
                success++;
            }
        }
        BigDecimal reward = Ledger.number(seed.rules.inviteReward);
        return new InvitationInfo(seed.rules.inviteReward, call.user.invites.size(),
                Ledger.money(reward.multiply(BigDecimal.valueOf(success))), success);
    }

    private Object invite(Call call) {
        String name = call.need("name", "好友姓名");
        String phone = phone(call, "mobile");
        State.User user = call.user;
        if (phone.equals(user.phone)) {
            throw ApiError.fail("不能邀请自己");
        }
        if (state.usersByPhone.containsKey(phone)) {
            throw ApiError.fail("该好友已经注册过了");
        }
        for (State.Invite invite : user.invites) {
            if (invite.mobile.equals(phone)) {
                throw ApiError.fail("已经邀请过该好友");
            }
        }
        State.Invite invite = new State.Invite();
        invite.mobile = phone;
        invite.time = Ledger.now();
        user.invites.add(invite);
        sms(phone, name + "，您的好友" + user.name + "邀请您加入蓝领招聘，注册即可领取入职奖励。");
        return true;
    }

    // ---- agent ----

    private Object agentInfo(Call call) {
        Seed.Agent agent = seed.agents.get(call.user.agentIndex);
        return new UserAgentInfo(agent.avatar, agent.name, agent.phone, agent.qq, call.user.agentSince, agent.wechat);
    }

    private int agentDays(State.User user) {
        if (user.agentChangedAt == 0) {
            return 0;
        }
        long left = user.agentChangedAt + seed.rules.agentChangeDays * DAY_MS - Ledger.now();
        return left <= 0 ? 0 : (int) ((left + DAY_MS - 1) / DAY_MS);
    }

    private Object changeAgent(Call call) {
        call.need("reason", "更换原因");
        State.User user = call.user;
        int days = agentDays(user);
        if (days > 0) {
            throw ApiError.fail("还剩" + days + "天才可更换小职姐");
        }
        user.agentIndex = (user.agentIndex + 1) % seed.agents.size();
        user.agentSince = Ledger.now();
        user.agentChangedAt = user.agentSince;
        ledger.message(user, 0, "小职姐已更换", "您的专属小职姐已更换为" + seed.agents.get(user.agentIndex).name + "。", user.agentSince);
        return true;
    }

    // ---- messages ----

    private static int messageType(Call call) {
        int type = call.intParam("type", -1);
        if (type < 0 || type >= MESSAGE_TYPES.length) {
            throw ApiError.invalid("type", "消息类型不正确");
        }
        return type;
    }

    /** The user's messages of the type, newest first (after ledger.notePayments). */
    private static List<State.Message> messagesOf(State.User user, int type) {
        List<State.Message> list = new ArrayList<>();
        for (State.Message message : user.messages) {
            if (message.type == type) {
                list.add(message);
            }
        }
        list.sort(Comparator.comparingLong((State.Message m) -> m.time).reversed());
        return list;
    }

    private static MessageInfo info(State.Message message) {
        return new MessageInfo(message.content, message.time, message.id, message.title);
    }

    private Object messages(Call call) {
        int type = messageType(call);
        ledger.notePayments(call.user);
        ArrayList<MessageInfo> page = new ArrayList<>();
        for (State.Message message : call.slice(messagesOf(call.user, type))) {
            page.add(info(message));
        }
        return page;
    }

    private Object markRead(Call call) {
        int type = messageType(call);
        ledger.notePayments(call.user);
        for (State.Message message : messagesOf(call.user, type)) {
            message.read = true;
        }
        return true;
    }

    /** Built as JSON, because a type with no message has a null message. */
    private Object overview(Call call) {
        ledger.notePayments(call.user);
        Map<String, Object> data = new LinkedHashMap<>();
        for (int type = 0; type < MESSAGE_TYPES.length; type++) {
            List<State.Message> list = messagesOf(call.user, type);
            int unread = 0;
            for (State.Message message : list) {
                if (!message.read) {
                    unread++;
                }
            }
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("unread", unread);
            summary.put("message", list.isEmpty() ? null : info(list.get(0)));
            summary.put("type", type);
            data.put(MESSAGE_TYPES[type], summary);
        }
        return data;
    }

    // ---- share, device, analytics ----

    private Object shareInfo(Call call) {
        String type = call.need("type", "分享类型");
        String inviter = call.user == null ? "" : "&inviter=" + call.user.id;
        if ("invite".equals(type)) {
            String name = call.user == null ? "好友" : call.user.name;
            return new ShareInfo(name + "邀请你一起找好工作", "注册即领入职奖励，好友入职再得" + seed.rules.inviteReward + "元",
                    seed.appShare.getImageUrl(), "${h5}share/app.html?from=invite" + inviter);
        }
        return new ShareInfo(seed.appShare.getTitle(), seed.appShare.getContent(), seed.appShare.getImageUrl(),
                "${h5}share/app.html?from=" + Pages.urlEncode(type) + inviter);
    }

    private Object installedApps(Call call) {
        String device = call.header("device-id");
        if (isBlank(device)) {
            throw ApiError.invalid("device-id", "缺少设备标识");
        }
        String[] packages = call.json(String[].class);
        List<String> list = new ArrayList<>();
        for (String name : packages) {
            if (!isBlank(name)) {
                list.add(name.trim());
            }
        }
        state.installedApps.put(device, list);
        return true;
    }

    Object tick(Call call) {
        Map<String, String> tick = new HashMap<>(call.query);
        tick.put("time", String.valueOf(Ledger.now()));
        state.ticks.add(tick);
        if (state.ticks.size() > 10000) {
            state.ticks.remove(0);
        }
        return true;
    }
}
