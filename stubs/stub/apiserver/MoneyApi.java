/*
 * Stand-in for the company's API server: bank cards (bound after an SMS check), the salary card,
 * balance, bills and withdrawals, entry rewards, hourly wages, work records, clock-ins, the
 * weekly-wage index, pay records and the weekly-wage agreement.
 */
package stub.apiserver;

import com.lx.bluecollar.bean.account.BalanceInfo;
import com.lx.bluecollar.bean.account.BankCardInfo;
import com.lx.bluecollar.bean.account.BillInfo;
import com.lx.bluecollar.bean.account.RewardWithdrawBody;
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo;
import com.lx.bluecollar.bean.common.BankInfo;
import com.lx.bluecollar.bean.user.EntryRewardRecordInfo;
import com.lx.bluecollar.bean.user.HourWageDetailInfo;
import com.lx.bluecollar.bean.user.WithdrawableInfo;
import com.lx.bluecollar.bean.user.WorkRecordInfo;
import com.lx.bluecollar.bean.weeklysalary.DakaBody;
import com.lx.bluecollar.bean.weeklysalary.DakaRecordInfo;
import com.lx.bluecollar.bean.weeklysalary.WageIndexInfo;
import com.lx.bluecollar.bean.weeklysalary.WageRecordInfo;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.apiserver.ApiServer.Auth;

final class MoneyApi {

    private static final long CARD_CODE_TTL = 10 * 60 * 1000L;
    private static final DateTimeFormatter PAY_MONTH = DateTimeFormatter.ofPattern("yyyy年M月");

    private final Seed seed;
    private final State state;
    private final Ledger ledger;

    MoneyApi(Seed seed, State state, Ledger ledger) {
        this.seed = seed;
        this.state = state;
        this.ledger = ledger;
    }

    void register(ApiServer server) {
        server.route("GET", "user/bankcards", Auth.USER, call -> cards(call.user));
        server.route("POST", "user/bankcards", Auth.USER, this::addCard);
        server.route("PATCH", "user/bankcards", Auth.USER, this::verifyCard);
        server.route("DELETE", "user/bankcards/{id}", Auth.USER, this::removeCard);
        server.route("GET", "user/salary-card", Auth.USER, this::salaryCard);
        server.route("POST", "user/salary-card", Auth.USER, this::setSalaryCard);
        server.route("GET", "user/balance", Auth.USER,
                call -> new BalanceInfo(Ledger.money(ledger.balance(call.user)), seed.rules.minWithdraw));
        server.route("GET", "user/bills", Auth.USER, this::bills);
        server.route("POST", "user/withdrawals", Auth.USER, this::withdraw);
        server.route("POST", "user/withdrawals/reward", Auth.USER, this::withdrawReward);
        server.route("GET", "user/rewards", Auth.USER, this::rewards);
        server.route("GET", "user/hourly-wages", Auth.USER, this::hourlyWages);
        server.route("GET", "user/work-records", Auth.USER, this::workRecords);
        server.route("GET", "user/withdrawable", Auth.USER, this::withdrawable);
        server.route("POST", "clock-ins", Auth.USER, call -> clockIn(call, false));
        server.route("POST", "clock-ins/force", Auth.USER, call -> clockIn(call, true));
        server.route("GET", "clock-ins", Auth.USER, this::clockHistory);
        server.route("GET", "wages/index", Auth.USER, this::wageIndex);
        server.route("GET", "wages/payments", Auth.USER, this::payments);
        server.route("POST", "wages/agreement", Auth.USER, this::signAgreement);
    }

    // ---- cards ----

    private static BankCardInfo info(State.Card card) {
        return new BankCardInfo(card.bankCode, card.bankName, card.id, Ledger.maskMiddle(card.idCard, 3, 4), card.name,
                Ledger.maskMiddle(card.number, 4, 4), Ledger.maskMiddle(card.phone, 3, 4), "储蓄卡");
    }

    private Object cards(State.User user) {
        ArrayList<BankCardInfo> list = new ArrayList<>();
        for (State.Card card : user.cards) {
            list.add(info(card));
        }
        return list;
    }

    private State.Card card(State.User user, String id) {
        State.Card card = id == null ? null : ledger.card(user, id);
        if (card == null) {
            throw ApiError.fail("银行卡不存在");
        }
        return card;
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    private Object addCard(Call call) {
        BankCardPostInfo post = call.json(BankCardPostInfo.class);
        State.User user = call.user;
        if (user.realNameStatus != 1) {
            throw ApiError.fail("请先完成实名认证");
        }
        BankInfo bank = null;
        for (BankInfo candidate : seed.banks) {
            if (candidate.getAbbr().equals(post.getBankCode())) {
                bank = candidate;
            }
        }
        if (bank == null) {
            throw ApiError.invalid("bankCode", "请选择开户银行");
        }
        String number = digits(post.getBankCard());
        if (!number.matches("\\d{14,20}")) {
            throw ApiError.invalid("bankCard", "请输入正确的银行卡号");
        }
        String phone = digits(post.getPhone());
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.invalid("phone", "请输入正确的预留手机号");
        }
        if (!user.name.equals(post.getName()) || !user.idCard.equalsIgnoreCase(digits(post.getIdCard()))) {
            throw ApiError.fail("持卡人须为本人");
        }
        for (State.Card card : user.cards) {
            if (card.number.equals(number)) {
                throw ApiError.fail("该银行卡已绑定");
            }
        }
        State.PendingCard pending = new State.PendingCard();
        pending.card = new State.Card();
        pending.card.bankCode = bank.getAbbr();
        pending.card.bankName = bank.getShortName();
        pending.card.idCard = user.idCard;
        pending.card.name = user.name;
        pending.card.number = number;
        pending.card.phone = phone;
        pending.code = UserApi.newCode();
        pending.issuedAt = Ledger.now();
        user.pendingCards.put(number, pending);
        UserApi.sms(phone, "您正在绑定" + pending.card.tail() + "的" + bank.getShortName()
                + "卡，验证码" + pending.code + "，10分钟内有效。");
        return true;
    }

    private Object verifyCard(Call call) {
        BankCardPostInfo post = call.json(BankCardPostInfo.class);
        State.User user = call.user;
        String number = digits(post.getBankCard());
        State.PendingCard pending = user.pendingCards.get(number);
        if (pending == null) {
            throw ApiError.fail("请先获取验证码");
        }
        if (Ledger.now() - pending.issuedAt > CARD_CODE_TTL) {
            user.pendingCards.remove(number);
            throw ApiError.fail("验证码已过期，请重新获取");
        }
        if (!pending.code.equals(post.getCode() == null ? "" : post.getCode().trim())) {
            throw ApiError.invalid("code", "验证码不正确");
        }
        user.pendingCards.remove(number);
        State.Card card = pending.card;
        card.id = state.nextId("C");
        user.cards.add(card);
        ledger.message(user, 2, "银行卡绑定成功", "您已成功绑定" + card.bankName + card.tail() + "的银行卡。", Ledger.now());
        return true;
    }

    private Object removeCard(Call call) {
        State.Card card = card(call.user, call.param("id"));
        call.user.cards.remove(card);
        if (card.id.equals(call.user.salaryCardId)) {
            call.user.salaryCardId = null;
        }
        ledger.message(call.user, 2, "银行卡已解绑", "您已解绑" + card.bankName + card.tail() + "的银行卡。", Ledger.now());
        return true;
    }

    private Object salaryCard(Call call) {
        State.Card card = call.user.salaryCardId == null ? null : ledger.card(call.user, call.user.salaryCardId);
        return card == null ? null : info(card);
    }

    private Object setSalaryCard(Call call) {
        State.Card card = card(call.user, call.need("bankCardId", "银行卡"));
        call.user.salaryCardId = card.id;
        ledger.message(call.user, 2, "工资卡设置成功", "周薪将发放到" + card.bankName + card.tail() + "的银行卡。", Ledger.now());
        return true;
    }

    // ---- balance and withdrawals ----

    private Object bills(Call call) {
        List<BillInfo> list = new ArrayList<>();
        for (Ledger.Pay pay : ledger.pays(call.user)) {
            if (!pay.paid) {
                continue;
            }
            long time = Ledger.millis(pay.payDate, LocalTime.of(10, 0));
            list.add(new BillInfo(Ledger.money(pay.wage), time, "周薪"));
            if (pay.subsidy.signum() > 0) {
                list.add(new BillInfo(Ledger.money(pay.subsidy), time, "平台补贴"));
            }
        }
        for (State.Withdrawal withdrawal : call.user.withdrawals) {
            if (withdrawal.rewardId == null) {
                list.add(new BillInfo(Ledger.money(withdrawal.amount.negate()), withdrawal.time, "提现"));
            }
        }
        list.sort(Comparator.comparingLong(BillInfo::getBillDate).reversed());
        return call.slice(list);
    }

    private static BigDecimal amount(String text, String parameter) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            if (amount.signum() <= 0 || amount.scale() > 2) {
                throw ApiError.invalid(parameter, "提现金额不正确");
            }
            return amount;
        } catch (NumberFormatException e) {
            throw ApiError.invalid(parameter, "提现金额不正确");
        }
    }

    private State.Withdrawal record(State.User user, State.Card card, BigDecimal amount, String rewardId) {
        State.Withdrawal withdrawal = new State.Withdrawal();
        withdrawal.amount = amount;
        withdrawal.time = Ledger.now();
        withdrawal.cardId = card.id;
        withdrawal.rewardId = rewardId;
        user.withdrawals.add(withdrawal);
        ledger.message(user, 2, "提现申请已提交", "您申请提现" + Ledger.money(amount) + "元到" + card.bankName + card.tail()
                + "的银行卡，预计1个工作日内到账。", withdrawal.time);
        return withdrawal;
    }

    private Object withdraw(Call call) {
        State.User user = call.user;
        if (user.realNameStatus != 1) {
            throw ApiError.fail("请先完成实名认证");
        }
        State.Card card = card(user, call.need("bankCardId", "银行卡"));
        BigDecimal amount = amount(call.need("amount", "提现金额"), "amount");
        if (amount.compareTo(BigDecimal.valueOf(seed.rules.minWithdraw)) < 0) {
            throw ApiError.fail("提现金额不能低于" + seed.rules.minWithdraw + "元");
        }
        if (amount.compareTo(ledger.balance(user)) > 0) {
            throw ApiError.fail("提现金额超过可提现余额");
        }
        record(user, card, amount, null);
        return true;
    }

    private Object withdrawReward(Call call) {
        RewardWithdrawBody body = call.json(RewardWithdrawBody.class);
        State.User user = call.user;
        State.Card card = card(user, body.getBankId());
        Ledger.Reward reward = body.getRewardId() == null ? null : ledger.reward(user, body.getRewardId());
        if (reward == null) {
            throw ApiError.fail("奖励不存在");
        }
        if (reward.status != 4 && reward.status != 8) {
            throw ApiError.fail("该奖励暂不可提现");
        }
        if (body.getUserFee() == null || amount(body.getUserFee(), "userFee").compareTo(reward.amount) != 0) {
            throw ApiError.invalid("userFee", "提现金额应为" + Ledger.money(reward.amount) + "元");
        }
        record(user, card, reward.amount, reward.id);
        return true;
    }

    // ---- rewards and work records ----

    private Object rewards(Call call) {
        List<EntryRewardRecordInfo> list = new ArrayList<>();
        for (Ledger.Reward reward : ledger.entryRewards(call.user)) {
            JobSnapshot job = new JobSnapshot(reward);
            list.add(new EntryRewardRecordInfo(reward.id, job.assure, job.positionName, job.returnConditions, reward.status,
                    Ledger.money(reward.amount), job.logo, reward.reason));
        }
        Collections.reverse(list);
        return call.slice(list);
    }

    private Object hourlyWages(Call call) {
        List<HourWageDetailInfo> list = new ArrayList<>();
        for (Ledger.Reward reward : ledger.hourlyWages(call.user)) {
            JobSnapshot job = new JobSnapshot(reward);
            list.add(new HourWageDetailInfo(Ledger.DAY.format(reward.end), reward.id, job.id, job.positionName, reward.reason,
                    Ledger.DAY.format(reward.start), reward.status, Ledger.money(reward.amount)));
        }
        Collections.reverse(list);
        return call.slice(list);
    }

    /** The job fields a reward row shows. */
    private static final class JobSnapshot {
        final String id;
        final boolean assure;
        final String positionName;
        final String returnConditions;
        final String logo;

        JobSnapshot(Ledger.Reward reward) {
            id = reward.employment.job.detail.getId();
            assure = reward.employment.job.detail.getAssure();
            positionName = reward.employment.job.detail.getPositionName();
            returnConditions = reward.employment.job.detail.getReturnConditions();
            logo = reward.employment.job.detail.getCompanyLogo();
        }
    }

    private Object workRecords(Call call) {
        List<WorkRecordInfo> list = new ArrayList<>();
        for (Ledger.Employment employment : ledger.employments(call.user)) {
            long end = employment.end == null ? 0 : Ledger.millis(employment.end, LocalTime.of(18, 0));
            list.add(new WorkRecordInfo(employment.job.detail.getCompanyLogo(), employment.job.detail.getCompanyName(), end,
                    employment.reservation.time));
        }
        Collections.reverse(list);
        return call.slice(list);
    }

    private Object withdrawable(Call call) {
        List<Ledger.Reward> rewards = new ArrayList<>(ledger.entryRewards(call.user));
        rewards.addAll(ledger.hourlyWages(call.user));
        for (Ledger.Reward reward : rewards) {
            if (reward.status == 4 || reward.status == 8) {
                String what = Ledger.ENTRY_REWARD.equals(reward.type) ? "入职奖励" : "工时费";
                return new WithdrawableInfo(reward.id, Ledger.money(reward.amount),
                        "您在" + reward.employment.job.detail.getCompanyShortName() + "的" + what + Ledger.money(reward.amount) + "元可以提现了",
                        reward.type);
            }
        }
        throw ApiError.fail("暂无可提现的奖励");
    }

    // ---- clock-ins and weekly wage ----

    /**
     * One on-work and one off-work clock-in a day. A second one of a kind answers code "2" (the
     * app then offers a forced clock-in, which redoes it and marks it as made up); an off-work
     * clock-in before the day's on-work one answers code "1".
     */
    private Object clockIn(Call call, boolean force) {
        DakaBody body = call.json(DakaBody.class);
        State.User user = call.user;
        LocalDateTime now = Ledger.dateTime(Ledger.now());
        LocalDate today = now.toLocalDate();
        String time = Ledger.TIME.format(now);
        State.ClockDay day = user.clockDays.get(today);
        if (day == null) {
            day = new State.ClockDay();
        }
        if (body.getOn()) {
            if (day.onWork != null && !force) {
                throw ApiError.fail("2", "今天已打过上班卡（" + day.onWork + "），确定要重新打卡吗？");
            }
            day.onWork = time;
            day.onBu = force;
        } else {
            if (day.onWork == null) {
                throw ApiError.fail("1", "今天还没有打上班卡，请先打上班卡");
            }
            if (day.offWork != null && !force) {
                throw ApiError.fail("2", "今天已打过下班卡（" + day.offWork + "），确定要更新下班打卡时间吗？");
            }
            day.offWork = time;
            day.offBu = force;
        }
        user.clockDays.put(today, day);
        return true;
    }

    private Object clockHistory(Call call) {
        YearMonth month;
        try {
            month = YearMonth.parse(call.need("month", "月份"), Ledger.MONTH);
        } catch (DateTimeParseException e) {
            throw ApiError.invalid("month", "月份格式应为yyyy-MM");
        }
        TreeMap<String, DakaRecordInfo> records = new TreeMap<>();
        for (Map.Entry<LocalDate, State.ClockDay> entry : call.user.clockDays.entrySet()) {
            if (YearMonth.from(entry.getKey()).equals(month)) {
                State.ClockDay day = entry.getValue();
                records.put(Ledger.DAY.format(entry.getKey()), new DakaRecordInfo(false, day.onWork == null ? "" : day.onWork,
                        day.offWork == null ? "" : day.offWork, day.onBu, day.offBu));
            }
        }
        for (Ledger.Pay pay : ledger.pays(call.user)) {
            if (YearMonth.from(pay.payDate).equals(month)) {
                String key = Ledger.DAY.format(pay.payDate);
                DakaRecordInfo record = records.get(key);
                if (record == null) {
                    records.put(key, new DakaRecordInfo(true, "", "", false, false));
                } else {
                    record.setPayDay(true);
                }
            }
        }
        return records;
    }

    private Object wageIndex(Call call) {
        LocalDate monday = Ledger.today().with(DayOfWeek.MONDAY);
        List<Ledger.Pay> pays = ledger.pays(call.user);
        return new WageIndexInfo(Ledger.money(ledger.dayWage(ledger.currentJob(call.user))),
                Ledger.money(Ledger.weekEarnings(pays, monday.minusWeeks(1))),
                Ledger.money(Ledger.weekEarnings(pays, monday)));
    }

    private Object payments(Call call) {
        List<WageRecordInfo> list = new ArrayList<>();
        for (Ledger.Pay pay : ledger.pays(call.user)) {
            if (!pay.paid) {
                continue;
            }
            String start = Ledger.DAY.format(pay.monday);
            String end = Ledger.DAY.format(pay.monday.plusDays(6));
            String payDay = Ledger.DAY.format(pay.payDate);
            String payMonth = PAY_MONTH.format(pay.payDate);
            if (pay.subsidy.signum() > 0) {
                list.add(new WageRecordInfo(pay.positionName, Ledger.money(pay.subsidy), end, payDay, payMonth, start,
                        WageRecordInfo.TYPE_SUBSIDY));
            }
            list.add(new WageRecordInfo(pay.positionName, Ledger.money(pay.wage), end, payDay, payMonth, start,
                    WageRecordInfo.TYPE_ZX));
        }
        Collections.reverse(list);
        return call.slice(list);
    }

    private Object signAgreement(Call call) {
        if (!call.user.agreementSigned) {
            call.user.agreementSigned = true;
            ledger.message(call.user, 0, "周薪协议已签署", "您已签署周薪协议，现在可以预约周薪职位了。", Ledger.now());
        }
        return true;
    }
}
