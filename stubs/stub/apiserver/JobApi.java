/*
 * Stand-in for the company's API server: jobs by city and type, job detail, search (suggestions,
 * hot words, recommendations), favourites, applying, interview places and times, and
 * reservations.
 */
package stub.apiserver;

import com.lx.bluecollar.bean.common.CityInfo;
import com.lx.bluecollar.bean.common.ShareInfo;
import com.lx.bluecollar.bean.common.TagInfo;
import com.lx.bluecollar.bean.position.JobApplyRetInfo;
import com.lx.bluecollar.bean.position.JobDetailInfo;
import com.lx.bluecollar.bean.position.MyReservationInfo;
import com.lx.bluecollar.bean.position.PositionSearchSummaryRet;
import com.lx.bluecollar.bean.position.ReserveAddrInfo;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.apiserver.ApiServer.Auth;

final class JobApi {

    private static final List<String> TYPES = Arrays.asList("index", "incentive", "shipping", "nonlocal", "zx");
    private static final int RECOMMENDED = 6;
    private static final int HOT_WORDS = 10;
    private static final long HOUR_MS = 60 * 60 * 1000L;

    private final Seed seed;
    private final State state;
    private final Ledger ledger;

    JobApi(Seed seed, State state, Ledger ledger) {
        this.seed = seed;
        this.state = state;
        this.ledger = ledger;
    }

    void register(ApiServer server) {
        server.route("GET", "jobs", Auth.NONE, this::jobs);
        server.route("GET", "jobs/hot-searches", Auth.NONE, call -> hotSearches());
        server.route("GET", "jobs/suggestions", Auth.NONE, this::suggestions);
        server.route("GET", "jobs/search", Auth.NONE, this::search);
        server.route("GET", "jobs/recommended", Auth.NONE, this::recommended);
        server.route("GET", "jobs/serial/{number}", Auth.NONE, this::jobBySerial);
        server.route("GET", "jobs/{id}", Auth.NONE, call -> job(call).detail);
        server.route("GET", "jobs/{id}/favorite", Auth.USER, call -> call.user.watches.contains(job(call).detail.getId()));
        server.route("POST", "jobs/{id}/favorite", Auth.USER, this::toggleFavorite);
        server.route("POST", "jobs/{id}/apply", Auth.USER, this::apply);
        server.route("GET", "jobs/{id}/share", Auth.OPTIONAL, this::share);
        server.route("GET", "jobs/{id}/places", Auth.NONE, this::places);
        server.route("GET", "jobs/{id}/times", Auth.NONE, this::times);
        server.route("GET", "user/watches", Auth.USER, this::watches);
        server.route("POST", "reservations", Auth.USER, this::reserve);
        server.route("GET", "reservations", Auth.USER, this::reservations);
        server.route("DELETE", "reservations/{id}", Auth.USER, this::cancel);
    }

    private Seed.Job job(Call call) {
        String id = call.vars.containsKey("id") ? call.vars.get("id") : call.param("positionId");
        Seed.Job job = id == null ? null : seed.jobById(id);
        if (job == null) {
            throw ApiError.fail("职位不存在");
        }
        return job;
    }

    // ---- lists ----

    private Object jobs(Call call) {
        String type = call.param("type") == null || call.param("type").isEmpty() ? "index" : call.param("type");
        if (!TYPES.contains(type)) {
            throw ApiError.invalid("type", "职位类型不正确");
        }
        int cityId = call.intParam("cityId", 0);
        List<JobDetailInfo> list = new ArrayList<>();
        for (Seed.Job job : seed.jobs) {
            if (job.detail.isActive() && (cityId == 0 || job.cityId == cityId)
                    && ("index".equals(type) || job.types.contains(type))) {
                list.add(job.detail);
            }
        }
        return call.slice(list);
    }

    private Object jobBySerial(Call call) {
        Seed.Job job = seed.jobBySerial(call.param("number"));
        if (job == null) {
            throw ApiError.fail("职位不存在");
        }
        return job.detail;
    }

    private Object watches(Call call) {
        List<JobDetailInfo> list = new ArrayList<>();
        for (String id : call.user.watches) {
            Seed.Job job = seed.jobById(id);
            if (job != null) {
                list.add(0, job.detail);
            }
        }
        return call.slice(list);
    }

    // ---- search ----

    private static boolean matches(Seed.Job job, String keyWord) {
        JobDetailInfo detail = job.detail;
        StringBuilder text = new StringBuilder()
                .append(detail.getPositionName()).append('\n')
                .append(detail.getCompanyName()).append('\n')
                .append(detail.getCompanyShortName()).append('\n')
                .append(detail.getContent()).append('\n');
        for (TagInfo tag : detail.getTags()) {
            text.append(tag.getValue()).append('\n');
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String term : keyWord.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!term.isEmpty() && !haystack.contains(term)) {
                return false;
            }
        }
        return true;
    }

    private List<Seed.Job> find(String keyWord) {
        List<Seed.Job> list = new ArrayList<>();
        for (Seed.Job job : seed.jobs) {
            if (job.detail.isActive() && matches(job, keyWord)) {
                list.add(job);
            }
        }
        return list;
    }

    private Object search(Call call) {
        String keyWord = call.need("keyWord", "搜索关键词");
        List<Seed.Job> found = find(keyWord);
        if (!found.isEmpty() && call.page() == 1) {
            Integer count = state.searchCounts.get(keyWord);
            state.searchCounts.put(keyWord, count == null ? 1 : count + 1);
        }
        List<JobDetailInfo> list = new ArrayList<>();
        for (Seed.Job job : found) {
            list.add(job.detail);
        }
        return call.slice(list);
    }

    private Object suggestions(Call call) {
        String keyWord = call.need("keyWord", "搜索关键词");
        ArrayList<PositionSearchSummaryRet> list = new ArrayList<>();
        for (Seed.Job job : find(keyWord)) {
            JobDetailInfo detail = job.detail;
            list.add(new PositionSearchSummaryRet(PositionSearchSummaryRet.RESULT_TYPE_POSITION, detail.getId(), detail.getPositionName(),
                    detail.getUserMaleFee(), detail.getUserFemaleFee(),
                    String.valueOf(detail.getMinSalary()), String.valueOf(detail.getMaxSalary())));
            if (list.size() == 10) {
                break;
            }
        }
        return list;
    }

    /** Words searched (with results) at least twice, most searched first, then the seed's words. */
    private Object hotSearches() {
        List<Map.Entry<String, Integer>> searched = new ArrayList<>(state.searchCounts.entrySet());
        searched.sort(Comparator.comparing((Map.Entry<String, Integer> e) -> e.getValue()).reversed());
        LinkedHashSet<String> words = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> entry : searched) {
            if (entry.getValue() >= 2) {
                words.add(entry.getKey());
            }
        }
        words.addAll(seed.hotSearches);
        ArrayList<String> list = new ArrayList<>(words);
        return new ArrayList<>(list.subList(0, Math.min(HOT_WORDS, list.size())));
    }

    /**
     * The most applied-for jobs in the caller's city (its "city" header), or in the hot cities.
     */
    private Object recommended(Call call) {
        String cityName = call.header("city") == null ? "" : Call.decode(call.header("city"));
        List<Integer> cities = new ArrayList<>();
        for (CityInfo city : seed.cities) {
            if (!cityName.isEmpty() && (cityName.contains(city.getName()) || city.getName().contains(cityName))) {
                cities.add(city.getId());
            }
        }
        List<JobDetailInfo> list = jobsIn(cities);
        if (list.isEmpty()) {
            list = jobsIn(seed.hotCities);
        }
        list.sort(Comparator.comparingInt(JobDetailInfo::getApplyCount).reversed());
        return new ArrayList<>(list.subList(0, Math.min(RECOMMENDED, list.size())));
    }

    private List<JobDetailInfo> jobsIn(List<Integer> cities) {
        List<JobDetailInfo> list = new ArrayList<>();
        for (Seed.Job job : seed.jobs) {
            if (job.detail.isActive() && cities.contains(job.cityId)) {
                list.add(job.detail);
            }
        }
        return list;
    }

    // ---- favourites, apply, share ----

    private Object toggleFavorite(Call call) {
        String id = job(call).detail.getId();
        if (call.user.watches.remove(id)) {
            return false;
        }
        call.user.watches.add(id);
        return true;
    }

    private static State.Reservation validReservation(State.User user, String jobId) {
        for (State.Reservation reservation : user.reservations) {
            if (reservation.jobId.equals(jobId) && !reservation.cancelled && reservation.time > Ledger.now()) {
                return reservation;
            }
        }
        return null;
    }

    private void noteApplication(State.User user, JobDetailInfo detail) {
        if (!user.applications.containsKey(detail.getId())) {
            user.applications.put(detail.getId(), Ledger.now());
            detail.setApplyCount(detail.getApplyCount() + 1);
        }
    }

    private Object apply(Call call) {
        Seed.Job job = job(call);
        State.User user = call.user;
        if (!job.detail.isActive()) {
            throw ApiError.fail("1", "该职位已下架，看看其他职位吧");
        }
        if (validReservation(user, job.detail.getId()) != null) {
            throw ApiError.fail("2", "您已预约过该职位的面试，请按时参加");
        }
        noteApplication(user, job.detail);
        return new JobApplyRetInfo(job.detail.getZx() && !user.agreementSigned, user.realNameStatus == 1);
    }

    private Object share(Call call) {
        JobDetailInfo detail = job(call).detail;
        StringBuilder content = new StringBuilder()
                .append(detail.getMinSalary()).append('-').append(detail.getMaxSalary()).append("元/月");
        if (Ledger.number(detail.getUserMaleFee()).signum() > 0 || Ledger.number(detail.getUserFemaleFee()).signum() > 0) {
            content.append("，入职奖励男").append(detail.getUserMaleFee()).append("元/女").append(detail.getUserFemaleFee()).append("元");
        }
        String inviter = call.user == null ? "" : "&inviter=" + call.user.id;
        return new ShareInfo(detail.getPositionName() + "｜" + detail.getCompanyShortName(), content.toString(),
                detail.getCompanyLogo(), "${h5}share/job.html?id=" + Pages.urlEncode(detail.getId()) + inviter);
    }

    // ---- places and times ----

    /** Kilometres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Metres from the caller to the place (the app's map screen reads them so), or null. */
    private static Double distanceTo(Call call, Seed.Place place) {
        double[] here = call.location();
        if (here == null) {
            return null;
        }
        double km = distance(here[0], here[1], Double.parseDouble(place.latitude), Double.parseDouble(place.longitude));
        return (double) Math.round(km * 1000);
    }

    private Object places(Call call) {
        Seed.Job job = job(call);
        List<ReserveAddrInfo> list = new ArrayList<>();
        int nearest = 0;
        Double best = null;
        for (int i = 0; i < job.places.size(); i++) {
            Double metres = distanceTo(call, job.places.get(i));
            if (metres != null && (best == null || metres < best)) {
                best = metres;
                nearest = i;
            }
        }
        for (int i = 0; i < job.places.size(); i++) {
            Seed.Place place = job.places.get(i);
            Double metres = distanceTo(call, place);
            String label = metres == null ? "" : metres < 1000 ? "距您" + Math.round(metres) + "m" : "距您" + Math.round(metres / 100) / 10.0 + "km";
            list.add(new ReserveAddrInfo(place.address, metres, label, place.latitude, place.longitude, place.name, i == nearest));
        }
        return list;
    }

    /** The place by its name or by its address, which the app's reservation screen sends. */
    private Seed.Place place(Seed.Job job, String name) {
        for (Seed.Place place : job.places) {
            if (place.name.equals(name) || place.address.equals(name)) {
                return place;
            }
        }
        throw ApiError.invalid("placeName", "面试地点不存在");
    }

    /** The interview times still open at a place: its times of day over the next days. */
    private List<Long> openTimes(Seed.Place place) {
        List<Long> list = new ArrayList<>();
        long earliest = Ledger.now() + HOUR_MS;
        LocalDate today = Ledger.today();
        for (int day = 0; day < seed.rules.interviewDays; day++) {
            for (String time : place.times) {
                long millis = Ledger.millis(today.plusDays(day), LocalTime.parse(time, Ledger.TIME));
                if (millis >= earliest) {
                    list.add(millis);
                }
            }
        }
        return list;
    }

    private Object times(Call call) {
        Seed.Job job = job(call);
        return openTimes(place(job, call.need("placeName", "面试地点")));
    }

    // ---- reservations ----

    private Object reserve(Call call) {
        Seed.Job job = job(call);
        State.User user = call.user;
        Seed.Place place = place(job, call.need("placeName", "面试地点"));
        long time;
        try {
            time = Long.parseLong(call.need("time", "面试时间"));
        } catch (NumberFormatException e) {
            throw ApiError.invalid("time", "面试时间不正确");
        }
        if (!job.detail.isActive()) {
            throw ApiError.fail("该职位已下架");
        }
        if (job.detail.getZx() && !user.agreementSigned) {
            throw ApiError.fail("该职位为周薪职位，请先签署周薪协议");
        }
        if (validReservation(user, job.detail.getId()) != null) {
            throw ApiError.fail("1", "您已预约过该职位的面试，请按时参加");
        }
        if (!openTimes(place).contains(time)) {
            throw ApiError.fail("该面试时间已不可预约，请重新选择");
        }
        noteApplication(user, job.detail);
        State.Reservation reservation = new State.Reservation();
        reservation.id = state.nextId("R");
        reservation.jobId = job.detail.getId();
        reservation.placeName = place.name;
        reservation.time = time;
        user.reservations.add(reservation);
        String when = Ledger.DAY.format(Ledger.dateTime(time)) + " " + Ledger.TIME.format(Ledger.dateTime(time));
        String text = "您已预约" + job.detail.getCompanyShortName() + "「" + job.detail.getPositionName() + "」的面试，时间"
                + when + "，地点" + place.address + "。";
        ledger.message(user, 1, "预约成功", text, Ledger.now());
        UserApi.sms(user.phone, text);
        return true;
    }

    private Object reservations(Call call) {
        List<State.Reservation> sorted = new ArrayList<>(call.user.reservations);
        sorted.sort(Comparator.comparingLong((State.Reservation r) -> r.time).reversed());
        List<MyReservationInfo> list = new ArrayList<>();
        for (State.Reservation reservation : sorted) {
            Seed.Job job = seed.jobById(reservation.jobId);
            Seed.Place place = place(job, reservation.placeName);
            boolean valid = !reservation.cancelled && reservation.time > Ledger.now();
            list.add(new MyReservationInfo(place.address, reservation.time, reservation.id, place.latitude, place.longitude,
                    place.name, distanceTo(call, place), job.detail, valid ? 1 : 0));
        }
        return call.slice(list);
    }

    private Object cancel(Call call) {
        String id = call.param("id");
        for (State.Reservation reservation : call.user.reservations) {
            if (reservation.id.equals(id)) {
                if (reservation.cancelled) {
                    throw ApiError.fail("该预约已取消");
                }
                if (reservation.time <= Ledger.now()) {
                    throw ApiError.fail("面试时间已过，不能取消");
                }
                reservation.cancelled = true;
                Seed.Job job = seed.jobById(reservation.jobId);
                ledger.message(call.user, 1, "预约已取消", "您已取消" + job.detail.getCompanyShortName() + "「"
                        + job.detail.getPositionName() + "」的面试预约。", Ledger.now());
                return true;
            }
        }
        throw ApiError.fail("预约不存在");
    }
}
