/*
 * Stand-in for the company's API server: the seed data it starts from (cities, jobs, banks, the
 * agent, the static config and the rules its computations use), read from seed.json on the class
 * path. Every bean of the seed is checked for missing fields when it loads, because a missing
 * JSON key reaches the app as null.
 */
package stub.apiserver;

import com.google.gson.Gson;
import com.lx.bluecollar.bean.common.AdConfigInfo;
import com.lx.bluecollar.bean.common.BankInfo;
import com.lx.bluecollar.bean.common.BannerInfo;
import com.lx.bluecollar.bean.common.CityInfo;
import com.lx.bluecollar.bean.common.FloatingMenuConfigInfo;
import com.lx.bluecollar.bean.common.PlatformConfigInfo;
import com.lx.bluecollar.bean.common.ShareInfo;
import com.lx.bluecollar.bean.common.VersionInfo;
import com.lx.bluecollar.bean.position.JobDetailInfo;
import com.lx.bluecollar.bean.user.JobConfigInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

final class Seed {

    static final String RESOURCE = "/stub/apiserver/seed.json";

    List<CityInfo> cities;
    List<Integer> hotCities;
    List<Job> jobs;
    List<String> hotSearches;
    List<BankInfo> banks;
    List<Agent> agents;
    PlatformConfigInfo platformConfig;
    AdConfigInfo ad;
    List<BannerInfo> banners;
    JobConfigInfo jobConfig;
    FloatingMenuConfigInfo floatingMenu;
    VersionInfo version;
    ShareInfo appShare;
    Rules rules;
    NewUser newUser;

    static final class Job {
        String serialNumber;
        int cityId;
        List<String> types;
        /** days in the job before the entry reward can be withdrawn */
        int returnDays;
        List<Place> places;
        JobDetailInfo detail;
    }

    static final class Place {
        String name;
        String address;
        String latitude;
        String longitude;
        /** interview times of day, "HH:mm" */
        List<String> times;
    }

    static final class Agent {
        String avatar;
        String name;
        String phone;
        String qq;
        String wechat;
    }

    static final class Rules {
        int minWithdraw;
        String defaultDailyWage;
        /** ISO day of week (1 Monday … 7 Sunday) on which last week's wage is paid */
        int payWeekday;
        String inviteReward;
        int agentChangeDays;
        int interviewDays;
        int hourlyWageDays;
        String avatar;
    }

    /** The past work a newly registered user starts with. */
    static final class NewUser {
        String jobSerial;
        int daysAgo;
        int workDays;
        String onWork;
        String offWork;
    }

    static Seed load(Gson gson) {
        InputStream in = Seed.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException(RESOURCE + " is not on the class path");
        }
        Seed seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
        seed.check();
        return seed;
    }

    Job jobById(String id) {
        for (Job job : jobs) {
            if (job.detail.getId().equals(id)) {
                return job;
            }
        }
        return null;
    }

    Job jobBySerial(String serial) {
        for (Job job : jobs) {
            if (job.serialNumber.equals(serial)) {
                return job;
            }
        }
        return null;
    }

    CityInfo city(int id) {
        for (CityInfo city : cities) {
            if (city.getId() == id) {
                return city;
            }
        }
        return null;
    }

    private void check() {
        complete(this, "seed");
        for (CityInfo city : cities) {
            complete(city, "city");
        }
        for (Job job : jobs) {
            complete(job, "job " + job.serialNumber);
            complete(job.detail, "job " + job.serialNumber, "subsidy");
            for (Object tag : job.detail.getTags()) {
                complete(tag, "tag of job " + job.serialNumber);
            }
            for (Object type : job.detail.getProductType()) {
                complete(type, "product type of job " + job.serialNumber);
            }
            for (Place place : job.places) {
                complete(place, "place of job " + job.serialNumber);
            }
            if (city(job.cityId) == null) {
                throw new IllegalStateException("job " + job.serialNumber + ": no city " + job.cityId);
            }
        }
        for (BankInfo bank : banks) {
            complete(bank, "bank");
        }
        for (Agent agent : agents) {
            complete(agent, "agent");
        }
        if (agents.isEmpty()) {
            throw new IllegalStateException("seed: no agent");
        }
        for (BannerInfo banner : banners) {
            complete(banner, "banner");
        }
        complete(platformConfig, "platformConfig");
        complete(ad, "ad");
        complete(jobConfig, "jobConfig");
        complete(floatingMenu, "floatingMenu");
        for (Object item : floatingMenu.getActivityIndex()) {
            complete(item, "floating menu item");
        }
        complete(version, "version");
        complete(appShare, "appShare");
        complete(rules, "rules");
        complete(newUser, "newUser");
        if (jobBySerial(newUser.jobSerial) == null) {
            throw new IllegalStateException("newUser: no job " + newUser.jobSerial);
        }
    }

    /**
     * Throws when a non-static field of bean, other than those named nullable, is null.
     */
    static void complete(Object bean, String what, String... nullable) {
        if (bean == null) {
            throw new IllegalStateException(what + " is missing");
        }
        List<String> allowed = Arrays.asList(nullable);
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || allowed.contains(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null) {
                    throw new IllegalStateException(what + ": field " + field.getName() + " is missing");
                }
                if (value instanceof Collection) {
                    for (Object element : (Collection<?>) value) {
                        if (element == null) {
                            throw new IllegalStateException(what + ": null element in " + field.getName());
                        }
                    }
                }
            }
        }
    }
}
