/*
 * Holds the profile of the logged-in user as public fields, including VIP flags, expiry strings,
 * study counters and owned content. A single process-wide current instance is kept in a static
 * field. setCurrent derives a clock offset from the server timestamp and saves the user as JSON in
 * encrypted preferences. init restores the user from that JSON at startup, and logout blanks it.
 * The static isVip and isSVip checks and the getServiceTime method all read that current instance.
 */
package com.lorvevia.ergedd.data;

import android.text.TextUtils;

import com.lorvevia.ergedd.util.EncryptedPrefsHolder;
import com.lorvevia.ergedd.util.GsonHelper;

import java.util.List;

public class User {

    public String id;

    /**
     * Returns null until setCurrent or init has stored a user, and again after logout.
     */
    public static User getCurrent() {
        return current;
    }

    /** 登录 Tokens */

    public String jwt_token;

    /** 生日 */

    public String birthday;

    /** 宝宝卡包数量 */
    public int card_count;

    /** 会员过期时间 */
    public String vip_expire_date;

    /** 昵称 */
    public String nick_name;
    /** 是否绑定手机 */
    public boolean mobile_bind;
    /** 年龄 */
    public int age;

    /** 头像 */
    public String avatar;

    /** 是否是会员 */
    public boolean is_vip;

    public int video_play_count;
    public int sentence_count;
    public int word_count;

    public String plan_code;

    /** 是否绑定微信 */
    public boolean wechat_bind;
    public String level;
    public String mask_mobile;
    public String study_hours_text;
    public String today_study_hours_text;

    public boolean show_free_vip_dialog;
    public String free_vip_expire_at;
    public boolean is_free_vip;

    /**
     * 会员过期时间
     */
    public String vip_expire_at;

    // AI vip 过期时间
    public String ai_vip_expire_at;
    public boolean is_ai_vip;

    public boolean is_cheap_vip;
    public String cheap_vip_expire_at;

    public List<OwnAlbumBean> own_albums;
    public List<Integer> own_small_lesson;

    public int study_day_text;

    public String qr_code_url;

    /**
     * The server timestamp in milliseconds. A value of 0 or less is treated as absent.
     */
    public long ts_ms;
    /**
     * Recomputed on every setCurrent call as ts_ms minus the local clock. Any value read back from
     * storage is therefore overwritten during init.
     */
    public long tsOffset;

    /** 服务器时间 = 本地时间 + 当前用户的时间偏移 */
    public long getServiceTime() {
        return current.tsOffset + System.currentTimeMillis();
    }

    /**
     * Because this field is public, assigning it directly skips the offset calculation and the
     * persistence step done in setCurrent.
     */
    public static User current;

    /**
     * 设置当前用户信息，并存入本地SharePreference
     *
     * @param user 用户信息
     */
    public static void setCurrent(User user) {
        // The user is assigned before the null check, so setCurrent(null) clears the in-memory
        // user but leaves the stored JSON in place, unlike logout.
        current = user;
        if (null != user) {
            // Without a positive server timestamp the offset is 0, and getServiceTime falls back
            // to the local clock.
            if (user.ts_ms > 0) {
                user.tsOffset = user.ts_ms - System.currentTimeMillis();
            } else {
                user.tsOffset = 0;
            }
            // Serialises the whole object, including the freshly computed offset, under the
            // USER_INFO_NEW key. apply() commits the edit without waiting for the write to finish.
            EncryptedPrefsHolder.getPreferences().edit().putString("USER_INFO_NEW", GsonHelper.toJson2(user)).apply();
        }
    }

    /**
     * 初始化当前用户信息
     */
    public static void init() {
        try {
            // An empty string means no user was ever stored, or logout blanked the entry; in that
            // case current is left unchanged.
            String values = EncryptedPrefsHolder.getPreferences().getString("USER_INFO_NEW", "");
            if (!TextUtils.isEmpty(values)) {
                // Goes through setCurrent so the offset and persistence steps run again. If the
                // parse yields null, current is cleared.
                setCurrent(GsonHelper.fromJson2(values, User.class));
            }
        } catch (Exception e){
            // Any read or parse failure is printed and swallowed, leaving current as it was.
            e.printStackTrace();
        }
    }


    /**
     * @return 是否是有效VIP用户，包括正式VIP和低价VIP
     */
    public static boolean isVip() {
        // True for either a full or a cheap VIP; false when there is no current user.
        return current != null && (current.is_vip || current.is_cheap_vip);
    }

    /**
     * @return 是否是有效VIP用户，正式VIP
     */
    public static boolean isSVip() {
        // Only the full VIP flag counts, so a user with only is_cheap_vip set passes isVip but
        // fails this check.
        return current == null ? false : current.is_vip;
    }

    /**
     * 清空当前用户数据和SharePreference中的登录数据
     */
    public static void logout() {
        // Writes an empty string instead of removing the key; init treats an empty string as no
        // stored user.
        current = null;
        EncryptedPrefsHolder.getPreferences().edit().putString("USER_INFO_NEW", "").apply();
    }

    @Override
    public String toString() {
        // Lists every instance field in a fixed order that differs from the declaration order.
        // String values are wrapped in quotes, and the lists use their own toString output.
        return "User{" +
                "jwt_token='" + jwt_token + '\'' +
                ", id='" + id + '\'' +
                ", card_count=" + card_count +
                ", word_count=" + word_count +
                ", sentence_count=" + sentence_count +
                ", video_play_count=" + video_play_count +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", is_vip=" + is_vip +
                ", vip_expire_date='" + vip_expire_date + '\'' +
                ", plan_code='" + plan_code + '\'' +
                ", age=" + age +
                ", level='" + level + '\'' +
                ", wechat_bind=" + wechat_bind +
                ", mobile_bind=" + mobile_bind +
                ", mask_mobile='" + mask_mobile + '\'' +
                ", study_hours_text='" + study_hours_text + '\'' +
                ", today_study_hours_text='" + today_study_hours_text + '\'' +
                ", show_free_vip_dialog=" + show_free_vip_dialog +
                ", free_vip_expire_at='" + free_vip_expire_at + '\'' +
                ", is_free_vip=" + is_free_vip +
                ", vip_expire_at='" + vip_expire_at + '\'' +
                ", ai_vip_expire_at='" + ai_vip_expire_at + '\'' +
                ", is_ai_vip=" + is_ai_vip +
                ", is_cheap_vip=" + is_cheap_vip +
                ", cheap_vip_expire_at='" + cheap_vip_expire_at + '\'' +
                ", ts_ms=" + ts_ms +
                ", tsOffset=" + tsOffset +
                ", own_albums=" + own_albums +
                ", own_small_lesson=" + own_small_lesson +
                ", study_day_text='" + study_day_text + '\'' +
                ", qr_code_url='" + qr_code_url + '\'' +
                '}';
    }
}
