/*
 * Pairs a list of MeetingMessageModel entries with paging data of count, page number and page
 * size. There are getters but no setters, so the fields can only be filled by reflection, which
 * @Keep protects from renaming.
 */
package com.ixtavan.ei.workbench.meeting.vo;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MeetingMessageListModel {
    private List<MeetingMessageModel> list;
    private MeetingMessageListModel.PageDto pageDto;

    public List<MeetingMessageModel> getList() {
        return list;
    }

    public MeetingMessageListModel.PageDto getPageDto() {
        return pageDto;
    }

    @Keep
    private static class PageDto {
        private int count;
        private int pageNum;
        private int pageSize;

        public int getCount() {
            return count;
        }

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }
    }
}
