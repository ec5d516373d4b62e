/*
 * Base type for view backgrounds; BgPlayView chooses its mode by testing which subclass it gets.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

public class BackgroundRes extends WBImageRes {


    public BackgroundRes() {

    }
}
