/*
 * Serializable model of a whole card. It combines a Head, title and subtitle Text objects, pre-
 * and post-content strings, an id, and lists of Button and ContentTable entries. Every field
 * starts non-null: strings empty, nested objects freshly built, and both lists created empty in
 * the constructor. Getters return the stored references themselves, so adding to getButtons()
 * changes this card. Setters replace references exactly as given, null included.
 */
package com.netease.nim.demo.session.extension.reactive;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ReactiveCard implements Serializable {

    private String headIcon = "";
    private Head head = new Head();
    private Text subTitle = new Text();
    private String preContentSection = "";
    private String cardId = "";
    private Text title = new Text();
    private String postContentSection = "";
    /**
     * Both lists start empty and mutable and are replaced wholesale by their setters.
     */
    private List<Button> buttons;
    private List<ContentTable> contentTable;

    /**
     * A card built with this constructor always has two empty lists, so callers can iterate them
     * without a null check.
     */
    public ReactiveCard() {
        buttons = new ArrayList<>();
        contentTable = new ArrayList<>();
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public String getCardId() {
        return cardId;
    }

    public List<ContentTable> getContentTable() {
        return contentTable;
    }

    public Head getHead() {
        return head;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getPostContentSection() {
        return postContentSection;
    }

    public String getPreContentSection() {
        return preContentSection;
    }

    public Text getSubTitle() {
        return subTitle;
    }

    public Text getTitle() {
        return title;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setContentTable(List<ContentTable> contentTable) {
        this.contentTable = contentTable;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setPostContentSection(String postContentSection) {
        this.postContentSection = postContentSection;
    }

    public void setPreContentSection(String preContentSection) {
        this.preContentSection = preContentSection;
    }

    public void setSubTitle(Text subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(Text title) {
        this.title = title;
    }
}
