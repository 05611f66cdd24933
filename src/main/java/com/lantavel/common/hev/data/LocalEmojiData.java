package com.lantavel.common.hev.data;

/**
 * An emoji table bundled with the app: one JSON text per category,
 * {"title":..,"list":[{"uri":<image name>,"code":<emoji>}, ...]}.
 */
public abstract class LocalEmojiData {
    public abstract String[] getsEmojiDatas();
}
