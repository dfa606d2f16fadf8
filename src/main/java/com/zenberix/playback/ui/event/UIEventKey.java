/*
 * Integer codes for the UI events that components and the player page send to one another, grouped
 * by number range: the -80000 range for playback and page requests and callbacks, the -90000 range
 * for tracking dots and the TA-only chat setting, the -50000 range for permission, eye care,
 * network tip and PK view, the -60000 range for settings actions, and the -70000 range for
 * gestures. Every value is negative and no two are equal, which matters because handlers such as
 * BasePPTComponent.onPlayerEvent match codes with ==.
 */
package com.zenberix.playback.ui.event;

/**
 * Holds only constants; a new code must not reuse any value already here, or handlers would
 * mistake one event for another.
 */
public class UIEventKey {
    public static final int CUSTOM_CODE_REQUEST_PLAY = -80001;      //播放动作
    public static final int CUSTOM_CODE_REQUEST_SEEK = -80002;      //seek播放
    public static final int CUSTOM_CODE_REQUEST_PAUSE = -80003;     //暂停播放
    /**
     * Has no comment of its own; its value follows the pause request in the playback group.
     */
    public static final int CUSTOM_CODE_REQUEST_REPLAY = -80004;
    public static final int CUSTOM_CODE_REQUEST_STOP = -80005;      //停止播放
    public static final int CUSTOM_CODE_REQUEST_SET_RATE = -80006;  //设置倍速播放
    public static final int CUSTOM_CODE_REQUEST_RATE = -80010;      //获取当前倍速状态
    public static final int CUSTOM_CODE_REQUEST_SWITCH_CHAT = -80011;      //切换聊天
    public static final int CUSTOM_CODE_REQUEST_EXIT = -80012;      //退出直播间
    public static final int CUSTOM_CODE_REQUEST_CATALOG = -80013;   //catalogModel
    public static final int CUSTOM_CODE_REQUEST_MENU = -80014;      //播放菜单
    public static final int CUSTOM_CODE_ACTIVITY_RENDER_OVER = -80015;     //播放器的render完成
    public static final int CUSTOM_CODE_CHAT_RECEIVER = -80016;     //联系老师
    public static final int CUSTOM_CODE_REQUEST_PLAY_NEXT = -80017;     //播放下一项
    public static final int CUSTOM_CODE_REQUEST_PLAY_SESSION = -80018;     //播放指定session
    public static final int CUSTOM_CODE_REQUEST_SHOW_CONTROLLER = -80019;     //显示或隐藏控制器
    public static final int CUSTOM_CODE_REQUEST_PLAY_SELECT = -80020;     //选择播放第几节
    public static final int CUSTOM_CODE_DISPATCH_PLAY_CURRENT = -80021;     //播放当前
    public static final int CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT = -80022;     //截屏
    public static final int CUSTOM_CODE_REQUEST_PLAY_PRE = -80023;     //播放上一项
    public static final int CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT = -80024;     // 没有下一项回调
    public static final int CUSTOM_CODE_DISPATCH_PLAY_NO_PRE = -80025;     // 没有前一项回调
    public static final int CUSTOM_CODE_DISPATCH_PLAY_CENTER = -80026;     // 显示主按钮
    /**
     * BasePPTComponent reads the "string_data" string from this event's bundle and shows the PPT
     * only when it equals "1".
     */
    public static final int CUSTOM_CODE_DISPATCH_ENTITY_TYPE = -80027;     // 录播类型回调
    public static final int CUSTOM_CODE_DISPATCH_REPORT_LOG = -80028;     // 上报log
    public static final int CUSTOM_CODE_DISPATCH_SHOW_LOG = -80029;     // 显示log
    public static final int CUSTOM_CODE_REQUEST_LOCK_SCREEN = -80031;     // 锁屏
    /**
     * BasePPTComponent sends this when its PPT container is tapped.
     */
    public static final int CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW = -80032;     //ppt切换为视频大小
    public static final int CUSTOM_CODE_REQUEST_SWITCH_VIDEO_TO_BIG_VIEW = -80033;     //视频切换为大窗口
    /**
     * BasePPTComponent sends this on each media change that reports the teacher's camera off.
     */
    public static final int CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW = -80034;     //ppt切换为大窗口
    /**
     * Its value comes after the release code below, so order in this list does not follow numeric
     * order.
     */
    public static final int CUSTOM_CODE_ADD_NEW_COMPONENT = -80038;     //向直播页面动态添加组件
    public static final int CUSTOM_CODE_RELEASE_COMPONENT = -80037;     //从直播页面释放组件
    public static final int CUSTOM_CODE_REQUEST_ONLY_SEE_TA_CHAT = -80039;     //只看TA聊天
    public static final int CUSTOM_CODE_REQUEST_SEND_DOT_LIST = -80040;     //向上层传递打点信息
    public static final int CUSTOM_CODE_REQUEST_SHOW_PICTURE = -80041;      //展示图片
    public static final int CUSTOM_CODE_REQUEST_HIDE_PICTURE = -80042;      //隐藏图片
    public static final int CUSTOM_CODE_DATA_RELOAD_OVER = -80043;          //教室播放器数据加载完成
    public static final int CUSTOM_CODE_REQUEST_MORE = -80044;              //点击回放页面的更多
    public static final int CUSTOM_CODE_REQUEST_PLAY_GT_SELECT = -80045;   //选择播放第几个GTSession

    /**
     * Belongs to the -90000 group, apart from the -80000 playback requests.
     */
    public static final int CUSTOM_CODE_REQUEST_CUSTOM_DOT = -90016;        //埋点

    public static final int CUSTOM_CODE_REQUEST_MARK_DOT = -90017;        //打点

    /**
     * Sits at the base of the -90000 group, below the two dot codes above.
     */
    public static final int CUSTOM_CODE_SET_TAONLY = -90000;        //只看TA聊天配置

    /**
     * The -50000 codes are declared out of numeric order, with this one before -50001 to -50003.
     */
    public static final int CUSTOM_CODE_RESULT_PERMISSION = -50017; //权限申请结果

    public static final int CUSTOM_CODE_REQUEST_EYE_CARE_STATUS_CHANGE = -50001;    //眼保护模式状态变化

    public static final int CUSTOM_CODE_SHOW_NET_TIP = -50003;  //显示网络提示

    public static final int CUSTOM_CODE_ADD_PK_VIEW = -50002;   //添加PK视图

    /**
     * Settings codes start here; -60004 and -60010 are not used.
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_SHARE = -60001;         //分享直播间
    public static final int CUSTOM_CODE_REQUEST_SETTING_MARK_DOT_LIST = -60002; //打点列表
    public static final int CUSTOM_CODE_REQUEST_SETTING_FEED_BACK = -60003;     //反馈视图
    public static final int CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT = -60005;   //反馈输入
    public static final int CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT = -60006;    //反馈输入：保存输入后通知

    /**
     * Declared apart from the other settings codes but uses the same range.
     */
    public static final int CUSTOM_CODE_REQUEST_FIRST_FRAME = -60015;           //第一帧

    public static final int CUSTOM_CODE_REQUEST_CATALOG_CLICK = -60014;         //目录点击

    public static final int CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE = -60007;   //设置眼保护模式变化
    public static final int CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE = -60008;        //设置勿扰模式变化
    public static final int CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION = -60009;    //设置iframe操作
    public static final int CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION_STATUS = -60013;    //设置iframe操作状态
    public static final int CUSTOM_CODE_REQUEST_SETTING_PROJECTION_SCREEN = -60011;     //设置投屏
    /**
     * Has no comment of its own; it is the last code of the settings range.
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_COMMON = -60012;


    /************************************ 手势事件 *************************************/
    public static final int CUSTOM_CODE_REQUEST_GESTURE_DOWN = -70001;                  //手势按下
    /**
     * Gesture codes run from -70001 to -70008 with no gaps, one for each kind of touch on the
     * player.
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_SLIDE_PROGRESS = -70002;        //滑动进度条
    public static final int CUSTOM_CODE_REQUEST_GESTURE_CHANGE_BRIGHTNESS = -70003;     //改变亮度
    public static final int CUSTOM_CODE_REQUEST_GESTURE_CHANGE_VOLUME = -70004;         //改变音量
    public static final int CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK = -70005;          //单击控制器
    public static final int CUSTOM_CODE_REQUEST_GESTURE_DOUBLE_TAP = -70006;            //双击控制器
    public static final int CUSTOM_CODE_REQUEST_GESTURE_SCROLL_UP = -70007;             //向上滑动
    public static final int CUSTOM_CODE_REQUEST_GESTURE_LONG_PRESS = -70008;            //长按屏幕

}
