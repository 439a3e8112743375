/*
 * Stand-in for the company's API server: what its H5 host, static assets host and the ID-card OCR
 * service answer. Static config as bare JSON, the H5 pages the app opens (the weekly-wage rules
 * and agreement pages call the app's JS bridge window.JSInterfaceInstance.goBack()), a generated
 * placeholder for any image, and the OCR reply. It cannot read a photo: the card held to the camera
 * is given by the system properties "ocr.idcard.name" and "ocr.idcard.number" (gender and birthday
 * follow from the number, the other printed lines are the stand-in's own), and it answers that card's
 * side that the uploaded file's name names. With no card given it finds none: every field empty.
 */
package stub.apiserver;

import com.google.gson.Gson;
import com.lx.bluecollar.bean.common.CityInfo;
import com.lx.bluecollar.bean.common.IDCardInfo;
import com.lx.bluecollar.bean.position.JobDetailInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Pages {

    static final String PROPERTY_NAME = "ocr.idcard.name";
    static final String PROPERTY_NUMBER = "ocr.idcard.number";
    private static final String[] WEEKDAYS = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final Seed seed;
    private final Gson gson;
    private int ocrRequests;
    private final Map<String, byte[]> placeholders = new HashMap<>();

    Pages(Seed seed, Gson gson) {
        this.seed = seed;
        this.gson = gson;
    }

    static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- static config ----

    /** The config file of that name, or null. */
    Object config(String name) {
        switch (name) {
            case "cities.json":
                return new ArrayList<>(seed.cities);
            case "platform.json":
                return seed.platformConfig;
            case "ad.json":
                return seed.ad;
            case "banners.json":
                return seed.banners;
            case "job.json":
                return seed.jobConfig;
            case "floating-menu.json":
                return seed.floatingMenu;
            case "version.json":
                return seed.version;
            case "banks.json":
                return seed.banks;
            default:
                return null;
        }
    }

    // ---- H5 pages ----

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:0;padding:16px;color:#333;line-height:1.6}"
                + "h1{font-size:20px}h2{font-size:16px;margin-top:20px}"
                + "button{display:block;width:100%;margin-top:24px;padding:12px;border:0;border-radius:6px;"
                + "background:#3480fb;color:#fff;font-size:16px}"
                + "li{margin:6px 0}</style></head><body>" + body + "</body></html>";
    }

    private static String backButton() {
        return "<button id=\"back\" onclick=\"if(window.JSInterfaceInstance){window.JSInterfaceInstance.goBack();}"
                + "else{history.back();}\">返回</button>";
    }

    /** The page at that path under the H5 host, or null. */
    String page(String path, Call call) {
        switch (path) {
            case "weekly-wage/agreement.html":
                return html("周薪服务协议", "<h1>周薪服务协议</h1>"
                        + "<p>甲方（平台）为乙方（求职者）提供周薪代发服务。乙方在合作企业在职期间，每日通过APP打卡记录上下班时间。</p>"
                        + "<h2>一、工资计算</h2><p>按打卡记录的实际工时计算，每周一至周日为一个结算周期。</p>"
                        + "<h2>二、发放时间</h2><p>上一结算周期的工资于次周" + WEEKDAYS[seed.rules.payWeekday]
                        + "发放至乙方的平台余额，余额满" + seed.rules.minWithdraw + "元可提现至本人银行卡。</p>"
                        + "<h2>三、补卡</h2><p>漏打或错打的卡可在当天重新打卡，补打的记录会标注为补卡，由企业核实。</p>"
                        + "<h2>四、其他</h2><p>如有疑问请联系客服 " + escape(seed.platformConfig.getPhone()) + "。</p>"
                        + backButton());
            case "weekly-wage/rules.html":
                return html("周薪规则", "<h1>周薪规则说明</h1><ol>"
                        + "<li>每天上班、下班各打卡一次，打卡时请开启定位。</li>"
                        + "<li>先打上班卡，再打下班卡；重复打卡将覆盖当天的记录并标记为补卡。</li>"
                        + "<li>每周一至周日为一个结算周期，次周" + WEEKDAYS[seed.rules.payWeekday] + "发放上周工资。</li>"
                        + "<li>日薪按所在职位的月薪折算，按实际工时计算。</li>"
                        + "<li>余额满" + seed.rules.minWithdraw + "元即可提现，提现1个工作日内到账。</li></ol>"
                        + backButton());
            case "about.html":
                return html("关于我们", "<h1>关于我们</h1><p>蓝领招聘专注为蓝领求职者提供真实可靠的工作机会，"
                        + "专属小职姐全程服务，入职有奖励，工资按周发。</p><p>客服电话：" + escape(seed.platformConfig.getPhone())
                        + "</p><p>当前版本：" + escape(seed.version.getVersionCode()) + "</p>");
            case "tasks.html":
                return html("任务中心", "<h1>任务中心</h1><ul>"
                        + "<li>完成实名认证，提现更安全</li><li>绑定银行卡，奖励和周薪及时到账</li>"
                        + "<li>预约一次面试，小职姐全程陪同</li><li>邀请好友注册，好友入职再得" + escape(seed.rules.inviteReward)
                        + "元</li></ul>");
            case "share/job.html":
                return jobSharePage(call.query.get("id"));
            case "share/app.html":
                return html(seed.appShare.getTitle(), "<h1>" + escape(seed.appShare.getTitle()) + "</h1><p>"
                        + escape(seed.appShare.getContent()) + "</p>");
            default:
                return null;
        }
    }

    private String jobSharePage(String id) {
        Seed.Job job = id == null ? null : seed.jobById(id);
        if (job == null) {
            return html("职位不存在", "<h1>职位不存在</h1>");
        }
        JobDetailInfo detail = job.detail;
        CityInfo city = seed.city(job.cityId);
        return html(detail.getPositionName(), "<h1>" + escape(detail.getPositionName()) + "</h1><p>"
                + escape(detail.getCompanyName()) + " · " + escape(city.getName()) + "</p><p>"
                + detail.getMinSalary() + "-" + detail.getMaxSalary() + "元/月</p><p>" + escape(detail.getContent()) + "</p>");
    }

    // ---- placeholder images ----

    /**
     * A white disc on a background whose colour follows the path, so each image looks its own;
     * made once per path.
     */
    byte[] placeholderPng(String path) {
        return placeholders.computeIfAbsent(path, key -> {
            int hash = key.hashCode();
            BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(140 + (hash & 0x5f), 140 + ((hash >> 8) & 0x5f), 140 + ((hash >> 16) & 0x5f)));
            graphics.fillRect(0, 0, 120, 120);
            graphics.setColor(Color.WHITE);
            graphics.fillOval(20, 20, 80, 80);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return png.toByteArray();
        });
    }

    // ---- ID-card OCR ----

    ApiServer.Reply ocr(Call call) {
        if (!"POST".equals(call.method)) {
            throw ApiError.http(405, "不支持的请求方式");
        }
        Map<String, String> fields = new HashMap<>();
        String fileName = multipart(call, fields);
        for (String name : new String[]{"api_key", "api_secret"}) {
            if (fields.get(name) == null || fields.get(name).isEmpty()) {
                throw ApiError.http(400, "MISSING_ARGUMENTS: " + name);
            }
        }
        if (fileName == null) {
            throw ApiError.http(400, "MISSING_ARGUMENTS: image");
        }
        String lower = fileName.toLowerCase(Locale.ROOT);
        boolean back = lower.contains("back") || lower.contains("negative") || lower.contains("reverse");
        String name = System.getProperty(PROPERTY_NAME, "");
        String number = System.getProperty(PROPERTY_NUMBER, "");
        String requestId = "ocr-" + System.currentTimeMillis() + "-" + (++ocrRequests);
        IDCardInfo answer;
        if (name.isEmpty() || number.isEmpty()) {
            answer = new IDCardInfo("", "", "", "", "", "", "", "", "", requestId);
        } else if (back) {
            answer = new IDCardInfo("", "", "", "", "", "", "back", "上海市公安局黄浦分局", "2015.06.01-2035.06.01", requestId);
        } else {
            boolean dated = number.matches("\\d{17}[\\dXx]");
            String gender = dated ? ((number.charAt(16) - '0') % 2 == 1 ? "男" : "女") : "";
            String birthday = dated ? number.substring(6, 10) + "-" + number.substring(10, 12) + "-" + number.substring(12, 14) : "";
            answer = new IDCardInfo(name, gender, number, birthday, "汉", "上海市黄浦区南京东路100号", "front", "", "", requestId);
        }
        return ApiServer.text(200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    /** Reads the text fields of a multipart body into fields; returns the file part's name, or null. */
    private static String multipart(Call call, Map<String, String> fields) {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw ApiError.http(400, "需要 multipart/form-data 请求");
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String fileName = null;
        for (String part : call.body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (file != null) {
                fileName = file;
            } else if (name != null) {
                fields.put(name, value.trim());
            }
        }
        return fileName;
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }
}
