/*
 * Data classes for a message that mixes text and pictures. The top-level bean keeps its entries as
 * raw JSON objects. The nested beans give typed views of a single text entry or picture entry, and
 * a picture's file details sit in its Body. All of them are Serializable, so they can be put into
 * an Intent or Bundle.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Body of a picture-and-text message: {"entryList": [{"type": 0, "body": "text"},
 * {"type": 1, "body": {width, height, fileUrl, fileSize, fileName, extension}}, ...]}.
 */
public class PicturesWithTextMessageBean implements Serializable {

    /**
     * Entries stay as untyped JSON objects, so each has to be read by its type value before it
     * becomes a text or picture bean.
     */
    private ArrayList<JSONObject> entryList = new ArrayList<>();

    public ArrayList<JSONObject> getEntryList() {
        return entryList;
    }

    /**
     * The given list is kept by reference, and null is stored as is.
     */
    public void setEntryList(ArrayList<JSONObject> entryList) {
        this.entryList = entryList;
    }

    /** A text entry. */
    public static class TextMessageBean implements Serializable {
        private int type;
        private String body;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }

    /** A picture entry; index is its place among the message's pictures. */
    public static class PicturesMessageBean implements Serializable {
        private int type;
        private int index;
        /**
         * Transient, so Java serialisation leaves it out; after deserialisation it is null, not
         * def, because field initialisers do not run when a Serializable object is read back.
         */
        private transient com.netease.nimlib.sdk.msg.constant.AttachStatusEnum status = com.netease.nimlib.sdk.msg.constant.AttachStatusEnum.def;
        /**
         * Public, and getBody returns this same object, so edits made through either one are
         * shared.
         */
        public Body body = new Body();

        /** Upload state of this picture while the message is being sent. */
        public com.netease.nimlib.sdk.msg.constant.AttachStatusEnum getStatus() {
            return status;
        }

        public void setStatus(com.netease.nimlib.sdk.msg.constant.AttachStatusEnum status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Body getBody() {
            return body;
        }

        /**
         * Setting null here makes getBody return null, unlike the non-null Body the bean starts
         * with.
         */
        public void setBody(Body body) {
            this.body = body;
        }

        public static class Body implements Serializable {
            /**
             * Width and height stay 0 when they are not set.
             */
            private int width;
            private int height;
            private String fileUrl;
            /**
             * A long, so sizes beyond the int range of about 2.1 billion bytes fit.
             */
            private long fileSize;
            private String fileName;
            private String extension;

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            /** The picture's thumbnail; the file store serves pictures at one size. */
            public String getThumbFileUrl() {
                return fileUrl;
            }

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getExtension() {
                return extension;
            }

            public void setExtension(String extension) {
                this.extension = extension;
            }
        }
    }
}
