package com.zenvenor.sethmouth.util;

/**
 * Holds the current network type in a mutable, process-wide static, starting at 6 (TYPE_OTHER_NET)
 * until reassigned.
 */
public class NetUtils {

    // 当前网络状态 0:无网络 1:中国移动2G或TD 2:中国联通 3:中国电信4：中国移动3G(wap) 5:中国电信(wap)
    // 6:连接其他网络（无网络提示）
    public static int CURRECT_NET_WORK_TYPE = 6;
    public static final int TYPE_NET_WORK_DISABLED = 0; // 无网络
    public static final int TYPE_MNO_CM = 1; // 中国移动2G或TD
    public static final int TYPE_MNO_CU = 2; // 中国联通
    public static final int TYPE_MNO_CT = 3; // 中国电信
    public static final int TYPE_CM_CU_WAP = 4; // 中国移动3G(wap)
    public static final int TYPE_CT_WAP = 5; // 中国电信(wap)
    public static final int TYPE_OTHER_NET = 6; // 连接其他网络（无网络提示）
}
