package com.netease.nim.demo.session.extension;

/**
 * Type numbers of the custom attachments, as each attachment passes it to CustomAttachment.
 */
public interface CustomAttachmentType {
    int Sticker = 3;
    int RedPacket = 5;
    int OpenedRedPacket = 6;
    int PicturesWithText = 11;
    int MultiRetweet = 15;
    int ServiceNum = 20;
    int Markdown = 24;
    int SysCard = 26;
    int Link = 27;
    int Emoticon = 44;
    int AVCallCreate = 45;
    int AVCallP2P = 46;
    int AVCallTeam = 47;
    int ReactiveCard = 48;
}
