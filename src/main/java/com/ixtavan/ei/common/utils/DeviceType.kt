/*
 * Pairs each listed phone brand with a numeric type code and a guide URL. UNKNOWN uses -1 and an
 * empty URL.
 */
package com.ixtavan.ei.common.utils

enum class DeviceType(val type: Int, val guideUrl: String) {
    HUAWEI(1, "https://guide.example/docs/huawei/"),
    XIAOMI(2, "https://guide.example/docs/xiaomi/"),
    OPPO(3, "https://guide.example/docs/oppo/"),
    VIVO(4, "https://guide.example/docs/vivo/"),
    MEIZU(5, "https://guide.example/docs/meizu/"),
    UNKNOWN(-1, "");
}
