package com.baidu.coupon.phone;

import android.app.PendingIntent;

/**
 * 获取电话机的IMEI\IMSI号码
 *
 */
public interface IPhoneUtil {
    // 插槽1
    public static final int SLOT_1 = 0;
    
    // 插槽2
    public static final int SLOT_2 = 1;
    
    /**
     * 判断是否支持当前设置
     */
    public boolean isCompatable();
    
    /**
     * 获取设备的IMSI号码
     * 
     * @return 返回sim卡的IMSI号码
     */
    public String getIMSI(int slot);
    
    /**
     * 获取设备的IMEI号码
     * 
     * @return 返回手机设备的IMEI号码
     */
    public String getIMEI(int slot);
    
    /**
     * 获取运营商
     */
    public String getOperatior(int slot);
    
    /**
     * 获取电话号码
     */
    public String getPhoneNumber(int slot);
    
    /**
     * 是否支持某个SLOT槽位
     */
    public boolean isSlotEnabled(int slot);
    
    /**
     * 发送短信
     */
    public boolean sendMessage(String addr, String serverAddr, String msgText, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int slot);
}
