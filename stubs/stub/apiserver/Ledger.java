/*
 * Stand-in for the company's API server: what follows from a user's records. A reservation whose
 * interview time has passed counts as entering that job (until the next one); from those jobs and
 * the clock-ins come the entry rewards, hourly wages, work records, weekly pay and the balance.
 */
package stub.apiserver;

import com.lx.bluecollar.bean.position.JobDetailInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Ledger {

    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final String ENTRY_REWARD = "0";
    static final String HOURLY_WAGE = "1";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final Pattern NUMBER = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");

    private final Seed seed;
    private final State state;

    Ledger(Seed seed, State state) {
        this.seed = seed;
        this.state = state;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static long millis(LocalDate date, LocalTime time) {
        return date.atTime(time).atZone(ZONE).toInstant().toEpochMilli();
    }

    static LocalDateTime dateTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The leading number of text (e.g. "2元/小时" → 2), or 0. */
    static BigDecimal number(String text) {
        if (text == null) {
            return BigDecimal.ZERO;
        }
        Matcher matcher = NUMBER.matcher(text);
        return matcher.find() ? new BigDecimal(matcher.group(1)) : BigDecimal.ZERO;
    }

    static String maskMiddle(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }

    void message(State.User user, int type, String title, String content, long time) {
        State.Message message = new State.Message();
        message.id = state.nextId("M");
        message.type = type;
        message.title = title;
        message.content = content;
        message.time = time;
        user.messages.add(message);
    }

    // ---- jobs held ----

    static final class Employment {
        State.Reservation reservation;
        Seed.Job job;
        LocalDate start;
        /** null while the job is held */
        LocalDate end;
    }

    List<Employment> employments(State.User user) {
        List<State.Reservation> entered = new ArrayList<>();
        long now = now();
        for (State.Reservation reservation : user.reservations) {
            if (!reservation.cancelled && reservation.time <= now && seed.jobById(reservation.jobId) != null) {
                entered.add(reservation);
            }
        }
        entered.sort(Comparator.comparingLong(r -> r.time));
        List<Employment> list = new ArrayList<>();
        for (State.Reservation reservation : entered) {
            Employment employment = new Employment();
            employment.reservation = reservation;
            employment.job = seed.jobById(reservation.jobId);
            employment.start = dateTime(reservation.time).toLocalDate();
            if (!list.isEmpty()) {
                Employment previous = list.get(list.size() - 1);
                previous.end = employment.start.minusDays(1).isBefore(previous.start) ? previous.start : employment.start.minusDays(1);
            }
            list.add(employment);
        }
        return list;
    }

    /** The job of the employments (as employments() gives them) held on day, or null. */
    private static Seed.Job jobOn(List<Employment> employments, LocalDate day) {
        Seed.Job job = null;
        for (Employment employment : employments) {
            if (!day.isBefore(employment.start)) {
                job = employment.job;
            }
        }
        return job;
    }

    Seed.Job currentJob(State.User user) {
        return jobOn(employments(user), today());
    }

    // ---- rewards ----

    static final class Reward {
        String id;
        String type;
        Employment employment;
        BigDecimal amount;
        int status;
        String reason;
        LocalDate start;
        LocalDate end;
    }

    BigDecimal fee(State.User user, JobDetailInfo job) {
        return number("2".equals(user.sex) ? job.getUserFemaleFee() : job.getUserMaleFee());
    }

    List<Reward> entryRewards(State.User user) {
        List<Reward> rewards = new ArrayList<>();
        LocalDate today = today();
        for (Employment employment : employments(user)) {
            BigDecimal fee = fee(user, employment.job.detail);
            if (fee.signum() <= 0) {
                continue;
            }
            Reward reward = new Reward();
            reward.id = "ER" + employment.reservation.id;
            reward.type = ENTRY_REWARD;
            reward.employment = employment;
            reward.amount = fee;
            reward.start = employment.start;
            reward.end = employment.start.plusDays(employment.job.returnDays);
            if (!withdrawn(user, reward)) {
                if (employment.end != null && employment.end.isBefore(reward.end)) {
                    reward.status = 2;
                    reward.reason = "离职时在职未满" + employment.job.returnDays + "天，不符合返费条件";
                } else if (!today.isBefore(reward.end)) {
                    reward.status = 4;
                    reward.reason = "已满足返费条件，可提现";
                } else {
                    reward.status = 0;
                    reward.reason = "在职满" + employment.job.returnDays + "天后可提现（" + DAY.format(reward.end) + "）";
                }
            }
            rewards.add(reward);
        }
        return rewards;
    }

    List<Reward> hourlyWages(State.User user) {
        List<Reward> rewards = new ArrayList<>();
        LocalDate today = today();
        for (Employment employment : employments(user)) {
            BigDecimal rate = number(employment.job.detail.getHourlyWage());
            if (rate.signum() <= 0) {
                continue;
            }
            Reward reward = new Reward();
            reward.id = "HW" + employment.reservation.id;
            reward.type = HOURLY_WAGE;
            reward.employment = employment;
            reward.start = employment.start;
            reward.end = employment.start.plusDays(seed.rules.hourlyWageDays - 1);
            if (employment.end != null && employment.end.isBefore(reward.end)) {
                reward.end = employment.end;
            }
            double hours = 0;
            for (Map.Entry<LocalDate, State.ClockDay> entry : user.clockDays.entrySet()) {
                if (!entry.getKey().isBefore(reward.start) && !entry.getKey().isAfter(reward.end)) {
                    hours += hours(entry.getValue());
                }
            }
            reward.amount = rate.multiply(BigDecimal.valueOf(hours)).setScale(2, RoundingMode.HALF_UP);
            if (!withdrawn(user, reward)) {
                if (today.isAfter(reward.end)) {
                    reward.status = reward.amount.signum() > 0 ? 4 : 2;
                    reward.reason = reward.amount.signum() > 0 ? "结算完成，可提现" : "结算期内没有有效工时";
                } else {
                    reward.status = 0;
                    reward.reason = "结算中，" + DAY.format(reward.end) + "后可提现";
                }
            }
            rewards.add(reward);
        }
        return rewards;
    }

    /** Sets status 5 (being paid) or 9 (paid, a day later) when the reward was withdrawn. */
    private boolean withdrawn(State.User user, Reward reward) {
        for (State.Withdrawal withdrawal : user.withdrawals) {
            if (reward.id.equals(withdrawal.rewardId)) {
                boolean done = now() - withdrawal.time >= DAY_MS;
                reward.status = done ? 9 : 5;
                State.Card card = card(user, withdrawal.cardId);
                String tail = card == null ? "" : card.tail() + "的";
                reward.reason = done ? "已提现到" + tail + "银行卡" : "提现处理中";
                return true;
            }
        }
        return false;
    }

    Reward reward(State.User user, String id) {
        for (Reward reward : entryRewards(user)) {
            if (reward.id.equals(id)) {
                return reward;
            }
        }
        for (Reward reward : hourlyWages(user)) {
            if (reward.id.equals(id)) {
                return reward;
            }
        }
        return null;
    }

    State.Card card(State.User user, String id) {
        for (State.Card card : user.cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    // ---- weekly pay ----

    static double hours(State.ClockDay day) {
        if (day.onWork == null || day.offWork == null) {
            return 0;
        }
        try {
            long minutes = Duration.between(LocalTime.parse(day.onWork, TIME), LocalTime.parse(day.offWork, TIME)).toMinutes();
            return Math.max(0, Math.min(minutes, 12 * 60)) / 60.0;
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    /** Pay per hour of work: a month's minimum salary over 174 hours, or the seed's default. */
    BigDecimal hourlyPay(Seed.Job job) {
        if (job == null) {
            return number(seed.rules.defaultDailyWage).divide(BigDecimal.valueOf(8), 4, RoundingMode.HALF_UP);
        }
        return BigDecimal.valueOf(job.detail.getMinSalary()).divide(BigDecimal.valueOf(174), 4, RoundingMode.HALF_UP);
    }

    BigDecimal dayWage(Seed.Job job) {
        return hourlyPay(job).multiply(BigDecimal.valueOf(8)).setScale(2, RoundingMode.HALF_UP);
    }

    static final class Pay {
        LocalDate monday;
        LocalDate payDate;
        BigDecimal wage = BigDecimal.ZERO;
        BigDecimal subsidy = BigDecimal.ZERO;
        String positionName;
        boolean paid;
    }

    LocalDate payDate(LocalDate monday) {
        return monday.plusWeeks(1).with(DayOfWeek.of(seed.rules.payWeekday));
    }

    /** One entry per week with work, oldest first. */
    List<Pay> pays(State.User user) {
        List<Employment> employments = employments(user);
        TreeMap<LocalDate, Pay> weeks = new TreeMap<>();
        for (Map.Entry<LocalDate, State.ClockDay> entry : user.clockDays.entrySet()) {
            double hours = hours(entry.getValue());
            if (hours <= 0) {
                continue;
            }
            LocalDate monday = entry.getKey().with(DayOfWeek.MONDAY);
            Pay pay = weeks.get(monday);
            if (pay == null) {
                pay = new Pay();
                pay.monday = monday;
                pay.payDate = payDate(monday);
                pay.paid = !pay.payDate.isAfter(today());
                weeks.put(monday, pay);
            }
            Seed.Job job = jobOn(employments, entry.getKey());
            BigDecimal h = BigDecimal.valueOf(hours);
            pay.wage = pay.wage.add(hourlyPay(job).multiply(h));
            if (job != null) {
                pay.subsidy = pay.subsidy.add(number(job.detail.getSubsidy()).multiply(h));
            }
            pay.positionName = job == null ? "临时用工" : job.detail.getPositionName();
        }
        for (Pay pay : weeks.values()) {
            pay.wage = pay.wage.setScale(2, RoundingMode.HALF_UP);
            pay.subsidy = pay.subsidy.setScale(2, RoundingMode.HALF_UP);
        }
        return new ArrayList<>(weeks.values());
    }

    /** Wage and subsidy of the week starting on monday, from pays(). */
    static BigDecimal weekEarnings(List<Pay> pays, LocalDate monday) {
        for (Pay pay : pays) {
            if (pay.monday.equals(monday)) {
                return pay.wage.add(pay.subsidy);
            }
        }
        return BigDecimal.ZERO;
    }

    BigDecimal balance(State.User user) {
        BigDecimal balance = BigDecimal.ZERO;
        for (Pay pay : pays(user)) {
            if (pay.paid) {
                balance = balance.add(pay.wage).add(pay.subsidy);
            }
        }
        for (State.Withdrawal withdrawal : user.withdrawals) {
            if (withdrawal.rewardId == null) {
                balance = balance.subtract(withdrawal.amount);
            }
        }
        return balance;
    }

    /** Adds a wallet message for each week paid since the last call. */
    void notePayments(State.User user) {
        for (Pay pay : pays(user)) {
            String id = "PAY" + DAY.format(pay.monday);
            if (!pay.paid || hasMessage(user, id)) {
                continue;
            }
            State.Message message = new State.Message();
            message.id = id;
            message.type = 2;
            message.title = "周薪到账";
            message.content = DAY.format(pay.monday) + "至" + DAY.format(pay.monday.plusDays(6)) + "的周薪"
                    + money(pay.wage.add(pay.subsidy)) + "元已发放到余额";
            message.time = millis(pay.payDate, LocalTime.of(10, 0));
            user.messages.add(message);
        }
    }

    private static boolean hasMessage(State.User user, String id) {
        for (State.Message message : user.messages) {
            if (message.id.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
