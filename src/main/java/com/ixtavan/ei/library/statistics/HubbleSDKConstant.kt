/*
 * Holds string constants for statistics events, grouped into nested objects by screen or purpose:
 * bottom tabs, each tab's actions, a property key, app lifecycle and file events, and calls.
 * Callers reach a value through its group, for example HubbleSDKConstant.Event.ei_app_login.
 */
package com.ixtavan.ei.library.statistics

/**
 * The outer class declares no members of its own; every value sits in a nested object.
 */
class HubbleSDKConstant {
    /**
     * One click key per bottom tab: message, address book, workbench and mine.
     */
    object All{
        const val ei_click_tabmessage = "6623737453897728"
        const val ei_click_tabaddressbook  = "6623747226298368"
        const val ei_click_tabworkbench  = "6623750502246400"
        const val ei_click_tabmine  = "6623757384574976"
    }

    //会话界面
    object  MessageTab{
        //扫一扫
        const val ei_click_message_scan = "6612604477794304"
        //查找好友
        const val ei_click_message_search = "6612607095564288"
        //创建群组
        const val ei_click_message_creategroup = "6612605749520384"
        //通讯录通知
        const val ei_click_message_approval= "6612468988995584"
    }
     //通讯录界面
    object  ContactTab{
        //查找好友
        const val ei_click_addressbook_search = "6612618276136960"
        //我的组织
        const val ei_click_addressbook_organization= "6612611403507712"
        //我的圈组
        const val ei_click_addressbook_mygroup= "6612612558514176"
         //服务号
        const val ei_click_addressbook_service= "6612615294773248"
    }
    //工作台
    object  WorkBenchTab{
        //查找应用
        const val ei_click_workbench_search = "6612680446011392"
        //开通其他应用
        const val ei_click_workbench_app= "6612673592584192"
    }
    //我的
    object  MeTab{
        //我的二维码
        const val ei_click_mine_qr = "6612684578252800"
        //我的资料
        const val ei_click_mine_information= "6612713661163520"
        //我的签名
        const val ei_click_mine_signature= "6612712540366848"
        //我的余额
        const val ei_click_mine_balance= "6612720711264256"
        //帮助
        const val ei_click_mine_help= "6612714832226304"
        //检查更新
        const val ei_click_mine_update= "6612717662398464"
        //设置
        const val ei_click_mine_option= "6612719548983296"
    }

    /**
     * Unlike the other groups, this holds a property name rather than an event key, and its value
     * is a readable word string instead of digits.
     */
    object Property{
        //来源
        const val SOURCE = "lingxi_source"
    }

    //应用事件
    object Event{
        //用户登录详情
        const val ei_app_login = "6612729006221312"
        //用户退出详情
        const val ei_app_logout = "6612731405559808"
        //用户App启动详情
        const val ei_app_start= "6612727326926848"
        //用户App终止详情
        const val ei_app_terminal= "6612736385050624"
        //用户App切入后台更新信息
        const val ei_app_background= "6612733440256000"
        //用户App切入前台更新信息
        const val ei_app_active= "6612735040186368"
        //点击文件下载事件
        const val ei_click_file_download= "7530680204158976"
        //点击文件上传事件
        const val ei_click_file_upload= "7528810942457856"

    }

    /**
     * Mixes two kinds of values: the FROM_ constants are readable labels, while AUDIO_CALL and
     * VIDEO_CALL are digit strings like the event keys in the other groups.
     */
    object AvCall{

        const val FROM_IM_SINGLE = "im_single"
        const val FROM_IM_GROUP = "im_group"
        const val FROM_CARD = "card"
        const val AUDIO_CALL = "7728915767191552"
        const val VIDEO_CALL = "7728920885880832"

    }
}
