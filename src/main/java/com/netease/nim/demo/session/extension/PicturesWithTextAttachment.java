/*
 * Builds and parses a chat attachment that holds an optional text entry followed by any number of
 * images, stored under the key entryList as a JSON array of typed entries. When composing, the
 * constructor turns the input text and picked images into beans. sendImagesToServer then queues
 * one upload task per image, and each successful task writes the returned URL into its bean.
 * packData writes the text entry first and the images after it, and parseData rebuilds the beans
 * from a received entryList. Each image's index links its bean to the local file path stored in
 * the message extension, and each status change on a bean is pushed to one weakly held observer.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.task.queue.Task;
import com.ixtavan.ei.library.task.queue.TaskQueue;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.FileUtil;
import com.ixtavan.ei.library.utils.NetworkUtil;
import com.ixtavan.ei.library.utils.StringUtil;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PicturesWithTextAttachment extends CustomAttachment {
    /**
     * Values of the type field in each entryList entry. parseData skips entries with any other
     * type.
     */
    public static final int BJ_MESSAGE_TYPE_TEXT = 0;
    public static final int BJ_MESSAGE_TYPE_IMAGE = 1;
    private static String TAG = "PicturesWithTextAttachment";
    /**
     * Image beans in entry order, with indexes 0, 1, 2… counted by createTask and
     * checkMessageBeanCanResend to find each local file. parseData appends to this list rather
     * than replacing it.
     */
    private ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> picturesMessageBeans = new ArrayList<>();
    /**
     * Null when no text was given. parseData keeps only the last text entry it meets.
     */
    private PicturesWithTextMessageBean.TextMessageBean inputTextMessageBean;
    /**
     * Null until parseData runs, which replaces it with a new empty list.
     */
    private ArrayList<String> tips;
    private String title;
    /**
     * Transient so the observer is not serialised, and weak so this attachment does not keep it
     * alive. notifyDataChanged does nothing once the observer has been collected.
     */
    private transient WeakReference<DataChangedObserver> observer;

    public PicturesWithTextAttachment() {
        super(11);
    }

    /**
     * Compose-side constructor. A null or empty input makes no text entry, but glImages must be
     * non-null because its size is read.
     */
    public PicturesWithTextAttachment(ArrayList<GLImage> glImages, String input) {
        super(11);
        formatGLImagesToBean(input, glImages);
    }

    private void addTip(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        int type =picturesMessageBean.getType();
    }

    private void setTitle(PicturesWithTextMessageBean.PicturesMessageBean startMessageBean) {
    }

    /**
     * 文字消息: [{"type": 0,"body": "你好"}
     * 图片消息： [{"type": 1,
     *              "body": {
     *                  "width": 500,
     *                  "height": 500,
     *              	"fileUrl": "https://nos.example/xxxx?xxxxxxxxx",
     *                  "fileSize": 1234,
     *                  "fileName": "在线座位预约.png",
     *                  "extension": "png"
     *               }
     *           }]
     *
     * @return 消息content-json
     */
    private JSONArray getContentJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // Text goes first and empty text is left out. For example, text plus two images gives
        // [text, image0, image1], and an empty string with two images gives [image0, image1].
        if (inputTextMessageBean != null && !TextUtils.isEmpty(inputTextMessageBean.getBody())) {
            jsonArray.add(getContentTextJsonArray(inputTextMessageBean.getBody()));
        }
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : picturesMessageBeans) {
            jsonArray.add(getPicturesJsonObject(picturesMessageBean));
        }
        return jsonArray;
    }

    /**
     * Returns a single text entry object, {type: 0, body: text}, not an array.
     */
    private JSONObject getContentTextJsonArray(String text) {
        JSONObject textJson = new JSONObject();
        textJson.put("type", BJ_MESSAGE_TYPE_TEXT);
        textJson.put("body", text);
        return textJson;
    }

    /**
     * Writes every body field of the bean. fileUrl is null here until an upload has set it.
     */
    private JSONObject getPicturesJsonObject(PicturesWithTextMessageBean.PicturesMessageBean picturesMessage) {
        JSONObject json = new JSONObject();
        json.put("type", BJ_MESSAGE_TYPE_IMAGE);

        JSONObject body = new JSONObject();
        body.put("width", picturesMessage.body.getWidth());
        body.put("height", picturesMessage.body.getHeight());
        body.put("fileUrl", picturesMessage.body.getFileUrl());
        body.put("fileSize", picturesMessage.body.getFileSize());
        body.put("fileName", picturesMessage.body.getFileName());
        body.put("extension", picturesMessage.body.getExtension());
        json.put("body", body);
        return json;
    }

    /**
     * Builds an image entry from a picked image. It carries no fileUrl because nothing has been
     * uploaded yet, and the extension is taken from the local path.
     */
    private JSONObject getPicturesJsonObject(GLImage glImage) {
        JSONObject json = new JSONObject();
        json.put("type", BJ_MESSAGE_TYPE_IMAGE);

        JSONObject body = new JSONObject();
        body.put("width", glImage.getWidth());
        body.put("height", glImage.getHeight());
        body.put("fileSize", glImage.getSize());
        body.put("fileName", glImage.getName());
        body.put("extension", FileUtil.getExtensionName(glImage.getPath()));
        json.put("body", body);
        return json;
    }

    /**
     * Passes each entry through JSON into the bean classes, so composed beans have the same shape
     * as parsed ones. An image whose conversion gives null is skipped, but later images keep their
     * position as index. For example, with images a, b, c where b fails, the stored beans get
     * indexes 0 and 2.
     */
    private void formatGLImagesToBean(String input, ArrayList<GLImage> glImages) {
        if (!TextUtils.isEmpty(input)) {
            inputTextMessageBean = JSON.toJavaObject(getContentTextJsonArray(input), PicturesWithTextMessageBean.TextMessageBean.class);
        }

        if (glImages.size() > 0) {
            for (int i = 0; i < glImages.size(); i++) {
                PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = JSON.toJavaObject(
                        getPicturesJsonObject(glImages.get(i)), PicturesWithTextMessageBean.PicturesMessageBean.class);
                if (picturesMessageBean != null) {
                    picturesMessageBean.setIndex(i);
                    picturesMessageBeans.add(picturesMessageBean);
                }
            }
        }
    }

    /**
     * True when there is no text bean or its body is null or empty.
     */
    public boolean checkMessageTextEmpty() {
        return inputTextMessageBean == null || TextUtils.isEmpty(inputTextMessageBean.getBody());
    }

    /**
     * 存在尚未获得 fileUrl 的图片时返回 true
     */
    public boolean checkMessageBeanInvalid() {
        // An empty image list returns false.
        for (PicturesWithTextMessageBean.PicturesMessageBean image : picturesMessageBeans) {
            if (TextUtils.isEmpty(image.getBody().getFileUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查每张图片的本地文件是否仍然存在
     */
    public boolean checkMessageBeanCanResend(IMMessage imMessage) {
        // Bean index i is matched to the path stored for position i in the message extension. An
        // empty image list returns true.
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessage : picturesMessageBeans) {
            String filePath = MessageHelper.getLocalPathFromExtension(imMessage, picturesMessage.getIndex());
            if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
                return false;
            }
        }
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        // Needs DemoCache to hold a context. The text body is appended with no separator, and with
        // no text only the localised string is returned.
        String content = DemoCache.getContext().getString(R.string.nim_status_bar_image_message);
        if (inputTextMessageBean != null && inputTextMessageBean.getBody() != null) {
            content += inputTextMessageBean.getBody();
        }
        return content;
    }

    public PicturesWithTextMessageBean.TextMessageBean getInputTextMessageBean() {
        return inputTextMessageBean;
    }

    public ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> getPicturesMessageBeans() {
        return picturesMessageBeans;
    }

    /**
     * Reports through requestCallback: code -1 when a task finishes in the FAIL state, RES_SUCCESS
     * from onQueueFinish. No result data is passed back, because the uploaded URLs are written
     * into the beans. packData must therefore run after success for the URLs to be sent.
     */
    public void sendImagesToServer(IMMessage message, boolean isOriginal, RequestCallbackWrapper requestCallback) {
        TaskQueue taskQueue = TaskQueue.createQueue();
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : picturesMessageBeans) {
            Task task = createTask(message, isOriginal, picturesMessageBean);
            taskQueue.offer(task);
        }
        taskQueue.execute(new TaskQueue.Callback() {
            @Override
            public void onTaskFinish(Task task) {
                if (task.taskState == TaskQueue.TaskState.FAIL) {
                    Blog.i(TAG, "图片上传失败了");
                    if (requestCallback != null) {
                        // The failing task has already set its bean to fail and notified the
                        // observer before this runs.
                        requestCallback.onResult(-1, null, null);
                    }
                    taskQueue.clear();
                }
            }

            @Override
            public void onQueueFinish() {
                Blog.i(TAG, "图片全部上传成功，开始发送消息");
                if (requestCallback != null) {
                    requestCallback.onResult(ResponseCode.RES_SUCCESS, null, null);
                }
            }
        });
    }

    /**
     * The task id is the message uuid joined to the image index, so uuid abc with index 2 gives
     * abc_2. Each exit path sets a final status on the bean, notifies the observer and calls
     * callback.onTaskFinish with the outcome.
     */
    private Task createTask(IMMessage message, boolean isOriginal, PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        return new Task(message.getUuid() + "_" + picturesMessageBean.getIndex()) {
            @Override
            public void run(Task.TaskCallback callback) {
                picturesMessageBean.setStatus(AttachStatusEnum.transferring);
                String filePath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
                // The observer is told about transferring before any check runs, so an image that
                // fails at once shows transferring and then fail.
                notifyDataChanged();
                if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
                    picturesMessageBean.setStatus(AttachStatusEnum.fail);
                    notifyDataChanged();
                    callback.onTaskFinish(false);
                    return;
                }
                AppConfig app = AppConfig.INSTANCE;
                if (!NetworkUtil.isNetAvailable(app.getApplication())) {
                    picturesMessageBean.setStatus(AttachStatusEnum.fail);
                    notifyDataChanged();
                    callback.onTaskFinish(false);
                    return;
                }
                // SendImageTask gets the local file and isOriginal. The upload continues only if
                // it hands back an existing file.
                SendImageHelper.SendImageTask imageTask = new SendImageHelper.SendImageTask(app.getApplication().getApplicationContext(), isOriginal, filePath, (resultImage, localPath) -> {
                    if (resultImage != null && resultImage.exists()) {
                        // The upload uses the extension recorded from the picked file's path, not
                        // anything taken from the processed file.
                        NIMClient.getService(NosService.class).upload(resultImage, picturesMessageBean.getBody().getExtension()).setCallback(new RequestCallbackWrapper<String>() {
                            @Override
                            public void onResult(int code, String result, Throwable exception) {
                                Blog.i(TAG, "code:" + code + ",result:" + result + ",exception:" + exception);
                                if (code == ResponseCode.RES_SUCCESS) {
                                    // The returned URL becomes fileUrl, which packData sends and
                                    // checkMessageBeanInvalid tests for.
                                    picturesMessageBean.body.setFileUrl(result);
                                    picturesMessageBean.setStatus(AttachStatusEnum.transferred);
                                } else {
                                    picturesMessageBean.setStatus(AttachStatusEnum.fail);
                                }
                                notifyDataChanged();
                                callback.onTaskFinish(code == ResponseCode.RES_SUCCESS);
                            }
                        });
                    } else {
                        picturesMessageBean.setStatus(AttachStatusEnum.fail);
                        notifyDataChanged();
                        callback.onTaskFinish(false);
                    }
                });
                imageTask.execute();

            }
        };
    }


    public ArrayList<String> getTips() {
        return tips;
    }

    /**
     * Only one observer is held, so a new registration replaces the previous one.
     */
    public void regiestCallback(DataChangedObserver observer) {
        this.observer = new WeakReference<>(observer);
    }

    public void notifyDataChanged() {
        if (observer != null) {
            DataChangedObserver changedObserver = observer.get();
            if (changedObserver != null) {
                // The observer always receives null and must reread the beans to see what changed.
                changedObserver.onChanged(null);
            }
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        // Produces {"entryList": [...]}, the same key parseData reads back through
        // PicturesWithTextMessageBean.
        jsonObject.put("entryList", getContentJsonArray());
        return jsonObject;
    }

    @Override
    protected void parseData(JSONObject data) {
        // index counts image entries only. For [text, image, image] the images get 0 and 1,
        // matching the indexes given when composing.
        int index = 0;
        tips = new ArrayList<>();
        PicturesWithTextMessageBean pictureWithTexts = JSON.toJavaObject(data, PicturesWithTextMessageBean.class);
        ArrayList<JSONObject> objectList = pictureWithTexts.getEntryList();
        for (int i = 0; i < objectList.size(); i++) {
            JSONObject jsonItem = objectList.get(i);
            // getIntValue gives 0 when type is missing, so an entry without a type is read as
            // text.
            int type = jsonItem.getIntValue("type");
            switch (type) {
                case BJ_MESSAGE_TYPE_TEXT: {
                    inputTextMessageBean = JSON.toJavaObject(jsonItem, PicturesWithTextMessageBean.TextMessageBean.class);
                    break;
                }
                case BJ_MESSAGE_TYPE_IMAGE: {
                    PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = JSON.toJavaObject(jsonItem, PicturesWithTextMessageBean.PicturesMessageBean.class);
                    if (picturesMessageBean != null) {
                        picturesMessageBean.setIndex(index++);
                        picturesMessageBeans.add(picturesMessageBean);
                        if (StringUtil.isEmpty(title)) {
                            setTitle(picturesMessageBean);
                        }
                        addTip(picturesMessageBean);
                    }
                    break;
                }
            }
        }
    }
}
