package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * 视频贴纸资源的基类(图片, GIF, 文字贴纸): 名称, 图标和大图
 */
public class VideoStickerRes extends WBImageRes {

    public VideoStickerRes() {

    }
}
