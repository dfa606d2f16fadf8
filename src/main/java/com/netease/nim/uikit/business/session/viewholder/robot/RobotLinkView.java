/*
 * A text view that carries the robot LinkElement it stands for and the text it shows, so a tap
 * handler can read both back.
 */
package com.netease.nim.uikit.business.session.viewholder.robot;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.nim.uikit.business.robot.parser.elements.group.LinkElement;

/**
 * A tappable link of a robot's answer, showing its text.
 */
public class RobotLinkView extends AppCompatTextView {
    private final LinkElement element;
    private final String showContent;

    /**
     * The text is set once here, and both fields are final, so showing other content needs a new
     * view.
     */
    public RobotLinkView(Context context, LinkElement element, String showContent) {
        super(context);
        this.element = element;
        this.showContent = showContent;
        setText(showContent);
    }

    public LinkElement getElement() {
        return element;
    }

    public String getShowContent() {
        return showContent;
    }
}
