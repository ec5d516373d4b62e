package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * 视频滤镜资源信息
 */

public class VideoFilterRes extends WBRes {
}
