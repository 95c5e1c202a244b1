/*
 * Folds active rows into one bean per session id, keeping sessions in the order they first appear
 * through a LinkedHashMap.
 */
package com.jalnoren.aiolos.report.merge;

import com.jalnoren.aiolos.pojo.UserActiveBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per session: seconds summed, the session total and the newest date kept.
 */
public class UserActiveMerger {

    public static Map<String, UserActiveBean> merge(List<UserActiveBean> list) {
        Map<String, UserActiveBean> map = new LinkedHashMap<>();
        for (UserActiveBean bean : list) {
            UserActiveBean merged = map.get(bean.getSessionID());
            if (merged == null) {
                merged = new UserActiveBean();
                merged.setSessionID(bean.getSessionID());
                // The first row of a session sets isUpdate; later rows don't change it.
                merged.setIsUpdate(bean.getIsUpdate());
                map.put(bean.getSessionID(), merged);
            }
            merged.setSeconds(merged.getSeconds() + bean.getSeconds());
            // Example: rows (20 s, total 20) and (45 s, total 65) merge to 65 s with total 65,
            // dated by the later row.
            merged.setTotalSeconds(Math.max(merged.getTotalSeconds(), bean.getTotalSeconds()));
            merged.setCreateDate(Math.max(merged.getCreateDate(), bean.getCreateDate()));
        }
        return map;
    }
}
