/*
 * Holds one ping reply (url, ip, byte count, round-trip time, TTL text) and offers three static
 * formatters that turn a list of replies into text. Before reading the list, each formatter can
 * pad it with empty beans up to four entries, and this changes the caller's list.
 * formatFromPingBean prints one localized line per reply. formatPingBeanResult prints a localized
 * sent/received/lost summary with times. formatQRCode returns the same statistics as
 * comma-separated numbers. The localized templates come from StrUtils.getLanguage and are filled
 * by replacing {{...}} placeholders.
 */
package com.welritec.mojie.model.dao;

import android.text.TextUtils;

import com.welritec.mojie.utils.StrUtils;

import java.util.List;

public class PingBean {
    /**
     * Fields start as empty strings and 0, so a freshly created PingBean serves as the placeholder
     * for a reply that never arrived.
     */
    public String url = "";
    public String ip = "";
    public String bt = "";
    public int time = 0;
    public String ttl = "";

    /**
     * Builds one reply_result line per entry, filling {{ip}}, {{bytes}}, {{time}} and
     * {{ttlDetail}}, and joins the lines with newlines and no trailing newline. Padding happens
     * only when addData is true. Padded entries print with blank ip, bytes and TTL and a time of
     * 0. Null entries are skipped.
     */
    public static String formatFromPingBean(List<PingBean> list, boolean addData) {
        // Captured before padding because list.size() grows inside the loop; for a list of size 1
        // this adds exactly 3 beans, giving 4.
        int previousSize = list.size();
        // Pad the list to four entries; the empty entries stand for lost replies
        if (list.size() < 4 && addData) {
            for (int i = 0; i < 4 - previousSize; i++) {
                PingBean pingBean = new PingBean();
                list.add(pingBean);
            }
        }
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            PingBean bean = list.get(i);
            if (null == bean)
                continue;
            String ip = bean.getIp();
            String bt = bean.getBt();
            int time = bean.getTime();
            String ttl = bean.getTtl();
            // The first line gets no leading newline; every later line is prefixed with one.
            if (TextUtils.isEmpty(result))
                result = StrUtils.getLanguage("reply_result").replace("{{ip}}", ip).replace("{{bytes}}", bt)
                        .replace("{{time}}", time + "").replace("{{ttlDetail}}", ttl);
            else
                result += "\n" + StrUtils.getLanguage("reply_result").replace("{{ip}}", ip).replace("{{bytes}}", bt)
                        .replace("{{time}}", time + "").replace("{{ttlDetail}}", ttl);
        }
        return result;
    }

    /**
     * Summarizes the run from the receive_0 or receive_success template. It always pads the
     * caller's list to at least four entries first, so fewer than four replies show up as lost.
     */
    public static String formatPingBeanResult(List<PingBean> list) {
        int previousSize = list.size();
        // Pad the list to four entries; the empty entries stand for lost replies
        if (list.size() < 4) {
            for (int i = 0; i < 4 - previousSize; i++) {
                PingBean pingBean = new PingBean();
                list.add(pingBean);
            }
        }
        int everSendCount = list.size();
        int receiveCount = 0;
        // -1 marks that no minimum has been found yet; only entries with a TTL can set it, so the
        // 0 time of a lost entry never becomes the minimum.
        int minTime = -1;
        int maxTime = 0;
        int avaTime = 0;
        for (int i = 0; i < list.size(); i++) {
            PingBean bean = list.get(i);
            String ttl = bean.getTtl();
            // A reply counts as received when it carries a TTL
            if (!TextUtils.isEmpty(ttl))
                receiveCount = receiveCount + 1;
            int time = bean.getTime();
            if (!TextUtils.isEmpty(ttl) && ((minTime == -1) || (time < minTime)))
                minTime = time;
            // Max and sum take in every entry, but padded entries add 0 and cannot raise the max.
            // Example: replies of 10 and 20 ms with TTL plus two padded entries give received 2,
            // min 10, max 20, average 30/2 = 15, lost 2, and 2*100/4 = 50 percent.
            if (time > maxTime)
                maxTime = time;
            avaTime = avaTime + time;
        }

        // With no replies the success template is skipped, which also avoids dividing by
        // receiveCount; the loss is reported as everything sent and 100 percent.
        if (receiveCount == 0) {
            // Replacing the two-character sequence backslash-n turns it into a real line break in
            // the template text.
            return StrUtils.getLanguage("receive_0").replace("{{sendCount}}", everSendCount + "")
                    .replace("\\n", "\n").replace("{{receiveCount}}", "0")
                    .replace("{{loseCount}}", everSendCount + "")
                    .replace("{{losePercent}}", 100 + "");
        } else {
            // Percent and average use integer division and truncate; for example, 1 lost of 6
            // gives 16, not 17.
            return StrUtils.getLanguage("receive_success").replace("{{sendCount}}", everSendCount + "")
                    .replace("\\n", "\n").replace("{{receiveCount}}", receiveCount + "")
                    .replace("{{loseCount}}", (everSendCount - receiveCount) + "")
                    .replace("{{losePercent}}", (((everSendCount - receiveCount) * 100 / everSendCount) + ""))
                    .replace("{{minTime}}", "" + minTime).replace("{{maxTime}}", "" + maxTime)
                    .replace("{{averageTime}}", "" + (avaTime / receiveCount));
        }
    }

    /**
     * Returns "sent,received,min,max,average", or "sent,0" when nothing came back. Unlike
     * formatPingBeanResult, the minimum skips zero times instead of skipping entries without a
     * TTL, so if every received time is 0 the minimum stays -1. The example above yields
     * 4,2,10,20,15.
     */
    public static String formatQRCode(List<PingBean> list) {
        int previousSize = list.size();
        // Pad the list to four entries; the empty entries stand for lost replies
        if (list.size() < 4) {
            for (int i = 0; i < 4 - previousSize; i++) {
                PingBean pingBean = new PingBean();
                list.add(pingBean);
            }
        }
        int sendCount = list.size();
        int receiveCount = 0;
        int minTime = -1;
        int maxTime = 0;
        int avaTime = 0;
        for (int i = 0; i < list.size(); i++) {
            PingBean bean = list.get(i);
            String ttl = bean.getTtl();
            // A reply counts as received when it carries a TTL
            if (!TextUtils.isEmpty(ttl))
                receiveCount = receiveCount + 1;
            int time = bean.getTime();
            if (((minTime == -1) || (time < minTime)) && (time != 0))
                minTime = time;
            if (time > maxTime)
                maxTime = time;
            avaTime = avaTime + time;
        }

        // Comma-separated: sent, received[, min, max, average]
        if (receiveCount == 0) {
            return sendCount + "," + 0;
        } else {
            return sendCount + "," + receiveCount + "," + minTime + "," + maxTime + "," + (avaTime / receiveCount);
        }
    }

    public String getBt() {
        return bt;
    }

    public String getIp() {
        return ip;
    }

    public int getTime() {
        return time;
    }

    public String getTtl() {
        return ttl;
    }

    public String getUrl() {
        return url;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
