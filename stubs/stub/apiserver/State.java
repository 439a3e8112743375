/*
 * Stand-in for the company's API server: the state it keeps in memory (users, sessions, SMS codes,
 * and each user's applications, reservations, clock-ins, cards, withdrawals and messages).
 * Amounts that follow from these (rewards, wages, balance) are computed by Ledger.
 */
package stub.apiserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class State {

    final Map<String, User> usersById = new LinkedHashMap<>();
    final Map<String, User> usersByPhone = new HashMap<>();
    /** access token → user id */
    final Map<String, String> tokens = new HashMap<>();
    /** register token → phone, handed out by a first login */
    final Map<String, String> registerTokens = new HashMap<>();
    /** phone → login SMS code */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** keyword → times searched with results */
    final Map<String, Integer> searchCounts = new HashMap<>();
    /** device id → installed package names */
    final Map<String, List<String>> installedApps = new HashMap<>();
    final List<Map<String, String>> ticks = new ArrayList<>();
    private long seq = 1000;

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static final class SmsCode {
        final String code;
        final long issuedAt;
        int failures;

        SmsCode(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    static final class User {
        String id;
        String phone;
        String name;
        String sex;
        String idCard;
        String picture;
        int realNameStatus;
        long createdAt;
        boolean agreementSigned;
        int agentIndex;
        long agentSince;
        /** 0 when the agent was never changed */
        long agentChangedAt;
        final LinkedHashSet<String> watches = new LinkedHashSet<>();
        /** job id → first application time */
        final Map<String, Long> applications = new LinkedHashMap<>();
        final List<Reservation> reservations = new ArrayList<>();
        final TreeMap<LocalDate, ClockDay> clockDays = new TreeMap<>();
        final List<Card> cards = new ArrayList<>();
        String salaryCardId;
        /** card number → card waiting for its SMS code */
        final Map<String, PendingCard> pendingCards = new HashMap<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Invite> invites = new ArrayList<>();
    }

    static final class Reservation {
        String id;
        String jobId;
        String placeName;
        long time;
        boolean cancelled;
    }

    static final class ClockDay {
        String onWork;
        String offWork;
        boolean onBu;
        boolean offBu;
    }

    static final class Card {
        String id;
        String bankCode;
        String bankName;
        String idCard;
        String name;
        String number;
        String phone;

        /** "尾号" and the number's last four digits. */
        String tail() {
            return "尾号" + number.substring(number.length() - 4);
        }
    }

    static final class PendingCard {
        Card card;
        String code;
        long issuedAt;
    }

    static final class Withdrawal {
        BigDecimal amount;
        long time;
        String cardId;
        /** null for a balance withdrawal */
        String rewardId;
    }

    static final class Message {
        String id;
        int type;
        String title;
        String content;
        long time;
        boolean read;
    }

    static final class Invite {
        String mobile;
        long time;
    }
}
